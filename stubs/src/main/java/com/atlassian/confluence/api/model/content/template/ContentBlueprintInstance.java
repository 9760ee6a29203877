// Stand-in for the host's content API blueprint instance: content made from a blueprint.
package com.atlassian.confluence.api.model.content.template;

import com.atlassian.confluence.api.model.content.Content;

public class ContentBlueprintInstance {
    private final Content content;
    private final ContentBlueprintSpec contentBlueprintSpec;

    public ContentBlueprintInstance(Content content, ContentBlueprintSpec contentBlueprintSpec) {
        this.content = content;
        this.contentBlueprintSpec = contentBlueprintSpec;
    }

    public Content getContent() {
        return content;
    }

    public ContentBlueprintSpec getContentBlueprintSpec() {
        return contentBlueprintSpec;
    }
}
