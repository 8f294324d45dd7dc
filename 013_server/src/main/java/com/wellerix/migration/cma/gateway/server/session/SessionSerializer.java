/*
 * Turns a MapSession into JSON bytes and back for the file store. The session is written as a
 * plain map holding the id, the creation and last-access times in epoch milliseconds, the
 * inactivity interval in whole seconds, and a nested attributes map. deserialize reads that map
 * and rebuilds a MapSession with the same id. The ObjectMapper knows java.time and Spring Security
 * types and records class names for attribute values, which lets security objects in the
 * attributes be restored as their own types.
 */
package com.wellerix.migration.cma.gateway.server.session;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.jsontype.BasicPolymorphicTypeValidator;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;

import org.springframework.security.jackson2.SecurityJackson2Modules;
import org.springframework.session.MapSession;

public class SessionSerializer {

    private final ObjectMapper objectMapper;

    public SessionSerializer() {
        this.objectMapper = new ObjectMapper();
        objectMapper.registerModule(new JavaTimeModule());
        objectMapper.registerModules(SecurityJackson2Modules.getModules(getClass().getClassLoader()));
        // Default typing writes the class name of each non-final value into the JSON. Attributes
        // then come back as their own types instead of plain maps; only JDK and Spring Security
        // types may be named.
        objectMapper.activateDefaultTyping(
                BasicPolymorphicTypeValidator.builder()
                        .allowIfSubType("java.util.")
                        .allowIfSubType("java.lang.")
                        .allowIfSubType("java.time.")
                        .allowIfSubType("java.net.")
                        .allowIfSubType("org.springframework.security.")
                        .build(),
                ObjectMapper.DefaultTyping.NON_FINAL,
                JsonTypeInfo.As.PROPERTY);
        // Dates inside attributes are written as ISO-8601 text rather than numeric timestamps.
        objectMapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        // Configure Jackson to access private fields directly
        objectMapper.setVisibility(PropertyAccessor.ALL,
                JsonAutoDetect.Visibility.ANY);
    }

    public byte[] serialize(final MapSession session) {
        try {
            final Map<String, Object> data = new HashMap<>();
            data.put("id", session.getId());
            data.put("creationTime", session.getCreationTime().toEpochMilli());
            data.put("lastAccessedTime", session.getLastAccessedTime().toEpochMilli());
            // getSeconds drops any fraction of a second, so an interval of 90.5 s is stored as 90.
            data.put("maxInactiveInterval", session.getMaxInactiveInterval().getSeconds());
            // Copy all attributes
            final Map<String, Object> attributes = new HashMap<>();
            for (final String name : session.getAttributeNames()) {
                attributes.put(name, session.getAttribute(name));
            }
            data.put("attributes", attributes);
            return objectMapper.writeValueAsBytes(data);
        } catch (final IOException e) {
            throw new UncheckedIOException("Failed to serialize session " + session.getId(), e);
        }
    }

    @SuppressWarnings("unchecked")
    public MapSession deserialize(final byte[] bytes) {
        try {
            // Numbers come back as Integer or Long depending on size, hence the casts through
            // Number below; a missing time or interval field throws NullPointerException, which is
            // not wrapped.
            final Map<String, Object> data = objectMapper.readValue(bytes, Map.class);
            final String id = (String) data.get("id");
            final MapSession session = new MapSession(id);
            // Example: a creationTime stored as the JSON number 1000 reads back as Integer 1000
            // and becomes Instant.ofEpochMilli(1000).
            session.setCreationTime(Instant.ofEpochMilli(((Number) data.get("creationTime")).longValue()));
            session.setLastAccessedTime(Instant.ofEpochMilli(((Number) data.get("lastAccessedTime")).longValue()));
            session.setMaxInactiveInterval(Duration.ofSeconds(((Number) data.get("maxInactiveInterval")).longValue()));
            // An absent attributes entry leaves the session without attributes; each value that is
            // present is set back one by one.
            final Map<String, Object> attributes = (Map<String, Object>) data.get("attributes");
            if (attributes != null) {
                attributes.forEach(session::setAttribute);
            }
            return session;
        } catch (final IOException e) {
            throw new UncheckedIOException("Failed to deserialize session", e);
        }
    }
}
