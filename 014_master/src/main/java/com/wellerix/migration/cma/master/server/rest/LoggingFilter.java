/*
 * Logs each REST request and response at trace level with credentials masked, unless the profile
 * manager turns REST logging off. The request side copies the body into memory and puts it back as
 * a fresh stream, so the resource can still read it; the response side serializes the returned
 * entity object. Both sides drop authorization and cookie headers from a copy. For paths that
 * contain a sensitive fragment, both parse the body as JSON and replace the values of the listed
 * field names at any depth.
 */
package com.wellerix.migration.cma.master.server.rest;

import com.wellerix.migration.cma.master.commons.security.ProfileManager;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;

import jakarta.annotation.Priority;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.container.ContainerResponseContext;
import jakarta.ws.rs.container.ContainerResponseFilter;
import jakarta.ws.rs.core.MultivaluedHashMap;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.ext.Provider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.glassfish.jersey.message.internal.ReaderWriter;
import org.springframework.stereotype.Component;

/**
 * JAX-RS runs request filters in ascending priority and response filters in descending priority,
 * so this one runs after request filters with priority 1 and before response filters with priority
 * 1.
 */
@Component
@Provider
@Priority(2)
@Slf4j
public class LoggingFilter implements ContainerRequestFilter, ContainerResponseFilter {

    /**
     * Names are matched exactly and case-sensitively, and the value of a match is replaced
     * whatever its type; for example, a nested object under password becomes the plain marker
     * string.
     */
    private static final Set<String> SENSITIVE_FIELDS = Set.of(
            "secretKey",
            "password",
            "bindPassword",
            "keyStorePassword",
            "keyPassword",
            "trustStorePassword",
            "accessKey"
    );

    /**
     * Fragments are looked for anywhere in the request path; only bodies on matching paths get
     * field redaction, and all other bodies are logged as they are.
     */
    private static final List<String> SENSITIVE_PATHS = List.of(
            "/api/credentials/",
            "/api/servers/",
            "/api/ssl/",
            "/api/ldap/"
    );

    public static final String REDACTED = "[REDACTED]";

    private final ObjectMapper objectMapper;
    private final ProfileManager profileManager;

    public LoggingFilter(ProfileManager profileManager) {
        this.profileManager = profileManager;
        // The mapper is private and indents its output, so logged JSON spans several lines;
        // disabling FAIL_ON_EMPTY_BEANS makes entities without properties serialize as {} instead
        // of throwing.
        this.objectMapper = new ObjectMapper();
        this.objectMapper.enable(SerializationFeature.INDENT_OUTPUT);
        this.objectMapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
    }

    @Override
    public void filter(ContainerRequestContext requestContext) throws IOException {
        // When REST logging is off, the body stream is left untouched and nothing is buffered.
        if (profileManager.isDisabledLoggingRestApi()) {
            return;
        }
        // The message is built and the body is read even when the logger drops trace output; only
        // the profile switch skips this work.
        String logMessage = buildRequestLogMessage(requestContext);
        LOGGER.trace("HTTP REQUEST : {}", logMessage);
    }

    private String buildRequestLogMessage(ContainerRequestContext requestContext) throws JsonProcessingException {
        StringBuilder sb = new StringBuilder();
        // A request without an authenticated principal is logged as unknown.
        sb.append("User: ").append(requestContext.getSecurityContext().getUserPrincipal() == null ? "unknown" : requestContext.getSecurityContext().getUserPrincipal()).append("\n");
        sb.append(" - Path: ").append(requestContext.getUriInfo().getPath()).append("\n");
        sb.append(" - Header: ").append(objectMapper.writeValueAsString(sanitizeHeaders(requestContext.getHeaders()))).append("\n");
        // getEntityBody has to run here because it consumes the entity stream and then replaces
        // it; the path is passed along because redaction depends on it.
        sb.append(" - Entity: ").append(sanitizeEntityBody(requestContext.getUriInfo().getPath(), getEntityBody(requestContext))).append("\n");
        return sb.toString();
    }

    private String getEntityBody(ContainerRequestContext requestContext) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final InputStream in = requestContext.getEntityStream();
        StringBuilder b = new StringBuilder();
        try {
            // This reads the whole body into memory and leaves the original stream consumed.
            ReaderWriter.writeTo(in, out);
            byte[] requestEntity = out.toByteArray();
            // An empty body still yields a newline, which sanitizeEntityBody treats as blank and
            // returns unchanged.
            if (requestEntity.length == 0) {
                b.append("\n");
            } else {
                b.append(new String(requestEntity)).append("\n");
            }
            // Puts back a stream over the same bytes; without this step the resource method would
            // receive a body that has already been read.
            requestContext.setEntityStream(new ByteArrayInputStream(requestEntity));
        } catch (IOException ignored) {
        }
        // If reading fails, the builder is still empty and an empty string is logged.
        return b.toString();
    }

    @Override
    public void filter(ContainerRequestContext requestContext, ContainerResponseContext responseContext) throws IOException {
        if (profileManager.isDisabledLoggingRestApi()) {
            return;
        }
        String logMessage = buildResponseLogMessage(requestContext, responseContext);
        LOGGER.trace("HTTP RESPONSE : {}", logMessage);
    }

    private String buildResponseLogMessage(ContainerRequestContext requestContext, ContainerResponseContext responseContext) throws JsonProcessingException {
        StringBuilder sb = new StringBuilder();
        sb.append("Header: ").append(objectMapper.writeValueAsString(sanitizeHeaders(responseContext.getHeaders()))).append("\n");
        // The request path decides whether redaction applies, so responses on sensitive paths are
        // masked the same way as their requests.
        sb.append(" - Entity: ").append(sanitizeResponseEntity(requestContext.getUriInfo().getPath(), responseContext.getEntity())).append("\n");
        return sb.toString();
    }

    private String sanitizeEntityBody(String path, String body) {
        // Null and blank bodies pass straight through, including the single newline returned for
        // an empty body.
        if (body == null || body.trim().isEmpty()) {
            return body;
        }

        // For example, on a path containing /api/ldap/ the body {"url":"x","bindPassword":"p"}
        // becomes the same object with bindPassword set to [REDACTED], written out again with
        // indentation.
        if (isSensitivePath(path)) {
            try {
                JsonNode node = objectMapper.readTree(body);
                if (node.isObject()) {
                    redactSensitiveFields((ObjectNode) node);
                    return objectMapper.writeValueAsString(node);
                }
                // A sensitive body that is a JSON array or a scalar is hidden entirely instead of
                // being walked, and so is text that fails to parse.
                return REDACTED;
            } catch (JsonProcessingException e) {
                return REDACTED;
            }
        }
        return body;
    }

    private String sanitizeResponseEntity(String path, Object entity) {
        // This returns the four-letter text null rather than a null reference, for instance for
        // replies that carry no entity.
        if (entity == null) {
            return "null";
        }

        try {
            if (isSensitivePath(path)) {
                // valueToTree builds a separate tree from the entity, so redacting the tree does
                // not change the object that is sent.
                JsonNode node = objectMapper.valueToTree(entity);
                if (node.isObject()) {
                    redactSensitiveFields((ObjectNode) node);
                    return objectMapper.writeValueAsString(node);
                }
                return REDACTED;
            }
            // Entities on other paths are logged as their full indented JSON.
            return objectMapper.writeValueAsString(entity);
        } catch (JsonProcessingException e) {
            // Any serialization failure, whether or not the path is sensitive, logs this marker in
            // place of the entity.
            return "[REDACTION ERROR]";
        }
    }

    private boolean isSensitivePath(String path) {
        if (path == null) {
            return false;
        }
        // Matching is by substring, not by prefix, so a fragment anywhere in the path makes it
        // sensitive.
        return SENSITIVE_PATHS.stream().anyMatch(path::contains);
    }

    private void redactSensitiveFields(ObjectNode objectNode) {
        // Only values are replaced while the names are being iterated; put on an existing name
        // changes its value and adds no field.
        objectNode.fieldNames().forEachRemaining(fieldName -> {
            if (SENSITIVE_FIELDS.contains(fieldName)) {
                objectNode.put(fieldName, REDACTED);
            } else {
                // Fields whose names do not match are walked further, so a listed name inside a
                // nested object is redacted too.
                redactChildNode(objectNode.get(fieldName));
            }
        });
    }

    private void redactChildNode(JsonNode child) {
        if (child == null) {
            return;
        }
        // Objects are walked fully, but for an array only its object elements are walked; scalars
        // and arrays nested directly in an array are left as they are.
        if (child.isObject()) {
            redactSensitiveFields((ObjectNode) child);
        } else if (child.isArray()) {
            for (JsonNode item : child) {
                if (item.isObject()) {
                    redactSensitiveFields((ObjectNode) item);
                }
            }
        }
    }

    private <T> MultivaluedMap<String, T> sanitizeHeaders(MultivaluedMap<String, T> headers) {
        // Names are removed from a new map, so the headers that are actually handled or sent keep
        // these entries.
        MultivaluedMap<String, T> sanitized = new MultivaluedHashMap<>(headers);
        // Names are compared ignoring case, so a header named authorization or SET-COOKIE is
        // dropped too, while a null key is kept.
        sanitized.keySet().removeIf(name -> name != null && (name.equalsIgnoreCase("Authorization")
                || name.equalsIgnoreCase("Cookie") || name.equalsIgnoreCase("Set-Cookie")));
        return sanitized;
    }
}
