/*
 * Acceptance tests for the create-dialog templatesRefs REST endpoint, checking who may read the
 * content template reference of the hello space blueprint's home page. setUp logs in as admin,
 * installs the hello blueprint plugin if absent and builds the REST helpers on baseUrl. Each test
 * then changes a permission or a user as admin, looks up the space blueprint by its complete key,
 * fetches its home page template ref and asserts on the result. Each finally block logs in as
 * admin again before undoing its change, so cleanup runs with admin rights whatever the try block
 * did.
 */
package it.rest.createcontent;

import com.atlassian.confluence.it.Group;
import com.atlassian.confluence.it.RestHelper;
import com.atlassian.confluence.it.User;
import com.atlassian.confluence.it.usermanagement.UserManagementHelper;
import com.atlassian.confluence.plugins.createcontent.impl.ContentTemplateRef;
import com.atlassian.confluence.plugins.createcontent.impl.SpaceBlueprint;

import it.com.tormevex.confluence.plugins.createcontent.AbstractRestTest;
import it.com.tormevex.confluence.plugins.createcontent.rest.ContentTemplatesRestHelper;
import it.com.tormevex.confluence.plugins.createcontent.rest.SpaceBlueprintsRestHelper;
import it.com.tormevex.confluence.plugins.createcontent.webdriver.HelloBlueprintTester;

import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Test;

public class ContentTemplateRefRestAcceptanceTest extends AbstractRestTest {

    private static final String HELLO_BLUEPRINT_PLUGIN_KEY = "com.atlassian.confluence.plugins.hello-blueprint";
    /**
     * Resolves to the my-space-blueprint complete key, the blueprint whose home page template ref
     * every test fetches.
     */
    private static final String HELLO_SPACE_BLUEPRINT_KEY = HelloBlueprintTester.HELLO_SPACE_BLUEPRINT_MODULE_COMPLETE_KEY;
    private UserManagementHelper userHelper;
    private SpaceBlueprintsRestHelper spaceBlueprintsRestHelper;
    private ContentTemplatesRestHelper contentTemplateRestHelper;

    @Override
    public void setUp() throws Exception {
        // Called before the inherited rpc, baseUrl and testHelper fields are used below.
        super.setUp();

        rpc.logIn(User.ADMIN);
        // we need to setup some blueprint modules
        rpc.getPluginHelper().installPluginIfNotInstalled(HelloBlueprintTester.getHelloBlueprintPlugin()); // install the hello blueprint

        spaceBlueprintsRestHelper = new SpaceBlueprintsRestHelper(baseUrl);
        contentTemplateRestHelper = new ContentTemplatesRestHelper(baseUrl);

        userHelper = testHelper.getUserHelper();

    }

    /**
     * /templatesRefs endpoint will not check if a anonymous user is allowed to access it.
     */
    @Test
    public void testAnonymousUserCanGetContentTemplateRefWhenSpaceEnabledAnonymousAccess(){
        rpc.logIn(User.ADMIN);
        try{
            rpc.admin.permissions.enableAnonymousUseConfluence();

            // The blueprint is looked up as admin, so this step does not depend on the permission
            // being tested.
            SpaceBlueprint sourceBp  = spaceBlueprintsRestHelper.getSpaceBlueprintByModuleCompleteKey(HELLO_SPACE_BLUEPRINT_KEY, User.ADMIN);
            Assert.assertNotNull(sourceBp.getHomePageId());
            // Null is passed as the user for the anonymous request; a non-null ref means the
            // endpoint answered it.
            ContentTemplateRef homePageTemplateRef = contentTemplateRestHelper.get(null, sourceBp.getHomePageId());
            Assert.assertNotNull(homePageTemplateRef);

        }  finally {
            rpc.logIn(User.ADMIN);
            // Turns anonymous use off again so later tests start from the default setting.
            rpc.admin.permissions.disableAnonymousUseConfluence();
        }

    }

    /**
     * /templatesRefs endpoint allows an unlicensed user to access it (if the dialog is enabled for the user)
     */
    @Test
    public void testUnlicensedUserCanNotGetContentTemplateRefWhenGlobalAndSpaceHasUnlicensedUserPermission(){

        rpc.logIn(User.ADMIN);
        try {
            userHelper.createUser(User.TEST2);
            // Membership of the users group is what lets TEST2 read the ref at first; it is taken
            // away further down to show the same request then fails.
            userHelper.addUserToGroup(User.TEST2, Group.USERS);
            SpaceBlueprint sourceBp  = spaceBlueprintsRestHelper.getSpaceBlueprintByModuleCompleteKey(HELLO_SPACE_BLUEPRINT_KEY, User.ADMIN);
            Assert.assertNotNull(sourceBp.getHomePageId());
            ContentTemplateRef homePageTemplateRef = contentTemplateRestHelper.get(User.TEST2, sourceBp.getHomePageId());
            Assert.assertNotNull(homePageTemplateRef);
            userHelper.removeUserFromGroup(User.TEST2, Group.USERS);
            //After remove the user, user can not access the dialog now.
            WebTarget resource = RestHelper.newResource(baseUrl +"/rest/create-dialog/1.0/templatesRefs/" + sourceBp.getHomePageId(), User.TEST2);
            // doRawGet returns the raw body, so the error text can be matched instead of being
            // parsed as a ContentTemplateRef.
            String error = RestHelper.doRawGet(resource, String.class, MediaType.APPLICATION_JSON);
            MatcherAssert.assertThat(error, Matchers.containsString("Client must have sufficient permissions to access this resource"));

        } finally {
            rpc.logIn(User.ADMIN);
            // Deletes TEST2 even after a failed assertion, so the next test can create the same
            // user again.
            userHelper.removeUser(User.TEST2);
        }
    }

    /**
     * /templatesRefs endpoint refuses an unlicensed user even when unlicensed authenticated use is enabled.
     */
    @Test
    public void testUnlicensedUserCanNotGetContentTemplateRefWhenEnableUnlicensedAuthenticatedUse(){

        rpc.logIn(User.ADMIN);
        try {
            // Enabled before the user is created, so the later refusal is checked with unlicensed
            // authenticated use switched on.
            rpc.admin.permissions.enableUnlicensedAuthenticatedUseConfluence();

            userHelper.createUser(User.TEST2);
            userHelper.addUserToGroup(User.TEST2, Group.USERS);
            SpaceBlueprint sourceBp  = spaceBlueprintsRestHelper.getSpaceBlueprintByModuleCompleteKey(HELLO_SPACE_BLUEPRINT_KEY, User.ADMIN);
            Assert.assertNotNull(sourceBp.getHomePageId());
            ContentTemplateRef homePageTemplateRef = contentTemplateRestHelper.get(User.TEST2, sourceBp.getHomePageId());
            Assert.assertNotNull(homePageTemplateRef);
            userHelper.removeUserFromGroup(User.TEST2, Group.USERS);
            //After remove the user, user can not access the dialog now.
            WebTarget resource = RestHelper.newResource(baseUrl +"/rest/create-dialog/1.0/templatesRefs/" + sourceBp.getHomePageId(), User.TEST2);
            String error = RestHelper.doRawGet(resource, String.class, MediaType.APPLICATION_JSON);
            // Here the body must carry the licence message, not the permission message expected in
            // the previous test.
            MatcherAssert.assertThat(error, Matchers.containsString("Only licensed user can make this request."));

        } finally {
            rpc.logIn(User.ADMIN);
            // Undoes the setup in reverse order: first the setting, then the user.
            rpc.admin.permissions.disableUnlicensedAuthenticatedUseConfluence();
            userHelper.removeUser(User.TEST2);
        }
    }

}
