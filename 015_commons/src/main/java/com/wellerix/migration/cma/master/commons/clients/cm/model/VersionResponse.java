/*
 * Jackson model for a server version report that binds five JSON properties of the same names,
 * with Lombok supplying the accessors.
 */
package com.wellerix.migration.cma.master.commons.clients.cm.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Data;

@Data
public class VersionResponse {

    @JsonProperty("version")
    private String version;

    /**
     * This is a primitive, so an absent snapshot flag reads as false.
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
