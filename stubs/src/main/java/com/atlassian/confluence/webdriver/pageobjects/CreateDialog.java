// Stand-in for the browser's create dialog page object. There are no pages to drive, so it does
// over HTTP, as its user, what the browser would make the host do: it lists the space's
// create-dialog items and creates a draft from the chosen blueprint.
package com.atlassian.confluence.webdriver.pageobjects;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.template.ContentBlueprintId;
import com.atlassian.confluence.api.model.content.template.ContentBlueprintInstance;
import com.atlassian.confluence.api.model.content.template.ContentBlueprintSpec;
import com.atlassian.confluence.it.RestHelper;
import com.atlassian.confluence.it.Space;
import com.atlassian.confluence.it.User;
import com.atlassian.confluence.plugins.createcontent.rest.entities.CreateDialogWebItemEntity;
import com.google.gson.Gson;

import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;

public class CreateDialog {
    private static final Gson GSON = new Gson();
    private final String baseUrl;
    private final User user;
    private final Space space;

    public CreateDialog(String baseUrl, User user, Space space) {
        this.baseUrl = baseUrl;
        this.user = user;
        this.space = space;
    }

    public EditContentPage selectBlueprint(String moduleCompleteKey, String title) {
        String items = RestHelper.getJsonResponseString(RestHelper.newResource(
                baseUrl + "/rest/create-dialog/1.0/blueprints/web-items?spaceKey=" + space.getKey(), user));
        for (CreateDialogWebItemEntity item : GSON.fromJson(items, CreateDialogWebItemEntity[].class)) {
            if (moduleCompleteKey.equals(item.getBlueprintModuleCompleteKey())) {
                ContentBlueprintInstance draft = post("/rest/api/cc/content/blueprint/" + item.getContentBlueprintId() + "/instance",
                        new ContentBlueprintInstance(new Content(null, space.getKey(), title, null),
                                new ContentBlueprintSpec(new ContentBlueprintId(item.getContentBlueprintId()))),
                        ContentBlueprintInstance.class);
                return new EditContentPage(this, draft.getContent());
            }
        }
        throw new IllegalStateException("The create dialog offers no " + moduleCompleteKey);
    }

    <T> T post(String path, Object body, Class<T> type) {
        return GSON.fromJson(RestHelper.newResource(baseUrl + path, user).request(MediaType.APPLICATION_JSON)
                .post(Entity.json(GSON.toJson(body)), String.class), type);
    }
}
