/*
 * Holds the plugin and module keys of the hello blueprint and hands out its uploadable plugin
 * through one helper shared by the whole class.
 */
package it.com.tormevex.confluence.plugins.createcontent.webdriver;

import com.atlassian.confluence.it.plugin.UploadablePlugin;

import it.com.tormevex.confluence.plugins.createcontent.HelloBlueprintPluginHelper;

public abstract class HelloBlueprintTester {
    protected static final String HELLO_PLUGIN_GROUP_ID = "com.atlassian.confluence.plugins";
    protected static final String HELLO_BLUEPRINT_ARTIFACT_ID = "hello-blueprint";
    /**
     * Group id and artifact id joined by a dot give
     * com.atlassian.confluence.plugins.hello-blueprint; each complete key below appends a colon
     * and a module key, so the space blueprint key becomes
     * com.atlassian.confluence.plugins.hello-blueprint:my-space-blueprint.
     */
    protected static final String HELLO_BLUEPRINT_PLUGIN_KEY = HELLO_PLUGIN_GROUP_ID + "." + HELLO_BLUEPRINT_ARTIFACT_ID;
    public static final String HELLO_SPACE_BLUEPRINT_CREATE_DIALOG_ENTRY = HELLO_BLUEPRINT_PLUGIN_KEY + ":hello-space-blueprint-item";
    public static final String HELLO_BLUEPRINT_MODULE_COMPLETE_KEY = HELLO_BLUEPRINT_PLUGIN_KEY + ":hello-blueprint";
    public static final String HOWDY_BLUEPRINT_MODULE_COMPLETE_KEY = HELLO_BLUEPRINT_PLUGIN_KEY + ":view-result-blueprint";
    public static final String HELLO_SPACE_BLUEPRINT_MODULE_COMPLETE_KEY = HELLO_BLUEPRINT_PLUGIN_KEY + ":my-space-blueprint";
    /**
     * Created once when the class loads and reused by every call to getHelloBlueprintPlugin.
     */
    private static final HelloBlueprintPluginHelper helloBlueprintPluginHelper = new HelloBlueprintPluginHelper();

    public static UploadablePlugin getHelloBlueprintPlugin() {
        return helloBlueprintPluginHelper.getHelloBlueprintPlugin();
    }
}
