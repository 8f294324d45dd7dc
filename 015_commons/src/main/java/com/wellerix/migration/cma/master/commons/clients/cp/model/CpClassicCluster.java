package com.wellerix.migration.cma.master.commons.clients.cp.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An on-premises ("classic") cluster registered in the Control Plane.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CpClassicCluster {
    private String name;
    private String crn;
    private String datacenter;
}
