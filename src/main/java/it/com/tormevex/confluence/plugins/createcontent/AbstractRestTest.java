/*
 * Before every test, builds a new acceptance helper, resets the host through it, and hands its RPC
 * client and base URL to subclasses in protected fields.
 */
package it.com.tormevex.confluence.plugins.createcontent;

import com.atlassian.confluence.it.AcceptanceTestHelper;
import com.atlassian.confluence.it.rpc.ConfluenceRpc;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestName;

/**
 * Base of the REST acceptance tests: each test starts from the host's first state.
 */
public abstract class AbstractRestTest {

    @Rule
    public TestName testName = new TestName();

    protected AcceptanceTestHelper testHelper;
    protected ConfluenceRpc rpc;
    protected String baseUrl;

    @Before
    public void setUp() throws Exception {
        testHelper = AcceptanceTestHelper.make();
        // The test name comes from the TestName rule, which JUnit fills in before @Before methods
        // run.
        testHelper.setUp(getClass(), testName);
        rpc = testHelper.getRpc();
        baseUrl = rpc.getBaseUrl();
    }
}
