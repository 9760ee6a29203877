// Stand-in for the browser's editor page object: save() publishes the draft over HTTP.
package com.atlassian.confluence.webdriver.pageobjects;

import com.atlassian.confluence.api.model.content.Content;

public class EditContentPage {
    private final CreateDialog dialog;
    private final Content draft;

    EditContentPage(CreateDialog dialog, Content draft) {
        this.dialog = dialog;
        this.draft = draft;
    }

    public void save() {
        dialog.post("/rest/api/cc/content/blueprint/instance/" + draft.getId().serialise(), draft, Content.class);
    }
}
