/*
 * Sends PUT and DELETE down one shared path: send builds a request that accepts JSON and carries
 * the caller's headers, then either sends no body or first turns the entity into JSON with a
 * shared Jackson mapper.
 */
package it.com.tormevex.confluence.plugins.createcontent.rest;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import javax.ws.rs.HttpMethod;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

/**
 * Sends PUT and DELETE requests and hands back the response whatever its status, so that callers
 * can read a refusal. The entity, if any, is written as JSON.
 */
public final class TemporaryRestHelper {

    /**
     * One mapper serves every call; an ObjectMapper can be shared across threads once configured,
     * and this one is never reconfigured.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private TemporaryRestHelper() {
    }

    public static Response doPut(WebTarget resource, MultivaluedMap<String, Object> headers, Object entity) throws JsonProcessingException {
        return send(HttpMethod.PUT, resource, headers, entity);
    }

    public static Response doDelete(WebTarget resource, MultivaluedMap<String, Object> headers, Object entity) throws JsonProcessingException {
        return send(HttpMethod.DELETE, resource, headers, entity);
    }

    private static Response send(String method, WebTarget resource, MultivaluedMap<String, Object> headers, Object entity)
            throws JsonProcessingException {
        Invocation.Builder request = resource.request().headers(headers).accept(MediaType.APPLICATION_JSON);
        // A null entity sends the request with no body; any other entity is turned into JSON
        // first, so a String such as abc goes out quoted, as "abc".
        return entity == null ? request.method(method) : request.method(method, Entity.json(MAPPER.writeValueAsString(entity)));
    }
}
