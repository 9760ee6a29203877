// Stand-in for the plugin's stored space blueprint; homePageId names its homepage template ref.
package com.atlassian.confluence.plugins.createcontent.impl;

import java.util.UUID;

public class SpaceBlueprint {
    private final UUID id;
    private final String moduleCompleteKey;
    private final String i18nNameKey;
    private final UUID homePageId;

    public SpaceBlueprint(UUID id, String moduleCompleteKey, String i18nNameKey, UUID homePageId) {
        this.id = id;
        this.moduleCompleteKey = moduleCompleteKey;
        this.i18nNameKey = i18nNameKey;
        this.homePageId = homePageId;
    }

    public UUID getId() {
        return id;
    }

    public String getI18nNameKey() {
        return i18nNameKey;
    }

    public UUID getHomePageId() {
        return homePageId;
    }
}
