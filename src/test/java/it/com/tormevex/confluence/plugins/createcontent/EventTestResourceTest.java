package it.com.tormevex.confluence.plugins.createcontent;

import com.atlassian.confluence.plugins.createcontent.events.BlueprintPageCreateEvent;
import com.atlassian.event.api.EventPublisher;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * What BlueprintEventTest does not reach: the 204 answers, clear and destroy.
 */
public class EventTestResourceTest {

    private static final String EVENT = BlueprintPageCreateEvent.class.getName();
    private final EventPublisher publisher = new EventPublisher();
    private final EventTestResource resource = new EventTestResource(publisher);

    @Test
    public void onlyAnEventFiredAfterItsListenCallIsRecorded() {
        assertEquals(204, resource.verifyEventFired(EVENT).getStatus());
        publisher.publish(new BlueprintPageCreateEvent(this));
        resource.listenToEvent(EVENT);
        assertEquals(204, resource.verifyEventFired(EVENT).getStatus());

        publisher.publish(new BlueprintPageCreateEvent(this));
        assertEquals(200, resource.verifyEventFired(EVENT).getStatus());
    }

    @Test
    public void clearAndDestroyStopTheRecording() {
        resource.listenToEvent(EVENT);
        resource.clear();
        publisher.publish(new BlueprintPageCreateEvent(this));
        assertEquals(204, resource.verifyEventFired(EVENT).getStatus());

        resource.destroy();
        resource.listenToEvent(EVENT);
        publisher.publish(new BlueprintPageCreateEvent(this));
        assertEquals(204, resource.verifyEventFired(EVENT).getStatus());
    }
}
