// Stand-in for the new test framework's global permissions.
package com.atlassian.confluence.test.rpc.api.permissions;

public enum GlobalPermission {
    CONFLUENCE_ADMIN
}
