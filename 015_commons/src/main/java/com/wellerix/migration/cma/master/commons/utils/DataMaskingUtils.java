/*
 * Masks names, passwords and password-typed settings and vars for display, and detects values that
 * are already masked. A single switch read from ApplicationProperties governs everything: when it
 * is off, every mask method returns its input unchanged and isMaskedPassword answers false.
 * Settings and vars are masked only when their display type is "password" or their field type is
 * PASSWORD.
 */
package com.wellerix.migration.cma.master.commons.utils;

import com.wellerix.migration.cma.master.commons.ApplicationContextProvider;
import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterUserSetting;
import com.wellerix.migration.cma.master.commons.domain.plans.PlanUserSetting;
import com.wellerix.migration.cma.master.commons.domain.transitions.FieldType;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionUserSetting;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionVar;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jetty.util.StringUtil;

public class DataMaskingUtils {

    public static final String REDACTED = "REDACTED";
    public static final String REDACTED_PASSWORD = "******";

    /**
     * Null means the property has not been read yet. Once read, the value is kept for the life of
     * the process, so later property changes are not seen.
     */
    private static Boolean MASKING_ENABLED = null;

    /**
     * Synchronized so the first read happens only once, even with concurrent callers; every call
     * still takes the lock.
     */
    public static synchronized boolean isEnabledMasking() {
        if (MASKING_ENABLED == null) {
            final ApplicationProperties applicationProperties =
                    ApplicationContextProvider.getApplicationContext().getBean(ApplicationProperties.class);
            MASKING_ENABLED = applicationProperties.getDataMasking().isEnabled();
        }
        return MASKING_ENABLED;
    }

    public static boolean isDisabledMasking() {
        return !isEnabledMasking();
    }

    public static String maskName(String name) {
        if (isDisabledMasking()) {
            return name;
        }
        // Keeps the first character and stars the rest: "admin" becomes "a****". A null name or
        // one shorter than 2 characters is returned as is.
        if (name != null && name.length() >= 2) {
            return name.charAt(0) + "*".repeat(name.length() - 1);
        }
        return name;
    }

    public static String maskPassword(String password) {
        if (isDisabledMasking()) {
            return password;
        }
        // Any non-blank password becomes "******" whatever its length, so the length is not
        // revealed; null or blank becomes an empty string.
        return StringUtil.isNotBlank(password) ?
                REDACTED_PASSWORD :
                StringUtils.EMPTY;
    }

    public static boolean isMaskedPassword(String password) {
        if (isDisabledMasking()) {
            return false;
        }
        // A value counts as masked if it equals "******" or, once trimmed, consists only of
        // asterisks. For example " *** " counts, but "a**" does not.
        return StringUtils.isNotBlank(password) &&
                (REDACTED_PASSWORD.equals(password)
                        ||
                        password.trim().matches("^[*]+$")
                );
    }

    public static boolean isNotMaskedPassword(String password) {
        return !isMaskedPassword(password);
    }

    public static String maskUserSettingValue(ManagedClusterUserSetting managedClusterUserSetting) {
        return maskUserSettingValue(managedClusterUserSetting.getManagedClusterUserSettingDef().getDisplayType(),
                managedClusterUserSetting.getSettingValue());
    }

    public static String maskUserSettingValue(PlanUserSetting planUserSetting) {
        return maskUserSettingValue(planUserSetting.getTransitionUserSettingDef().getDisplayType(),
                planUserSetting.getSettingValue());
    }

    public static String maskUserSettingValue(TransitionUserSetting transitionUserSetting) {
        return maskUserSettingValue(transitionUserSetting.getTransitionUserSettingDef().getDisplayType(),
                transitionUserSetting.getSettingValue());
    }

    public static String maskUserSettingValue(String displayType, String settingValue) {

        // The constant is compared first, so a null display type just returns the value unchanged.
        if ("password".equals(displayType)) {
            return maskPassword(settingValue);
        }
        return settingValue;
    }

    public static String maskVarValue(TransitionVar transitionVar) {
        return maskVarValue(transitionVar.getUiFieldType().getFieldType(),
                transitionVar.getValue().getVarValue());
    }

    public static String maskVarValue(FieldType fieldType, String varValue) {

        if (fieldType == FieldType.PASSWORD) {
            return maskPassword(varValue);
        }
        return varValue;
    }

    /**
     * The value is checked through toString(). Any field type other than PASSWORD, and a null
     * value, give false.
     */
    public static boolean isMaskedVarValue(FieldType fieldType, Object varValue) {
        if (fieldType == FieldType.PASSWORD) {
            return varValue != null && isMaskedPassword(varValue.toString());
        }
        return false;
    }
}
