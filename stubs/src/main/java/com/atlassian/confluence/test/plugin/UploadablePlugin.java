// Stand-in for the new test framework's uploadable plugin.
package com.atlassian.confluence.test.plugin;

public class UploadablePlugin extends com.atlassian.confluence.it.plugin.UploadablePlugin {
    public UploadablePlugin(String key, String name, byte[] jar) {
        super(key, name, jar);
    }
}
