// Stand-in for the old test framework's user management, calling the stand-in host directly.
package com.atlassian.confluence.it.usermanagement;

import com.atlassian.confluence.it.Group;
import com.atlassian.confluence.it.User;

import standin.Host;

public class UserManagementHelper {
    private final Host host = Host.get();

    public void createUser(User user) {
        host.addUser(user.getUsername(), user.getPassword());
    }

    public void removeUser(User user) {
        host.removeUser(user.getUsername());
    }

    public void addUserToGroup(User user, Group group) {
        host.setMember(user.getUsername(), group.getName(), true);
    }

    public void removeUserFromGroup(User user, Group group) {
        host.setMember(user.getUsername(), group.getName(), false);
    }
}
