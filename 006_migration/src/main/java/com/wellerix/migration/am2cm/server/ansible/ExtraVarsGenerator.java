/*
 * Builds and maintains the JSON extra-vars file for an Ansible run from versioned variable
 * definitions. Both generate and clone load the definitions for the configured path and the source
 * cluster's current version. They keep definitions whose when-expression is blank or evaluates to
 * Boolean TRUE, turn each variable into a descriptor with its default, and write the resolved
 * values as one flat JSON object. clone overlays these values on an older file's content and
 * writes the result to a new path. update recomputes only the variables whose raw value mentions a
 * changed built-in name and rewrites the same file in place.
 */
package com.wellerix.migration.am2cm.server.ansible;

import com.wellerix.migration.am2cm.server.ansible.vars.VarDefinitionService;
import com.wellerix.migration.am2cm.server.ansible.vars.VarDefinitions;
import com.wellerix.migration.am2cm.server.utils.JsonUtils;
import com.wellerix.migration.cma.commons.ansible.GeneratorData;
import com.wellerix.migration.cma.commons.ansible.vars.VarDescriptorFactory;
import com.wellerix.migration.cma.commons.ansible.vars.VarService;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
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

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

import static java.lang.Boolean.TRUE;
import static java.util.Collections.emptyList;

@Component
public class ExtraVarsGenerator {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExtraVarsGenerator.class);

    private final VarDefinitionService varDefinitionService;
    private final VarService varService;
    private final VarDescriptorFactory varDescriptorFactory;
    private final ExpressionEvaluatorService expressionEvaluatorService;

    /**
     * Holds extra-vars as an open map, so the JSON file is one flat object of variable names to
     * values rather than a wrapper object; the class-level annotations ask for snake-case naming,
     * alphabetic order and omission of empty content.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
    @JsonPropertyOrder(alphabetic = true)
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public static class ExtraVarsContent {
        /**
         * JsonIgnore keeps the map from appearing as a nested properties key, so its entries are
         * read and written only at the top level through the any-getter and any-setter.
         * Builder.Default gives a fresh empty map when the builder is not given one; a map passed
         * to the builder is stored as given.
         */
        @JsonAnyGetter
        @JsonAnySetter
        @JsonIgnore
        @Builder.Default
        @JsonPropertyOrder(alphabetic = true)
        @JsonInclude(value = JsonInclude.Include.NON_EMPTY, content = JsonInclude.Include.NON_NULL)
        private Map<String, Object> properties = new HashMap<>();
    }

    public ExtraVarsGenerator(VarDefinitionService varDefinitionService,
                              VarService varService,
                              VarDescriptorFactory varDescriptorFactory,
                              ExpressionEvaluatorService expressionEvaluatorService) {
        this.varDefinitionService = varDefinitionService;
        this.varService = varService;
        this.varDescriptorFactory = varDescriptorFactory;
        this.expressionEvaluatorService = expressionEvaluatorService;
    }

    /**
     * Runs in a transaction and overwrites the extra-vars file with only the freshly generated
     * values. The returned result carries the same path and the same content object that was
     * written.
     */
    @Transactional
    public ExtraVarsGeneratorResult generate(ExtraVarsGeneratorQuery query) {
        GeneratorData generatorData = query.getGeneratorData();

        // Definitions are chosen by both the configured path and the source cluster's current
        // version, so the source cluster must be present before anything is generated or written.
        VarDefinitions varDefinition = varDefinitionService
                .getVarDefinition(generatorData.getVarsDefinitionPath(), generatorData.getSourceCluster().getCurrentVersion());

        Map<String, Object> properties = generateExtraVarProperties(generatorData, varDefinition);

        ExtraVarsContent extraVarsContent = ExtraVarsContent.builder()
                .properties(properties)
                .build();
        JsonUtils.write(query.getExtraVarsFile(), extraVarsContent);

        return ExtraVarsGeneratorResult.builder()
                .extraVarsFile(query.getExtraVarsFile())
                .extraVarsContent(extraVarsContent)
                .build();
    }

    /**
     * Resolves every applicable variable to its value. Example: a definition with a blank
     * when-expression and vars {a: x, b: y} yields two descriptors, each given the varDefaults
     * entry with the same key, or null if there is none. Descriptors the factory returns as null
     * are dropped, and the rest go into a HashMap keyed by descriptor name with the unwrapped
     * value. When two definitions produce the same name, the later one in stream order wins.
     */
    private Map<String, Object> generateExtraVarProperties(GeneratorData generatorData, VarDefinitions varDefinitions) {
        TargetCluster targetCluster = generatorData.getTargetCluster();
        SourceCluster sourceCluster = generatorData.getSourceCluster();

        Set<String> clusterServices = generatorData.getClusterServices();

        // A null extra-vars list counts as empty. A when-expression passes only if its result
        // equals Boolean.TRUE, so a null result or the string "true" excludes the definition.
        Map<String, Object> properties = Optional.ofNullable(varDefinitions.getExtraVars()).orElse(emptyList())
                .stream()
                .filter(varDefinition -> StringUtils.isBlank(varDefinition.getWhenExpr()) ||
                        Objects.equals(TRUE, expressionEvaluatorService.evaluate(varDefinition.getWhenExpr())))
                .flatMap(varDefinition -> varDefinition.getVars().entrySet().stream()
                        .map(entry -> {
                            // A missing varDefaults map is treated as empty, so the default passed
                            // to the factory becomes null.
                            Object defaultValue = Optional.ofNullable(varDefinition.getVarDefaults()).orElseGet(HashMap::new)
                                    .get(entry.getKey());

                            return varDescriptorFactory.create(varDefinition.getServiceName(), entry.getKey(), entry.getValue(),
                                    defaultValue, sourceCluster, targetCluster);
                        }))
                .filter(Objects::nonNull)
                .collect(HashMap::new, (m, v) -> m.put(v.getName(), v.getValue().get()), HashMap::putAll);
        return properties;
    }

    /**
     * Rewrites an existing extra-vars file in place. Recomputed values replace the matching keys,
     * and every other key already in the file is kept. An IOException while reading or writing is
     * logged and rethrown as ApiException naming the file.
     */
    public void update(String extraVarsFile, GeneratorData generatorData, List<String> changedBuiltInVars) {
        ExtraVarsContent extraVarsContent;
        try {
            extraVarsContent = JsonUtils.load(extraVarsFile, ExtraVarsContent.class);
            Map<String, Object> updateExtraVarProperties = updateBuiltInVars(generatorData, changedBuiltInVars);
            // putAll lets the recomputed values override the stored ones under the same key.
            extraVarsContent.properties.putAll(updateExtraVarProperties);
            JsonUtils.write(extraVarsFile, extraVarsContent);
        } catch (IOException e) {
            LOGGER.error("An error occurred while updating the {} extra-vars file!", extraVarsFile, e);

            throw new ApiException(String.format("An error occurred while updating the %s extra-vars file!",
                            extraVarsFile),
                    e);
        }
    }

    /**
     * Unlike generateExtraVarProperties, this loads the definitions itself and narrows each
     * definition's entries to those whose raw value text contains any changed built-in name.
     * Example: with changed [db_host], an entry valued "${db_host}:8080" is recomputed, while
     * entries valued "8080" or null are skipped. An empty or null list recomputes every entry.
     * Matching is by substring, so the name "host" would also match "${db_host}".
     */
    private Map<String, Object> updateBuiltInVars(GeneratorData generatorData, List<String> changedBuiltInVars) {
        TargetCluster targetCluster = generatorData.getTargetCluster();
        SourceCluster sourceCluster = generatorData.getSourceCluster();
        Set<String> clusterServices = Optional.ofNullable(generatorData.getClusterServices()).orElse(Collections.emptySet());

        VarDefinitions varDefinitions = varDefinitionService.getVarDefinition(generatorData.getVarsDefinitionPath(),
                generatorData.getSourceCluster().getCurrentVersion());

        Map<String, Object> properties = Optional.ofNullable(varDefinitions.getExtraVars()).orElse(emptyList()).stream()
                .filter(varDefinition -> StringUtils.isBlank(varDefinition.getWhenExpr()) ||
                        Objects.equals(TRUE, expressionEvaluatorService.evaluate(varDefinition.getWhenExpr())))
                .flatMap(varDefinition -> varDefinition.getVars().entrySet().stream()
                        .filter(entry -> CollectionUtils.isEmpty(changedBuiltInVars) ||
                                Objects.nonNull(entry.getValue()) && changedBuiltInVars.stream().anyMatch(v -> entry.getValue().toString().contains(v)))
                        .map(entry -> {
                            Object defaultValue = Optional.ofNullable(varDefinition.getVarDefaults()).orElseGet(HashMap::new)
                                    .get(entry.getKey());
                            return varDescriptorFactory.create(varDefinition.getServiceName(), entry.getKey(),
                                    entry.getValue(),
                                    defaultValue, sourceCluster, targetCluster);
                        }))
                .filter(Objects::nonNull)
                .collect(HashMap::new, (m, v) -> m.put(v.getName(), v.getValue().get()), HashMap::putAll);
        return properties;
    }

    /**
     * Copies an earlier extra-vars file to the query's new path, keeping all its keys and
     * overwriting those the current definitions generate. IOExceptions from loading or writing
     * propagate unwrapped, unlike in update.
     */
    @Transactional
    public ExtraVarsGeneratorResult clone(ExtraVarsGeneratorQuery query) throws IOException {
        ExtraVarsContent extraVarsContent = JsonUtils.load(query.getOldExtraVarsFile(), ExtraVarsContent.class);
        GeneratorData generatorData = query.getGeneratorData();

        VarDefinitions varDefinition = varDefinitionService
                .getVarDefinition(generatorData.getVarsDefinitionPath(),
                        generatorData.getSourceCluster().getCurrentVersion());

        Map<String, Object> newExtraVarProperties = generateExtraVarProperties(generatorData, varDefinition);
        // The freshly generated values take precedence over the values loaded from the old file.
        extraVarsContent.properties.putAll(newExtraVarProperties);
        JsonUtils.write(query.getExtraVarsFile(), extraVarsContent);
        return ExtraVarsGeneratorResult.builder()
                .extraVarsFile(query.getExtraVarsFile())
                .extraVarsContent(extraVarsContent)
                .build();
    }
}
