package it.rest.createcontent.client;

import com.atlassian.confluence.api.model.Expansion;
import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.content.template.ContentBlueprintInstance;

import java.util.concurrent.CompletionStage;

/**
 * Creates blueprint instances (drafts) and publishes them through the host's remote REST API.
 */
public interface RemoteExperimentalContentBlueprintService
{
    CompletionStage<ContentBlueprintInstance> createInstanceCompletionStage(ContentBlueprintInstance payload, Expansion... expansions);

    CompletionStage<Content> publishInstanceCompletionStage(Content publishContent, Expansion... expansions);
}
