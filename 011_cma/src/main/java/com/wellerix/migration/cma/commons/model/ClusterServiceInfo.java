package com.wellerix.migration.cma.commons.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A service running on a cluster: its name, its service type and a link to it (may be null).
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ClusterServiceInfo {
    private String name;
    private String type;
    private String link;
}
