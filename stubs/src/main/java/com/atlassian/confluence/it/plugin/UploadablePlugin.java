// Stand-in for the old test framework's uploadable plugin: a key, a name and the jar's bytes.
package com.atlassian.confluence.it.plugin;

public class UploadablePlugin {
    private final String key;
    private final String name;
    private final byte[] jar;

    public UploadablePlugin(String key, String name, byte[] jar) {
        this.key = key;
        this.name = name;
        this.jar = jar;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public byte[] getJar() {
        return jar;
    }
}
