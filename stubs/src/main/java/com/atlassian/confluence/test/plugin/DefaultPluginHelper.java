// Stand-in for the new test framework's plugin helper: installs through the remote API client.
package com.atlassian.confluence.test.plugin;

import com.atlassian.confluence.it.rpc.ConfluenceRpc;
import com.atlassian.confluence.test.rest.api.ConfluenceRestClient;

public class DefaultPluginHelper implements PluginHelper {
    private final ConfluenceRpc rpcClient;

    public DefaultPluginHelper(ConfluenceRpc rpcClient, ConfluenceRestClient restClient) {
        this.rpcClient = rpcClient;
    }

    @Override
    public void installPlugin(UploadablePlugin plugin) {
        rpcClient.getPluginHelper().installPlugin(plugin);
    }
}
