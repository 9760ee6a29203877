// Stand-in for the host's REST annotation that lets anonymous callers reach a resource method.
package com.atlassian.plugins.rest.api.security.annotation;

public @interface AnonymousSiteAccess {
}
