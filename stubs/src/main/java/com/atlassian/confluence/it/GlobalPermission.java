// Stand-in for the old test framework's global permissions.
package com.atlassian.confluence.it;

public enum GlobalPermission {
    CONFLUENCE_ADMIN
}
