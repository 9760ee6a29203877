// Stand-in for the old test framework's per-test set-up against the stand-in host.
package com.atlassian.confluence.it;

import com.atlassian.confluence.it.rpc.ConfluenceRpc;
import com.atlassian.confluence.it.usermanagement.UserManagementHelper;

import org.junit.rules.TestName;

import standin.Host;

public class AcceptanceTestHelper {
    private final ConfluenceRpc rpc = new ConfluenceRpc();

    public static AcceptanceTestHelper make() {
        return new AcceptanceTestHelper();
    }

    /** Puts the stand-in host back in its first state. */
    public void setUp(Class<?> testClass, TestName testName) {
        Host.get().reset();
    }

    public ConfluenceRpc getRpc() {
        return rpc;
    }

    public UserManagementHelper getUserHelper() {
        return new UserManagementHelper();
    }
}
