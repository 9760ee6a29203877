// Stand-in for the host's content blueprint service type, which the remote client is typed by.
package com.atlassian.confluence.api.service.content;

public interface ContentBlueprintService {
}
