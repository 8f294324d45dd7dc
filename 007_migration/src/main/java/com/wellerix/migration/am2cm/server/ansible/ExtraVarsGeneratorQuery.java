/*
 * Bundles an extra-vars file name with generator data into an immutable value, built through the
 * Lombok builder.
 */
package com.wellerix.migration.am2cm.server.ansible;

import com.wellerix.migration.cma.commons.ansible.GeneratorData;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ExtraVarsGeneratorQuery {
    private final String extraVarsFile;
    private final GeneratorData generatorData;
}
