/*
 * Tests EventTestResource directly against an in-memory event publisher, with no running host. The
 * tests show that listenToEvent starts recording an event class, that verifyEventFired answers 200
 * once a matching event was published after that call and 204 otherwise, and that clear and
 * destroy end the recording. Two resource instances given one servlet context see the same
 * recorded events.
 */
package it.com.tormevex.confluence.plugins.createcontent;

import com.atlassian.confluence.plugins.createcontent.events.BlueprintPageCreateEvent;
import com.atlassian.event.api.EventPublisher;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * What BlueprintEventTest does not reach: the 204 answers, clear, destroy and the registry that
 * instances share through the servlet context.
 */
public class EventTestResourceTest {

    private static final String EVENT = BlueprintPageCreateEvent.class.getName();
    private final EventPublisher publisher = new EventPublisher();
    /**
     * JUnit makes a new instance for each test method, so each test gets its own publisher and
     * resource.
     */
    private final EventTestResource resource = new EventTestResource(publisher);

    @Test
    public void onlyAnEventFiredAfterItsListenCallIsRecorded() {
        assertEquals(204, resource.verifyEventFired(EVENT).getStatus());
        publisher.publish(new BlueprintPageCreateEvent(this));
        resource.listenToEvent(EVENT);
        // Still 204: the event published before listenToEvent is not recorded after the fact.
        assertEquals(204, resource.verifyEventFired(EVENT).getStatus());

        publisher.publish(new BlueprintPageCreateEvent(this));
        assertEquals(200, resource.verifyEventFired(EVENT).getStatus());
    }

    @Test
    public void clearAndDestroyStopTheRecording() {
        resource.listenToEvent(EVENT);
        resource.clear();
        publisher.publish(new BlueprintPageCreateEvent(this));
        // clear drops the listen as well, so the next event goes unrecorded.
        assertEquals(204, resource.verifyEventFired(EVENT).getStatus());

        resource.destroy();
        // After destroy, even a new listen records nothing.
        resource.listenToEvent(EVENT);
        publisher.publish(new BlueprintPageCreateEvent(this));
        assertEquals(204, resource.verifyEventFired(EVENT).getStatus());
    }

    @Test
    public void aListenSeenByOneInstanceIsVerifiedByAnotherOfTheSameServletContext() throws Exception {
        final Map<String, Object> attributes = new HashMap<>();
        // A proxy ServletContext backed by a map: setAttribute stores a value, and any other call
        // is answered as a lookup of its first argument.
        final ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { ServletContext.class }, (proxy, method, args) -> method.getName().equals("setAttribute")
                        ? attributes.put((String) args[0], args[1]) : attributes.get(args[0]));
        withContext(resource, context).listenToEvent(EVENT);
        publisher.publish(new BlueprintPageCreateEvent(this));
        // A second resource that shares only the context still sees the event the first one
        // recorded.
        assertEquals(200, withContext(new EventTestResource(publisher), context).verifyEventFired(EVENT).getStatus());
    }

    // Injects the @Context field the way the container does, after the constructor has run.
    private static EventTestResource withContext(EventTestResource resource, ServletContext context) throws Exception {
        final Field field = EventTestResource.class.getDeclaredField("servletContext");
        field.setAccessible(true);
        field.set(resource, context);
        return resource;
    }
}
