// Stand-in for the host's remote client authentication: targets under {baseUrl}/rest/api as one user.
package com.atlassian.confluence.rest.client.authentication;

import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;

import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;

public class AuthenticatedWebResourceProvider {
    private final String baseUrl;
    private final String username;
    private final String password;

    public AuthenticatedWebResourceProvider(String baseUrl, String username, String password) {
        this.baseUrl = baseUrl;
        this.username = username;
        this.password = password;
    }

    public WebTarget newRestWebResource(String relativeUri) {
        return ClientBuilder.newClient().register(HttpAuthenticationFeature.basic(username, password))
                .target(baseUrl + "/rest/api" + relativeUri);
    }
}
