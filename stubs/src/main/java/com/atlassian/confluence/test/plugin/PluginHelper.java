// Stand-in for the new test framework's plugin helper.
package com.atlassian.confluence.test.plugin;

public interface PluginHelper {
    void installPlugin(UploadablePlugin plugin);
}
