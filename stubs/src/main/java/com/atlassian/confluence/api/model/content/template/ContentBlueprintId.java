// Stand-in for the host's content API content blueprint id.
package com.atlassian.confluence.api.model.content.template;

import java.util.UUID;

public class ContentBlueprintId {
    private final UUID id;

    public ContentBlueprintId(UUID id) {
        this.id = id;
    }

    public String serialise() {
        return id.toString();
    }
}
