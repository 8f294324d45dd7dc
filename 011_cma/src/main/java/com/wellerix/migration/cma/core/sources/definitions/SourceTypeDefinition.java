/*
 * Mutable holder for one source type entry, pairing its type and class ids with display data and
 * SSH defaults.
 */
package com.wellerix.migration.cma.core.sources.definitions;

import com.wellerix.migration.cma.commons.sources.SourceTypeClassId;
import com.wellerix.migration.cma.commons.sources.SourceTypeId;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A source type as written in the sources definition file.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class SourceTypeDefinition {
    private SourceTypeId type;
    private SourceTypeClassId classId;
    private String name;
    private String shortName;
    private String svgIcon;
    /**
     * The primitive flags and port read as false and 0 when unset, while the object fields stay
     * null.
     */
    private boolean configureSsh;
    private boolean autoConfigureSsh;
    private int defaultSshPort;
    private String defaultSshUser;
}
