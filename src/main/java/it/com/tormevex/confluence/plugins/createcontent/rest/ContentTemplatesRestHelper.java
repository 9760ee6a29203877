package it.com.tormevex.confluence.plugins.createcontent.rest;

import com.atlassian.confluence.it.RestHelper;
import com.atlassian.confluence.it.User;
import com.atlassian.confluence.plugins.createcontent.impl.ContentTemplateRef;
import com.google.gson.Gson;

import java.util.UUID;

/**
 * Reads content template refs through the create-dialog REST resource.
 */
public class ContentTemplatesRestHelper {

    private final String baseUrl;

    public ContentTemplatesRestHelper(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** A null user asks anonymously. Throws when the request is refused or the ref is unknown. */
    public ContentTemplateRef get(User user, UUID id) {
        String json = RestHelper.getJsonResponseString(RestHelper.newResource(baseUrl + "/rest/create-dialog/1.0/templatesRefs/" + id, user));
        return new Gson().fromJson(json, ContentTemplateRef.class);
    }
}
