// Part of the cluster-manager REST API stand-in (stubs/cm-server): the cluster model it serves.
package com.wellerix.stubs.cmserver.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Data;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * A command started through the API, with the request it was given. Times are ISO-8601 instants;
 * success is set once the command is no longer active.
 */
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Command {
    private Long id;
    private String name;
    private String startTime;
    private String endTime;
    private Boolean active;
    private Boolean success;
    private String resultMessage;
    private ClusterRef clusterRef;
    private String serviceName;
    private JsonNode arguments;
}
