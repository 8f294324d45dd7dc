package com.wellerix.migration.cma.agent.core.featureflags;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * In-memory store for feature flags received from master.
 * Populated by {@link FeatureFlagMasterClient} on connect and kept up to date from the update stream.
 * Thread-safe: a snapshot replaces the entire map atomically; incremental updates are idempotent.
 */
@Component
public class FeatureFlagContext {

    private static final Logger LOGGER = LoggerFactory.getLogger(FeatureFlagContext.class);

    /**
     * setAll swaps the whole map, so a reader holding the old map keeps a consistent view. update
     * and remove write to whichever map is current.
     */
    private final AtomicReference<Map<String, String>> valuesRef =
            new AtomicReference<>(new ConcurrentHashMap<>());

    /** Replaces all flags with the provided snapshot (called on connect). */
    public void setAll(Map<String, String> snapshot) {
        Map<String, String> newMap = new ConcurrentHashMap<>();
        if (snapshot != null) {
            // A null snapshot clears every flag.
            newMap.putAll(snapshot);
        }
        valuesRef.set(newMap);
    }

    /** Applies a single incremental update from the live stream. */
    public void update(String key, String value) {
        // ConcurrentHashMap rejects null keys and values, so a null key or value here throws
        // NullPointerException.
        valuesRef.get().put(key, value);
    }

    /** Removes a flag when master signals it has been cleared. */
    public void remove(String key) {
        valuesRef.get().remove(key);
    }

    /**
     * Returns the boolean value for the given flag key, or {@code defaultValue}
     * if the key is absent. Any present value other than {@code "true"} (ignoring case) yields {@code false}.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        String raw = valuesRef.get().get(key);
        // For example, "TRUE" gives true and "yes" gives false.
        return raw != null ? Boolean.parseBoolean(raw) : defaultValue;
    }

    /**
     * Returns the integer value for the given flag key, or {@code defaultValue}
     * if the key is absent or the value cannot be parsed as an integer.
     */
    public int getInteger(String key, int defaultValue) {
        String raw = valuesRef.get().get(key);
        if (raw == null) {
            return defaultValue;
        }
        try {
            // Integer.parseInt does not trim, so a value such as " 5" falls back to the default.
            return Integer.parseInt(raw);
        } catch (NumberFormatException e) {
            LOGGER.debug("Failed to parse flag '{}' value '{}' as integer, using default {}", key, raw, defaultValue);
            return defaultValue;
        }
    }

    /**
     * Returns the string value for the given flag key, or {@code defaultValue}
     * if the key is absent.
     */
    public String getString(String key, String defaultValue) {
        // A null default is allowed and returned when the key is absent; the update stream relies
        // on this to read a flag's previous value.
        return valuesRef.get().getOrDefault(key, defaultValue);
    }
}
