// Stand-in for the old test framework's space permissions.
package com.atlassian.confluence.it;

public enum SpacePermission {
    VIEW, PAGE_EDIT, ADMINISTER
}
