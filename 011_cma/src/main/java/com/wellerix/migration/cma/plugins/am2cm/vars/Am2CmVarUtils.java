/*
 * Derives a built-in variable's default name by lowercasing its enum constant, e.g.
 * AM2CM_SCRIPT_PATH becomes am2cm_script_path.
 */
package com.wellerix.migration.cma.plugins.am2cm.vars;

import com.wellerix.migration.cma.commons.utils.VarUtils;

public class Am2CmVarUtils extends VarUtils {
    public static String createDefaultBuiltInVarName(Am2CmBuiltInVar builtInVar) {
        return builtInVar.name().toLowerCase();
    }
}
