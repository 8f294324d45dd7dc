/*
 * Lombok data holder for a named endpoint of one target cluster and its values, built through the
 * builder or either constructor.
 */
package com.wellerix.migration.cma.commons.targets.endpoints;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class TargetClusterEndpointView {
    private Long targetServerId;
    private String clusterId;
    private String name;
    private List<String> endpointValues;
}
