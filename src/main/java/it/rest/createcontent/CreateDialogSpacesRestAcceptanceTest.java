/*
 * Acceptance tests for the create dialog's spaces REST resource, checking which space keys it
 * lists as promoted spaces and as other spaces for a given user. Each test first sets up fixtures
 * through the shared rpc client. It logs in as admin to create spaces and grant permissions, logs
 * in as the user to create pages, then flushes the index queue. fetchSpaces builds the request and
 * wraps the parsed JSON in the nested Response holder, whose two lists come from extractSpaceKeys.
 * The helpers change the rpc login as a side effect, so each one logs in again before it acts.
 */
package it.rest.createcontent;

import com.atlassian.confluence.it.Page;
import com.atlassian.confluence.it.RestHelper;
import com.atlassian.confluence.it.Space;
import com.atlassian.confluence.it.SpacePermission;
import com.atlassian.confluence.it.User;
import com.atlassian.json.jsonorg.JSONArray;
import com.atlassian.json.jsonorg.JSONException;
import com.atlassian.json.jsonorg.JSONObject;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import it.com.tormevex.confluence.plugins.createcontent.AbstractRestTest;

import java.util.List;
import java.util.Map;

import javax.ws.rs.client.WebTarget;

import org.junit.Test;

import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.lessThanOrEqualTo;
import static org.hamcrest.Matchers.not;
import static org.junit.Assert.assertThat;

public class CreateDialogSpacesRestAcceptanceTest extends AbstractRestTest
{

    @Test
    public void testRequestParameterDefaults()
    {
        // Eleven spaces with pages is one more than the ten promoted keys expected when no limit
        // parameter is sent, so the test relies on the server cutting the list.
        createSpacesAndPages(User.TEST, 11);

        // this space will be in other spaces
        createSpacesAndGrantPermission(User.TEST, 1, SpacePermission.PAGE_EDIT);

        Response response = fetchSpaces(User.TEST);
        assertThat(response.promotedSpaces, hasSize(10));
        assertThat(response.otherSpaces.size(), is(lessThanOrEqualTo(10)));
    }

    @Test
    public void testRequestWithParameters()
    {
        createSpacesAndPages(User.TEST, 3);

        final String[] spaceKeys2 = createSpacesAndGrantPermission(User.TEST, 1, SpacePermission.PAGE_EDIT);

        // The extra edit-only space is sent as promotedSpaceKey, with a promoted limit of 2 and an
        // other limit of 3; with three paged spaces plus that one, only the limit can bring the
        // promoted list down to 2.
        Response response = fetchSpaces(User.TEST, spaceKeys2[0], 2, 3);
        assertThat(response.promotedSpaces, hasSize(2));
        assertThat(response.otherSpaces.size(), is(lessThanOrEqualTo(3)));
    }

    @Test
    public void testThatSpaceIsPromotedWhenUserCreatesPageInThatSpace()
    {
        Space personalSpace = createPageInPersonalSpace(User.TEST);
        Response response = fetchSpaces(User.TEST);
        assertThat(response.promotedSpaces, hasItem(personalSpace.getKey()));
    }

    @Test
    public void testThatAllSpacesWithEditPermissionAreReturned()
    {
        String[] viewOnlySpaces = createSpacesAndGrantPermission(User.TEST, 3, SpacePermission.VIEW);
        String[] editableSpaces = createSpacesAndGrantPermission(User.TEST, 3, SpacePermission.PAGE_EDIT);
        Response response = fetchSpaces(User.TEST);

        assertThat("Editable spaces should be included in the returned list", response.otherSpaces, hasItems(editableSpaces));
        // Because hasItems is negated, this passes as long as at least one view-only key is
        // absent; it does not require all of them to be absent.
        assertThat("view-only spaces should not be contained in the returned list", response.otherSpaces, not(hasItems(viewOnlySpaces)));
    }

    @Test
    public void testThatAnonymousUserCanSeeSpacesWithAnonymousPermission()
    {
        try
        {
            // Access is disabled in the finally block so that it does not stay on for later tests,
            // even when an assertion fails.
            rpc.enableAnonymousAccess();
            String[] editableSpaces = createSpacesAndGrantPermission(User.ANONYMOUS, 1, SpacePermission.PAGE_EDIT);
            Response response = fetchSpaces(User.ANONYMOUS);
            assertThat("Anonymous user should be able to see anonymous-editable spaces", response.otherSpaces, hasItems(editableSpaces));
        }
        finally
        {
            rpc.disableAnonymousAccess();
        }
    }

    private Response fetchSpaces(User fetchAsUser) throws JSONException
    {
        // Null for every option means no query parameter is added, so the server's defaults apply.
        return fetchSpaces(fetchAsUser, null, null, null);
    }

    private Response fetchSpaces(User fetchAsUser, String requiredSpace, Integer promotedSpacesLimit, Integer otherSpacesLimit) throws JSONException
    {
        WebTarget query = spacesRestResource(fetchAsUser);
        // queryParam returns a new WebTarget, so each result must be reassigned; a parameter is
        // added only when its value is non-null.
        if (requiredSpace != null)
        {
            query = query.queryParam("promotedSpaceKey", requiredSpace);
        }
        if (promotedSpacesLimit != null)
        {
            query = query.queryParam("promotedSpacesLimit", promotedSpacesLimit.toString());
        }
        if (otherSpacesLimit != null)
        {
            query = query.queryParam("otherSpacesLimit", otherSpacesLimit.toString());
        }

        return new Response(new JSONObject(RestHelper.getJsonResponseString(query)));
    }

    /**
     * Holds the space keys from the two sections of the response, each list in response order.
     */
    private static class Response
    {
        final List<String> promotedSpaces;
        final List<String> otherSpaces;

        Response(JSONObject jsonResponse) throws JSONException
        {
            promotedSpaces = extractSpaceKeys(jsonResponse, "promotedSpaces");
            otherSpaces = extractSpaceKeys(jsonResponse, "otherSpaces");
        }
    }

    private static List<String> extractSpaceKeys(JSONObject jsonResponse, String responseKey) throws JSONException
    {
        // Each section is an object that holds a spaces array; if the section or the array is
        // missing, the method ends with a JSONException.
        JSONArray spaces = jsonResponse.getJSONObject(responseKey).getJSONArray("spaces");
        // keyed by space key, keeping the response order
        Map<String, Space> spaceEntities = Maps.newLinkedHashMap();
        for (int i = 0; i < spaces.length(); i++)
        {
            JSONObject spaceEntity = spaces.getJSONObject(i);
            Space space = new Space(spaceEntity.getString("id"), spaceEntity.getString("text"));
            // A repeated key keeps its first position in the linked map, so keys A, B, A come out
            // as [A, B].
            spaceEntities.put(space.getKey(), space);
        }

        return Lists.newArrayList(spaceEntities.keySet());
    }

    /**
     * Grants every given permission to the user on each new space and returns the new keys as an
     * array; rpc is left logged in as admin.
     */
    private String[] createSpacesAndGrantPermission(User user, int spaceCount, SpacePermission... permissions)
    {
        rpc.logIn(User.ADMIN);
        Iterable<String> spaceKeys = rpc.createSpaces(spaceCount);
        for (String spaceKey : spaceKeys)
        {
            for (SpacePermission permission : permissions)
            {
                rpc.grantPermission(permission, spaceKey, user);
            }
        }
        return Iterables.toArray(spaceKeys, String.class);
    }

    /**
     * Needs admin, so it switches the rpc login; callers run it after creating pages and before
     * any fetch.
     */
    private void flushIndexingQueue()
    {
        rpc.logIn(User.ADMIN);
        rpc.flushIndexQueue();
    }

    /**
     * Creates the user's personal space and a page in it as that user, so that the test can expect
     * the space to be promoted.
     */
    private Space createPageInPersonalSpace(User user)
    {
        rpc.logIn(user);
        Space personalSpace = rpc.createPersonalSpace(user);
        createPageInSpace(user, personalSpace);
        flushIndexingQueue();
        return personalSpace;
    }

    private void createPageInSpace(User user, Space space)
    {
        rpc.logIn(user);
        rpc.createPage(new Page(space, "some page", "some content"));
    }

    private WebTarget spacesRestResource(User fetchAsUser)
    {
        return RestHelper.newResource(baseUrl + "/rest/create-dialog/1.0/spaces", fetchAsUser);
    }

    /**
     * Grants both VIEW and PAGE_EDIT, creates one page per space as the user, and flushes the
     * index once after all pages exist.
     */
    private String[] createSpacesAndPages(User user, int spaceCount)
    {
        String[] editableSpaces = createSpacesAndGrantPermission(user, spaceCount, SpacePermission.VIEW, SpacePermission.PAGE_EDIT);
        for (String spaceKey : editableSpaces)
        {
            // Only the key is known here, so it also serves as the space name.
            createPageInSpace(user, new Space(spaceKey, spaceKey));
        }
        flushIndexingQueue();
        return editableSpaces;
    }

}
