package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A job of the Replication Manager on a cluster, with its steps and child jobs. The id comes as
 * text; the status is one of {@link State}.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ClusterJobResponse {

    private String id;

    private String name;

    private State status;

    private Date startTime;

    private Date endTime;

    private String resultMessage;

    private List<Step> steps;

    private List<Child> children;

    public enum State {
        RUNNING,
        SUCCEEDED,
        FAILED
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Step {
        private String name;
        private State status;
        private String progress;
        private Date startTime;
        private Date endTime;
        /**
         * Kept as raw JSON, since only its text is searched and stored.
         */
        private Object processes;
        private Object commands;
        private List<Child> children;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Child {
        private String id;
        private String name;
        private State status;
        private Date startTime;
        private Date endTime;
        private String resultMessage;
    }
}
