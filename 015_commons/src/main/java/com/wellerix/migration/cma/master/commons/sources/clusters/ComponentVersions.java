package com.wellerix.migration.cma.master.commons.sources.clusters;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The component versions a version-collecting command writes as JSON: a list of name/version pairs.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ComponentVersions {

    private List<ComponentVersion> components;

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    @Builder
    public static class ComponentVersion {
        private String name;
        private String version;
    }
}
