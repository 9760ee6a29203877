// Stand-in for the new test framework's space permissions and their usual sets.
package com.atlassian.confluence.test.rpc.api.permissions;

import java.util.EnumSet;
import java.util.Set;

public enum SpacePermission {
    VIEW, PAGE_EDIT, ADMINISTER;

    public static final Set<SpacePermission> REGULAR_PERMISSIONS = EnumSet.of(VIEW, PAGE_EDIT);
    public static final Set<SpacePermission> ADMIN_PERMISSIONS = EnumSet.allOf(SpacePermission.class);
}
