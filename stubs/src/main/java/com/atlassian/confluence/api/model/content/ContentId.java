// Stand-in for the host's content API content id.
package com.atlassian.confluence.api.model.content;

public class ContentId {
    private final long id;

    public ContentId(long id) {
        this.id = id;
    }

    public String serialise() {
        return String.valueOf(id);
    }
}
