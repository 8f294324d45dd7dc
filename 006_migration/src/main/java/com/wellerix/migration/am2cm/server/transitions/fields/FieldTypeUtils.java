package com.wellerix.migration.am2cm.server.transitions.fields;

import com.wellerix.migration.am2cm.server.definitions.UIFieldType;
import com.wellerix.migration.cma.commons.domain.transitions.FieldType;
import com.wellerix.migration.cma.commons.exceptions.ApiException;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Maps the type names written in UI field definitions onto the FieldType enum, turning bad input
 * into ApiException.
 */
public class FieldTypeUtils {

  /**
   * Gets field type from the given var.
   * @param entry - the var.
   * @return - the field type.
   * @throws ApiException - if the field type could not be determined.
   */
  public static FieldType getFieldType(Map.Entry<String, UIFieldType> entry) {
    return getFieldType(entry.getKey(), entry.getValue());
  }

  /**
   * Gets field type from the given var.
   * @param name - the key of var.
   * @param uiFieldType - the value of var.
   * @return - the field type.
   * @throws ApiException - if the field type could not be determined.
   */
  public static FieldType getFieldType(String name, UIFieldType uiFieldType) {
    // A blank or missing type is rejected before valueOf, so the error names the field instead of
    // the enum.
    if (StringUtils.isBlank(uiFieldType.getType())) {
      throw new ApiException(String.format("FieldType is missing for %s!!", name));
    }

    try {
      // The type is upper-cased first, so a lower-case name in the definition still matches an
      // upper-case constant.
      return FieldType.valueOf(StringUtils.upperCase(uiFieldType.getType()));
    } catch (IllegalArgumentException e) {
      // An unknown name becomes an ApiException that lists every accepted type.
      throw new ApiException(String.format("FieldType of %s is invalid!! Accepted types: %s",
              name, Arrays.toString(FieldType.values())));
    }
  }
}
