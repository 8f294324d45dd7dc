/*
 * Returns the written extra-vars file path together with the content that was written to it.
 */
package com.wellerix.migration.am2cm.server.ansible;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ExtraVarsGeneratorResult {

    private final String extraVarsFile;
    private final ExtraVarsGenerator.ExtraVarsContent extraVarsContent;
}
