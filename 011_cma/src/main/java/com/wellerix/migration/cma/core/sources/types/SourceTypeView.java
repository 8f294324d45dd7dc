/*
 * Plain data holder that describes a source type for display: its identity, icon, SSH defaults and
 * a nested class description, which in turn carries a server description; Lombok supplies
 * builders, constructors, accessors and equality.
 */
package com.wellerix.migration.cma.core.sources.types;

import com.wellerix.migration.cma.commons.sources.SourceTypeClassId;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class SourceTypeView {
    private String type;
    private String name;
    private String svgIcon;
    private SourceTypeClassView typeClass;
    private boolean configureSsh;
    private String defaultSshUser;
    /**
     * Primitive fields default to false or 0 when left unset through the builder or the no-arg
     * constructor.
     */
    private int defaultSshPort;
    private boolean autoConfigureSsh;

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SourceServerTypeView {
        private String name;
        private String svgIcon;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SourceTypeClassView {
        /**
         * Uses the shared commons identifier type rather than a plain string.
         */
        private SourceTypeClassId classId;
        private String name;
        private String svgIcon;
        private SourceServerTypeView server;
    }
}
