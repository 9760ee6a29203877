// Stand-in for the host's plugin module key: a plugin key and a module key.
package com.atlassian.plugin;

public class ModuleCompleteKey {
    private final String pluginKey;
    private final String moduleKey;

    public ModuleCompleteKey(String pluginKey, String moduleKey) {
        this.pluginKey = pluginKey;
        this.moduleKey = moduleKey;
    }

    public String getCompleteKey() {
        return pluginKey + ":" + moduleKey;
    }
}
