package it.com.tormevex.confluence.plugins.createcontent.rest;

import com.atlassian.confluence.it.RestHelper;
import com.atlassian.confluence.it.User;
import com.atlassian.confluence.plugins.createcontent.impl.SpaceBlueprint;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.gson.Gson;

import javax.ws.rs.core.Response;

/**
 * Looks space blueprints up by their module complete key and enables them.
 */
public class SpaceBlueprintsRestHelper {

    private final String baseUrl;

    public SpaceBlueprintsRestHelper(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** Throws when no installed space blueprint has the key. */
    public SpaceBlueprint getSpaceBlueprintByModuleCompleteKey(String moduleCompleteKey, User user) {
        String json = RestHelper.getJsonResponseString(RestHelper.newResource(baseUrl + "/rest/create-dialog/1.0/blueprints/space", user)
                .queryParam("key", moduleCompleteKey));
        return new Gson().fromJson(json, SpaceBlueprint.class);
    }

    /** Enables the space blueprint globally as the user; the response comes back whatever its status. */
    public Response enableSpaceBlueprint(String moduleCompleteKey, User user) throws JsonProcessingException {
        SpaceBlueprint blueprint = getSpaceBlueprintByModuleCompleteKey(moduleCompleteKey, user);
        return TemporaryRestHelper.doPut(RestHelper.newResource(baseUrl + "/rest/create-dialog/1.0/modules/" + blueprint.getId(), user), null, "");
    }
}
