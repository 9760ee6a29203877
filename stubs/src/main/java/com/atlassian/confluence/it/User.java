// Stand-in for the old test framework's user: the stand-in host's users and the anonymous caller.
package com.atlassian.confluence.it;

public class User {
    public static final User ADMIN = new User("admin", "admin");
    public static final User TEST = new User("test", "test");
    public static final User TEST2 = new User("test2", "test2");
    /** No name: requests are sent without credentials. */
    public static final User ANONYMOUS = new User(null, null);

    private final String username;
    private final String password;

    public User(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
