/*
 * REST tests for turning blueprint modules on and off: a site admin may enable a module globally
 * and a space admin per space, other users get error text, and two built-in blueprints refuse to
 * be disabled. Before each test, setUp logs in as admin and installs the hello-blueprint plugin so
 * its modules exist. getChangePluginModuleStateResource looks up a blueprint's id by its module
 * key and builds the modules URL that the tests send PUT or DELETE to, with space blueprints
 * enabled through SpaceBlueprintsRestHelper instead.
 */
package it.rest.createcontent;

import com.atlassian.confluence.it.GlobalPermission;
import com.atlassian.confluence.it.RestHelper;
import com.atlassian.confluence.it.Space;
import com.atlassian.confluence.it.SpacePermission;
import com.atlassian.confluence.it.User;
import com.atlassian.confluence.plugins.createcontent.impl.ContentBlueprint;
import com.fasterxml.jackson.core.JsonProcessingException;

import it.com.tormevex.confluence.plugins.createcontent.AbstractRestTest;
import it.com.tormevex.confluence.plugins.createcontent.HelloBlueprintPluginHelper;
import it.com.tormevex.confluence.plugins.createcontent.rest.ContentBlueprintsRestHelper;
import it.com.tormevex.confluence.plugins.createcontent.rest.SpaceBlueprintsRestHelper;
import it.com.tormevex.confluence.plugins.createcontent.rest.TemporaryRestHelper;

import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExpectedException;

public class PluginModuleResourceRestAcceptanceTest extends AbstractRestTest
{
	@Rule
	public ExpectedException expectedEx = ExpectedException.none();

	private static final String MODULES_REST_RESOURCE_URL = "/rest/create-dialog/1.0/modules/";

	/**
	 * rpc and baseUrl are inherited, so the parent setUp must run before they are used here.
	 */
	@Override
	public void setUp() throws Exception
	{
		super.setUp();
		rpc.logIn(User.ADMIN);
		new HelloBlueprintPluginHelper().installHelloBlueprintPlugin(rpc);
	}

	@Test
	public void testSiteAdminUserCanEnablePluginModuleGlobally() throws JsonProcessingException
	{
		WebTarget siteBlueprintResource = getChangePluginModuleStateResource("com.atlassian.confluence.plugins.hello-blueprint:hello-blueprint", User.ADMIN, null);
		// PUT with an empty body enables the module; only the status family is checked.
		Response response = TemporaryRestHelper.doPut(siteBlueprintResource, null, "");
		MatcherAssert.assertThat(response.getStatusInfo().getFamily(), Matchers.is(Response.Status.Family.SUCCESSFUL));
	}

	@Test
	public void testNonSiteAdminUserCannotEnablePluginModuleGlobally() throws JsonProcessingException
	{
		rpc.logIn(User.ADMIN);
		// Revoked explicitly so the test user is not a site admin, whatever state earlier tests
		// left.
		rpc.revokePermission(GlobalPermission.CONFLUENCE_ADMIN, User.TEST);

		WebTarget siteBlueprintResource = getChangePluginModuleStateResource("com.atlassian.confluence.plugins.hello-blueprint:hello-blueprint", User.TEST, null);
		Response response = TemporaryRestHelper.doPut(siteBlueprintResource, null, "");
		MatcherAssert.assertThat(response.readEntity(String.class), Matchers.containsString("Only site administrators can make this request"));
	}

	@Test
	public void testSpaceAdminCanEnablePluginModuleBySpace() throws JsonProcessingException
	{
		rpc.logIn(User.ADMIN);
		// Gives the test user admin rights on the test space so the per-space PUT is allowed.
		rpc.grantPermission(SpacePermission.ADMINISTER, Space.TEST, User.TEST);

		WebTarget siteBlueprintResource = getChangePluginModuleStateResource("com.atlassian.confluence.plugins.hello-blueprint:hello-blueprint", User.TEST, Space.TEST.getKey());
		Response response = TemporaryRestHelper.doPut(siteBlueprintResource, null, "");
		MatcherAssert.assertThat(response.getStatusInfo().getFamily(), Matchers.is(Response.Status.Family.SUCCESSFUL));
	}

	@Test
	public void testNonSpaceAdminCannotEnablePluginModuleBySpace() throws JsonProcessingException
	{
		rpc.logIn(User.ADMIN);
		rpc.revokePermission(SpacePermission.ADMINISTER, Space.TEST, User.TEST);

		WebTarget siteBlueprintResource = getChangePluginModuleStateResource("com.atlassian.confluence.plugins.hello-blueprint:hello-blueprint", User.TEST, Space.TEST.getKey());
		Response response = TemporaryRestHelper.doPut(siteBlueprintResource, null, "");
		// The error names the space key, so this match assumes Space.TEST's key is TST.
		MatcherAssert.assertThat(response.readEntity(String.class), Matchers.containsString("Only space administrators for TST can make this request"));
	}

	@Test
	public void testSiteAdminUserCanEnableSpacePluginModuleGlobally() throws JsonProcessingException
	{
		SpaceBlueprintsRestHelper sbpHelper = new SpaceBlueprintsRestHelper(baseUrl);
		// Space blueprints are enabled through their own helper by complete module key rather than
		// through the modules URL.
		Response response = sbpHelper.enableSpaceBlueprint("com.atlassian.confluence.plugins.hello-blueprint:my-space-blueprint", User.ADMIN);
		MatcherAssert.assertThat(response.getStatusInfo().getFamily(), Matchers.is(Response.Status.Family.SUCCESSFUL));
	}

	@Test
	public void testNonSiteAdminUserCannotEnableSpacePluginModuleGlobally() throws JsonProcessingException
	{
		rpc.logIn(User.ADMIN);
		rpc.revokePermission(GlobalPermission.CONFLUENCE_ADMIN, User.TEST);
		SpaceBlueprintsRestHelper sbpHelper = new SpaceBlueprintsRestHelper(baseUrl);

		Response response = sbpHelper.enableSpaceBlueprint("com.atlassian.confluence.plugins.hello-blueprint:my-space-blueprint", User.TEST);
		MatcherAssert.assertThat(response.readEntity(String.class), Matchers.containsString("Only site administrators can make this request"));
	}

	@Test
	public void testBlankPageBlueprintCannotBeDisabled() throws JsonProcessingException
	{
		// DELETE is the disable request; only the response body text is checked, not the status.
		WebTarget siteBlueprintResource = getChangePluginModuleStateResource("com.atlassian.confluence.plugins.confluence-create-content-plugin:create-blank-page", User.ADMIN, null);
		Response response = TemporaryRestHelper.doDelete(siteBlueprintResource, null, null);
		MatcherAssert.assertThat(response.readEntity(String.class), Matchers.containsString("You cannot disable this blueprint"));
	}

	@Test
	public void testBlogPostBlueprintCannotBeDisabled() throws JsonProcessingException
	{
		WebTarget siteBlueprintResource = getChangePluginModuleStateResource("com.atlassian.confluence.plugins.confluence-create-content-plugin:create-blog-post", User.ADMIN, null);
		Response response = TemporaryRestHelper.doDelete(siteBlueprintResource, null, null);
		MatcherAssert.assertThat(response.readEntity(String.class), Matchers.containsString("You cannot disable this blueprint"));
	}

	/**
	 * The blueprint is looked up as the given user, then its id goes into the path. For id 42 and
	 * space key TST the URL ends /rest/create-dialog/1.0/modules/42?spaceKey=TST. A null space key
	 * leaves the query off, which targets the global setting.
	 */
	private WebTarget getChangePluginModuleStateResource(String moduleKey, User user, String spaceKey)
	{
		ContentBlueprintsRestHelper helper = new ContentBlueprintsRestHelper(baseUrl);
		ContentBlueprint blueprint = helper.getContentBlueprintByPluginModuleKey(moduleKey, user);
		String url = baseUrl + MODULES_REST_RESOURCE_URL
				+ String.valueOf(blueprint.getId())
				+ (spaceKey != null ? "?spaceKey=" + spaceKey : "");
		return RestHelper.newResource(url, user);
	}
}
