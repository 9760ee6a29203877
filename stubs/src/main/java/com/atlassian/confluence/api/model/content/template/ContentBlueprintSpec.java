// Stand-in for the host's content API blueprint spec: which blueprint an instance is made from.
package com.atlassian.confluence.api.model.content.template;

public class ContentBlueprintSpec {
    private final ContentBlueprintId blueprintId;

    public ContentBlueprintSpec(ContentBlueprintId blueprintId) {
        this.blueprintId = blueprintId;
    }

    public ContentBlueprintId getBlueprintId() {
        return blueprintId;
    }
}
