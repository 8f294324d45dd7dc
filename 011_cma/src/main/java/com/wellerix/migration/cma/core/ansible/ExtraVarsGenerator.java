/*
 * Builds the extra-vars file for a migration run. It loads the var definitions for the current
 * version and keeps each group, and each var within a group, only when its condition evaluates to
 * Boolean.TRUE. Every kept var becomes a descriptor, and the descriptors are collected into a
 * name-to-value map that is written as JSON. Password-typed vars are first stored as credentials,
 * so the map holds the credential's secret key rather than the raw value. generate writes a new
 * file, clone lays freshly generated values over a copy of an older file at a new path, and update
 * rewrites the selected built-in vars of an existing file in place.
 */
package com.wellerix.migration.cma.core.ansible;

import static com.wellerix.migration.cma.commons.utils.JsonUtils.load;
import static com.wellerix.migration.cma.commons.utils.JsonUtils.write;
import static java.lang.Boolean.TRUE;

import com.wellerix.migration.cma.commons.ansible.GeneratorData;
import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptorFactory;
import com.wellerix.migration.cma.commons.credentials.VaultConfigProvider;
import com.wellerix.migration.cma.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.commons.domain.transitions.FieldType;
import com.wellerix.migration.cma.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.core.ansible.vars.VarDefinitionService;
import com.wellerix.migration.cma.core.ansible.vars.VarDefinitions;
import com.wellerix.migration.cma.core.credentials.CredentialService;
import com.wellerix.migration.cma.core.definitions.UIFieldType;
import com.wellerix.migration.cma.core.transitions.fields.FieldTypeUtils;
import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.PropertyNamingStrategies.SnakeCaseStrategy;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Slf4j
public class ExtraVarsGenerator {
  private final VarDefinitionService varDefinitionService;

  private final VarDescriptorFactory varDescriptorFactory;

  private final ExpressionEvaluatorService expressionEvaluatorService;

  private final CredentialService credentialService;
  /**
   * May be null; a null provider counts as vault disabled, so password var names keep their plain
   * form.
   */
  private final VaultConfigProvider vaultConfigProvider;

  public ExtraVarsGenerator(VarDefinitionService varDefinitionService,
                            VarDescriptorFactory varDescriptorFactory,
                            ExpressionEvaluatorService expressionEvaluatorService,
                            CredentialService credentialService,
        @Nullable VaultConfigProvider vaultConfigProvider) {
    this.varDefinitionService = varDefinitionService;
    this.varDescriptorFactory = varDescriptorFactory;
    this.expressionEvaluatorService = expressionEvaluatorService;
    this.credentialService = credentialService;
    this.vaultConfigProvider = vaultConfigProvider;
  }

  @Transactional
  public ExtraVarsGeneratorResult generate(ExtraVarsGeneratorQuery query) {
    GeneratorData generatorData = query.getGeneratorData();
    // The source cluster's version wins; without a source cluster the name of the target's type id
    // is used, and with neither the call fails before any definition is loaded.
    final String currentVersion;
    if (generatorData.getSourceCluster() != null) {
      currentVersion = generatorData.getSourceCluster().getCurrentVersion();
    } else if (generatorData.getTarget() != null) {
      currentVersion = generatorData.getTarget().getTargetTypeId().name();
    } else {
      throw new ApiException("Could not determine current version due to missing target and source cluster");
    }
    VarDefinitions varDefinition = varDefinitionService.getVarDefinition(generatorData.getVarsDefinitionPath(),
            currentVersion);
    Map<String, Object> properties = generateExtraVarProperties(generatorData, varDefinition);
    ExtraVarsContent extraVarsContent = ExtraVarsContent.builder()
                                                        .properties(properties)
                                                        .build();
    // The same content object is written and then returned, so the result reflects what was passed
    // to write.
    write(query.getExtraVarsFile(), extraVarsContent);

    return ExtraVarsGeneratorResult.builder()
                                   .extraVarsFile(query.getExtraVarsFile())
                                   .extraVarsContent(extraVarsContent)
                                   .build();
  }

  /**
   * A group is kept when its whenExpr is blank or evaluates to Boolean.TRUE; any other result,
   * such as null or the string "true", drops the whole group. Inside a kept group a var is kept
   * when its own whenExpr is null or evaluates to TRUE. A null extraVars list yields an empty map.
   */
  private Map<String, Object> generateExtraVarProperties(GeneratorData generatorData, VarDefinitions varDefinitions) {
    // Descriptor value suppliers run only inside collect, so credential secret keys are read at
    // that point. Descriptors sharing a name collapse to one key, with the last put winning, and a
    // supplier that returns null stores a null value.
    return Optional.ofNullable(varDefinitions.getExtraVars())
                   .orElse(Collections.emptyList())
                   .stream()
                   .filter(varDefinition -> StringUtils.isBlank(varDefinition.getWhenExpr()) ||
                           Objects.equals(TRUE, expressionEvaluatorService.evaluate(varDefinition.getWhenExpr())))
                   .flatMap(varDefinition -> varDefinition.getVars()
                                                          .entrySet()
                                                          .stream()
                                                          .filter(entry -> entry.getValue().getWhenExpr() == null ||
                                                                  Objects.equals(TRUE, expressionEvaluatorService.evaluate(entry.getValue().getWhenExpr())))
                                                          .map(entry -> createVarDescriptor(generatorData, varDefinitions, varDefinition,
                                                                  entry.getKey(), entry.getValue().getValue())))
                   .filter(Objects::nonNull)
                   .collect(HashMap::new,
                           (m, v) -> m.put(v.getName(), v.getValue().get()),
                           HashMap::putAll);
  }

  /**
   * A var with no entry in varDefaults gets a null default. Password values are saved as
   * credentials and replaced by the credential's secret key.
   */
  private VarDescriptor createVarDescriptor(GeneratorData generatorData, VarDefinitions varDefinitions,
                                            VarDefinitions.ServiceVarDefinition varDefinition, String varName, Object value) {
    // The descriptor gets a null transition id when generatorData carries no transition.
    final Long transitionId = generatorData.getTransition() != null ? generatorData.getTransition().getId() : null;
    // A null varDefaults map is treated as empty, which also gives a null default.
    Object defaultValue = Optional.ofNullable(varDefinition.getVarDefaults())
                                  .orElseGet(HashMap::new)
                                  .get(varName);
    VarDescriptor varDescriptor = varDescriptorFactory.create(varDefinition.getServiceName(),
            varName,
            value,
            defaultValue,
            generatorData.getSourceCluster(),
            generatorData.getTargetCluster(),
            transitionId);
    // Only a var listed in the group's uiFields whose type resolves to PASSWORD goes to credential
    // storage; an unmapped or undefined type yields null and keeps the plain descriptor.
    FieldType fieldType = getFieldType(varName,
            varDefinition.getUiFields(),
            varDefinitions.getUiFieldTypes());
    if (fieldType == FieldType.PASSWORD) {
      varDescriptor = toCredentialVarDescriptor(generatorData, varName, varDescriptor);
    }
    return varDescriptor;
  }

  private VarDescriptor toCredentialVarDescriptor(GeneratorData generatorData, String varName, VarDescriptor varDescriptor) {
    // With vault enabled the var is renamed, e.g. db_password becomes secret_path_db_password, and
    // that new name serves both as the credential's name and as the key in the file.
    if (vaultConfigProvider != null && vaultConfigProvider.isVaultEnabled()) {
      varName = "secret_path_" + varName;
    }
    // A descriptor with no value supplier is given one that returns null, which leads to the
    // placeholder credential below.
    Object varValue = Optional.ofNullable(varDescriptor.getValue())
                              .orElse(() -> null)
                              .get();
    Credential credential = createVarCredential(generatorData,
            varName,
            varValue);
    // The replacement descriptor reads the credential's secret key lazily, when the map is
    // collected, and keeps the original service name.
    return varDescriptorFactory.create(varName,
            credential::getSecretKey,
            varDescriptor.getServiceName());
  }

  private Credential createVarCredential(GeneratorData generatorData, String varName, Object varValue) {
    // A null value, or one whose text is blank such as "  ", gets a placeholder credential that is
    // never saved and has a null secret key, so the var's value ends up null.
    if (varValue == null || StringUtils.isBlank(varValue.toString())) {
      log.warn("Dummy credential is created for variable {} because the secret is null or empty!!", varName);
      return Credential.builder()
                       .name("dummy credential")
                       .accessKey(varName)
                       .secretKey(null)
                       .build();
    }
    final Credential credential;
    // The storage scope is chosen in priority order: the transition id, else the source's view id
    // with the command execution id, else the target's; with none of them the whole generation
    // fails.
    if (generatorData.getTransition() != null) {
      credential = credentialService.saveVarCredential(generatorData.getTransition().getId(),
              varName,
              varValue.toString());
    } else if (generatorData.getSource() != null) {
      credential = credentialService.saveVarCredential(generatorData.getSource().getViewId(),
              generatorData.getCommandExecutionId(),
              varName,
              varValue.toString());
    } else if (generatorData.getTarget() != null) {
      credential = credentialService.saveVarCredential(generatorData.getTarget().getViewId(),
              generatorData.getCommandExecutionId(),
              varName,
              varValue.toString());
    } else {
      throw new ApiException("Could not save var credential because no transition, source, or target instance is specified!");
    }
    return credential;
  }

  private FieldType getFieldType(String varName, Map<String, String> uiFields, Map<String, UIFieldType> uiFieldTypes) {
    // A two-step lookup maps the var name to a type name through uiFields, then the type name to
    // its UIFieldType; either map may be null.
    String fieldTypeName = Optional.ofNullable(uiFields).orElse(Collections.emptyMap()).get(varName);
    if (fieldTypeName == null) {
      return null;
    }
    UIFieldType uiFieldType = Optional.ofNullable(uiFieldTypes)
                                        .orElse(Collections.emptyMap())
                                        .get(fieldTypeName);
    // An undefined type name is logged but not thrown, so the var is simply not treated as a
    // password.
    if (uiFieldType == null) {
      log.error("Missing definition for uiFieldType {}", fieldTypeName);
      return null;
    }
    return FieldTypeUtils.getFieldType(fieldTypeName, uiFieldType);
  }

  /**
   * Loads the file, overwrites the keys that updateBuiltInVars returns and writes back to the same
   * path, so keys it does not return keep their old values. An IOException from reading or writing
   * is logged and rethrown as ApiException.
   */
  public void update(String extraVarsFile, GeneratorData generatorData, List<String> changedBuiltInVars) {
    try {
      ExtraVarsContent extraVarsContent = load(extraVarsFile, ExtraVarsContent.class);
      Map<String, Object> updateExtraVarProperties = updateBuiltInVars(generatorData, changedBuiltInVars);

      // putAll replaces existing values, even with null ones.
      extraVarsContent.properties.putAll(updateExtraVarProperties);

      write(extraVarsFile, extraVarsContent);
    } catch (IOException e) {
      log.error("An error occurred while updating the {} extra-vars file!", extraVarsFile, e);
      throw new ApiException("An error occurred while updating the %s extra-vars file!".formatted(extraVarsFile), e);
    }
  }

  /**
   * Reads the version only from the source cluster, so generatorData must carry one. Unlike
   * generate, a group is also skipped when its service name, upper-cased, is not in
   * clusterServices; groups without a service name always pass. Password-typed vars are saved as
   * credentials, as in generate.
   */
  private Map<String, Object> updateBuiltInVars(GeneratorData generatorData, List<String> changedBuiltInVars) {
    // A null service set counts as empty, so any group that names a service is then skipped.
    final Set<String> clusterServices = Optional.ofNullable(generatorData.getClusterServices())
                                                .orElse(Collections.emptySet());

    VarDefinitions varDefinitions = varDefinitionService.getVarDefinition(generatorData.getVarsDefinitionPath(),
            generatorData.getSourceCluster().getCurrentVersion());
    // When changedBuiltInVars is null or empty, every var passes. Otherwise a var passes only when
    // its value's text contains one of the listed strings; e.g. the value "x_cluster_name" matches
    // "cluster_name". Service names are upper-cased before the lookup, so "svc" matches only if
    // clusterServices holds "SVC".
    return Optional.ofNullable(varDefinitions.getExtraVars()).orElse(Collections.emptyList())
                         .stream()
                         .filter(varDefinition -> StringUtils.isBlank(varDefinition.getWhenExpr()) ||
                                 Objects.equals(TRUE, expressionEvaluatorService.evaluate(varDefinition.getWhenExpr())))
                         .filter(varDefinition -> varDefinition.getServiceName() == null || clusterServices.contains(varDefinition.getServiceName().toUpperCase()))
                         .flatMap(varDefinition -> varDefinition.getVars()
                                                                .entrySet()
                                                                .stream()
                                                                .filter(entry -> entry.getValue().getWhenExpr() == null ||
                                                                        Objects.equals(TRUE, expressionEvaluatorService.evaluate(entry.getValue().getWhenExpr())))
                                                                .filter(entry -> CollectionUtils.isEmpty(changedBuiltInVars) || Objects.nonNull(entry.getValue()) &&
                                                                        changedBuiltInVars.stream().anyMatch(v -> entry.getValue().getValue().toString().contains(v)))
                                                                .map(entry -> createVarDescriptor(generatorData, varDefinitions, varDefinition,
                                                                        entry.getKey(), entry.getValue().getValue())))
                         .filter(Objects::nonNull)
                         .collect(HashMap::new,
                                 (m, v) -> m.put(v.getName(), v.getValue().get()),
                                 HashMap::putAll);
  }


  /**
   * Unlike generate, this reads the version only from the source cluster. Values from the old file
   * survive unless a freshly generated var with the same key overwrites them, and the result goes
   * to extraVarsFile, so the old file is only read unless both paths are equal.
   */
  @Transactional
  public ExtraVarsGeneratorResult clone(ExtraVarsGeneratorQuery query) throws IOException {
    // If the old file cannot be read, the IOException propagates to the caller unwrapped, unlike
    // in update.
    ExtraVarsContent extraVarsContent = load(query.getOldExtraVarsFile(), ExtraVarsContent.class);
    GeneratorData generatorData = query.getGeneratorData();
    VarDefinitions varDefinition = varDefinitionService.getVarDefinition(generatorData.getVarsDefinitionPath(),
            generatorData.getSourceCluster().getCurrentVersion());
    Map<String, Object> newExtraVarProperties = generateExtraVarProperties(generatorData, varDefinition);
    extraVarsContent.properties.putAll(newExtraVarProperties);
    write(query.getExtraVarsFile(), extraVarsContent);

    return ExtraVarsGeneratorResult.builder()
                                   .extraVarsFile(query.getExtraVarsFile())
                                   .extraVarsContent(extraVarsContent)
                                   .build();
  }

  /**
   * Serialises as a flat JSON object: the any-getter spreads the map's entries into top-level
   * keys, and the any-setter gathers every key read back into the map.
   */
  @Data
  @Builder
  @JsonNaming(SnakeCaseStrategy.class)
  @JsonPropertyOrder(alphabetic = true)
  @JsonInclude(JsonInclude.Include.NON_EMPTY)
  @NoArgsConstructor
  @AllArgsConstructor
  public static class ExtraVarsContent {
    @Builder.Default
    @JsonAnyGetter
    @JsonAnySetter
    @JsonIgnore
    @JsonPropertyOrder(alphabetic = true)
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY,
            content = JsonInclude.Include.NON_NULL)
    private Map<String, Object> properties = new HashMap<>();
  }
}
