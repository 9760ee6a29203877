package it.com.tormevex.confluence.plugins.createcontent.webdriver;

import com.atlassian.confluence.it.Space;
import com.atlassian.confluence.it.User;
import com.atlassian.confluence.it.rpc.ConfluenceRpc;
import com.atlassian.confluence.test.rest.api.ConfluenceRestClient;
import com.atlassian.confluence.webdriver.pageobjects.CreateDialog;
import com.atlassian.confluence.webdriver.pageobjects.EditContentPage;

/**
 * Base of the create-content tests that ConfluenceStatelessTestRunner runs; the runner sets the
 * static clients.
 */
public abstract class AbstractCreateContentTest extends HelloBlueprintTester {
    protected static ConfluenceRpc rpcClient;
    protected static ConfluenceRestClient restClient;

    protected static void installHelloPlugin() {
        rpcClient.getPluginHelper().installPluginIfNotInstalled(getHelloBlueprintPlugin());
    }

    /**
     * As the user, opens the create dialog in the space and picks the hello blueprint: the draft
     * gets the title, and the editor's save() publishes it.
     */
    protected EditContentPage loginAndSelectHelloBlueprint(User user, Space space, String title) {
        return new CreateDialog(rpcClient.getBaseUrl(), user, space).selectBlueprint(HELLO_BLUEPRINT_MODULE_COMPLETE_KEY, title);
    }
}
