/*
 * Holds the data describing one Airflow DAG: its schedule, state flags, operators, links to other
 * DAGs, source content and resource pools. Lombok generates accessors, equals and hashCode,
 * constructors and a builder, and the nested pool and resource types work the same way.
 */
package com.wellerix.migration.cma.agent.core.cde;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Builder
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AirflowDag {

    private String name;
    private String id;
    private String dagFile;
    private String dagPoolName;
    private String cron;
    private boolean active;
    private boolean paused;
    private List<String> operators;
    private List<String> triggers;
    private List<String> triggeredBy;
    private String airflowVersion;
    private String dagContent;
    private List<ResourcePool> resourcePools;

    @Builder
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ResourcePool {
        private String poolName;
        private List<Resource> resources;
    }

    @Builder
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class Resource {
        private String name;
        private long size;
        private String pathToResourceOnAgent;
    }
}
