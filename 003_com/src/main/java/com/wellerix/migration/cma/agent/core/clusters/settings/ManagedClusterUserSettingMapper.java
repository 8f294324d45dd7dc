/*
 * Turns stored managed-cluster user settings into view objects for the REST layer. Each setting's
 * value is either masked or taken raw, and raw values that are credential references are swapped
 * for the credential's secret key. Identity and value come from the setting, while the display
 * metadata comes from its attached definition. The two-argument overload always asks for masking,
 * so callers pass false only where real values must be returned.
 */
package com.wellerix.migration.cma.agent.core.clusters.settings;

import com.wellerix.migration.cma.master.commons.credentials.CredentialProvider;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterUserSetting;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterUserSettingDef;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.utils.DataMaskingUtils;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class ManagedClusterUserSettingMapper {

    /**
     * Defaults to masking requested, so the value is masked whenever masking is enabled globally.
     */
    public static List<ManagedClusterUserSettingView> toUserSettingViews(CredentialProvider credentialProvider,
                                                                         Collection<ManagedClusterUserSetting> managedClusterUserSettings) {
        return toUserSettingViews(credentialProvider, managedClusterUserSettings, true);
    }

    /**
     * Maps each setting one to one in the collection's iteration order, so an empty collection
     * yields an empty list.
     */
    public static List<ManagedClusterUserSettingView> toUserSettingViews(CredentialProvider credentialProvider,
                                                                         Collection<ManagedClusterUserSetting> managedClusterUserSettings, boolean withValueMasking) {
        return managedClusterUserSettings.stream()
                .map(targetUserSetting -> toTargetUserSettingView(credentialProvider, targetUserSetting, withValueMasking))
                .collect(Collectors.toList());
    }

    /**
     * The value is chosen first, then combined with the setting's identity fields and its
     * definition's display fields.
     */
    public static ManagedClusterUserSettingView toTargetUserSettingView(CredentialProvider credentialProvider, ManagedClusterUserSetting managedClusterUserSetting, boolean withValueMasking) {
        String value;
        // Masking needs both the caller's flag and the global switch; on this path the credential
        // provider is never consulted, so credential references are not resolved.
        if (withValueMasking && DataMaskingUtils.isEnabledMasking()) {
            value = DataMaskingUtils.maskUserSettingValue(managedClusterUserSetting);
        } else {
            value = managedClusterUserSetting.getSettingValue();
            // Only values the provider recognises as credential references are replaced; plain
            // values pass through unchanged.
            if (credentialProvider.isCredentialValue(value)) {
                // A reference whose credential cannot be found gives a null value and a logged
                // error instead of an exception, so the view is still built.
                value = Optional.ofNullable(credentialProvider.getRealUserSettingCredentialFromValue(value))
                        .map(Credential::getSecretKey)
                        .orElseGet(() -> {
                            log.error("Failed to get the value of the TargetUserSetting(id: {}) because the credential assigned to is missing!", managedClusterUserSetting.getId());
                            return null;
                        });
            }
        }

        // The definition is dereferenced without a null check, so a setting with no definition
        // throws NullPointerException here.
        ManagedClusterUserSettingDef managedClusterUserSettingDef = managedClusterUserSetting.getManagedClusterUserSettingDef();

        return ManagedClusterUserSettingView.builder()
                .serverId(managedClusterUserSetting.getServerId())
                .clusterId(managedClusterUserSetting.getClusterId())
                .key(managedClusterUserSetting.getSettingKey())
                .value(value)
                .serviceName(managedClusterUserSetting.getServiceDisplayName())
                .visible(managedClusterUserSettingDef.isVisible())
                .editable(managedClusterUserSettingDef.isEditable())
                .orderNo(managedClusterUserSettingDef.getOrderNo())
                .groupNo(managedClusterUserSettingDef.getGroupNo())
                .label(managedClusterUserSettingDef.getLabel())
                .tooltip(managedClusterUserSettingDef.getTooltipMdText())
                .tooltipType(managedClusterUserSettingDef.getTooltipType())
                .displayType(managedClusterUserSettingDef.getDisplayType())
                .size(managedClusterUserSettingDef.getSize())
                .build();
    }

}
