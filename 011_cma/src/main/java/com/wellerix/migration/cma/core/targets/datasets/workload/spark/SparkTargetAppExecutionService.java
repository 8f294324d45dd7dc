/*
 * Turns the Spark application executions recorded for a transition into target-side records and
 * persists them, then reads and deletes those records per transition. Saving takes the transition
 * from the shared Context and keeps only the inputs tagged with that transition's id. It copies
 * each kept input, with its filtered properties, under the transition's source and target server
 * and cluster ids. Reads and deletes instead load the transition by id through TransitionService
 * and query by the same four ids, so records are grouped by the server and cluster pairing rather
 * than by transition id.
 */
package com.wellerix.migration.cma.core.targets.datasets.workload.spark;

import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkTargetAppExecution;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkTargetAppExecutionProperty;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkTransitionAppExecution;
import com.wellerix.migration.cma.commons.domain.scan.workload.SparkTransitionAppExecutionProperty;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.targets.datasets.workload.spark.SparkTargetAppExecutionProvider;
import com.wellerix.migration.cma.core.transitions.TransitionService;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class SparkTargetAppExecutionService implements SparkTargetAppExecutionProvider {

    private final SparkTargetAppExecutionRepository sparkTargetAppExecutionRepository;
    /**
     * Supplies the current transition that saveTargetAppExecutions reads, so saving depends on
     * what the context holds at call time.
     */
    private final Context context;
    /**
     * Resolves transition ids to Transition objects for the read and delete methods.
     */
    private final TransitionService transitionService;


    public SparkTargetAppExecutionService(SparkTargetAppExecutionRepository sparkTargetAppExecutionRepository,
                                          Context context, TransitionService transitionService) {
        this.sparkTargetAppExecutionRepository = sparkTargetAppExecutionRepository;
        this.context = context;
        this.transitionService = transitionService;
    }
    /**
     * Returns the saved entities, or null when the input is null or empty. Example: inputs tagged
     * with transition ids 7, 7 and 9, while the context holds transition 7, give two saved target
     * executions, and the input tagged 9 is dropped.
     */
    @Override
    @Transactional
    public List<SparkTargetAppExecution> saveTargetAppExecutions(List<SparkTransitionAppExecution> sparkTransitionAppExecutions) {

        if (CollectionUtils.isNotEmpty(sparkTransitionAppExecutions)) {

            Transition transition = context.getTransitionContext().getTransition();

            // equals is called on each input's transition id, so an input whose transition id is
            // null throws NullPointerException.
            List<SparkTargetAppExecution> targetAppExecutions = sparkTransitionAppExecutions.stream().
                    filter(d -> d.getTransitionId().equals(transition.getId()))
                    .map(t -> SparkTargetAppExecution.builder()
                            .targetClusterId(transition.getTargetClusterId())
                            .targetServerId(transition.getTargetServerId())
                            .sourceClusterId(transition.getSourceClusterId())
                            .sourceServerId(transition.getSourceServerId())
                            .executionId(t.getExecutionId())
                            .executionCommand(t.getExecutionCommand())
                            .sparkAppExecution(t.getSparkAppExecution())
                            .sparkTargetAppExecutionProperties(convertTargetAppExecutionProperties
                                    (transition, t.getSparkTransitionAppExecutionProperties()))
                            .build()).collect(Collectors.toList());
            // saveAllAndFlush writes the whole batch immediately, so database errors surface here
            // inside the transaction rather than at commit.
            return sparkTargetAppExecutionRepository.saveAllAndFlush(targetAppExecutions);
        } else {
            return null;
        }

    }


    /**
     * Copies the properties that belong to the given transition onto target property entities,
     * keyed by the transition's four ids plus each property's sequence id and its own execution
     * id. It returns null, not an empty set, for a null or empty input. If the filter removes
     * every property, the result is an empty set.
     */
    public Set<SparkTargetAppExecutionProperty>
                    convertTargetAppExecutionProperties(
                    Transition transition,
                    Set<SparkTransitionAppExecutionProperty> sparkTransitionAppExecutionProperties) {
        if (CollectionUtils.isNotEmpty(sparkTransitionAppExecutionProperties)) {
            return sparkTransitionAppExecutionProperties.stream().
                    filter(d -> d.getTransitionId().equals(transition.getId()))
                    .map(property -> SparkTargetAppExecutionProperty.builder()
                            .targetClusterId(transition.getTargetClusterId())
                            .targetServerId(transition.getTargetServerId())
                            .sourceClusterId(transition.getSourceClusterId())
                            .sourceServerId(transition.getSourceServerId())
                            .sequenceId(property.getSequenceId())
                            .executionId(property.getExecutionId())
                            .propertyName(property.getPropertyName())
                            .propertyValue(property.getPropertyValue())
                            .locationType(property.getLocationType())
                            .build()).collect(Collectors.toSet());
        }
        return null;

    }

    /**
     * Before any query, the transition is loaded through TransitionService. The match uses only
     * the pairing ids, so executions saved under another transition with the same servers and
     * clusters are included.
     */
    @Override
    @Transactional
    public List<SparkTargetAppExecution> getTargetAppExecutions(Long transitionId) {
        Transition transition = this.transitionService.getTransition(transitionId);
        return sparkTargetAppExecutionRepository.findAllBySourceServerIdAndSourceClusterIdAndTargetServerIdAndTargetClusterId(
                transition.getSourceServerId(), transition.getSourceClusterId(),
                transition.getTargetServerId(), transition.getTargetClusterId());
    }

    public SparkTargetAppExecution getTargetAppExecution(Long transitionId, String executionId) {
        Transition transition = this.transitionService.getTransition(transitionId);
        return sparkTargetAppExecutionRepository.findAllBySourceServerIdAndSourceClusterIdAndTargetServerIdAndTargetClusterIdAndExecutionId(
                transition.getSourceServerId(), transition.getSourceClusterId(),
                transition.getTargetServerId(), transition.getTargetClusterId(), executionId);
    }

    /**
     * Removes every execution of the transition's pairing, including records saved under other
     * transitions with the same four ids.
     */
    @Transactional
    public void deleteTargetAppExecutions(Long transitionId) {
        Transition transition = this.transitionService.getTransition(transitionId);
        sparkTargetAppExecutionRepository.deleteBySourceServerIdAndSourceClusterIdAndTargetServerIdAndTargetClusterId(
                transition.getSourceServerId(), transition.getSourceClusterId(),
                transition.getTargetServerId(), transition.getTargetClusterId());
        // Sends the pending delete statements to the database before the method returns, instead
        // of leaving them for commit.
        sparkTargetAppExecutionRepository.flush();
    }
}
