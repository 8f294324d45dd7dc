/*
 * Key fields mirror SourceClusterEndpoint's @Id fields; because orderId is part of the key, one
 * endpoint name of a source cluster can hold many values.
 */
package com.wellerix.migration.cma.commons.domain.sources.endpoints;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Composite id of SourceClusterEndpoint.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SourceClusterEndpointPK implements Serializable {
    private Long sourceServerId;
    private String sourceClusterId;
    private String name;
    private Long orderId;
}
