/*
 * Keeps the command user-setting definitions in the database and serves them to callers.
 * Definitions read by the reader are turned into entities through
 * createOrFindUserSettingDefinitionEntity and stored by loadCommandUserSettingDefs. Queries pick a
 * repository finder from the given cluster class, command type and cluster type filters. For the
 * SOURCE view, each row is copied and its when and value expressions are evaluated against one
 * shared expression context. Separate helpers save only definitions not yet stored, disable every
 * row, compute default values and publish evaluation errors as SSE events.
 */
package com.wellerix.migration.cma.master.core.commands.settings;

import com.wellerix.migration.cma.master.commons.clusters.ClusterClassId;
import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterTypeId;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandUserSettingDef;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandUserSettingDefPK;
import com.wellerix.migration.cma.master.commons.el.ExpressionContext;
import com.wellerix.migration.cma.master.commons.el.ExpressionContextFactory;
import com.wellerix.migration.cma.master.commons.el.ExpressionEvaluateException;
import com.wellerix.migration.cma.master.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.master.commons.el.ExpressionUtils;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.sse.EventType;
import com.wellerix.migration.cma.master.commons.sse.SseEvent;
import com.wellerix.migration.cma.master.core.commands.definitions.ClusterCommandUserSettingDefinition;
import com.wellerix.migration.cma.master.core.settings.BaseUserSettingDefinitionService;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ClusterCommandUserSettingDefinitionService extends BaseUserSettingDefinitionService<ClusterCommandUserSettingDefinition, ClusterCommandUserSettingDef> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClusterCommandUserSettingDefinitionService.class);

    private final ClusterCommandUserSettingDefinitionRepository clusterCommandUserSettingDefinitionRepository;
    protected final ExpressionEvaluatorService expressionEvaluatorService;
    protected final ExpressionContextFactory expressionContextFactory;
    private final ApplicationEventPublisher applicationEventPublisher;

    public ClusterCommandUserSettingDefinitionService(ClusterCommandUserSettingDefinitionRepository clusterCommandUserSettingDefinitionRepository,
                                                      ClusterCommandUserSettingDefinitionReader clusterCommandUserSettingDefinitionReader,
                                                      ExpressionEvaluatorService expressionEvaluatorService,
                                                      ExpressionContextFactory expressionContextFactory,
                                                      ApplicationEventPublisher applicationEventPublisher) {
        super(clusterCommandUserSettingDefinitionReader);
        this.clusterCommandUserSettingDefinitionRepository = clusterCommandUserSettingDefinitionRepository;
        this.expressionEvaluatorService = expressionEvaluatorService;
        this.expressionContextFactory = expressionContextFactory;
        this.applicationEventPublisher = applicationEventPublisher;
    }

    /**
     * Looks a row up by its four-part key of class, cluster type, command type and setting key. If
     * a stored row exists it is returned, so saving it updates that row. Otherwise a new entity
     * holding only the key fields is returned.
     */
    @Override
    protected ClusterCommandUserSettingDef createOrFindUserSettingDefinitionEntity(ClusterCommandUserSettingDefinition clusterCommandUserSettingDefinition, String settingKey) {
        return clusterCommandUserSettingDefinitionRepository
                .findById(
                        ClusterCommandUserSettingDefPK
                                .builder()
                                .clusterClassId(clusterCommandUserSettingDefinition.getClusterClass())
                                .clusterTypeId(clusterCommandUserSettingDefinition.getClusterType())
                                .commandTypeId(clusterCommandUserSettingDefinition.getCommandType())
                                .settingKey(settingKey)
                                .build())
                .orElse(ClusterCommandUserSettingDef
                        .builder()
                        .commandTypeId(clusterCommandUserSettingDefinition.getCommandType())
                        .clusterTypeId(clusterCommandUserSettingDefinition.getClusterType())
                        .clusterClassId(clusterCommandUserSettingDefinition.getClusterClass())
                        .settingKey(settingKey)
                        .build());
    }

    /**
     * There is no save call here. The rows returned by findAll are managed inside this
     * transaction, so the change to enabledExpr is written at commit by JPA dirty checking.
     */
    @Transactional
    public void disableClusterCommandUserSettingDefinitions() {
        var defs = clusterCommandUserSettingDefinitionRepository.findAll();
        if (CollectionUtils.isNotEmpty(defs)) {
            LOGGER.info("Disabling command user setting definitions");
            defs.forEach(d -> d.setEnabledExpr("false"));
        }
    }

    /**
     * The base service builds the entities from the read definitions, and saveAll stores them in
     * one step, inserting new keys and updating found ones. The saved entities are returned.
     */
    @Transactional
    public List<ClusterCommandUserSettingDef> loadCommandUserSettingDefs() {
        return clusterCommandUserSettingDefinitionRepository.saveAll(super.createUserSettingDefinitions());
    }

    @Transactional
    public List<ClusterCommandUserSettingDef> getAndEvaluateSourceCommandUserSettingDefs(Optional<String> commandTypeId, Optional<ClusterTypeId> clusterTypeId) {
        // The cluster class is always SOURCE, and the cluster type enum is reduced to its name,
        // which matches the String id column.
        return evaluateVisibilityAndValue(getClusterCommandUserSettingDefsInternal(ClusterClassId.SOURCE.name(), commandTypeId, clusterTypeId.map(Enum::name)));
    }

    @Transactional
    public List<ClusterCommandUserSettingDef> getClusterCommandUserSettingDefs(final String clusterClassId, final Optional<String> commandTypeId, final Optional<String> clusterTypeId) {
        return getClusterCommandUserSettingDefsInternal(clusterClassId, commandTypeId, clusterTypeId);
    }

    @Transactional
    public List<ClusterCommandUserSettingDef> getClusterCommandUserSettingDefs() {
        // A null class id with no other filters falls through to the findAll branch, which then
        // keeps every row.
        return getClusterCommandUserSettingDefsInternal(null, Optional.empty(), Optional.empty());
    }

    /**
     * Cluster class applies whenever it is given. With no filter and no class id, all rows are
     * returned.
     */
    private List<ClusterCommandUserSettingDef> getClusterCommandUserSettingDefsInternal(String clusterClassId, Optional<String> commandTypeId, Optional<String> clusterTypeId) {
        // The finder depends on which optionals are present. For example, commandTypeId "X" with
        // no cluster type calls findAllByClusterClassIdAndCommandTypeId(classId, "X").
        if (commandTypeId.isPresent()) {
            if (clusterTypeId.isPresent()) {
                return clusterCommandUserSettingDefinitionRepository.findAllByClusterClassIdAndClusterTypeIdAndCommandTypeId(clusterClassId, clusterTypeId.get(), commandTypeId.get());
            } else {
                return clusterCommandUserSettingDefinitionRepository.findAllByClusterClassIdAndCommandTypeId(clusterClassId, commandTypeId.get());
            }
        } else {
            if (clusterTypeId.isPresent()) {
                return clusterCommandUserSettingDefinitionRepository.findAllByClusterClassIdAndClusterTypeId(clusterClassId, clusterTypeId.get());
            } else {
                // This branch loads the whole table and filters it in memory on the class id
                // instead of running a query.
                return clusterCommandUserSettingDefinitionRepository.findAll().stream()
                        .filter(d -> clusterClassId == null || clusterClassId.equals(d.getClusterClassId()))
                        .collect(Collectors.toList());
            }
        }
    }

    /**
     * One expression context is created and shared by all rows. Each row is first copied, because
     * these rows are managed entities in the caller's transaction. Setting visible or the value on
     * them directly would be written back to the database at commit.
     */
    private List<ClusterCommandUserSettingDef> evaluateVisibilityAndValue(List<ClusterCommandUserSettingDef> clusterCommandUserSettingDefs) {
        final ExpressionContext expressionContext = expressionContextFactory.create();
        return clusterCommandUserSettingDefs.stream()
                .map(commandUserSettingDef -> {
                            final ClusterCommandUserSettingDef clonedCommandUserSettingDef = clone(commandUserSettingDef);
                            try {
                                final var whenExpr = clonedCommandUserSettingDef.getWhenExpr();
                                // A row is hidden only if its expression returns exactly
                                // Boolean.FALSE. A null result, the string "false" or any other
                                // value leaves the stored visibility in place.
                                if (!StringUtils.isBlank(whenExpr) &&
                                        Objects.equals(Boolean.FALSE, expressionEvaluatorService.evaluate(whenExpr, expressionContext))) {
                                    clonedCommandUserSettingDef.setVisible(false);
                                }

                                final var value = clonedCommandUserSettingDef.getSettingValue();
                                // The value is replaced only when it is an expression and
                                // evaluates to a non-null result. On a null result the expression
                                // text itself stays as the value.
                                if (StringUtils.isNotBlank(value) && ExpressionUtils.isExpression(value)) {
                                    final var valueObject = expressionEvaluatorService.evaluate(value, expressionContext);
                                    if (valueObject != null) {
                                        clonedCommandUserSettingDef.setSettingValue(valueObject.toString());
                                    }
                                }
                            } catch (ExpressionEvaluateException e) {
                                // a cluster command user setting is LENIENT by default
                                LOGGER.warn("Expression evaluation skipped for cluster command user setting '{}': {}", clonedCommandUserSettingDef.getSettingKey(), e.getMessage());
                            }
                            // Both evaluations share one try block. If the when expression throws,
                            // the value expression is not evaluated, and the copy is still
                            // returned with its stored value.
                            return clonedCommandUserSettingDef;
                        }
                )
                .collect(Collectors.toList());
    }

    /**
     * SerializationUtils.clone makes a deep copy by serializing the object, so the copy is
     * detached from the persistence context.
     */
    private ClusterCommandUserSettingDef clone(ClusterCommandUserSettingDef commandUserSettingDef) {
        return SerializationUtils.clone(commandUserSettingDef);
    }

    /**
     * indexOfThrowable matches the exact class ApiException, not its subclasses. For example, an
     * ExpressionEvaluateException caused by ApiException("bad key"), which is in turn caused by an
     * IOException, yields "bad key". With no ApiException in the chain, the message of the deepest
     * cause is used.
     */
    public static String getRootMessage(final ExpressionEvaluateException ex) {
        final var i = ExceptionUtils.indexOfThrowable(ex, ApiException.class);
        if (i != -1) {
            return ExceptionUtils.getThrowableList(ex).get(i).getMessage();
        } else {
            return ExceptionUtils.getRootCause(ex).getMessage();
        }
    }

    /**
     * The message is sent as an SSE event of type SOURCE_COMMAND_SETTING_EVALUATION_ERROR. Any
     * exception raised while publishing is only logged, so callers never fail because of it.
     */
    public void publishCommandExecutionError(final String errorMessage) {
        try {
            applicationEventPublisher.publishEvent(SseEvent
                    .builder()
                    .source(this)
                    .eventType(EventType.SOURCE_COMMAND_SETTING_EVALUATION_ERROR)
                    .payload(errorMessage)
                    .build());
        } catch (Exception e) {
            LOGGER.error("An error occurred while publishing the error!", e);
        }
    }

    /**
     * Unlike evaluateVisibilityAndValue, nothing here catches evaluation errors, so an
     * ExpressionEvaluateException reaches the caller. A null value or a null result gives null,
     * and any other result is returned as its toString.
     */
    @Transactional
    public String getDefaultValue(final ClusterCommandUserSettingDef clusterCommandUserSettingDef) {
        final ExpressionContext expressionContext = expressionContextFactory.create();
        final var defaultValue = getDefaultValue(expressionContext, clusterCommandUserSettingDef);
        return defaultValue != null ? defaultValue.toString() : null;
    }

    private Object getDefaultValue(final ExpressionContext expressionContext, final ClusterCommandUserSettingDef clusterCommandUserSettingDef) {
        final var value = clusterCommandUserSettingDef.getSettingValue();
        // Plain values are returned unchanged, and only expressions go through the evaluator.
        if (ExpressionUtils.isExpression(value)) {
            return expressionEvaluatorService.evaluate(value, expressionContext);
        }
        return value;
    }

    @Transactional
    public void saveNewClusterCommandUserSettingDefs(final List<ClusterCommandUserSettingDef> clusterCommandUserSettingDefs) {
        // A null or empty input list is logged and ignored.
        if (CollectionUtils.isEmpty(clusterCommandUserSettingDefs)) {
            LOGGER.info("No cluster command user setting definitions provided to save.");
            return;
        }
        // Every stored row is loaded and keyed by its id so that each input can be checked against
        // the table.
        final Map<ClusterCommandUserSettingDefPK, ClusterCommandUserSettingDef> existingSettingDefs = getClusterCommandUserSettingDefsInternal(null, Optional.empty(), Optional.empty())
                .stream()
                .collect(Collectors.toMap(ClusterCommandUserSettingDef::getId, Function.identity()));
        // Inputs whose id already exists are dropped, so this method never updates a stored row.
        final List<ClusterCommandUserSettingDef> filteredFromDb = clusterCommandUserSettingDefs.stream()
                .filter(def -> !existingSettingDefs.containsKey(def.getId()))
                .toList();

        // The remaining inputs are grouped by id, and each group keeps its input order. For
        // example, inputs [k1:a, k2:b, k1:c] with k2 already stored become {k1:[a, c]}. k1 is
        // reported as a duplicate, and only a is saved.
        final var groupedById = filteredFromDb.stream().collect(Collectors.groupingBy(ClusterCommandUserSettingDef::getId));
        final List<ClusterCommandUserSettingDefPK> duplicateIds = groupedById.entrySet().stream()
                .filter(entry -> entry.getValue().size() > 1)
                .map(Map.Entry::getKey)
                .toList();

        if (!duplicateIds.isEmpty()) {
            final String duplicateIdsString = duplicateIds.stream().map(ClusterCommandUserSettingDefPK::toString).collect(Collectors.joining(", "));
            LOGGER.warn("Duplicate cluster command user setting definitions found in input, keeping first occurrence: {}", duplicateIdsString);
        }

        final List<ClusterCommandUserSettingDef> newSettingDefs = groupedById.values().stream()
                .map(list -> list.get(0))  // Keep only the first element
                .toList();

        // This is reached when every input id was already stored.
        if (CollectionUtils.isEmpty(newSettingDefs)) {
            LOGGER.info("No new cluster command user setting definitions to save. All provided definitions already exist.");
            return;
        }
        // The check skips building the joined id string when INFO logging is off.
        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Saving new cluster command user setting definitions: {}", newSettingDefs.stream()
                    .map(ClusterCommandUserSettingDef::getId)
                    .map(ClusterCommandUserSettingDefPK::toString)
                    .collect(Collectors.joining(", ")));
        }
        // The flush sends the inserts at once, so database errors such as key conflicts surface
        // inside this call, not at commit.
        clusterCommandUserSettingDefinitionRepository.saveAllAndFlush(newSettingDefs);
    }

}
