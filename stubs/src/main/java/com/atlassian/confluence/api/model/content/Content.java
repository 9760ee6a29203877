// Stand-in for the host's content API content: id, title, space key and status ("draft" or "current").
package com.atlassian.confluence.api.model.content;

public class Content {
    private final ContentId id;
    private final String spaceKey;
    private final String title;
    private final String status;

    public Content(ContentId id, String spaceKey, String title, String status) {
        this.id = id;
        this.spaceKey = spaceKey;
        this.title = title;
        this.status = status;
    }

    public ContentId getId() {
        return id;
    }

    public String getSpaceKey() {
        return spaceKey;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }
}
