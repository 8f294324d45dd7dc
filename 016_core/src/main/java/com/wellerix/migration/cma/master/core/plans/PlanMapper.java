/*
 * Turns stored plan user settings into view objects for API responses. Each value is either masked
 * through DataMaskingUtils or, when masking is off, shown as stored. In the unmasked case a
 * credential reference is swapped for that credential's secret key. Display metadata comes from
 * the setting's transition definition.
 */
package com.wellerix.migration.cma.master.core.plans;

import com.wellerix.migration.cma.master.commons.credentials.CredentialProvider;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.plans.PlanUserSetting;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionUserSettingDef;
import com.wellerix.migration.cma.master.commons.utils.DataMaskingUtils;
import com.wellerix.migration.cma.master.core.settings.plans.PlanUserSettingView;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlanMapper {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlanMapper.class);

  /**
   * Maps the settings with value masking requested.
   */
  public static List<PlanUserSettingView> toPlanUserSettingViews(final CredentialProvider credentialProvider,
      final Collection<PlanUserSetting> userSettings) {
    // Masking is requested here, but it still happens only when DataMaskingUtils reports masking
    // as enabled.
    return toPlanUserSettingViews(credentialProvider, userSettings, true);
  }

  /**
   * Mapping plan user settings to view objects is usually used for user facing information in api response. Therefore
   * it is fine to mask the value based on the data masking configuration.
   */
  public static List<PlanUserSettingView> toPlanUserSettingViews(final CredentialProvider credentialProvider,
      final Collection<PlanUserSetting> userSettings, boolean withValueMasking) {
    // Yields one view per setting in the collection's iteration order; an empty collection gives
    // an empty list.
    return userSettings
        .stream()
        .map(userSetting -> toPlanUserSettingView(credentialProvider, userSetting, withValueMasking))
        .collect(Collectors.toList());
  }

  public static PlanUserSettingView toPlanUserSettingView(final CredentialProvider credentialProvider,
      final PlanUserSetting planUserSetting, final boolean withValueMasking) {

    String value;

    // Both the caller's flag and the global masking switch must be on. When masking is applied,
    // the credential lookup below is skipped, so a masked credential reference is never resolved
    // to its secret.
    if (withValueMasking && DataMaskingUtils.isEnabledMasking()) {
      value = DataMaskingUtils.maskUserSettingValue(planUserSetting);
    } else {
      value = planUserSetting.getSettingValue();

      // If the referenced credential cannot be found, an error is logged and the view carries null
      // instead of the stored reference.
      if (credentialProvider.isCredentialValue(value)) {
        // if the value is a credential value then we need to output the real credential secret-key.
        value = Optional.ofNullable(credentialProvider.getRealUserSettingCredentialFromValue(value))
            .map(Credential::getSecretKey)
            .orElseGet(() -> {
              LOGGER.error("Failed to get the value of the PlanUserSetting(id: {}) because the credential assigned to is missing!", planUserSetting.getId());
              return null;
            });
      }
    }
    // The definition supplies every display field below: visibility, editability, ordering,
    // grouping, label, tooltip, display type and size.
    TransitionUserSettingDef transitionUserSettingDef = planUserSetting.getTransitionUserSettingDef();

    return PlanUserSettingView.builder()
        .key(planUserSetting.getSettingKey())
        .value(value)
        .serviceName(planUserSetting.getServiceDisplayName())
        .visible(transitionUserSettingDef.isVisible())
        .editable(transitionUserSettingDef.isEditable())
        .orderNo(transitionUserSettingDef.getOrderNo())
        .groupNo(transitionUserSettingDef.getGroupNo())
        .label(transitionUserSettingDef.getLabel())
        .tooltip(transitionUserSettingDef.getTooltipMdText())
        .tooltipType(transitionUserSettingDef.getTooltipType())
        .displayType(transitionUserSettingDef.getDisplayType())
        .size(transitionUserSettingDef.getSize())
        .build();
  }
}
