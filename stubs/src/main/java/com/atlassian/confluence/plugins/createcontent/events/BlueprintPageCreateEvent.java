// Stand-in for the plugin's event that a page published from a blueprint fires.
package com.atlassian.confluence.plugins.createcontent.events;

import com.atlassian.confluence.event.events.ConfluenceEvent;

public class BlueprintPageCreateEvent extends ConfluenceEvent {
    public BlueprintPageCreateEvent(Object source) {
        super(source);
    }
}
