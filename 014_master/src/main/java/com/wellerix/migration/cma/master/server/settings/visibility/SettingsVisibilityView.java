/*
 * Carries two flags that tell the client whether to show the SSL and RM app access settings.
 */
package com.wellerix.migration.cma.master.server.settings.visibility;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@AllArgsConstructor
@Data
@Builder
public class SettingsVisibilityView {
    private boolean sslSetting;
    private boolean rmAppAccessSetting;
}
