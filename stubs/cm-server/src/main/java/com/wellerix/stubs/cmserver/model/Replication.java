// Part of the cluster-manager REST API stand-in (stubs/cm-server): the cluster model it serves.
package com.wellerix.stubs.cmserver.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * A replication schedule of a service with the runs it has had, oldest first. Times are
 * ISO-8601 instants.
 */
@Data
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Replication {
    private Long id;
    private String displayName;
    private List<Run> history = new ArrayList<>();

    @Data
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Run {
        private String startTime;
        private String endTime;
        private boolean active;
        private boolean success;
        private String resultMessage;
    }
}
