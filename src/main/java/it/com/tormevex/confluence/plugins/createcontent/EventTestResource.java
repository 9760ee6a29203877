package it.com.tormevex.confluence.plugins.createcontent;

import com.atlassian.confluence.event.events.ConfluenceEvent;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugins.rest.api.security.annotation.AnonymousSiteAccess;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.servlet.ServletContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;

/**
 * A Resource class designed to support integration testing of event listeners.
 * It allows tests to avoid "sleeping". Tests
 * must initiate listening to an event, then perform some operation, then test
 * methods can query this class to determine if the event had fired.
 *
 * The UI for a test including this class merely needs to hit the rest endpoints,
 * no actual UI is needed. eg.
 *
 * - SomethingFunTest starts listening to SomethingFunEvent by POSTing to /rest/myplugin/eventTester/it.com.example.testpackage.SomethingFunEvent/listen
 * - Test performs some operation in UI that fires SomethingFunEvent
 * - test then does a GET to /rest/myplugin/eventTester/it.com.example.testpackage.SomethingFunEvent/verify
 * - status 200 of GET response confirms the event was fired
 *
 */

@Path("/")
@Consumes({ MediaType.APPLICATION_JSON })
@Produces({ MediaType.APPLICATION_JSON })
public class EventTestResource implements DisposableBean {

    @Context
    private ServletContext servletContext;

    private static final String CONTEXT_ATTR = "eventRegistry";
    private static final Logger log = LoggerFactory.getLogger(EventTestResource.class);
    private final EventPublisher eventPublisher;
    private final Map<String, Boolean> eventRegistry;

    @Inject
    public EventTestResource(final EventPublisher eventPublisher) {
        this.eventPublisher = eventPublisher;
        // Registering in the constructor puts this instance on the event publisher. handleEvent
        // only updates names already in the registry, so an event fired before its listen call is
        // never recorded.
        eventPublisher.register(this);
        eventRegistry = new HashMap<>();
    }

    // Shares the registry through the servlet context when one is available, else keeps this
    // instance's own. It is looked up on each use, as the context is injected after the constructor.

    private Map<String, Boolean> getEventRegistry() {
        if (servletContext == null) {
            return eventRegistry;
        }

        // This cast is unchecked. This method is the only code shown that sets the attribute under
        // CONTEXT_ATTR, and it sets it to a HashMap of event names to fired flags.
        Map<String, Boolean> eventRegistry = (Map<String, Boolean>) servletContext.getAttribute(CONTEXT_ATTR);

        if (eventRegistry == null) {
            eventRegistry = new HashMap<>();
            servletContext.setAttribute(CONTEXT_ATTR, eventRegistry);
        }

        return eventRegistry;
    }

    @POST
    @AnonymousSiteAccess
    @Path("/clear")
    public Response clear() {
        log.debug("clear listeners");
        getEventRegistry().clear();
        return Response.ok().build();
    }

    @POST
    @AnonymousSiteAccess
    @Path("/{eventName}/listen")
    public Response listenToEvent(@PathParam("eventName") final String eventName) {
        log.debug("start to listen " + eventName);
        // Listening again resets the flag to false, so verify only reports events fired after the
        // latest listen.
        getEventRegistry().put(eventName, Boolean.FALSE);
        return Response.ok().build();
    }

    @GET
    @AnonymousSiteAccess
    @Path("/{eventName}/verify")
    public Response verifyEventFired(@PathParam("eventName") final String eventName) {
        log.debug("verify " + eventName + " fired");
        // An unknown name and a listened but unfired name both answer 204. Only a fired name
        // answers 200.
        final Map<String, Boolean> eventRegistry = getEventRegistry();
        return eventRegistry.containsKey(eventName) && eventRegistry.get(eventName)
                ? Response.ok().build()
                : Response.noContent().build();
    }

    @EventListener
    public void handleEvent(final ConfluenceEvent event) {
        // Matching uses the exact runtime class name, so listening to a superclass name never
        // catches subclass events.
        final String eventName = event.getClass().getName();
        final Map<String, Boolean> eventRegistry = getEventRegistry();
        if (eventRegistry.containsKey(eventName)) {
            log.debug("received " + eventName);
            eventRegistry.put(eventName, Boolean.TRUE);
        }
    }

    // Stops event delivery to this instance and drops every listened name.
    public void destroy() {
        eventPublisher.unregister(this);
        getEventRegistry().clear();
    }

}
