// Stand-in for the old test framework's REST helper: Jersey client targets as a user.
package com.atlassian.confluence.it;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;

public final class RestHelper {
    private RestHelper() {
    }

    /** Basic authentication as the user; none for a null or anonymous user. */
    public static WebTarget newResource(String url, User user) {
        Client client = ClientBuilder.newClient();
        if (user != null && user.getUsername() != null) {
            client.register(HttpAuthenticationFeature.basic(user.getUsername(), user.getPassword()));
        }
        return client.target(url);
    }

    /** The body whatever the status. */
    public static <T> T doRawGet(WebTarget resource, Class<T> type, String mediaType) {
        return resource.request(mediaType).get().readEntity(type);
    }

    /** The body; throws on a status other than 2xx. */
    public static String getJsonResponseString(WebTarget resource) {
        return resource.request(MediaType.APPLICATION_JSON).get(String.class);
    }
}
