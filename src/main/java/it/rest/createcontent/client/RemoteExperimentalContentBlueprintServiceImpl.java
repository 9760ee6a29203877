/*
 * Sends create-content blueprint requests to REST paths under /cc/content and returns the
 * responses as CompletionStages. Both operations start from newContentWebResource, append path
 * segments taken from the payload's ids, apply the requested expansions, then POST the payload and
 * expect the named type back. Creating an instance needs the blueprint id from the payload's
 * blueprint spec, while publishing needs the id of the draft content.
 */
package it.rest.createcontent.client;

import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.template.ContentBlueprintInstance;
import com.atlassian.confluence.api.service.content.ContentBlueprintService;
import com.atlassian.confluence.rest.client.AbstractRemoteService;
import com.atlassian.confluence.rest.client.authentication.AuthenticatedWebResourceProvider;

import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutorService;

import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;

public class RemoteExperimentalContentBlueprintServiceImpl
    extends AbstractRemoteService<ContentBlueprintService> implements RemoteExperimentalContentBlueprintService
{
    public RemoteExperimentalContentBlueprintServiceImpl(AuthenticatedWebResourceProvider authenticatedWebResourceProvider,
                                                         ExecutorService executorService)
    {
        super(authenticatedWebResourceProvider, executorService);
    }

    @Override
    public CompletionStage<ContentBlueprintInstance> createInstanceCompletionStage(
            final ContentBlueprintInstance payload, final Expansion... expansions)
    {
        // Gives /cc/content/blueprint/{serialised blueprint id}/instance; a payload whose
        // blueprint spec is null fails here with a NullPointerException before any request is
        // sent.
        WebTarget resource = newContentWebResource().path("blueprint")
                .path(payload.getContentBlueprintSpec().getBlueprintId().serialise())
                .path("instance");
        // The result must be kept, because JAX-RS targets are immutable and each change comes back
        // as a new target.
        resource = addExpansions(resource, expansions);
        return postCompletionStage(resource, ContentBlueprintInstance.class, payload);
    }

    public WebTarget newContentWebResource()
    {
        // Creates a new client on every call and points it at the relative path /cc/content, which
        // both request methods extend.
        return ClientBuilder.newClient().target("/cc/content");
    }

    @Override
    public CompletionStage<Content> publishInstanceCompletionStage(Content publishContent, Expansion... expansions)
    {
        // Builds /cc/content/blueprint/instance/{serialised content id}, the draft to publish.
        WebTarget resource = newContentWebResource().path("blueprint")
                .path("instance")
                .path(publishContent.getId().serialise());
        resource = addExpansions(resource, expansions);
        return postCompletionStage(resource, Content.class, publishContent);
    }
}
