/*
 * Asks the create-dialog REST resource for a content blueprint by module complete key,
 * authenticating as the given user, and maps the JSON answer onto ContentBlueprint with Gson.
 */
package it.com.tormevex.confluence.plugins.createcontent.rest;

import com.atlassian.confluence.it.RestHelper;
import com.atlassian.confluence.it.User;
import com.atlassian.confluence.plugins.createcontent.impl.ContentBlueprint;
import com.atlassian.plugin.ModuleCompleteKey;
import com.google.gson.Gson;

/**
 * Looks content blueprints up by their module complete key.
 */
public class ContentBlueprintsRestHelper {

    private final String baseUrl;

    public ContentBlueprintsRestHelper(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** Throws when no installed blueprint has the key. */
    public ContentBlueprint getContentBlueprintByPluginModuleKey(String moduleCompleteKey, User user) {
        // getJsonResponseString throws on a status other than 2xx, so a refused or failed lookup
        // never reaches Gson.
        String json = RestHelper.getJsonResponseString(RestHelper.newResource(baseUrl + "/rest/create-dialog/1.0/blueprints/content", user)
                .queryParam("key", moduleCompleteKey));
        return new Gson().fromJson(json, ContentBlueprint.class);
    }

    /**
     * Same lookup, taking the key as a ModuleCompleteKey and sending its complete-key string.
     */
    public ContentBlueprint getByPluginModuleKey(ModuleCompleteKey moduleCompleteKey, User user) {
        return getContentBlueprintByPluginModuleKey(moduleCompleteKey.getCompleteKey(), user);
    }
}
