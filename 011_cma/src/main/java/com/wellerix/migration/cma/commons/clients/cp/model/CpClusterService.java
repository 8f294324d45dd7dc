package com.wellerix.migration.cma.commons.clients.cp.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A service endpoint that the Control Plane reports for a cluster: the service's name, its type
 * and its URL.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CpClusterService {
    private String refName;
    private String serviceType;
    private String serviceLink;
}
