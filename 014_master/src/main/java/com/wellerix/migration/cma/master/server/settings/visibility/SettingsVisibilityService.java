/*
 * Builds the settings-visibility view from application properties. Each flag is copied from the
 * display-settings switch of its matching property group, so SSL and RM app access visibility are
 * set in configuration rather than computed here.
 */
package com.wellerix.migration.cma.master.server.settings.visibility;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;

import org.springframework.stereotype.Service;

@Service
public class SettingsVisibilityService {
    private final ApplicationProperties applicationProperties;

    public SettingsVisibilityService(ApplicationProperties applicationProperties) {
        this.applicationProperties = applicationProperties;
    }

    public SettingsVisibilityView getSettingsVisibility() {
        return SettingsVisibilityView.builder()
                .sslSetting(applicationProperties.getSsl().isDisplaySettings())
                .rmAppAccessSetting(applicationProperties.getRmAppAccess().isDisplaySettings())
                .build();
    }
}
