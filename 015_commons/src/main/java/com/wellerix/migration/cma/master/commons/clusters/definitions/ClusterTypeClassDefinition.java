/*
 * Describes a cluster type class by id, display name and SVG icon, with a nested description of
 * its server carrying its own name and icon.
 */
package com.wellerix.migration.cma.master.commons.clusters.definitions;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeClassId;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ClusterTypeClassDefinition {

    private ClusterTypeClassId classId;
    private String name;
    private String svgIcon;
    private ClusterServerDefinition server;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class ClusterServerDefinition {

        private String name;
        private String svgIcon;

    }

}
