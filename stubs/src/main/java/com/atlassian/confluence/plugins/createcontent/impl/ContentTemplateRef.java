// Stand-in for the plugin's stored reference to a content template, with its nested refs.
package com.atlassian.confluence.plugins.createcontent.impl;

import java.util.List;
import java.util.UUID;

public class ContentTemplateRef {
    private final UUID id;
    private final String moduleCompleteKey;
    private final String i18nNameKey;
    private final List<ContentTemplateRef> children;

    public ContentTemplateRef(UUID id, String moduleCompleteKey, String i18nNameKey, List<ContentTemplateRef> children) {
        this.id = id;
        this.moduleCompleteKey = moduleCompleteKey;
        this.i18nNameKey = i18nNameKey;
        this.children = children;
    }

    public UUID getId() {
        return id;
    }

    public String getModuleCompleteKey() {
        return moduleCompleteKey;
    }

    public String getI18nNameKey() {
        return i18nNameKey;
    }

    public List<ContentTemplateRef> getChildren() {
        return children;
    }
}
