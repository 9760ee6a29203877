/*
 * Runs the remote blueprint client as admin against a host with the hello blueprint installed. The
 * blueprint's id is looked up over REST, a draft is created from it, and that draft is then
 * published; the test checks the draft's title and status and that publishing keeps the same
 * content id. A random blueprint id shows that a NotFoundException from the server reaches the
 * caller as a failed stage.
 */
package it.rest.createcontent.client;

import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.template.ContentBlueprintId;
import com.atlassian.confluence.api.model.content.template.ContentBlueprintInstance;
import com.atlassian.confluence.api.model.content.template.ContentBlueprintSpec;
import com.atlassian.confluence.it.AcceptanceTestHelper;
import com.atlassian.confluence.it.Space;
import com.atlassian.confluence.it.User;
import com.atlassian.confluence.it.rpc.ConfluenceRpc;
import com.atlassian.confluence.rest.client.authentication.AuthenticatedWebResourceProvider;

import it.com.tormevex.confluence.plugins.createcontent.HelloBlueprintPluginHelper;
import it.com.tormevex.confluence.plugins.createcontent.rest.ContentBlueprintsRestHelper;
import it.com.tormevex.confluence.plugins.createcontent.webdriver.HelloBlueprintTester;

import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.ws.rs.NotFoundException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TestName;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.instanceOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class RemoteExperimentalContentBlueprintServiceImplTest
{
    /**
     * Handed to the client in setUp and shut down in tearDown, so its thread does not outlive the
     * test.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private ConfluenceRpc rpc;
    private RemoteExperimentalContentBlueprintServiceImpl service;

    @Before
    public void setUp()
    {
        AcceptanceTestHelper helper = AcceptanceTestHelper.make();
        // This TestName is not a @Rule, so JUnit never fills it in.
        helper.setUp(getClass(), new TestName());
        rpc = helper.getRpc();
        // The plugin has to be installed before the test looks its blueprint up by key.
        new HelloBlueprintPluginHelper().installHelloBlueprintPlugin(rpc);
        service = new RemoteExperimentalContentBlueprintServiceImpl(
                new AuthenticatedWebResourceProvider(rpc.getBaseUrl(), "admin", "admin"), executor);
    }

    @After
    public void tearDown()
    {
        executor.shutdown();
    }

    @Test
    public void createsAndPublishesHelloBlueprintInstance() throws Exception
    {
        UUID helloBlueprintId = new ContentBlueprintsRestHelper(rpc.getBaseUrl())
                .getContentBlueprintByPluginModuleKey(HelloBlueprintTester.HELLO_BLUEPRINT_MODULE_COMPLETE_KEY, User.ADMIN).getId();

        // get() blocks until the create call completes; the body expansion is requested along with
        // the draft.
        Content draft = service.createInstanceCompletionStage(instance(helloBlueprintId), new Expansion("body"))
                .toCompletableFuture().get().getContent();
        // The title comes from the instance built in instance(), and status draft shows the
        // content is not yet published.
        assertEquals("Hello", draft.getTitle());
        assertEquals("draft", draft.getStatus());

        Content published = service.publishInstanceCompletionStage(draft).toCompletableFuture().get();
        // Publishing turns the same draft into current content instead of making a new page, so
        // the serialised ids match.
        assertEquals(draft.getId().serialise(), published.getId().serialise());
        assertEquals("current", published.getStatus());
    }

    @Test
    public void unknownBlueprintFailsTheStage()
    {
        ExecutionException failure = assertThrows(ExecutionException.class,
                () -> service.createInstanceCompletionStage(instance(UUID.randomUUID())).toCompletableFuture().get());
        assertThat(failure.getCause(), instanceOf(NotFoundException.class));
    }

    private static ContentBlueprintInstance instance(UUID blueprintId)
    {
        // Content with no id and no status, titled Hello, in the TEST space, tied to the blueprint
        // only through its id.
        return new ContentBlueprintInstance(new Content(null, Space.TEST.getKey(), "Hello", null),
                new ContentBlueprintSpec(new ContentBlueprintId(blueprintId)));
    }
}
