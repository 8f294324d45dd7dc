/*
 * Binds the generic user setting provider to the type arguments Long and String.
 */
package com.wellerix.migration.cma.master.commons.plans;

import com.wellerix.migration.cma.master.commons.settings.UserSettingProvider;

public interface PlanUserSettingProvider extends UserSettingProvider<Long, String> {
}
