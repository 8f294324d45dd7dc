/*
 * A Lombok data holder describing one source type class: its SourceTypeClassId, display name, SVG
 * icon and a nested server description with its own name and icon.
 */
package com.wellerix.migration.cma.core.sources.definitions;

import com.wellerix.migration.cma.commons.sources.SourceTypeClassId;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SourceTypeClassDefinition {
    private SourceTypeClassId classId;
    private String name;
    private String svgIcon;
    private SourceServerDefinition server;

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SourceServerDefinition {
        private String name;
        private String svgIcon;
    }
}
