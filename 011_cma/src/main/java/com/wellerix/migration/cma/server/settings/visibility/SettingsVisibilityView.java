/*
 * Data object sent to the client that lists flags for which settings sections it may display.
 */
package com.wellerix.migration.cma.server.settings.visibility;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class SettingsVisibilityView {

    /**
     * When true, the client may show the SSL settings; it defaults to false.
     */
    private boolean sslSetting;

}
