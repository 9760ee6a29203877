// Stand-in for the old test framework's page. The stand-in host keeps no page bodies.
package com.atlassian.confluence.it;

public class Page {
    private final Space space;
    private final String title;

    public Page(Space space, String title, String content) {
        this.space = space;
        this.title = title;
    }

    public Space getSpace() {
        return space;
    }

    public String getTitle() {
        return title;
    }
}
