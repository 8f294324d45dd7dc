package com.wellerix.migration.cma.master.core.configurations;

import com.wellerix.migration.cma.master.commons.domain.label.LabelVersionPK;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabelVersion;
import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.commons.sse.EventType;
import com.wellerix.migration.cma.master.commons.sse.SseEvent;
import com.wellerix.migration.cma.master.core.configurations.spark.executions.PlanSparkAppExecutionService;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelVersionService;

import jakarta.validation.constraints.NotNull;

import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.validation.annotation.Validated;

/**
 * Specific plan type configurations can be created / refreshed per plan version.
 */
@Validated
@Service
@RequiredArgsConstructor
@Slf4j
public class PlanConfigurationService {

  private final PlanLabelVersionService planLabelVersionService;

  private final ApplicationEventPublisher applicationEventPublisher;

  private PlanSparkAppExecutionService planSparkAppExecutionService;

  @Autowired
  public void setPlanSparkAppExecutionService(@Lazy PlanSparkAppExecutionService planSparkAppExecutionService) {
    this.planSparkAppExecutionService = planSparkAppExecutionService;
  }

  /**
   * Creates new configurations for newly created plan version from matched cluster labels
   * @param plan the plan entity
   */
  public void createConfigurationsFromClusterLabels(@NotNull Plan plan) {
    planSparkAppExecutionService.createSparkAppExecutionConfigurationFromClusterLabels(plan);
  }

  /**
   * Reloads configurations per plan type based on selected plan label versions.
   *
   * @param plan the plan entity
   */
  public void refreshConfigurations(@NotNull Plan plan) {
    // Label versions are read fresh on every call, so the refresh follows the plan's current
    // selection.
    Set<PlanLabelVersion> labelVersions = planLabelVersionService.getPlanLabelVersionsByPlan(plan);
    boolean refreshNeeded = planSparkAppExecutionService.refreshConfigurations(plan, labelVersions);
    // The event is published only when the Spark service reports a change. Its payload is the plan
    // id, not a version number.
    if(refreshNeeded) {
      applicationEventPublisher.publishEvent(
              SseEvent.builder()
                      .source(this)
                      .eventType(EventType.PLAN_CONFIGURATIONS_REFRESHED)
                      .payload(plan.getId())
                      .build());
    }
  }

  /**
   * Creates plan specific configurations for a new plan version.
   *
   * @param plan Plan on which new version is created.
   * @param newVersion the new plan version number
   * @param selectedPlanLabelVersions The selected plan label versions for the new version
   */
  public void createNewPlanVersion(@NotNull Plan plan, @NotNull Integer newVersion,
                                   @NotNull Set<PlanLabelVersion> selectedPlanLabelVersions) {
    // Only the label id and label version number are kept. Entries with equal keys collapse into
    // one, because LabelVersionPK values go into a set.
    Set<LabelVersionPK> selectedLabelVersionIds = selectedPlanLabelVersions.stream()
            .map(labelVersion -> new LabelVersionPK(labelVersion.getLabelId(), labelVersion.getLabelVersionNo()))
            .collect(Collectors.toSet());

    // plan type specific configurations handle the new version
    planSparkAppExecutionService.createNewPlanVersion(plan, newVersion, selectedLabelVersionIds);
  }

  /**
   * Deletes the configurations of the given plan version.
   *
   * @param planId plan id
   * @param latestVersionNo latest plan version number
   */
  public void deleteByPlanVersion(@NotNull Long planId, @NotNull Integer latestVersionNo) {
    // This deletes only the given version's Spark configurations; other plan versions are left as
    // they are.
    planSparkAppExecutionService.deleteByPlanVersion(planId, latestVersionNo);
  }
}
