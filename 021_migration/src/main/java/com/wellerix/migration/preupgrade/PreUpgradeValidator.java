package com.wellerix.migration.preupgrade;

import com.wellerix.migration.Utils;
import com.wellerix.migration.preupgrade.validators.Validator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.reflections.Reflections;

/**
 * Finds every concrete Validator by scanning the package at construction, then runs all of them
 * against one blueprint.
 */
public class PreUpgradeValidator {
  private static final Logger LOGGER = LogManager.getLogger(PreUpgradeValidator.class);

  final List<Validator> validatorList;

  public PreUpgradeValidator() {

    // Only classes under this package are scanned
    Reflections reflections = new Reflections("com.wellerix.migration.preupgrade.validators");

    // collect all validators found under the package above that extend the Validator class
    validatorList = reflections.getSubTypesOf(Validator.class).stream()
        .filter(clazz -> !Modifier.isAbstract(clazz.getModifiers())) // skip abstract classes
        .map(clazz -> {
          // instantiate each Validator through its no-arg constructor
          try {
            // Needs a public no-arg constructor. A validator without one, or whose constructor
            // throws, is logged and dropped rather than stopping the tool.
            return (Validator) clazz.getConstructor().newInstance();
          } catch (InvocationTargetException | InstantiationException | IllegalAccessException
                   | NoSuchMethodException e) {
            LOGGER.error(e);
            // Null marks the failed instance so the nonNull filter below removes it.
            return null;
          }
        })
        .filter(Objects::nonNull)  // skip null values where the Validator instantiation threw an exception
        .collect(Collectors.toList());
  }

  /**
   * Runs all Validators against the blueprint passed in.
   *
   * @param blueprint the blueprint that needs to be validated
   * @return       true if validation has passed for all validators, false if there is at least one failed
   */
  public boolean validateBlueprint(Map<String, Map<String, String>> blueprint) {
    // An empty validator list leaves this true, so the blueprint passes.
    boolean isValid = true;

    Utils.logToConsole("Pre-Upgrade Validation Warnings BEGIN");

    for (Validator v : validatorList) {
      // The right side of &= is always evaluated, so every validator still runs and prints its
      // warning after an earlier one has failed.
      isValid &= v.validate(blueprint);
    }

    Utils.logToConsole("Pre-Upgrade Validation Warnings END");

    return isValid;
  }
}
