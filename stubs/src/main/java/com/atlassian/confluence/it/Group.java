// Stand-in for the old test framework's group; membership of USERS makes a user licensed.
package com.atlassian.confluence.it;

public class Group {
    public static final Group USERS = new Group("confluence-users");

    private final String name;

    public Group(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
