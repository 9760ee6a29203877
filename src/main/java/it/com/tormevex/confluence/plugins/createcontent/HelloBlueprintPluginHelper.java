/*
 * Reads the plugin descriptor from the classpath as UTF-8 text, wraps it in an uploadable plugin
 * under a fixed key and display name, and installs that plugin over RPC through the host's plugin
 * helper.
 */
package it.com.tormevex.confluence.plugins.createcontent;

import com.atlassian.confluence.it.plugin.UploadablePlugin;
import com.atlassian.confluence.it.plugin.UploadablePluginBuilder;
import com.atlassian.confluence.it.rpc.ConfluenceRpc;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * Builds the hello blueprint plugin from its descriptor and installs it.
 */
public class HelloBlueprintPluginHelper {

    private static final String PLUGIN_KEY = "com.atlassian.confluence.plugins.hello-blueprint";
    private static final String DESCRIPTOR = "/hello-blueprint/atlassian-plugin.xml";

    public UploadablePlugin getHelloBlueprintPlugin() {
        // try-with-resources closes the descriptor stream once the plugin is built, whether
        // building succeeds or fails.
        try (InputStream descriptor = getClass().getResourceAsStream(DESCRIPTOR)) {
            return new UploadablePluginBuilder(PLUGIN_KEY, "Hello Blueprint")
                    .addResource("atlassian-plugin.xml", new String(descriptor.readAllBytes(), StandardCharsets.UTF_8))
                    .buildUploadablePlugin();
        } catch (IOException e) {
            // Read failures are rethrown unchecked, so callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    public void installHelloBlueprintPlugin(ConfluenceRpc rpc) {
        rpc.getPluginHelper().installPluginIfNotInstalled(getHelloBlueprintPlugin());
    }
}
