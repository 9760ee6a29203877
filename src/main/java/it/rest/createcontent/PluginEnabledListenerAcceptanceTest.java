/*
 * Acceptance tests that build a plugin descriptor in memory, install it into a running Confluence,
 * then edit that descriptor and reinstall it to check that the stored blueprint and template data
 * follow each edit. Each test mutates one AtlassianPluginBean and passes it to installAndCheck,
 * which marshals it to atlassian-plugin.xml with JAXB, packages it with a vaca.xml resource,
 * installs it, waits, and compares what the REST helpers return against the bean. Only the first
 * install of a test refreshes the AO tables before comparing. Every reinstall comes from the same
 * bean and so carries the same plugin key, and the handle from the first install is what the
 * finally block uninstalls.
 */
package it.rest.createcontent;

import com.atlassian.confluence.it.AcceptanceTestHelper;
import com.atlassian.confluence.it.User;
import com.atlassian.confluence.it.plugin.PluginHelper;
import com.atlassian.confluence.it.plugin.UploadablePlugin;
import com.atlassian.confluence.it.plugin.UploadablePluginBuilder;
import com.atlassian.confluence.it.rpc.ConfluenceRpc;
import com.atlassian.confluence.plugins.createcontent.impl.ContentBlueprint;
import com.atlassian.confluence.plugins.createcontent.impl.ContentTemplateRef;
import com.atlassian.confluence.plugins.createcontent.impl.SpaceBlueprint;
import com.atlassian.json.jsonorg.JSONException;
import com.atlassian.plugin.ModuleCompleteKey;
import com.google.common.collect.Lists;

import it.com.tormevex.confluence.plugins.createcontent.beans.AtlassianPluginBean;
import it.com.tormevex.confluence.plugins.createcontent.beans.BlueprintBean;
import it.com.tormevex.confluence.plugins.createcontent.beans.ContentTemplateBean;
import it.com.tormevex.confluence.plugins.createcontent.beans.ContentTemplateRefBean;
import it.com.tormevex.confluence.plugins.createcontent.beans.SpaceBlueprintBean;
import it.com.tormevex.confluence.plugins.createcontent.rest.BlueprintsAdminRestHelper;
import it.com.tormevex.confluence.plugins.createcontent.rest.ContentBlueprintsRestHelper;
import it.com.tormevex.confluence.plugins.createcontent.rest.ContentTemplatesRestHelper;
import it.com.tormevex.confluence.plugins.createcontent.rest.SpaceBlueprintsRestHelper;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;

public class PluginEnabledListenerAcceptanceTest
{
	/**
	 * Created at field initialisation but only bound to the running test in setUp, which passes it
	 * the test name.
	 */
	private AcceptanceTestHelper helper = AcceptanceTestHelper.make();
	private BlueprintsAdminRestHelper adminRestHelper;
	private ContentBlueprintsRestHelper blueprintsRestHelper;
	private SpaceBlueprintsRestHelper spaceBlueprintsRestHelper;
	private ContentTemplatesRestHelper templatesRestHelper;
	@Rule
	public TestName testName = new TestName();
	/**
	 * Built once per test instance for the bean type; the empty constructor below exists only
	 * because this initializer can throw JAXBException.
	 */
	private final JAXBContext jaxbContext = JAXBContext.newInstance(AtlassianPluginBean.class);

	public PluginEnabledListenerAcceptanceTest() throws JAXBException
	{}

	/**
	 * Runs before each test; installAndCheck and checkPluginData use these helper fields, so they
	 * must be set here. The admin helper takes the RPC object itself, while the others only need
	 * its base URL.
	 */
	@Before
	public void setUp() throws Exception
	{
		helper.setUp(PluginEnabledListenerAcceptanceTest.class, testName);
		final ConfluenceRpc rpc = helper.getRpc();
		adminRestHelper = new BlueprintsAdminRestHelper(rpc);
		blueprintsRestHelper = new ContentBlueprintsRestHelper(rpc.getBaseUrl());
		templatesRestHelper = new ContentTemplatesRestHelper(rpc.getBaseUrl());
		spaceBlueprintsRestHelper = new SpaceBlueprintsRestHelper(rpc.getBaseUrl());
	}

	/**
	 * Installs the basic plugin, then changes the blueprint's create result and i18n key and a
	 * template's i18n key, and reinstalls to check that the stored rows pick up the new values.
	 */
	@Test
	public void testBasicBehavior() throws IOException, JAXBException, JSONException
	{
		final ConfluenceRpc rpc = helper.getRpc();
		final PluginHelper pluginHelper = rpc.getPluginHelper();
		rpc.logIn(User.ADMIN);
		AtlassianPluginBean bean = createBasicPlugin();
		UploadablePlugin uploaded = null;
		try
		{
			uploaded = installAndCheck(bean, true);

			// createBasicPlugin defines exactly one blueprint, so the first element is that
			// blueprint.
			final BlueprintBean blueprint = bean.getBlueprints().iterator().next();
			blueprint.setCreateResult("wally");
			blueprint.setI18nNameKey("lucasarts");

			final ContentTemplateBean template = bean.getContentTemplates().iterator().next();
			template.setI18nNameKey("my.new.i18n.key");
			// Passing false skips refreshAoTables, so this check reads the state the reinstall
			// produced.
			installAndCheck(bean, false);
		}
		finally
		{
			// uploaded is only assigned once the first installAndCheck returns, so the plugin is
			// uninstalled only after that call has passed.
			if (uploaded != null)
			{
				pluginHelper.uninstallPluginIfInstalled(uploaded);
				Assert.assertFalse(pluginHelper.isPluginInstalled(uploaded));
			}
		}
	}
	
	/**
	 * Adds, removes and replaces top-level template refs of a content blueprint, reinstalling
	 * after each step and checking that the stored refs match in order and count.
	 */
	@Test
	public void testBlueprintBehavior() throws IOException, JAXBException, JSONException
	{
		final ConfluenceRpc rpc = helper.getRpc();
		final PluginHelper pluginHelper = rpc.getPluginHelper();
		rpc.logIn(User.ADMIN);
		AtlassianPluginBean bean = createBasicPlugin();
		UploadablePlugin uploaded = null;
		try
		{
			uploaded = installAndCheck(bean, true);
			//Adding a template ref to the blueprint
			final BlueprintBean blueprint = bean.getBlueprints().iterator().next();
			// Every ref added to the blueprint needs a template with the same key in the bean, or
			// find throws while checking.
			blueprint.withContentRef("addedTemplate");
			bean.addContentTemplate("addedTemplate",  "moar.stuff.i18n").withResourceBean("template", "download", "vaca.xml").endAdd();
			installAndCheck(bean, false);

			//Removing the first top level template ref:
			Iterator<ContentTemplateRefBean> it1 = blueprint.getChildren().iterator();
			it1.next();
			it1.remove();
			installAndCheck(bean, false);

			//Removing the remaining top level template ref and adding another one:
			it1 = blueprint.getChildren().iterator();
			// One top-level ref remains at this point, so after this removal the newly added ref
			// is the blueprint's only child.
			it1.next();
			it1.remove();
			blueprint.withContentRef("anotherAddedTemplate");
			bean.addContentTemplate("anotherAddedTemplate",  "moar.stuff.i18n").withResourceBean("template", "download", "vaca.xml").endAdd();
			installAndCheck(bean, false);
		}
		finally
		{
			if (uploaded != null)
			{
				pluginHelper.uninstallPluginIfInstalled(uploaded);
				Assert.assertFalse(pluginHelper.isPluginInstalled(uploaded));
			}
		}
	}
	
	/**
	 * Grows and shrinks the children of a space blueprint's homepage ref, reinstalling after each
	 * change.
	 */
	@Test
	public void testSpaceBlueprintBehavior() throws IOException, JAXBException, JSONException
	{
		final ConfluenceRpc rpc = helper.getRpc();
		final PluginHelper pluginHelper = rpc.getPluginHelper();
		rpc.logIn(User.ADMIN);
		AtlassianPluginBean bean = createBasicSpacePlugin();
		UploadablePlugin uploaded = null;
		try
		{
			uploaded = installAndCheck(bean, true);
			SpaceBlueprintBean spaceBp = bean.getSpaceBlueprints().iterator().next();
			ContentTemplateRefBean spaceBpHomepage = spaceBp.getChildren().iterator().next();
			spaceBpHomepage.addContentRef("addedTemplate");
			spaceBpHomepage.addContentRef("addedTemplate2").addContentRef("mySubChildren");
			
			// Each ref named above gets a matching template here; all three point at the shared
			// vaca.xml resource.
			bean.addContentTemplate("addedTemplate",  "moar.stuff.i18n").withResourceBean("template", "download", "vaca.xml").endAdd()
			.addContentTemplate("addedTemplate2",  "moar.stuff.i18n").withResourceBean("template", "download", "vaca.xml").endAdd()
			.addContentTemplate("mySubChildren",  "moar.stuff.i18n").withResourceBean("template", "download", "vaca.xml").endAdd();
			
			installAndCheck(bean, false);
			
			// The homepage is the space blueprint's only top-level ref; this walks its children.
			Iterator<ContentTemplateRefBean> childIt = spaceBp.getChildren().iterator().next().getChildren().iterator();
			//Remove addedTemplate -- the first child of the homepage template
			childIt.next();
			childIt.remove();
			installAndCheck(bean, false);

			// A new iterator is taken for this second removal, after the reinstall.
			childIt = spaceBp.getChildren().iterator().next().getChildren().iterator();
			//Remove addedTemplate2:
			childIt.next();
			childIt.remove();
			
			//Add another child to the homepage template:
			spaceBpHomepage.addContentRef("moarContentTemplates");
			bean.addContentTemplate("moarContentTemplates", "lucas.arts").withResourceBean("template", "download", "vaca.xml").endAdd();
			installAndCheck(bean, false);
		}
		finally
		{
			if (uploaded != null)
			{
				pluginHelper.uninstallPluginIfInstalled(uploaded);
				Assert.assertFalse(pluginHelper.isPluginInstalled(uploaded));
			}
		}
	}
	
	/**
	 * Starts from a space blueprint with no refs; adding one must make the stored blueprint gain a
	 * homepage, or checkPluginData fails with "Homepage difference".
	 */
	@Test
	public void testSpaceBlueprintCreateHomepage() throws IOException, JAXBException, JSONException
	{
		final ConfluenceRpc rpc = helper.getRpc();
		final PluginHelper pluginHelper = rpc.getPluginHelper();
		rpc.logIn(User.ADMIN);
		AtlassianPluginBean bean = createSpacePluginNoHomepage();
		UploadablePlugin uploaded = null;
		try
		{
			uploaded = installAndCheck(bean, true);
			//Add a new template ref to a blueprint that previously did not have a homepage:
			SpaceBlueprintBean spaceBp = bean.getSpaceBlueprints().iterator().next();
			// myNormalTemplateKey already exists as a template in createSpacePluginNoHomepage, so
			// find can resolve it.
			spaceBp.addContentRef("myNormalTemplateKey");
			installAndCheck(bean, false);
		}
		finally
		{
			if (uploaded != null)
			{
				pluginHelper.uninstallPluginIfInstalled(uploaded);
				Assert.assertFalse(pluginHelper.isPluginInstalled(uploaded));
			}
		}
	}
	
	/**
	 * The reverse case: removing the single ref must leave the stored space blueprint with no
	 * homepage id.
	 */
	@Test
	public void testSpaceBlueprintRemoveHomepage() throws IOException, JAXBException, JSONException
	{
		final ConfluenceRpc rpc = helper.getRpc();
		final PluginHelper pluginHelper = rpc.getPluginHelper();
		rpc.logIn(User.ADMIN);
		AtlassianPluginBean bean = createBasicSpacePlugin();
		UploadablePlugin uploaded = null;
		try
		{
			uploaded = installAndCheck(bean, true);
			//Remove the homepage template ref:
			SpaceBlueprintBean spaceBp = bean.getSpaceBlueprints().iterator().next();
			Iterator<ContentTemplateRefBean> iterator = spaceBp.getChildren().iterator();
			iterator.next();
			iterator.remove();
			installAndCheck(bean, false);
		}
		finally
		{
			if (uploaded != null)
			{
				pluginHelper.uninstallPluginIfInstalled(uploaded);
				Assert.assertFalse(pluginHelper.isPluginInstalled(uploaded));
			}
		}
	}

	/**
	 * Builds and installs the bean, waits a fixed 10 seconds, asserts the plugin is installed and
	 * enabled, refreshes AO tables only when firstInstall is true, then compares stored data with
	 * the bean and returns the upload handle.
	 */
	private UploadablePlugin installAndCheck(final AtlassianPluginBean bean, boolean firstInstall) throws JAXBException, IOException, JSONException
	{
		final PluginHelper pluginHelper = helper.getRpc().getPluginHelper();
		final UploadablePlugin uploaded = buildPlugin(bean);
		pluginHelper.installPlugin(uploaded);
		// Give the installed plugin time to be enabled
		try
		{
			// An interrupt ends the wait early and is ignored, so the assertions then run sooner.
			Thread.sleep(10000);
		}
		catch (InterruptedException e)
		{}
		Assert.assertTrue(pluginHelper.isPluginInstalled(uploaded));
		Assert.assertTrue(pluginHelper.isPluginEnabled(uploaded));
		if (firstInstall)
		{
			adminRestHelper.refreshAoTables();
		}
		checkPluginData(bean);
		return uploaded;
	}

	/**
	 * For each content blueprint, fetches the stored one by the complete key built from plugin key
	 * and module key, compares create result, i18n key and index template key, then compares the
	 * ref tree. For each space blueprint, a homepage must exist exactly when the bean has at least
	 * one top-level ref.
	 */
	private void checkPluginData(final AtlassianPluginBean plugin) throws JSONException
	{
		for (final BlueprintBean module : plugin.getBlueprints())
		{
			// Get database data
			final ContentBlueprint result = blueprintsRestHelper.getByPluginModuleKey(new ModuleCompleteKey(plugin.getKey(), module.getKey()), User.ADMIN);
			// Compare
			Assert.assertEquals(module.getCreateResult(), result.getCreateResult());
			Assert.assertEquals(module.getI18nNameKey(), result.getI18nNameKey());
			// The index template ref is stored by complete key, so the bean's bare template key is
			// combined with the plugin key before comparing, giving the form
			// pluginKey:myIndexTemplateKey.
			Assert.assertEquals(new ModuleCompleteKey(plugin.getKey(), module.getIndexTemplateKey()).getCompleteKey(), result.getIndexPageTemplateRef().getModuleCompleteKey());

			checkPluginData(plugin, module.getChildren(), result.getContentTemplateRefs());
		}
		for (final SpaceBlueprintBean module : plugin.getSpaceBlueprints())
		{
			final SpaceBlueprint result = spaceBlueprintsRestHelper.getSpaceBlueprintByModuleCompleteKey(new ModuleCompleteKey(plugin.getKey(), module.getKey()).getCompleteKey(), User.ADMIN);
			Assert.assertEquals(module.getI18nNameKey(), result.getI18nNameKey());
			// Fails when exactly one side has a homepage, such as a stored null homepage id while
			// the bean still lists a ref.
			if ((result.getHomePageId() == null && module.getChildren().iterator().hasNext()) || (result.getHomePageId() != null && !module.getChildren().iterator().hasNext()))
			{
				Assert.fail("Homepage difference");
			}
			if (result.getHomePageId() != null)
			{
				final ContentTemplateRef homePageTemplateRef = templatesRestHelper.get(User.ADMIN, result.getHomePageId());
				// The stored side is a single-element list, so a bean with two top-level refs
				// fails the count check in the overload below.
				checkPluginData(plugin, module.getChildren(), Lists.newArrayList(homePageTemplateRef));
			}
		}
	}

	/**
	 * Walks bean refs and stored refs in step by position, so order must match as well as content.
	 * For bean refs [a, b] against stored [a], the second pass finds no stored element and fails
	 * with "less". An extra stored element fails with "more". The check then recurses into each
	 * pair's children.
	 */
	private void checkPluginData(final AtlassianPluginBean plugin, final Iterable<ContentTemplateRefBean> moduleObjs, final List<ContentTemplateRef> dbObjs)
	{
		final Iterator<ContentTemplateRef> dbIterator = dbObjs.iterator();
		for (final ContentTemplateRefBean contentTemplateRefBean : moduleObjs)
		{
			if (!dbIterator.hasNext())
			{
				Assert.fail("Blueprint has less content templates than it should");
			}
			// Resolves the ref name to its template bean, which holds the expected key and i18n
			// key.
			final ContentTemplateBean templateBean = find(plugin.getContentTemplates(), contentTemplateRefBean);
			final ContentTemplateRef templateResult = dbIterator.next();
			assertContentTemplateRefEquals(plugin, templateBean, templateResult);
			checkPluginData(plugin, contentTemplateRefBean.getChildren(), templateResult.getChildren());
		}
		if (dbIterator.hasNext())
		{
			Assert.fail("Blueprint has more content templates than it should");
		}
	}

	private void assertContentTemplateRefEquals(final AtlassianPluginBean plugin, final ContentTemplateBean templateBean, final ContentTemplateRef templateResult)
	{
		Assert.assertEquals(new ModuleCompleteKey(plugin.getKey(), templateBean.getKey()).getCompleteKey(), templateResult.getModuleCompleteKey());
		Assert.assertEquals(templateBean.getI18nNameKey(), templateResult.getI18nNameKey());
	}

	/**
	 * Linear search by template key; the first match is returned, and a ref naming no template
	 * throws.
	 */
	private ContentTemplateBean find(final Iterable<ContentTemplateBean> contentTemplates, final ContentTemplateRefBean contentTemplateRefBean)
	{
		for (final ContentTemplateBean contentTemplate : contentTemplates)
		{
			if (contentTemplateRefBean.getRef().equals(contentTemplate.getKey()))
			{
				return contentTemplate;
			}
		}
		throw new RuntimeException("ContentTemplateRef '" + contentTemplateRefBean.getRef() + "'not found in list of beans. Check your test code!");
	}

	/**
	 * The descriptor comes from marshal; vaca.xml is added with fixed text because every template
	 * resource in these beans points at it.
	 */
	private UploadablePlugin buildPlugin(AtlassianPluginBean bean) throws JAXBException
	{
		return new UploadablePluginBuilder(bean.getKey(), bean.getName()).addResource("atlassian-plugin.xml", marshal(bean)).addResource("vaca.xml", "Muuuu").buildUploadablePlugin();
	}

	/**
	 * Two templates and one content blueprint that uses myIndexTemplateKey as its index template
	 * and myNormalTemplateKey as its single child ref.
	 */
	private AtlassianPluginBean createBasicPlugin() throws JAXBException
	{
		return new AtlassianPluginBean("Lucas", "Gromenawer", "This is a test", "1.2.3")
				.addContentTemplate("myIndexTemplateKey", "index.template.i18n.key").withResourceBean("template","download", "vaca.xml").endAdd()
				.addContentTemplate("myNormalTemplateKey", "normal.template.i18n.key").withResourceBean("template", "download", "vaca.xml").endAdd()
				.addBlueprint("blueprint.key", "content.blueprint.i18n.name", "edit", "myIndexTemplateKey").withContentRef("myNormalTemplateKey").endAdd();
	}
	
	/**
	 * One space blueprint whose single ref, myNormalTemplateKey, becomes its homepage when
	 * installed.
	 */
	private AtlassianPluginBean createBasicSpacePlugin() throws JAXBException
	{
		final AtlassianPluginBean result = new AtlassianPluginBean("Lucas", "Gromenawer", "This is a test", "1.2.3")
		.addContentTemplate("myNormalTemplateKey", "normal.template.i18n.key").withResourceBean("template", "download", "vaca.xml").endAdd();
		result.addSpaceBlueprint("blueprint.key", "content.blueprint.i18n.name").addContentRef("myNormalTemplateKey").endAdd();
		return result;
	}
	
	/**
	 * Same template as the basic space plugin, but the space blueprint has no ref, so no homepage
	 * is expected.
	 */
	private AtlassianPluginBean createSpacePluginNoHomepage() throws JAXBException
	{
		final AtlassianPluginBean result = new AtlassianPluginBean("Lucas", "Gromenawer", "This is a test", "1.2.3")
		.addContentTemplate("myNormalTemplateKey", "normal.template.i18n.key").withResourceBean("template", "download", "vaca.xml").endAdd();
		result.addSpaceBlueprint("blueprint.key", "content.blueprint.i18n.name").endAdd();
		return result;
	}

	@Nonnull
	private String marshal(@Nonnull final AtlassianPluginBean bean) throws JAXBException
	{
		// A new Marshaller is made per call from the shared context rather than kept in a field.
		final Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
		final StringWriter sw = new StringWriter();
		jaxbMarshaller.marshal(bean, sw);
		return sw.toString();
	}
}
