// Stand-in for the new test framework's REST client: sessions whose targets lie under the base URL.
package com.atlassian.confluence.test.rest.api;

import com.atlassian.confluence.it.RestHelper;
import com.atlassian.confluence.it.User;

import javax.ws.rs.client.WebTarget;

public class ConfluenceRestClient {
    private final String baseUrl;

    public ConfluenceRestClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public Session createSession(User user) {
        return path -> RestHelper.newResource(baseUrl + path, user);
    }

    public interface Session {
        WebTarget resource(String path);
    }
}
