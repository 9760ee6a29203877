// Stand-in for the plugin's stored content blueprint.
package com.atlassian.confluence.plugins.createcontent.impl;

import java.util.List;
import java.util.UUID;

public class ContentBlueprint {
    private final UUID id;
    private final String moduleCompleteKey;
    private final String i18nNameKey;
    private final String createResult;
    private final ContentTemplateRef indexPageTemplateRef;
    private final List<ContentTemplateRef> contentTemplateRefs;

    public ContentBlueprint(UUID id, String moduleCompleteKey, String i18nNameKey, String createResult,
            ContentTemplateRef indexPageTemplateRef, List<ContentTemplateRef> contentTemplateRefs) {
        this.id = id;
        this.moduleCompleteKey = moduleCompleteKey;
        this.i18nNameKey = i18nNameKey;
        this.createResult = createResult;
        this.indexPageTemplateRef = indexPageTemplateRef;
        this.contentTemplateRefs = contentTemplateRefs;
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

    public String getCreateResult() {
        return createResult;
    }

    public ContentTemplateRef getIndexPageTemplateRef() {
        return indexPageTemplateRef;
    }

    public List<ContentTemplateRef> getContentTemplateRefs() {
        return contentTemplateRefs;
    }
}
