// Stand-in for the old test framework's remote API client, calling the stand-in host directly.
// The logged-in user is the author of the pages it creates.
package com.atlassian.confluence.it.rpc;

import com.atlassian.confluence.it.GlobalPermission;
import com.atlassian.confluence.it.Page;
import com.atlassian.confluence.it.Space;
import com.atlassian.confluence.it.SpacePermission;
import com.atlassian.confluence.it.User;
import com.atlassian.confluence.it.plugin.PluginHelper;

import java.util.ArrayList;
import java.util.List;

import standin.Host;

public class ConfluenceRpc {
    private static int spaceCount;
    public final Admin admin = new Admin();
    private final Host host = Host.get();
    private User user;

    public String getBaseUrl() {
        return host.getBaseUrl();
    }

    /**
     * Only remembers the user as the author of later pages; no password is checked here, unlike
     * the real client, which logs in to the remote API.
     */
    public void logIn(User user) {
        this.user = user;
    }

    public PluginHelper getPluginHelper() {
        return new PluginHelper();
    }

    public void enableAnonymousAccess() {
        host.setAnonymousUse(true);
    }

    public void disableAnonymousAccess() {
        host.setAnonymousUse(false);
    }

    public void grantAnonymousUsePermission() {
        host.setAnonymousUse(true);
    }

    public List<String> createSpaces(int count) {
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String key = "SPACE" + ++spaceCount;
            host.addSpace(key, "Space " + spaceCount);
            keys.add(key);
        }
        return keys;
    }

    /** The space ~username, in which its owner holds every permission. */
    public Space createPersonalSpace(User owner) {
        Space space = new Space("~" + owner.getUsername(), owner.getUsername());
        host.addSpace(space.getKey(), space.getName());
        for (SpacePermission permission : SpacePermission.values()) {
            grantPermission(permission, space, owner);
        }
        return space;
    }

    public void grantPermission(SpacePermission permission, String spaceKey, User grantee) {
        host.grant(spaceKey, permission.name(), grantee.getUsername());
    }

    public void grantPermission(SpacePermission permission, Space space, User grantee) {
        grantPermission(permission, space.getKey(), grantee);
    }

    public void revokePermission(SpacePermission permission, Space space, User grantee) {
        host.revoke(space.getKey(), permission.name(), grantee.getUsername());
    }

    /**
     * The permission argument is ignored and the grantee always loses site admin, whereas the real
     * client revokes only the named global permission.
     */
    public void revokePermission(GlobalPermission permission, User grantee) {
        host.setSiteAdmin(grantee.getUsername(), false);
    }

    /** The stand-in host has no search index: what it lists is current at once. */
    public void flushIndexQueue() {
    }

    public void createPage(Page page) {
        host.addPage(page.getSpace().getKey(), page.getTitle(), user.getUsername(), false);
    }

    public class Admin {
        public final Permissions permissions = new Permissions();
    }

    public class Permissions {
        public void enableAnonymousUseConfluence() {
            host.setAnonymousUse(true);
        }

        public void disableAnonymousUseConfluence() {
            host.setAnonymousUse(false);
        }

        public void enableUnlicensedAuthenticatedUseConfluence() {
            host.setUnlicensedUse(true);
        }

        public void disableUnlicensedAuthenticatedUseConfluence() {
            host.setUnlicensedUse(false);
        }
    }
}
