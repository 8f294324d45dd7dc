/*
 * Resolves how user settings are shown in the UI: which field group a setting key belongs to and
 * which UIFieldType renders it. When a definition lacks either, it falls back to a 200-wide text
 * field type or to group 1 and logs the fallback.
 */
package com.wellerix.migration.cma.core.utils;

import com.wellerix.migration.cma.core.definitions.UIFieldDefinition;
import com.wellerix.migration.cma.core.definitions.UIFieldType;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserSettingDefinitionUtils {

  private static final Logger LOGGER = LoggerFactory.getLogger(UserSettingDefinitionUtils.class);

  public static final UIFieldType DEFAULT_UI_FIELD_TYPE = UIFieldType.builder()
          .type("text")
          .size(200)
          .build();

  /**
   * A hidden field with a placeholder label, typed with the default field type's id.
   */
  public static final UIFieldDefinition DEFAULT_UI_FIELD_DEFINITION = UIFieldDefinition.builder()
          .type(DEFAULT_UI_FIELD_TYPE.getType())
          .label("Default label")
          .visible(Boolean.FALSE)
          .build();

  public static final Integer DEFAULT_GROUP_NO = 1;

  private UserSettingDefinitionUtils() {}

  /**
   * Inverts a group-number-to-keys map into key-to-group-number, e.g. {"1":["a","b"],"2":["c"]}
   * gives {a=1, b=1, c=2}. A null map gives an empty result. A group key that isn't an integer
   * throws NumberFormatException, and a setting key listed in two groups makes toMap throw
   * IllegalStateException.
   */
  public static Map<String, Integer> getSettingKeyGroupMapping(final Map<String, List<String>> uiFieldGroups) {
    return Optional.ofNullable(uiFieldGroups).orElse(Collections.emptyMap())
            .entrySet()
            .stream()
            .map(groupEntry -> {
              final int groupNo = Integer.parseInt(groupEntry.getKey());

              return groupEntry.getValue().stream()
                      .map(settingKey -> Pair.of(settingKey, groupNo))
                      .collect(Collectors.toList());
            })
            .flatMap(Collection::stream)
            .collect(Collectors.toMap(Pair::getKey, Pair::getValue));
  }

  /**
   * Picks the field type in two steps: a null type id falls back to the default id, then an id
   * absent from uiFieldTypes falls back to DEFAULT_UI_FIELD_TYPE itself, each with a warning
   * naming the setting.
   */
  public static UIFieldType getUiFieldType(final String type,
                                           final Map<String, UIFieldType> uiFieldTypes,
                                           final String settingKey) {
    final String uiFieldTypeDefinition =
            Optional.ofNullable(type)
                    .orElseGet(() -> {
                      final String defaultUiFieldTypeId = DEFAULT_UI_FIELD_TYPE.getType();

                      LOGGER.warn("The uiFieldTypeId is missing for {} user-setting. The default uiFieldTypeId {} is used instead.",
                              settingKey,
                              defaultUiFieldTypeId);

                      return defaultUiFieldTypeId;
                    });


    return Optional.ofNullable(uiFieldTypes.get(uiFieldTypeDefinition))
            .orElseGet(() -> {
              LOGGER.warn("The uiFieldType {} is missing for {} user-setting. The default uiFieldType {} is used instead.",
                      uiFieldTypeDefinition,
                      settingKey,
                      DEFAULT_UI_FIELD_TYPE);
              return DEFAULT_UI_FIELD_TYPE;
            });
  }

  /**
   * A key missing from the mapping gets DEFAULT_GROUP_NO, logged only at debug level, unlike the
   * field type fallbacks.
   */
  public static Integer getGroupNo(final String settingKey, final Map<String, Integer> settingKeyGroupMapping) {
    return Optional.ofNullable(settingKeyGroupMapping.get(settingKey))
                  .orElseGet(() -> {
                    LOGGER.debug("The groupNo is missing for {} user-setting. The default groupNo {} groupNo is instead. ",
                            settingKey,
                            DEFAULT_GROUP_NO);

                    return DEFAULT_GROUP_NO;
                  });
  }
}
