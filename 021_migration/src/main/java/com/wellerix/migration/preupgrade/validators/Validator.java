package com.wellerix.migration.preupgrade.validators;

import com.wellerix.migration.Utils;

import java.util.Map;

/**
 * PreUpgrade Validators should extend this class.
 * <p>
 * PreUpgrade Validators are used to validate certain configuration in the blueprint.
 * A configuration is identified by its configuration group and key; if it is missing
 * from the blueprint, the validator is skipped.
 * <p>
 * It can be used to highlight potential problems that would affect the user after they migrate to CDP.
 */
public abstract class Validator {
  protected String configurationGroup;
  protected String configurationKey;

  protected String warningMessage;

  /**
   * Called only after the group and key were found, so subclasses can read the value without
   * checking presence. They must set warningMessage before returning false.
   */
  protected abstract boolean customValidate(Map<String, Map<String, String>> blueprint);

  public Validator(String configurationGroup, String configurationKey) {
    this.configurationGroup = configurationGroup;
    this.configurationKey = configurationKey;
  }

  /**
   * True when the group is absent, or present without the key.
   */
  protected boolean isConfigurationMissingFromBlueprint(Map<String, Map<String, String>> blueprint) {
    return !blueprint.containsKey(configurationGroup)
        || (blueprint.containsKey(configurationGroup) && !blueprint.get(configurationGroup).containsKey(configurationKey));
  }

  public boolean validate(Map<String, Map<String, String>> blueprint) {
    // A null or empty blueprint counts as a failure rather than a skip, and prints no warning.
    if (blueprint == null || blueprint.isEmpty()) {
      return false;
    }

    if (isConfigurationMissingFromBlueprint(blueprint)) {
      Utils.logToConsole(String.format("Skipping %s because corresponding configuration isn't found in blueprint", this.getClass().getSimpleName()));
      // A missing setting passes, so its absence never produces a warning.
      return true;
    }

    Utils.logToConsole(String.format("Executing %s", this.getClass().getSimpleName()));

    boolean isValid = customValidate(blueprint);

    if (isValid) {
      Utils.logToConsole(String.format("%s successful, no warnings found", this.getClass().getSimpleName()));
    } else {
      Utils.logToConsole("WARNING:");
      // Holds whatever customValidate stored in this run.
      Utils.logToConsole(warningMessage);
    }

    return isValid;
  }
}
