// Stand-in for the old test framework's plugin helper, calling the stand-in host directly. The
// stand-in host enables what it installs.
package com.atlassian.confluence.it.plugin;

import standin.Host;

public class PluginHelper {
    private final Host host = Host.get();

    public void installPlugin(UploadablePlugin plugin) {
        host.install(plugin.getJar());
    }

    public void installPluginIfNotInstalled(UploadablePlugin plugin) {
        if (!isPluginInstalled(plugin)) {
            installPlugin(plugin);
        }
    }

    public void uninstallPluginIfInstalled(UploadablePlugin plugin) {
        host.uninstall(plugin.getKey());
    }

    public boolean isPluginInstalled(UploadablePlugin plugin) {
        return host.isInstalled(plugin.getKey());
    }

    public boolean isPluginEnabled(UploadablePlugin plugin) {
        return host.isInstalled(plugin.getKey());
    }
}
