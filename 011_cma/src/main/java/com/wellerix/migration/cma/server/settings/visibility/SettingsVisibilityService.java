/*
 * Builds the settings-visibility view from ApplicationProperties. Currently it copies only the SSL
 * display flag into the view.
 */
package com.wellerix.migration.cma.server.settings.visibility;

import com.wellerix.migration.cma.commons.ApplicationProperties;

import org.springframework.stereotype.Service;

@Service
public class SettingsVisibilityService {

    private final ApplicationProperties applicationProperties;

    public SettingsVisibilityService(ApplicationProperties applicationProperties) {
        this.applicationProperties = applicationProperties;
    }

    public SettingsVisibilityView getSettingsVisibility() {
        // A new view is built on each call, so configuration changes are picked up at request
        // time.
        return SettingsVisibilityView.builder()
                .sslSetting(applicationProperties.getSsl().isDisplaySettings())
                .build();
    }

}
