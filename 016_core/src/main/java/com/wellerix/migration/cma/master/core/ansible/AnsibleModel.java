/*
 * Lombok-built holder for inventory and ansible paths plus an optional extra-vars result; the
 * extra-vars file reads as an empty string until a result is set.
 */
package com.wellerix.migration.cma.master.core.ansible;

import lombok.Data;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@Data
public class AnsibleModel {

    private final String inventoryFile;

    private ExtraVarsGeneratorResult extraVarsGeneratorResult;

    private final String am2cmAnsiblePath;

    public String getExtraVarsFile() {
        if (extraVarsGeneratorResult == null) {
            return "";
        }
        return extraVarsGeneratorResult.getExtraVarsFile();
    }
}
