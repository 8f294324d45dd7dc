/*
 * Adds a helper that derives a default built-in variable name by lower-casing name(), so
 * AM2CM_SCRIPT_PATH becomes am2cm_script_path.
 */
package com.wellerix.migration.cma.plugins.am2cm.vars;

import com.wellerix.migration.cma.commons.ansible.vars.VarUtils;

public class Am2CmVarUtils extends VarUtils {

    public static String createDefaultBuiltInVarName(Am2CmBuiltInVar builtInVar) {
        return builtInVar.name().toLowerCase();
    }
}
