package com.wellerix.migration.cma.master.core.clusters.services;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A service of a source or target cluster as shown to the user.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ServiceView {
    private String name;
    private String type;
    private String version;
    private String link;
}
