/*
 * Carries one version of a cluster label in API responses: its id, version number, name, color and
 * owning cluster, the items assigned to that version grouped by kind, and any check results.
 * Lombok generates getters, setters, a builder, a no-argument constructor and an all-arguments
 * constructor. The Schema annotations describe each field for the OpenAPI documentation. Both
 * LabelAssignmentResource endpoints return this type after LabelMapper converts the service's
 * ClusterLabel.
 */
package com.wellerix.migration.cma.master.core.labels.clusters.domain;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Schema(description = "A specific version of a cluster label, capturing its state at a point in time.")
public class ClusterLabelVersionView {

    private Long id;
    private Integer version;
    @Schema(description = "The name of the label.")
    @NotNull
    @Size(min = 1, max = 2048, message = "Name can't be longer than 2048")
    private String name;
    @Schema(description = "Color associated with the label, represented as a hex code (e.g., #FF5733).")
    private String color;
    @Schema(description = "The identifier of the managed cluster to which this label belongs.")
    private ManagedClusterPK managedClusterId;
    
    /**
     * Tables, HDFS and Ozone locations, Airflow DAGs and Ranger policies are referenced by numeric
     * ids, while Hive SQL files, Oozie paths and Spark executions are referenced by strings.
     */
    @Schema(description = "List of Hive table IDs associated with this label version.")
    private List<Long> hiveTableIds;
    @Schema(description = "List of HDFS location IDs associated with this label version.")
    private List<Long> hdfsLocationIds;
    @Schema(description = "List of Ozone location IDs associated with this label version.")
    private List<Long> ozoneLocationIds;
    @Schema(description = "List of HBase table IDs associated with this label version.")
    private List<Long> hbaseTableIds;
    @Schema(description = "List of Hive SQL files associated with this label version.")
    private List<String> hiveSQLFiles;
    @Schema(description = "List of Oozie job definition paths associated with this label version.")
    private List<String> oozieJobDefinitionPaths;
    @Schema(description = "List of Spark execution IDs associated with this label version.")
    private List<String> sparkExecutionIds;
    @Schema(description = "List of CDE Airflow DAG IDs associated with this label version.")
    private List<Long> cdeAirflowIds;
    @Schema(description = "List of Ranger policy IDs associated with this label version.")
    private List<Long> rangerPolicyIds;
    
    @Schema(description = "Results of label checks, if applicable.")
    private List<String> checkResult;
    
}
