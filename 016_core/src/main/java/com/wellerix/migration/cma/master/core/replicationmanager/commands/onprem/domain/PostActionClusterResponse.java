/*
 * Pairs a cluster id with the nested result of a post action. Lombok generates accessors, both
 * constructors and a builder for each class, and Jackson skips unknown JSON fields instead of
 * failing.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class  PostActionClusterResponse {

    private String clusterId;

    private PostActionResponse postActionResponse;

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    @Builder
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PostActionResponse {
        private String message;

        private String status;

        private String requestId;

        /**
         * Boxed, so it stays null when the JSON omits it.
         */
        private Long commandId;
    }
}
