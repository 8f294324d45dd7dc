/*
 * Turns setting definitions into view objects for the front end, one view per definition in list
 * order. The only non-trivial field is the value. When masking is both requested and globally
 * enabled, the value is masked according to the definition's display type. Otherwise the raw value
 * is used, and a credential reference is swapped for the referenced credential's secret key. All
 * other fields are copied across under view names.
 */
package com.wellerix.migration.cma.core.commands.settings;

import com.wellerix.migration.cma.commons.credentials.CredentialProvider;
import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandUserSettingDef;
import com.wellerix.migration.cma.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.commons.utils.DataMaskingUtils;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClusterCommandUserSettingMapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClusterCommandUserSettingMapper.class);

    /**
     * This overload always requests masking.
     */
    public static List<ClusterCommandUserSettingDefView> toClusterCommandUserSettingDefViews(CredentialProvider credentialProvider,
                                                                                             List<ClusterCommandUserSettingDef> clusterCommandUserSettingDefs) {
        return toClusterCommandUserSettingDefViews(credentialProvider, clusterCommandUserSettingDefs, true);
    }

    public static List<ClusterCommandUserSettingDefView> toClusterCommandUserSettingDefViews(CredentialProvider credentialProvider,
                                                                                             List<ClusterCommandUserSettingDef> clusterCommandUserSettingDefs,
                                                                                             boolean withValueMasking) {
        return clusterCommandUserSettingDefs.stream()
                .map(clusterCommandUserSettingDef -> toClusterCommandUserSettingDefView(credentialProvider, clusterCommandUserSettingDef, withValueMasking))
                .collect(Collectors.toList());
    }

    public static ClusterCommandUserSettingDefView toClusterCommandUserSettingDefView(CredentialProvider credentialProvider,
                                                                                       ClusterCommandUserSettingDef clusterCommandUserSettingDef,
                                                                                       boolean withValueMasking) {
        String value;
        // Masking needs both the caller's flag and the global switch. With either one off, the
        // unmasked branch runs and can expose the resolved secret.
        if (withValueMasking && DataMaskingUtils.isEnabledMasking()) {
            value = DataMaskingUtils.maskUserSettingValue(clusterCommandUserSettingDef.getDisplayType(), clusterCommandUserSettingDef.getSettingValue());
        } else {
             value = clusterCommandUserSettingDef.getSettingValue();
            // If the value is a credential reference and the credential cannot be found, the error
            // is logged with the definition id and the view's value becomes null.
            if (credentialProvider.isCredentialValue(value)) {
                value = Optional.ofNullable(credentialProvider.getRealUserSettingCredentialFromValue(value))
                        .map(Credential::getSecretKey)
                        .orElseGet(() -> {
                            LOGGER.error("Failed to get the value of the ClusterCommandUserSettingDef(id: {}) because the credential assigned to is missing!", clusterCommandUserSettingDef.getId());
                            return null;
                        });
            }
        }
        // A few fields are renamed on the way: commandTypeId becomes sourceCommandTypeId,
        // settingKey becomes key, and tooltipMdText becomes tooltip.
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
                .build();
    }
}
