/*
 * Converts a named UI field type description into the FieldType enum, rejecting blank or unknown
 * type strings with an ApiException that names the field.
 */
package com.wellerix.migration.cma.master.core.transitions.fields;

import com.wellerix.migration.cma.master.commons.definitions.UIFieldType;
import com.wellerix.migration.cma.master.commons.domain.transitions.FieldType;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class FieldTypeUtils {
  public static FieldType getFieldType(
      final Map.Entry<String, UIFieldType> entry) {
    // The map key serves as the field name used in error messages.
    return getFieldType(entry.getKey(), entry.getValue());
  }

  public static FieldType getFieldType(
      final String name,
      final UIFieldType uiFieldType
  ) {
    // The blank check runs first so that a missing type gets its own message, and null never
    // reaches upperCase or valueOf.
    if (StringUtils.isBlank(uiFieldType.getType())) {
      throw new ApiException("FieldType is missing for %s!!".formatted(name));
    }

    try {
      // Matching is case-insensitive only through upper-casing: "text" becomes "TEXT", which must
      // then equal a constant name exactly.
      return FieldType.valueOf(StringUtils.upperCase(uiFieldType.getType()));
    } catch (IllegalArgumentException e) {
      throw new ApiException("FieldType of %s is invalid!! Accepted types: %s"
          .formatted(name, Arrays.toString(FieldType.values())));
    }
  }
}
