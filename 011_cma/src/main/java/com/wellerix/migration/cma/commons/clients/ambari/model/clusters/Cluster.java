/*
 * Models one Ambari cluster record and keeps only its name.
 */
package com.wellerix.migration.cma.commons.clients.ambari.model.clusters;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The builder uses the all-args constructor and Jackson uses the no-args one. Unknown keys are
 * skipped, so extra fields in the payload do not fail deserialization.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class Cluster {
    @JsonProperty(value = "cluster_name")
    private String clusterName;
}
