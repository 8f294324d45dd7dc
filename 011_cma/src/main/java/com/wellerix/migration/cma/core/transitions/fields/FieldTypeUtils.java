/*
 * Converts the type string of a UI field definition into the FieldType enum and raises
 * ApiException naming the field when the string is blank or matches no constant.
 */
package com.wellerix.migration.cma.core.transitions.fields;

import com.wellerix.migration.cma.commons.domain.transitions.FieldType;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.core.definitions.UIFieldType;

import java.util.Arrays;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class FieldTypeUtils {


    public static FieldType getFieldType(Map.Entry<String, UIFieldType> entry) {
        return getFieldType(entry.getKey(), entry.getValue());
    }

    public static FieldType getFieldType(String name, UIFieldType uiFieldType) {

        // A blank type fails here, before valueOf, so the message says missing rather than
        // invalid.
        if (StringUtils.isBlank(uiFieldType.getType()))
            throw new ApiException("FieldType is missing for %s!!".formatted(name));

        try {
            // The type is upper-cased before lookup, so lower or mixed case input can match an
            // upper-case constant name.
            return FieldType.valueOf(StringUtils.upperCase(uiFieldType.getType()));
        } catch (IllegalArgumentException e) {
            throw new ApiException("FieldType of %s is invalid!! Accepted types: %s"
                    .formatted(name, Arrays.toString(FieldType.values())));
        }
    }
}
