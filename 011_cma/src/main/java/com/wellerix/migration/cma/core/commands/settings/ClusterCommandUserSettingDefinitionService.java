/*
 * Manages the stored definitions of per-command user settings for clusters, each keyed by cluster
 * class, cluster type, command type and setting key. It finds or builds definition entities for
 * the base class, persists the batch the base class produces, and serves lists filtered by
 * whichever key parts the caller supplies. For source clusters it returns clones whose visibility
 * and value come from evaluating the stored expressions against one fresh expression context.
 * Evaluation failures are logged and pushed to the views as server-sent events instead of being
 * thrown. It also resolves a single definition's default value and can switch off every stored
 * definition.
 */
package com.wellerix.migration.cma.core.commands.settings;

import com.wellerix.migration.cma.commons.clusters.ClusterClassId;
import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandUserSettingDef;
import com.wellerix.migration.cma.commons.domain.commands.ClusterCommandUserSettingDefPK;
import com.wellerix.migration.cma.commons.el.ExpressionContext;
import com.wellerix.migration.cma.commons.el.ExpressionContextFactory;
import com.wellerix.migration.cma.commons.el.ExpressionEvaluateException;
import com.wellerix.migration.cma.commons.el.ExpressionEvaluatorService;
import com.wellerix.migration.cma.commons.el.ExpressionUtils;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.sources.SourceTypeId;
import com.wellerix.migration.cma.commons.sse.EventType;
import com.wellerix.migration.cma.commons.sse.SseEvent;
import com.wellerix.migration.cma.core.commands.definitions.ClusterCommandUserSettingDefinition;
import com.wellerix.migration.cma.core.settings.BaseUserSettingDefinitionService;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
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
        // The reader goes to the base class; this class never uses it directly.
        super(clusterCommandUserSettingDefinitionReader);
        this.clusterCommandUserSettingDefinitionRepository = clusterCommandUserSettingDefinitionRepository;
        this.expressionEvaluatorService = expressionEvaluatorService;
        this.expressionContextFactory = expressionContextFactory;
        this.applicationEventPublisher = applicationEventPublisher;
    }

    /**
     * Looks up the existing row by the full four-part composite key, so an existing definition is
     * returned for updating. When no row exists, a new unsaved entity is built carrying the same
     * four key parts, with every other field left at builder defaults. The fallback is built on
     * every call because orElse evaluates its argument eagerly, and it is discarded when a row is
     * found.
     */
    @Override
    protected ClusterCommandUserSettingDef createOrFindUserSettingDefinitionEntity(ClusterCommandUserSettingDefinition clusterCommandUserSettingDefinition,
                                                                                   String settingKey) {
        return clusterCommandUserSettingDefinitionRepository.findById(ClusterCommandUserSettingDefPK.builder()
                .clusterClassId(clusterCommandUserSettingDefinition.getClusterClass())
                .clusterTypeId(clusterCommandUserSettingDefinition.getClusterType())
                .commandTypeId(clusterCommandUserSettingDefinition.getCommandType())
                .settingKey(settingKey)
                .build())
                .orElse(ClusterCommandUserSettingDef.builder()
                        .commandTypeId(clusterCommandUserSettingDefinition.getCommandType())
                        .clusterTypeId(clusterCommandUserSettingDefinition.getClusterType())
                        .clusterClassId(clusterCommandUserSettingDefinition.getClusterClass())
                        .settingKey(settingKey)
                        .build());
    }

    /**
     * No explicit save follows the setter. The change reaches the database only because the
     * entities loaded by findAll stay managed inside this transaction and are flushed on commit.
     */
    @Transactional
    public void disableClusterCommandUserSettingDefinitions() {
        List<ClusterCommandUserSettingDef> defs = clusterCommandUserSettingDefinitionRepository.findAll();
        if (CollectionUtils.isNotEmpty(defs)) {
            LOGGER.info("Disabling command user setting definitions");
            defs.forEach(d -> d.setEnabledExpr("false"));
        }
    }

    @Transactional
    public List<ClusterCommandUserSettingDef> loadCommandUserSettingDefs() {
        // Persists whatever the base class's createUserSettingDefinitions produces and returns the
        // saved instances.
        return clusterCommandUserSettingDefinitionRepository.saveAll(super.createUserSettingDefinitions());
    }

    /**
     * The cluster class is fixed to SOURCE, and the optional source type enum is reduced to its
     * name to serve as the cluster type filter. The returned items are clones, so visibility and
     * value changes made during evaluation never touch the stored entities.
     */
    @Transactional
    public List<ClusterCommandUserSettingDef> getAndEvaluateSourceCommandUserSettingDefs(Optional<String> commandTypeId, Optional<SourceTypeId> sourceTypeId) {
        return evaluateVisibilityAndValue(getClusterCommandUserSettingDefs(ClusterClassId.SOURCE.name(), commandTypeId, sourceTypeId.map(Enum::name)));
    }

    /**
     * Picks the narrowest repository query the present filters allow. Both filters query by class,
     * type and command; command alone queries by class and command; type alone queries by class
     * and type. With neither present, all rows are loaded and filtered in memory. Example: command
     * "X" with an empty source type calls findAllByClusterClassIdAndCommandTypeId(clusterClassId,
     * "X"). The sourceTypeId argument always fills the cluster type column.
     */
    @Transactional
    public List<ClusterCommandUserSettingDef> getClusterCommandUserSettingDefs(String clusterClassId, Optional<String> commandTypeId, Optional<String> sourceTypeId) {
        if (commandTypeId.isPresent()) {
            if (sourceTypeId.isPresent()) {
                return clusterCommandUserSettingDefinitionRepository.findAllByClusterClassIdAndClusterTypeIdAndCommandTypeId(clusterClassId, sourceTypeId.get(), commandTypeId.get());
            } else {
                return clusterCommandUserSettingDefinitionRepository.findAllByClusterClassIdAndCommandTypeId(clusterClassId, commandTypeId.get());
            }
        } else {
            if (sourceTypeId.isPresent()) {
                return clusterCommandUserSettingDefinitionRepository.findAllByClusterClassIdAndClusterTypeId(clusterClassId, sourceTypeId.get());
            } else {
                // Only this branch tolerates a null clusterClassId, which it treats as no class
                // filter and so returns every definition.
                return clusterCommandUserSettingDefinitionRepository.findAll().stream()
                        .filter(d -> clusterClassId == null || clusterClassId.equals(d.getClusterClassId()))
                        .collect(Collectors.toList());
            }
        }
    }

    private List<ClusterCommandUserSettingDef> evaluateVisibilityAndValue(List<ClusterCommandUserSettingDef> clusterCommandUserSettingDefs) {
        // One context is created per call and shared by every definition in the list.
        ExpressionContext expressionContext = expressionContextFactory.create();
        return clusterCommandUserSettingDefs.stream()
                .map(commandUserSettingDef -> {
                    // Cloning first keeps the evaluated visibility and value off the managed
                    // entity, so they are not flushed back by the surrounding transaction.
                    ClusterCommandUserSettingDef clonedCommandUserSettingDef = clone(commandUserSettingDef);
                    try {
                        String whenExpr = clonedCommandUserSettingDef.getWhenExpr();
                        if (!StringUtils.isBlank(whenExpr)) {
                            // Only an explicit Boolean.FALSE hides the setting. True, null or any
                            // non-Boolean result leaves the visibility as stored.
                            if (Objects.equals(Boolean.FALSE, expressionEvaluatorService.evaluate(whenExpr, expressionContext))) {
                                clonedCommandUserSettingDef.setVisible(false);
                            }
                        }
                        String value = clonedCommandUserSettingDef.getSettingValue();
                        if (StringUtils.isNotBlank(value)) {
                            // Any non-blank value is run through the evaluator, not only values
                            // that ExpressionUtils marks as expressions. A null result keeps the
                            // raw text.
                            Object valueObject = expressionEvaluatorService.evaluate(value, expressionContext);
                            if (valueObject != null) {
                                clonedCommandUserSettingDef.setSettingValue(valueObject.toString());
                            }
                        }
                    } catch (ExpressionEvaluateException e) {
                        LOGGER.error("Exception during evaluating of expression inside of cluster command user setting: {}", e.getMessage());
                        publishCommandExecutionError("Exception during preparing the user setting: " + getRootMessage(e));
                    }
                    return clonedCommandUserSettingDef;
                })
                .collect(Collectors.toList());
    }

    private ClusterCommandUserSettingDef clone(ClusterCommandUserSettingDef commandUserSettingDef) {
        // Deep copy through Java serialization, so the entity graph must be serializable.
        return SerializationUtils.clone(commandUserSettingDef);
    }

    /**
     * Get the error message of the exception we wanted to expose later to front-end.
     *
     * @param ex The exception which has been thrown inside of the flow.
     * @return The message to be exposed via UI.
     */
    public static String getRootMessage(ExpressionEvaluateException ex) {
        // indexOfThrowable matches the exact ApiException class only, not its subclasses. It
        // returns the first such throwable in the cause chain, whose message is meant for the
        // user.
        int index = ExceptionUtils.indexOfThrowable(ex, ApiException.class);
        if (index != -1) {
            return ExceptionUtils.getThrowableList(ex).get(index).getMessage();
        }
        // Without an ApiException in the chain, the message of the deepest cause is used.
        return ExceptionUtils.getRootCause(ex).getMessage();
    }

    /**
     * Publishes the error message to the views.
     *
     * @param errorMessage The error message to be published to the views.
     */
    public void publishCommandExecutionError(String errorMessage) {
        try {
            applicationEventPublisher.publishEvent(
                    SseEvent.builder()
                            .source(this)
                            .eventType(EventType.SOURCE_COMMAND_SETTING_EVALUATION_ERROR)
                            .payload(errorMessage)
                            .build()
            );
        } catch (Exception e) {
            LOGGER.error("An error occurred while publishing the error!", e);
        }
    }

    /**
     * Returns the toString of the resolved default, or null when the stored value is null or
     * evaluates to null.
     */
    @Transactional
    public String getDefaultValue(ClusterCommandUserSettingDef clusterCommandUserSettingDef) {
        ExpressionContext expressionContext = expressionContextFactory.create();
        Object defaultValue = getDefaultValue(expressionContext, clusterCommandUserSettingDef);
        return defaultValue != null ? defaultValue.toString() : null;
    }

    private Object getDefaultValue(ExpressionContext expressionContext, ClusterCommandUserSettingDef clusterCommandUserSettingDef) {
        String value = clusterCommandUserSettingDef.getSettingValue();
        // Unlike evaluateVisibilityAndValue, evaluation happens here only when ExpressionUtils
        // recognises the value as an expression. A plain literal is returned unchanged.
        if (ExpressionUtils.isExpression(value)) {
            return expressionEvaluatorService.evaluate(value, expressionContext);
        }
        return value;
    }
}
