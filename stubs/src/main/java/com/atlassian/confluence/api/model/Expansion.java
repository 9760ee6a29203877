// Stand-in for the host's content API expansion: the name of a property to expand.
package com.atlassian.confluence.api.model;

public class Expansion {
    private final String propertyName;

    public Expansion(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
