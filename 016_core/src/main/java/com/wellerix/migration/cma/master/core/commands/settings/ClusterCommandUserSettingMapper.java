/*
 * Static helpers that turn command user-setting entities into view objects. For a definition, the
 * value is either masked by display type, when masking is requested and enabled globally, or taken
 * as stored. A stored value that is a credential reference is replaced by that credential's secret
 * key. Setting views copy only the execution id, key and value.
 */
package com.wellerix.migration.cma.master.core.commands.settings;

import com.wellerix.migration.cma.master.commons.credentials.CredentialProvider;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandUserSetting;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandUserSettingDef;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.utils.DataMaskingUtils;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusterCommandUserSettingMapper {
    private static final Logger LOGGER = LoggerFactory.getLogger(ClusterCommandUserSettingMapper.class);

    public static List<ClusterCommandUserSettingDefView> toClusterCommandUserSettingDefViews(CredentialProvider credentialProvider, List<ClusterCommandUserSettingDef> clusterCommandUserSettingDefs) {
        // The plain overload always asks for masking, which the resource endpoint relies on.
        return toClusterCommandUserSettingDefViews(credentialProvider, clusterCommandUserSettingDefs, true);
    }

    public static List<ClusterCommandUserSettingDefView> toClusterCommandUserSettingDefViews(CredentialProvider credentialProvider, List<ClusterCommandUserSettingDef> clusterCommandUserSettingDefs, boolean withValueMasking) {
        return clusterCommandUserSettingDefs.stream()
                .map(clusterCommandUserSettingDef -> toClusterCommandUserSettingDefView(credentialProvider, clusterCommandUserSettingDef, withValueMasking))
                .collect(Collectors.toList());
    }

    public static ClusterCommandUserSettingDefView toClusterCommandUserSettingDefView(CredentialProvider credentialProvider, ClusterCommandUserSettingDef clusterCommandUserSettingDef, boolean withValueMasking) {
        String value;
        // Masking applies only when the caller asks for it and masking is enabled globally. In
        // that case the value is masked and a credential reference is not resolved.
        if (withValueMasking && DataMaskingUtils.isEnabledMasking()) {
            value = DataMaskingUtils.maskUserSettingValue(clusterCommandUserSettingDef.getDisplayType(), clusterCommandUserSettingDef.getSettingValue());
        } else {
            value = clusterCommandUserSettingDef.getSettingValue();
            // In the unmasked path, a credential reference is swapped for the real secret key, so
            // the view carries the secret itself.
            if (credentialProvider.isCredentialValue(value)) {
                value = Optional.ofNullable(credentialProvider.getRealUserSettingCredentialFromValue(value)).map(Credential::getSecretKey).orElseGet(() -> {
                    LOGGER.error("Failed to get the value of the ClusterCommandUserSettingDef(id: {}) because the credential assigned to is missing!",
                            clusterCommandUserSettingDef.getId());
                    // If the referenced credential is missing, an error is logged and the view is
                    // still built, with a null value.
                    return null;
                });
            }
        }
        // Some view names differ from the entity names: sourceCommandTypeId comes from
        // commandTypeId, tooltip from tooltipMdText and options from settingOptions. The class id,
        // when expression and enabled expression are not copied to the view.
        return ClusterCommandUserSettingDefView.builder()
                .sourceCommandTypeId(clusterCommandUserSettingDef.getCommandTypeId())
                .clusterTypeId(clusterCommandUserSettingDef.getClusterTypeId())
                .key(clusterCommandUserSettingDef.getSettingKey())
                .value(value)
                .label(clusterCommandUserSettingDef.getLabel())
                .tooltip(clusterCommandUserSettingDef.getTooltipMdText())
                .tooltipType(clusterCommandUserSettingDef.getTooltipType())
                .displayType(clusterCommandUserSettingDef.getDisplayType())
                .orderNo(clusterCommandUserSettingDef.getOrderNo())
                .size(clusterCommandUserSettingDef.getSize())
                .visible(clusterCommandUserSettingDef.isVisible())
                .groupNo(clusterCommandUserSettingDef.getGroupNo())
                .serviceName(clusterCommandUserSettingDef.getServiceName())
                .editable(clusterCommandUserSettingDef.isEditable())
                .prefixes(clusterCommandUserSettingDef.getPrefixes())
                .options(clusterCommandUserSettingDef.getSettingOptions())
                .build();
    }

    /**
     * A null collection gives an empty list, not an exception.
     */
    public static List<ClusterCommandUserSettingView> toClusterCommandUserSettingViews(Collection<ClusterCommandUserSetting> commandUserSettings) {
        return Optional.ofNullable(commandUserSettings)
                .orElse(List.of())
                .stream()
                .map(ClusterCommandUserSettingMapper::toClusterCommandUserSettingView)
                .collect(Collectors.toList());
    }

    public static ClusterCommandUserSettingView toClusterCommandUserSettingView(ClusterCommandUserSetting commandUserSetting) {
        return ClusterCommandUserSettingView.builder()
                .commandExecutionId(commandUserSetting.getCommandExecutionId())
                .settingKey(commandUserSetting.getSettingKey())
                .settingValue(commandUserSetting.getSettingValue())
                .build();
    }
}
