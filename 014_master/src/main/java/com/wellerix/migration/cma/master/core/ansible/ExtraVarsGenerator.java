/*
 * Builds the JSON extra-vars file for an Ansible run from versioned var definitions. The
 * definitions are picked by a version: the source cluster's current version, else the source
 * cluster type, else the target cluster type. Var groups and single vars are kept or dropped by
 * when-expressions run through ExpressionEvaluatorService. Each kept var becomes a descriptor
 * whose value is gathered into one flat map. Password-typed vars are stored through
 * CredentialService, and only the credential's secret key reaches the map. generate writes a fresh
 * file, update merges selected vars into an existing file, and clone overlays a full regeneration
 * on an old file and writes it to a new path.
 */
package com.wellerix.migration.cma.master.core.ansible;

import com.wellerix.migration.cma.master.commons.ansible.ConnectionType;
import com.wellerix.migration.cma.master.commons.ansible.GeneratorData;
import com.wellerix.migration.cma.master.commons.ansible.vars.VarDescriptor;
import com.wellerix.migration.cma.master.commons.ansible.vars.VarDescriptorFactory;
import com.wellerix.migration.cma.master.commons.credentials.VaultConfigProvider;
import com.wellerix.migration.cma.master.commons.definitions.UIFieldType;
import com.wellerix.migration.cma.master.commons.domain.credentials.Credential;
import com.wellerix.migration.cma.master.commons.domain.transitions.FieldType;
import com.wellerix.migration.cma.master.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.utils.JsonUtils;
import com.wellerix.migration.cma.master.core.ansible.vars.VarDefinitionService;
import com.wellerix.migration.cma.master.core.ansible.vars.VarDefinitions;
import com.wellerix.migration.cma.master.core.credentials.CredentialService;
import com.wellerix.migration.cma.master.core.transitions.fields.FieldTypeUtils;
import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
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

/**
 * Holds only collaborators set once in the constructor, so calls share no mutable state beyond the
 * files they read and write.
 */
@Slf4j
public class ExtraVarsGenerator {

    private final VarDefinitionService varDefinitionService;
    private final VarDescriptorFactory varDescriptorFactory;
    private final ExpressionEvaluatorService expressionEvaluatorService;
    private final CredentialService credentialService;
    /**
     * May be null, as the constructor allows; toCredentialVarDescriptor checks it before asking
     * whether a vault is enabled.
     */
    private final VaultConfigProvider vaultConfigProvider;

    /**
     * Serialized form of an extra-vars file; its only field is the any-map, so the JSON is one
     * flat object whose fields are the map's entries.
     */
    @Data @Builder
    @JsonNaming(value = PropertyNamingStrategies.SnakeCaseStrategy.class)
    @JsonPropertyOrder(alphabetic = true)
    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    @AllArgsConstructor @NoArgsConstructor
    public static class ExtraVarsContent {

        /**
         * JsonAnyGetter writes each entry as a top-level JSON field, and JsonAnySetter collects
         * every field of a loaded file back into this map, which update and clone then extend with
         * putAll.
         */
        @JsonAnyGetter
        @JsonAnySetter
        @JsonIgnore
        @JsonPropertyOrder(alphabetic = true)
        @JsonInclude(value = JsonInclude.Include.NON_EMPTY, content = JsonInclude.Include.NON_NULL)
        @Builder.Default
        private Map<String, Object> properties = new HashMap<>();

    }

    public ExtraVarsGenerator(VarDefinitionService varDefinitionService, VarDescriptorFactory varDescriptorFactory,
                              ExpressionEvaluatorService expressionEvaluatorService,
                              CredentialService credentialService,
                              @Nullable VaultConfigProvider vaultConfigProvider) {
        this.varDefinitionService = varDefinitionService;
        this.varDescriptorFactory = varDescriptorFactory;
        this.expressionEvaluatorService = expressionEvaluatorService;
        this.credentialService = credentialService;
        this.vaultConfigProvider = vaultConfigProvider;
    }

    /**
     * The version is chosen in order: source cluster first, then target. For example, a source
     * cluster whose current version is null falls back to the source cluster type's enum name.
     */
    @Transactional
    public ExtraVarsGeneratorResult generate(ExtraVarsGeneratorQuery query) {
        GeneratorData generatorData = query.getGeneratorData();
        String currentVersion;
        if (generatorData.getSourceCluster() != null) {
            currentVersion = getSourceVersion(generatorData);
        } else if (generatorData.getTarget() != null) {
            currentVersion = generatorData.getTarget().getClusterTypeId().name();
        } else {
            throw new ApiException("Could not determine current version due to missing target " +
                "and source cluster");
        }
        // The definitions path plus the chosen version string select which VarDefinitions are
        // loaded.
        VarDefinitions varDefinition = varDefinitionService.getVarDefinition(
                generatorData.getVarsDefinitionPath(), currentVersion);

        Map<String, Object> properties = generateExtraVarProperties(generatorData, varDefinition);

        ExtraVarsContent extraVarsContent = ExtraVarsContent.builder().properties(properties).build();
        // The file is written before the result is built, and the result carries the same content
        // object that was written.
        JsonUtils.write(query.getExtraVarsFile(), extraVarsContent);
        return ExtraVarsGeneratorResult.builder()
                .extraVarsFile(query.getExtraVarsFile())
                .extraVarsContent(extraVarsContent)
                .build();
    }

    /**
     * Callers must supply a source cluster, and when its current version is null, getSource() must
     * also be non-null, or this throws NullPointerException.
     */
    private static String getSourceVersion(GeneratorData generatorData) {
        // If the current version is unknown, use the cluster type to find the vars definitions.
        return Objects.requireNonNullElseGet(generatorData.getSourceCluster().getCurrentVersion(),
                () -> generatorData.getSource().getClusterTypeId().name());
    }

    private Map<String, Object> generateExtraVarProperties(GeneratorData generatorData, final VarDefinitions varDefinitions) {
        // A group is kept when its when-expression is blank or evaluates to Boolean.TRUE; any
        // other result, including null or the string "true", drops it. The per-var check differs:
        // only a null expression skips evaluation, so an empty string is still evaluated. On
        // duplicate var names across groups, the later entry overwrites the earlier one in the
        // HashMap. Each descriptor's value supplier is called during collection.
        HashMap<String, Object> extraVars = Optional.ofNullable(varDefinitions.getExtraVars()).orElse(Collections.emptyList()).stream()
                .filter(varDefinition -> StringUtils.isBlank(varDefinition.getWhenExpr())
                        || Objects.equals(Boolean.TRUE, expressionEvaluatorService.evaluate(varDefinition.getWhenExpr())))
                .flatMap(varDefinition -> varDefinition.getVars().entrySet().stream()
                        .filter(entry -> entry.getValue().getWhenExpr() == null
                                || Objects.equals(Boolean.TRUE, expressionEvaluatorService.evaluate(entry.getValue().getWhenExpr())))
                        .map(entry -> createVarDescriptor(generatorData, varDefinitions, varDefinition, entry.getKey(), entry.getValue().getValue())))
                .filter(Objects::nonNull)
                .collect(HashMap::new, (m, v)
                        -> m.put(v.getName(), v.getValue().get()), HashMap::putAll);

        // These keys are added after the definition vars, so they replace any definition var with
        // the same name.
        if (generatorData.getConnectionType() == ConnectionType.LOCAL) {
            extraVars.put("connection_type", "local");
        }

        if (generatorData.getCurrentHostGroup() != null){
            extraVars.put("current_host_group", generatorData.getCurrentHostGroup().getKey());
        }

        return extraVars;
    }

    /**
     * Defaults are matched by var name; a group without varDefaults yields a null default.
     * Password values are stored as credentials and only their secret key is exposed.
     */
    private VarDescriptor createVarDescriptor(GeneratorData generatorData, VarDefinitions varDefinitions,
                                              VarDefinitions.ServiceVarDefinition varDefinition, String varName, Object value) {
        // Descriptors get a null transition id when the data has no transition.
        Long transitionId = generatorData.getTransition() != null ? generatorData.getTransition().getId() : null;
        // A group with no varDefaults, or with no entry for this name, gives a null default.
        Object defaultValue = Optional.ofNullable(varDefinition.getVarDefaults()).orElseGet(HashMap::new).get(varName);
        VarDescriptor varDescriptor = varDescriptorFactory.create(varDefinition.getServiceName(), varName,
                value, defaultValue,
                generatorData.getSourceCluster(), generatorData.getTargetCluster(), transitionId);
        // A var with no uiFields entry gets a null field type and keeps its plain descriptor; only
        // PASSWORD switches to a credential.
        FieldType fieldType = getFieldType(varName, varDefinition.getUiFields(), varDefinitions.getUiFieldTypes());
        if (fieldType == FieldType.PASSWORD) {
            varDescriptor = toCredentialVarDescriptor(generatorData, varName, varDescriptor);
        }
        return varDescriptor;
    }

    private VarDescriptor toCredentialVarDescriptor(GeneratorData generatorData, String varName, VarDescriptor varDescriptor) {
        // With a vault enabled, the name changes, for example db_password becomes
        // secret_path_db_password. The new name is used both for the stored credential and as the
        // extra-var key.
        if (vaultConfigProvider != null && vaultConfigProvider.isVaultEnabled()) {
            varName = "secret_path_" + varName;
        }
        // The descriptor's value is a supplier; a missing supplier is replaced by one that yields
        // null, and the value is read once here.
        Object varValue = Optional.ofNullable(varDescriptor.getValue()).orElse(() -> null).get();
        Credential credential = createVarCredential(generatorData, varName, varValue);
        // The new descriptor's value is a method reference, so the secret key is read only when
        // the map is collected. The original value and default are not carried over, only the
        // service name.
        return varDescriptorFactory.create(varName, credential::getSecretKey, varDescriptor.getServiceName());
    }

    private Credential createVarCredential(GeneratorData generatorData, String varName, Object varValue) {
        Credential credential;
        // Null or whitespace-only values get an unsaved placeholder with a null secret key, so the
        // extra var's value ends up null.
        if (varValue == null || StringUtils.isBlank(varValue.toString())) {
            log.warn("Dummy credential is created for variable {} because the secret is null or empty!!", varName);
            credential = Credential.builder().name("dummy credential").accessKey(varName).secretKey(null).build();
        } else {
            // Storage scope is chosen in order: transition id first, then the source view, then
            // the target view. The view-based saves also pass the command execution id.
            if (generatorData.getTransition() != null) {
                credential = credentialService.saveVarCredential(generatorData.getTransition().getId(), varName, varValue.toString());
            } else if (generatorData.getSource() != null) {
                credential = credentialService.saveVarCredential(generatorData.getSource().getViewId(), generatorData.getCommandExecutionId(), varName, varValue.toString());
            } else if (generatorData.getTarget() != null) {
                credential = credentialService.saveVarCredential(generatorData.getTarget().getViewId(), generatorData.getCommandExecutionId(), varName, varValue.toString());
            } else {
                throw new ApiException("Could not save var credential because no transition, source, or target instance is specified!");
            }
        }
        return credential;
    }

    private FieldType getFieldType(String varName, Map<String, String> uiFields, Map<String, UIFieldType> uiFieldTypes) {
        // uiFields maps a var name to a UI field type name, and uiFieldTypes maps that name to its
        // definition. A miss in either returns null, so the var is treated as non-password.
        String fieldTypeName = Optional.ofNullable(uiFields).orElse(Collections.emptyMap()).get(varName);
        if (fieldTypeName == null)
            return null;

        UIFieldType uiFieldType = Optional.ofNullable(uiFieldTypes).orElse(Collections.emptyMap()).get(fieldTypeName);
        if (uiFieldType == null) {
            // A missing definition is only logged, so generation continues with the var as a plain
            // value.
            log.error("Missing definition for uiFieldType {}", fieldTypeName);
            return null;
        }
        return FieldTypeUtils.getFieldType(fieldTypeName, uiFieldType);
    }

    /**
     * The file is updated in place. Regenerated values replace existing keys with the same name,
     * and all other keys are kept. IOException is rethrown as ApiException with the cause
     * attached.
     */
    public void update(String extraVarsFile, GeneratorData generatorData, List<String> changedBuiltInVars) {
        try {
            ExtraVarsContent extraVarsContent = JsonUtils.load(extraVarsFile, ExtraVarsContent.class);
            Map<String, Object> updateExtraVarProperties =  updateBuiltInVars(generatorData, changedBuiltInVars);
            extraVarsContent.properties.putAll(updateExtraVarProperties);
            JsonUtils.write(extraVarsFile, extraVarsContent);
        } catch (IOException e) {
            log.error("An error occurred while updating the {} extra-vars file!", extraVarsFile, e);
            throw new ApiException("An error occurred while updating the %s extra-vars file!".formatted(extraVarsFile), e);
        }
    }


    /**
     * Unlike generation, this requires a source cluster, whose current version (or, if unknown,
     * cluster type) picks the definitions, and skips groups whose service name, upper-cased, is not
     * in clusterServices. Password-typed vars are saved as credentials, as in generation.
     */
    private Map<String, Object> updateBuiltInVars(GeneratorData generatorData, List<String> changedBuiltInVars) {

        // The service check upper-cases each group's service name, so entries in this set must be
        // upper-case to match. A group with a null service name is always kept.
        Set<String> clusterServices = Optional.ofNullable(generatorData.getClusterServices()).orElse(Collections.emptySet());
        VarDefinitions varDefinitions = varDefinitionService.getVarDefinition(generatorData.getVarsDefinitionPath(), getSourceVersion(generatorData));

        // With a null or empty changedBuiltInVars, every var passing its when-expression is
        // regenerated. Otherwise a var is kept only when its raw definition value's text contains
        // a changed name as a substring. For example, a value "{{ cluster_name }}-db" with changed
        // ["cluster_name"] is kept.
        return Optional.ofNullable(varDefinitions.getExtraVars()).orElse(Collections.emptyList()).stream()
                .filter(varDefinition->StringUtils.isBlank(varDefinition.getWhenExpr()) ||
                        Objects.equals(Boolean.TRUE, expressionEvaluatorService.evaluate(varDefinition.getWhenExpr())))
                .filter(varDefinition -> varDefinition.getServiceName() == null || clusterServices.contains(varDefinition.getServiceName().toUpperCase())) // if service is not needed for this cluster then skip
                .flatMap(varDefinition -> varDefinition.getVars().entrySet().stream()
                        // retain if when condition evaluates to true
                        .filter(entry -> entry.getValue().getWhenExpr() == null || Objects.equals(Boolean.TRUE, expressionEvaluatorService.evaluate(entry.getValue().getWhenExpr())))
                        // if changed args is not empty, update the vars that match change args
                        .filter(entry -> CollectionUtils.isEmpty(changedBuiltInVars) || Objects.nonNull(entry.getValue())
                                && changedBuiltInVars.stream().anyMatch(v -> entry.getValue().getValue().toString().contains(v)))
                        .map(entry -> createVarDescriptor(generatorData, varDefinitions, varDefinition, entry.getKey(), entry.getValue().getValue())))
                .filter(Objects::nonNull)
                .collect(HashMap::new, (m, v)
                        -> m.put(v.getName(), v.getValue().get()), HashMap::putAll);

    }

    /**
     * Regenerates all vars from the source cluster's current version (or, if unknown, its cluster
     * type), overlays them on the old file's content and writes the result to the new path. The
     * old path is only read here.
     */
    @Transactional
    public ExtraVarsGeneratorResult clone(ExtraVarsGeneratorQuery query) throws IOException {
        // The old file is loaded first, so a missing or unreadable old path fails with IOException
        // before any credential is saved.
        ExtraVarsContent extraVarsContent = JsonUtils.load(query.getOldExtraVarsFile(),
                ExtraVarsContent.class);

        GeneratorData generatorData = query.getGeneratorData();
        VarDefinitions varDefinition = varDefinitionService.getVarDefinition(generatorData.getVarsDefinitionPath(), getSourceVersion(generatorData));
        Map<String, Object> newExtraVarProperties = generateExtraVarProperties(generatorData, varDefinition);
        // Keys present in both keep the regenerated value, while keys only in the old file
        // survive; connection_type and current_host_group are part of the regeneration too.
        extraVarsContent.properties.putAll(newExtraVarProperties);

        // The merged content goes to the new path given by getExtraVarsFile.
        JsonUtils.write(query.getExtraVarsFile(), extraVarsContent);
        return ExtraVarsGeneratorResult.builder()
                .extraVarsFile(query.getExtraVarsFile())
                .extraVarsContent(extraVarsContent)
                .build();
    }
}
