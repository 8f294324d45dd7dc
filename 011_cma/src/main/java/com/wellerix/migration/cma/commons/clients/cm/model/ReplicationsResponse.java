/*
 * Maps a JSON replication listing into typed objects: the array under "items" becomes Replication
 * entries, each holding a display name and its list of History runs.
 */
package com.wellerix.migration.cma.commons.clients.cm.model;

import com.fasterxml.jackson.annotation.JsonIncludeProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

import lombok.Builder;
import lombok.Data;
import lombok.extern.jackson.Jacksonized;

@Data
@Builder
@Jacksonized
public class ReplicationsResponse {

    @JsonProperty("items")
    private List<Replication> replication;

    @Data
    @JsonIncludeProperties({"displayName","history"})
    public static class Replication {
        private List<History>  history;
        private String displayName;
    }

    @Data
    @JsonIncludeProperties({"startTime","endTime","active","success","resultMessage"})
    public static class History {
        private Date startTime;
        private Date endTime;
        private boolean active;
        private boolean success;
        private String  resultMessage;
    }
}
