// Stand-in for the host's remote REST client base: sends a service's relative targets to
// {baseUrl}/rest/api as the provider's user, on the given executor, JSON both ways.
package com.atlassian.confluence.rest.client;

import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.rest.client.authentication.AuthenticatedWebResourceProvider;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutorService;
import java.util.stream.Collectors;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;

public abstract class AbstractRemoteService<T> {
    private static final Gson GSON = new Gson();
    private final AuthenticatedWebResourceProvider provider;
    private final ExecutorService executor;

    protected AbstractRemoteService(AuthenticatedWebResourceProvider provider, ExecutorService executor) {
        this.provider = provider;
        this.executor = executor;
    }

    protected WebTarget addExpansions(WebTarget resource, Expansion... expansions) {
        if (expansions.length == 0) {
            return resource;
        }
        return resource.queryParam("expand",
                Arrays.stream(expansions).map(Expansion::getPropertyName).collect(Collectors.joining(",")));
    }

    /** Completes exceptionally when the host refuses the request. */
    protected <R> CompletionStage<R> postCompletionStage(WebTarget resource, Class<R> type, Object payload) {
        WebTarget target = provider.newRestWebResource(resource.getUri().toString());
        return CompletableFuture.supplyAsync(() -> GSON.fromJson(target.request(MediaType.APPLICATION_JSON)
                .post(Entity.json(GSON.toJson(payload)), String.class), type), executor);
    }
}
