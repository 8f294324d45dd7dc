/*
 * Holds version and build details read from a JSON object, each field bound to the same-named key.
 */
package com.wellerix.migration.cma.commons.clients.cm.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class VersionResponse {

    @JsonProperty("version")
    private String version;

    /**
     * A missing snapshot key leaves this false, the primitive default.
     */
    @JsonProperty("snapshot")
    private boolean snapshot;

    @JsonProperty("buildUser")
    private String buildUser;

    @JsonProperty("buildTimestamp")
    private String buildTimestamp;

    @JsonProperty("gitHash")
    private String gitHash;
}
