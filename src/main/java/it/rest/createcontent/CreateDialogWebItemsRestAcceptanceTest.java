/*
 * Acceptance tests for the create dialog's blueprint web-items REST resource on the TEST space,
 * run as a named user and as anonymous, each with and without space permissions. Permitted
 * requests go through getWebItemsFromResource, which parses the JSON array with Gson, and the test
 * then expects at least one item. Refused requests are read raw as a string and checked for the
 * permission error text.
 */
package it.rest.createcontent;

import com.atlassian.confluence.it.RestHelper;
import com.atlassian.confluence.it.Space;
import com.atlassian.confluence.it.User;
import com.atlassian.confluence.plugins.createcontent.rest.entities.CreateDialogWebItemEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.com.tormevex.confluence.plugins.createcontent.AbstractRestTest;

import java.lang.reflect.Type;

import javax.ws.rs.client.WebTarget;

import org.junit.Test;

import static com.atlassian.confluence.it.SpacePermission.PAGE_EDIT;
import static com.atlassian.confluence.it.SpacePermission.VIEW;
import static javax.ws.rs.core.MediaType.APPLICATION_JSON;
import static org.hamcrest.Matchers.containsString;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

public class CreateDialogWebItemsRestAcceptanceTest extends AbstractRestTest
{

    @Test
    public void testUserRequestWithPermission() throws Exception
    {
        rpc.logIn(User.ADMIN);
        // Only PAGE_EDIT is granted here; the test expects that alone to be enough for items to
        // come back.
        rpc.grantPermission(PAGE_EDIT, Space.TEST, User.TEST);

        WebTarget resource = getWebItemsResource(User.TEST);
        CreateDialogWebItemEntity[] items = getWebItemsFromResource(resource);
        assertTrue(items.length > 0);
    }

    @Test
    public void testUserRequestWithoutPermission() throws Exception
    {
        WebTarget resource = getWebItemsResource(User.TEST);
        String error = RestHelper.doRawGet(resource, String.class, APPLICATION_JSON);
        // The message must name the same space key that getWebItemsResource puts in the URL.
        assertThat(error, containsString("You are not permitted to see Create dialog items for space: " + Space.TEST.getKey()));
    }

    @Test
    public void testAnonymousRequestWithPermission() throws Exception
    {
        rpc.logIn(User.ADMIN);
        // Anonymous callers get the use permission plus both PAGE_EDIT and VIEW on the space
        // before the request is made.
        rpc.grantAnonymousUsePermission();
        rpc.grantPermission(PAGE_EDIT, Space.TEST, User.ANONYMOUS);
        rpc.grantPermission(VIEW, Space.TEST, User.ANONYMOUS);

        WebTarget resource = getWebItemsResource(User.ANONYMOUS);
        CreateDialogWebItemEntity[] items = getWebItemsFromResource(resource);
        assertTrue(items.length > 0);
    }

    @Test
    public void testAnonymousRequestWithoutPermission() throws Exception
    {
        rpc.logIn(User.ADMIN);
        // Anonymous access is enabled but no permission on TEST is granted, so only the error text
        // is checked, without the space key.
        rpc.enableAnonymousAccess();

        WebTarget resource = getWebItemsResource(User.ANONYMOUS);
        String error = RestHelper.doRawGet(resource, String.class, APPLICATION_JSON);
        assertThat(error, containsString("You are not permitted to see Create dialog items for space"));
    }

    private WebTarget getWebItemsResource(User fetchAsUser)
    {
        // Every request in this class targets Space.TEST through the spaceKey parameter written
        // into the URL.
        return RestHelper.newResource(baseUrl + "/rest/create-dialog/1.0/blueprints/web-items?spaceKey=" + Space.TEST.getKey(), fetchAsUser);
    }

    private CreateDialogWebItemEntity[] getWebItemsFromResource(WebTarget resource)
    {
        String json = RestHelper.getJsonResponseString(resource);
        // The anonymous TypeToken subclass captures the array type, so Gson returns a
        // CreateDialogWebItemEntity array.
        Type type = new TypeToken<CreateDialogWebItemEntity[]>()
        {
        }.getType();
        return new Gson().fromJson(json, type);
    }
}
