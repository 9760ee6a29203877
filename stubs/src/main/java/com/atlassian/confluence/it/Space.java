// Stand-in for the old test framework's space: a key and a name.
package com.atlassian.confluence.it;

public class Space {
    public static final Space TEST = new Space("TST", "Test Space");

    private final String key;
    private final String name;

    public Space(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
