/*
 * Turns user-setting definition documents into flat UserSettingDef rows and stores them, and looks
 * stored rows up by transition type and source cluster type. The reader yields one definition per
 * YAML document, and each is expanded into one row per setting of each of its services. A row's UI
 * field, display type and group come from the document's own tables, or from the defaults declared
 * here when those tables lack an entry. All rows from one path are built first and then stored in
 * a single saveAll call.
 */
package com.wellerix.migration.am2cm.server.cm.settings;

import com.wellerix.migration.am2cm.server.definitions.SettingDefinition;
import com.wellerix.migration.am2cm.server.definitions.UIFieldDefinition;
import com.wellerix.migration.am2cm.server.definitions.UIFieldType;
import com.wellerix.migration.cma.commons.domain.targets.UserSettingDef;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UserSettingDefinitionService {

  private static Logger LOGGER = LoggerFactory.getLogger(UserSettingDefinitionService.class);

  /**
   * Fallback display type for any type id that is absent from the document's uiFieldTypes; its
   * size is 200.
   */
  private static final UIFieldType DEFAULT_UI_FIELD_TYPE = UIFieldType.builder()
      .type("text")
      .size(200)
      .build();

  /**
   * Used when a setting has no uiField at all: a hidden field of type text, whose display type is
   * then looked up through uiFieldTypes like any other.
   */
  private static final UIFieldDefinition DEFAULT_UI_FIELD_DEFINITION =
      UIFieldDefinition.builder()
          .type(DEFAULT_UI_FIELD_TYPE.getType())
          .label("Default label")
          .visible(false)
          .build();

  private static final Integer DEFAULT_GROUP_NO = 1;

  private final UserSettingDefinitionRepository userSettingDefinitionRepository;
  private final UserSettingDefinitionReader userSettingDefinitionReader;

  public UserSettingDefinitionService(
      UserSettingDefinitionRepository userSettingDefinitionRepository,
      UserSettingDefinitionReader userSettingDefinitionReader) {
    this.userSettingDefinitionRepository = userSettingDefinitionRepository;
    this.userSettingDefinitionReader = userSettingDefinitionReader;
  }

  /**
   * Handles each path in turn inside this method's transaction; because ApiException is thrown
   * unchecked, a failure on a later path rolls back the rows saved from earlier ones.
   */
  @Transactional
  public void createUserSettingDefinitions(List<Path> userSettingsDefinitionPaths) {
    userSettingsDefinitionPaths.stream()
        .map(Path::toString)
        .forEach(this::createUserSettingDefinitions);
  }

  @Transactional
  public void createUserSettingDefinitions(String userSettingsDefinitionPath) {

    List<UserSettingDef> userSettingDefs =
        userSettingDefinitionReader.getUserSettingDefinitions(userSettingsDefinitionPath)
        .stream()
        .map(
            userSettingDefinition -> {

              // One counter per document, shared by all its services, so orderNo runs across the
              // whole document: with two services holding two and three settings, the rows get 1
              // to 5 in the order the settings maps yield their entries.
              AtomicInteger orderNo = new AtomicInteger(1);

              // Inverts uiFieldGroups, whose keys are group numbers as strings and whose values
              // list setting keys, into a map from setting key to group number; for example {"2":
              // [a, b]} gives a→2 and b→2. A group key that is not an integer throws
              // NumberFormatException, and a setting key listed under two groups makes toMap throw
              // IllegalStateException.
              Map<String, Integer> settingKeyGroupMapping =
                  Optional.ofNullable(userSettingDefinition.getUiFieldGroups())
                      .orElse(Collections.emptyMap())
                      .entrySet()
                      .stream()
                      .map(groupEntry -> {
                        int groupNo = Integer.parseInt(groupEntry.getKey());
                        return groupEntry.getValue().stream()
                            .map(settingKey -> Pair.<String, Integer>of(settingKey, groupNo))
                            .collect(Collectors.toList());
                      })
                      .flatMap(List::stream)
                      .collect(Collectors.toMap(Pair::getKey, Pair::getValue));

              Map<String, UIFieldType> uiFieldTypes =
                  Optional.ofNullable(userSettingDefinition.getUiFieldTypes())
                      .orElse(Collections.emptyMap());

              // A document without userSettings yields no rows, although its group and type tables
              // are still parsed.
              return Optional.ofNullable(userSettingDefinition.getUserSettings())
                  .orElse(Collections.emptyList())
                  .stream()
                  .map(serviceSettingDefinition ->
                      serviceSettingDefinition.getSettings()
                          .entrySet()
                          .stream()
                          .map(entry -> {

                            String settingKey = entry.getKey();

                            SettingDefinition settingDefinition = entry.getValue();

                            UIFieldDefinition uiFieldDefinitions =
                                Optional.ofNullable(settingDefinition.getUiField())
                                    .orElse(DEFAULT_UI_FIELD_DEFINITION);

                            // Null only when a uiField is given without a type, since the default
                            // definition always carries one.
                            String uiFieldTypeDefinition =
                                Optional.ofNullable(uiFieldDefinitions.getType())
                                    .orElseGet(() -> {
                                      String defaultUiFieldTypeId = DEFAULT_UI_FIELD_TYPE.getType();
                                      LOGGER.warn("The uiFieldTypeId is missing for {} " +
                                          "user-setting. The default uiFieldTypeId {} is used " +
                                          "instead.", settingKey, defaultUiFieldTypeId);
                                      return defaultUiFieldTypeId;
                                    });

                            // Any type id not listed in the document, including text taken from
                            // the defaults, falls back to the shared default type.
                            UIFieldType uiFieldType =
                                Optional.ofNullable(uiFieldTypes.get(uiFieldTypeDefinition))
                                    .orElseGet(() -> {
                                      LOGGER.warn("The uiFieldType {} is missing for {} " +
                                          "user-setting. The default uiFieldType {} is used " +
                                          "instead.", uiFieldTypeDefinition, settingKey,
                                          DEFAULT_UI_FIELD_TYPE);
                                      return DEFAULT_UI_FIELD_TYPE;
                                    });


                            // Settings not named in any group are placed in group 1.
                            Integer groupNo =
                                Optional.ofNullable(settingKeyGroupMapping.get(settingKey))
                                    .orElseGet(() -> {
                                      LOGGER.warn("The groupNo is missing for {} " +
                                          "user-setting. The default groupNo {} groupNo is " +
                                          "instead. ", settingKey, DEFAULT_GROUP_NO);
                                      return DEFAULT_GROUP_NO;
                                    });

                            // Each row takes its cluster types and transition type from the
                            // document, its service name and when-expression from the service
                            // entry, and its value and enabled-expression from the setting itself.
                            return UserSettingDef.builder()
                                .sourceClusterType(userSettingDefinition.getSourceClusterType())
                                .targetClusterType(userSettingDefinition.getTargetClusterType())
                                .transitionTypeId(userSettingDefinition.getType())
                                .settingKey(settingKey)
                                .settingValue(settingDefinition.getValue())
                                .serviceName(serviceSettingDefinition.getServiceName())
                                .label(uiFieldDefinitions.getLabel())
                                .displayType(uiFieldType.getType())
                                .size(uiFieldType.getSize())
                                .editable(uiFieldType.isEditable())
                                .enabledExpr(settingDefinition.getEnabled())
                                .visible(uiFieldDefinitions.isVisible())
                                .groupNo(groupNo)
                                .orderNo(orderNo.getAndIncrement())
                                .whenExpr(serviceSettingDefinition.getWhen())
                                .build();
                          })
                          .collect(Collectors.toList()))
                  .flatMap(List::stream)
                  .collect(Collectors.toList());
            })
            .flatMap(List::stream)
            .collect(Collectors.toList());
    userSettingDefinitionRepository.saveAll(userSettingDefs);
  }

  /**
   * Returns the rows stored by createUserSettingDefinitions for one transition type and source
   * cluster type, as matched exactly by the repository finder.
   */
  @Transactional
  public List<UserSettingDef> getUserSettingDefinitions(TransitionTypes transitionTypeId,
                                                        String sourceClusterType) {
    return userSettingDefinitionRepository.findAllByTransitionTypeIdAndSourceClusterType(
        transitionTypeId, sourceClusterType);
  }
}
