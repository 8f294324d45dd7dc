package com.wellerix.migration.cma.master.commons.clients.cm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

/**
 * Answer of a service or role configuration read with the full view.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfigResponse {
    /**
     * The list arrives under the JSON key "items"; if that key is absent, it stays null.
     */
    @JsonProperty("items")
    private List<Config> configs;

    /**
     * One setting; value is null when the default applies, and the default arrives under the key "default".
     */
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Config {
        private String name;
        private String value;
        @JsonProperty("default")
        private String defaultValue;
    }
}
