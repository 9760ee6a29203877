package it.com.tormevex.confluence.plugins.createcontent.rest;

import com.atlassian.confluence.it.RestHelper;
import com.atlassian.confluence.it.User;
import com.atlassian.confluence.it.rpc.ConfluenceRpc;

import javax.ws.rs.client.Entity;

/**
 * The create-dialog administration requests, made as admin.
 */
public class BlueprintsAdminRestHelper {

    private final ConfluenceRpc rpc;

    public BlueprintsAdminRestHelper(ConfluenceRpc rpc) {
        this.rpc = rpc;
    }

    /** Makes the host re-read the blueprint modules of every installed plugin; throws if refused. */
    public void refreshAoTables() {
        RestHelper.newResource(rpc.getBaseUrl() + "/rest/create-dialog/1.0/admin/refresh", User.ADMIN)
                .request().post(Entity.json(""), String.class);
    }
}
