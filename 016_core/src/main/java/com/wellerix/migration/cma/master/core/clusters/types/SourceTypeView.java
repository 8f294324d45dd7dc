/*
 * Response model for one source type: its identity and display data, a nested class view with its
 * own server view, and SSH connection defaults, with accessors, equality and builders generated by
 * Lombok.
 */
package com.wellerix.migration.cma.master.core.clusters.types;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeClassId;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class SourceTypeView {
    private String type;
    private String name;
    private String svgIcon;
    private SourceTypeClassView typeClass;
    /**
     * Primitive fields fall back to false or 0 when a builder or the no-argument constructor
     * leaves them unset, so an unset port reads as 0.
     */
    private boolean configureSsh;
    private String defaultSshUser;
    private int defaultSshPort;
    private boolean autoConfigureSsh;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class SourceTypeClassView {
        private ClusterTypeClassId classId;
        private String name;
        private String svgIcon;
        private SourceServerTypeView server;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class SourceServerTypeView {
        private String name;
        private String svgIcon;
    }
}
