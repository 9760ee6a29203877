// Stand-in for the plugin's create-dialog web item: one blueprint the dialog offers.
package com.atlassian.confluence.plugins.createcontent.rest.entities;

import java.util.UUID;

public class CreateDialogWebItemEntity {
    private final String name;
    private final String blueprintModuleCompleteKey;
    private final UUID contentBlueprintId;

    public CreateDialogWebItemEntity(String name, String blueprintModuleCompleteKey, UUID contentBlueprintId) {
        this.name = name;
        this.blueprintModuleCompleteKey = blueprintModuleCompleteKey;
        this.contentBlueprintId = contentBlueprintId;
    }

    public String getBlueprintModuleCompleteKey() {
        return blueprintModuleCompleteKey;
    }

    public UUID getContentBlueprintId() {
        return contentBlueprintId;
    }
}
