/*
 * Checks in a browser that saving a page from the hello blueprint raises a
 * BlueprintPageCreateEvent. Before any test runs, the class installs the hello plugin and uploads
 * an event test plugin built from a descriptor and EventTestResource. The test first POSTs to that
 * plugin's listen action for the event class, then creates the page through the blueprint wizard,
 * and finally GETs the verify action. Listening has to start before the page is saved, or the
 * event could be missed. Both REST calls run as the admin fixture user.
 */
package it.webdriver.selenium3.createcontent;

import com.atlassian.confluence.event.events.ConfluenceEvent;
import com.atlassian.confluence.plugins.createcontent.events.BlueprintPageCreateEvent;
import com.atlassian.confluence.test.plugin.DefaultPluginHelper;
import com.atlassian.confluence.test.plugin.PluginHelper;
import com.atlassian.confluence.test.plugin.UploadablePlugin;
import com.atlassian.confluence.test.plugin.UploadablePluginBuilder;
import com.atlassian.confluence.test.stateless.ConfluenceStatelessTestRunner;
import com.atlassian.confluence.test.stateless.fixtures.Fixture;
import com.atlassian.confluence.test.stateless.fixtures.SpaceFixture;
import com.atlassian.confluence.test.stateless.fixtures.UserFixture;

import it.com.tormevex.confluence.plugins.createcontent.EventTestResource;
import it.com.tormevex.confluence.plugins.createcontent.webdriver.AbstractCreateContentTest;

import java.io.IOException;

import javax.ws.rs.client.Invocation;
import javax.ws.rs.core.Response;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import static com.atlassian.confluence.test.rpc.api.permissions.GlobalPermission.CONFLUENCE_ADMIN;
import static com.atlassian.confluence.test.rpc.api.permissions.SpacePermission.ADMIN_PERMISSIONS;
import static com.atlassian.confluence.test.rpc.api.permissions.SpacePermission.REGULAR_PERMISSIONS;
import static com.atlassian.confluence.test.stateless.fixtures.SpaceFixture.spaceFixture;
import static com.atlassian.confluence.test.stateless.fixtures.UserFixture.userFixture;
import static javax.ws.rs.client.Entity.entity;
import static javax.ws.rs.core.MediaType.APPLICATION_JSON_TYPE;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

@RunWith(ConfluenceStatelessTestRunner.class)
public class BlueprintEventTest extends AbstractCreateContentTest
{
    private static final String EVENT_TEST_PLUGIN_NAME = "Event Test Plugin";
    private static final String EVENT_TEST_REST_PATH = "/rest/event-test/1.0/";
    private static final String EVENT_TEST_PLUGIN_KEY = "event.test.plugin.key";
    /**
     * The plugin system reads its descriptor under this resource name, so the test descriptor from
     * the classpath is packed under it.
     */
    private static final String PLUGIN_DESCRIPTOR_FILENAME = "atlassian-plugin.xml";

    @Fixture
    private static UserFixture user = userFixture().build();

    /**
     * The admin exists only to make the event test REST calls; the page itself is created by the
     * regular user.
     */
    @Fixture
    private static UserFixture admin = userFixture()
            .globalPermission(CONFLUENCE_ADMIN)
            .build();

    /**
     * Regular rights let the user create a page in this space, and the admin gets space admin
     * rights.
     */
    @Fixture
    private static SpaceFixture space = spaceFixture()
            .permission(user, REGULAR_PERMISSIONS)
            .permission(admin, ADMIN_PERMISSIONS)
            .build();

    @BeforeClass
    public static void initialise() throws IOException
    {
        installHelloPlugin();

        // Packs the test descriptor and EventTestResource into one uploadable plugin; the listen
        // and verify calls below go to this plugin's REST path.
        UploadablePlugin plugin = new UploadablePluginBuilder(EVENT_TEST_PLUGIN_KEY, EVENT_TEST_PLUGIN_NAME)
                .addClasspathResource(PLUGIN_DESCRIPTOR_FILENAME, "event-test-plugin/event-test-atlassian-plugin.xml")
                .addJavaClass(EventTestResource.class)
                .buildUploadablePlugin();
        PluginHelper pluginHelper = new DefaultPluginHelper(rpcClient, restClient);
        pluginHelper.installPlugin(plugin);
    }

    @Test
    public void shouldFireCreatePageEvent()
    {
        startListen(BlueprintPageCreateEvent.class);

        // The hello blueprint was installed in initialise; save() submits the page the wizard
        // created, and that save is what should fire the event.
        loginAndSelectHelloBlueprint(user.get(), space.get(), "Fire event").save();

        assertTrue(eventFired(BlueprintPageCreateEvent.class));
    }

    private void startListen(Class<? extends ConfluenceEvent> eventClass)
    {
        // Sends an empty JSON body; any status other than 200 fails the test here, before a page
        // is created.
        final Response response = getResource(eventClass, "listen").post(entity("", APPLICATION_JSON_TYPE), Response.class);

        assertThat(response.getStatus(), is(200));
    }

    private boolean eventFired(Class<? extends ConfluenceEvent> eventClass)
    {
        // Only 200 counts as fired: the resource answers 204 for a name not fired. Every other
        // status returns false instead of failing here, so the assertion in the test reports it.
        final Response response = getResource(eventClass, "verify").get(Response.class);

        return response.getStatus() == 200;
    }

    private Invocation.Builder getResource(Class<? extends ConfluenceEvent> eventClass, String action)
    {
        // Builds EVENT_TEST_REST_PATH plus the fully qualified class name and the action, for
        // example
        // /rest/event-test/1.0/com.atlassian.confluence.plugins.createcontent.events.BlueprintPageCreateEvent/listen,
        // in a session for the admin user.
        return restClient.createSession(admin.get())
                .resource(EVENT_TEST_REST_PATH + eventClass.getName() + "/" + action)
                .request()
                .accept(APPLICATION_JSON_TYPE);
    }
}
