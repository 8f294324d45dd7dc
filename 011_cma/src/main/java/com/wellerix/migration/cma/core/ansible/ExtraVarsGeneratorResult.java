package com.wellerix.migration.cma.core.ansible;

import lombok.Builder;
import lombok.Data;

/**
 * The extra-vars file written by the ExtraVarsGenerator and the content written into it.
 */
@Data
@Builder
public class ExtraVarsGeneratorResult {

    private final String extraVarsFile;
    private final ExtraVarsGenerator.ExtraVarsContent extraVarsContent;
}
