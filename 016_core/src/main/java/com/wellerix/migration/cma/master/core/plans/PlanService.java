/*
 * Manages migration plans: reading them as entities or views, creating them between a source and a
 * target cluster, renaming them, deleting them version by version, and rebuilding their derived
 * data. createPlan checks the request against the cluster, managed-cluster, transition and
 * feature-flag services, then saves the plan. Next, the version service creates its first version
 * from the selected labels, after which user settings, configurations and workloads are built, all
 * in one transaction. refreshPlan is an event listener that by default runs after the publishing
 * transaction commits, on another thread and in its own new transaction. Two collaborators are
 * injected lazily through setters instead of the constructor.
 */
package com.wellerix.migration.cma.master.core.plans;

import com.wellerix.migration.cma.master.commons.domain.clusters.Cluster;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.label.ClusterLabel;
import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.commons.domain.plans.PlanUserSetting;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.commons.transitions.TransitionAdditionalParamUtils;
import com.wellerix.migration.cma.master.core.clusters.ClusterProviderService;
import com.wellerix.migration.cma.master.core.configurations.PlanConfigurationService;
import com.wellerix.migration.cma.master.core.featureflags.FeatureFlagService;
import com.wellerix.migration.cma.master.core.labels.plans.PlanLabelService;
import com.wellerix.migration.cma.master.core.managed_clusters.ManagedClusterService;
import com.wellerix.migration.cma.master.core.plans.versions.PlanVersionService;
import com.wellerix.migration.cma.master.core.settings.plans.PlanUserSettingService;
import com.wellerix.migration.cma.master.core.transitions.definitions.TransitionDefinition;
import com.wellerix.migration.cma.master.core.transitions.definitions.TransitionDefinitionService;
import com.wellerix.migration.cma.master.core.transitions.type.TransitionTypeNotFoundException;
import com.wellerix.migration.cma.master.core.transitions.type.TransitionTypeService;
import com.wellerix.migration.cma.master.core.workloads.PlanWorkloadService;

import jakarta.validation.Valid;

import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.data.domain.Sort;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.event.TransactionalEventListener;
import org.springframework.util.CollectionUtils;
import org.springframework.validation.annotation.Validated;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RequiredArgsConstructor
@Service
@Validated
public class PlanService {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlanService.class);

    private final PlanRepository planRepository;

    private final ClusterProviderService clusterService;

    private final ManagedClusterService managedClusterService;

    private final TransitionTypeService transitionTypeService;

    private final TransitionDefinitionService transitionDefinitionService;

    private final PlanUserSettingService planUserSettingService;

    private final PlanVersionService planVersionService;

    private final PlanConfigurationService planConfigurationService;

    private final PlanWorkloadService planWorkloadService;

    private final FeatureFlagService featureFlagService;

    private TransitionAdditionalParamUtils transitionAdditionalParamUtils;

    private PlanLabelService planLabelService;

    @Autowired
    public void setTransitionAdditionalParamUtils(
            @Lazy TransitionAdditionalParamUtils transitionAdditionalParamUtils) {
        this.transitionAdditionalParamUtils = transitionAdditionalParamUtils;
    }

    @Autowired
    public void setPlanLabelService(@Lazy PlanLabelService planLabelService) {
        this.planLabelService = planLabelService;
    }

    /**
     * Lists all migration plans as view objects for display purposes.
     *
     * @return list of plan views
     */
    public List<PlanView> getPlanViews() {
        // Sort.by with no direction sorts ascending, so views come back in increasing id order.
        return planRepository.findPlanViews(Sort.by("id"));
    }

    /**
     * Gets a single plan view by its unique identifier.
     *
     * @param id the plan identifier
     * @return the plan view
     * @throws PlanNotFoundException if plan doesn't exist
     */
    public PlanView getPlanView(Long id) {
        // An unknown id raises PlanNotFoundException here, whereas updatePlan and deletePlan
        // report a missing plan as ValidationException.
        return planRepository.findPlanViewById(id).orElseThrow(() -> new PlanNotFoundException(id));
    }

    /**
     * Gets a plan entity by ID.
     *
     * @param id the plan identifier
     * @return the plan entity
     * @throws PlanNotFoundException if plan doesn't exist
     */
    public Plan getPlan(Long id) {
        return planRepository.findById(id).orElseThrow(() -> new PlanNotFoundException(id));
    }

    /**
     * Gets a fully-loaded plan entity by ID.
     *
     * @param id the plan identifier
     * @return the fully-loaded plan entity
     * @throws PlanNotFoundException if plan doesn't exist
     */
    public Plan getFullPlan(Long id) {
        return planRepository.getFullPlanById(id).orElseThrow(() -> new PlanNotFoundException(id));
    }

    /**
     * The exceptions thrown here are unchecked, since the method declares none, so Spring's
     * default rule rolls the whole transaction back, including the already flushed plan row.
     */
    @Transactional
    public PlanView createPlan(@Valid CreatePlanRequest createPlanRequest) {
        Long sourceServerId = createPlanRequest.sourceServerId();
        String clusterId = createPlanRequest.sourceClusterId();
        try {
            // The source cluster is fetched first because its current and source versions select
            // the transition definition; a NotFoundException from this call passes through
            // unchanged.
            Cluster sourceCluster = clusterService.getCluster(sourceServerId, clusterId);
            if (!managedClusterService.exists(sourceServerId, clusterId)) {
                throw new ValidationException("Source cluster with id '%s' on server with id '%d' does not exist!"
                        .formatted(clusterId, sourceServerId));
            }

            // The properties are a map. A null or empty map, or one without the "selectedLabels"
            // key, is rejected; the value under that key is not checked here but parsed by
            // getClusterLabels.
            if (CollectionUtils.isEmpty(createPlanRequest.additionalRequestProperties()) ||
                    !createPlanRequest.additionalRequestProperties().containsKey("selectedLabels")) {
                throw new ValidationException("Selected labels must be provided!");
            }
            List<ClusterLabel> selectedClusterLabels = getClusterLabels(createPlanRequest);

            Long targetServerId = createPlanRequest.targetServerId();
            String targetClusterId = createPlanRequest.targetClusterId();

            // The definition is chosen by the source cluster's current version, its source version
            // and the requested transition type id, and the type is then checked against the
            // current version.
            TransitionDefinition transitionDefinition = transitionDefinitionService.getTransitionDefinition(
                    sourceCluster.getCurrentVersion(), sourceCluster.getSourceVersion(),
                    createPlanRequest.transitionTypeId());
            transitionTypeService.checkTransitionTypeAndCurrentVersion(createPlanRequest.transitionTypeId(),
                    sourceCluster.getCurrentVersion());

            // CDE_GIT_SCAN plans are accepted only while this feature flag evaluates to true;
            // other types ignore the flag.
            if (createPlanRequest.transitionTypeId() == TransitionTypes.CDE_GIT_SCAN &&
                    !featureFlagService.getEffectiveBoolean("cma.cde-git-migration-enabled")) {
                throw new ValidationException("CDE Airflow to Git migration feature is disabled.");
            }

            // The target is only checked for existence as a managed cluster; unlike the source, it
            // is not fetched through the cluster provider.
            if (!managedClusterService.exists(targetServerId, targetClusterId)) {
                throw new ValidationException("Target cluster with id '%s' on server with id '%d' does not exist!"
                        .formatted(targetClusterId, targetServerId));
            }

            // The stored type and plugin id come from the definition's type string, not directly
            // from the request's transitionTypeId.
            TransitionType transitionType = getTransitionType(transitionDefinition);

            // saveAndFlush writes the row at once so the plan has its id, and refresh then reloads
            // its state from the database before the version and settings steps use it.
            Plan plan = planRepository.saveAndFlush(
                    Plan.builder()
                            .name(createPlanRequest.name())
                            .description(createPlanRequest.description())
                            .sourceServerId(sourceServerId)
                            .sourceClusterId(clusterId)
                            .targetServerId(targetServerId)
                            .targetClusterId(targetClusterId)
                            .type(transitionType.getId())
                            .transitionPluginId(transitionType.getTransitionPluginId())
                            .build());
            planRepository.refresh(plan);
            // The version is created before the settings, configuration and workload steps, which
            // receive only the plan and the request map, not the selected labels.
            planVersionService.createInitialVersion(plan, selectedClusterLabels);

            List<PlanUserSetting> userSettings = planUserSettingService.createUserSettingsFromLabels(plan,
                    createPlanRequest.additionalRequestProperties());
            plan.setPlanUserSettings(userSettings);

            planConfigurationService.createConfigurationsFromClusterLabels(plan);

            planWorkloadService.createWorkloadsFromClusterLabels(plan);

            // The result is re-read as a view; if the row cannot be found here, an ApiException is
            // thrown instead of a not-found error.
            return planRepository.findPlanViewById(plan.getId())
                    .orElseThrow(() -> new ApiException("Failed to fetch the created plan!"));
        } catch (ValidationException | NotFoundException e) {
            LOGGER.debug("An error occurred while creating the plan", e);
            throw e;
        } catch (Exception e) {
            LOGGER.error("An error occurred while creating the plan", e);
            throw new ApiException(e);
        }
    }

    /**
     * The definition's type string is upper-cased before lookup. If fromString returns null, a
     * ValidationException is thrown, and a TransitionTypeNotFoundException from the type service
     * is also turned into one, keeping the cause.
     */
    private TransitionType getTransitionType(TransitionDefinition transitionDefinition) {
        TransitionTypes transitionTypeId = TransitionTypes.fromString(transitionDefinition.getType().toUpperCase());
        if (transitionTypeId == null) {
            throw new ValidationException("Invalid transition type: %s!".formatted(transitionDefinition.getType()));
        }

        try {
            return transitionTypeService.getTransitionType(transitionTypeId);
        } catch (TransitionTypeNotFoundException e) {
            throw new ValidationException("Transition type '%s' not found!".formatted(transitionTypeId), e);
        }
    }

    /**
     * The source server and cluster ids form the key, and parsing of the selected labels from the
     * request map is left to the lazily injected utility.
     */
    private List<ClusterLabel> getClusterLabels(CreatePlanRequest createPlanRequest) {
        ManagedClusterPK managedClusterId = ManagedClusterPK.builder()
                .serverId(createPlanRequest.sourceServerId())
                .clusterId(createPlanRequest.sourceClusterId())
                .build();
        return transitionAdditionalParamUtils.getClusterLabels(managedClusterId,
                createPlanRequest.additionalRequestProperties());
    }

    /**
     * Only a plan with at most one version can be deleted: for example, with one version, that
     * version is removed, the count drops to 0, and the plan row is deleted; with two or more, the
     * call fails before anything changes.
     */
    @Transactional
    public void deletePlan(Long id) {
        if (!planRepository.existsById(id)) {
            throw new ValidationException("Plan with id '%d' does not exist!".formatted(id));
        }

        if (planVersionService.countByPlanId(id) > 1) {
            throw new ValidationException(
                    "Plan with id '%d' has more than one version, delete all executions associated with this plan before deleting the plan."
                            .formatted(id));
        }

        // The latest version number is read before deletion and passed on, so only that one
        // version is removed.
        Integer latestVersionNo = planRepository.getLatestVersionNoById(id);
        planVersionService.deletePlanVersion(id, latestVersionNo);
        LOGGER.info("Deleted latest plan version for plan with id: {}", id);

        // Given the earlier check, this branch is reached only when a version still remains after
        // the delete; the plan row is then kept and just a warning is logged.
        if (planVersionService.countByPlanId(id) > 0) {
            // there are other versions, don't delete the plan
            LOGGER.warn("Plan with id '{}' has more than one version, not deleting the plan itself.", id);
            return;
        }
        planRepository.deleteById(id);
    }

    /**
     * Updates plan metadata (name and/or description).
     * <p>
     * Only provided fields are updated - null values are ignored.
     * </p>
     *
     * @param planId planIdentifier
     * @param updatePlanRequest the update request
     * @return updated plan as view
     * @throws ValidationException if plan doesn't exist
     */
    @Transactional
    public PlanView updatePlan(Long planId, UpdatePlanRequest updatePlanRequest) {
        // A missing plan gives a ValidationException here, not the PlanNotFoundException thrown by
        // getPlan.
        Plan plan = planRepository.findById(planId).orElseThrow(
                () -> new ValidationException("Plan with id '%d' does not exist!".formatted(planId)));

        // Only null means "leave unchanged"; an empty string is not null and is stored as the new
        // name.
        if (updatePlanRequest.name() != null) {
            plan.setName(updatePlanRequest.name());
        }

        if (updatePlanRequest.description() != null) {
            plan.setDescription(updatePlanRequest.description());
        }

        // Flushing writes the change before the separate view query below runs, so the returned
        // view shows the new values.
        plan = planRepository.saveAndFlush(plan);

        return planRepository.findPlanViewById(plan.getId())
                .orElseThrow(() -> new ApiException("Failed to fetch the updated plan!"));
    }

    /**
     * Reloads a plan entity from the database, discarding any pending changes.
     *
     * @param plan the plan to reload
     */
    public void reloadPlan(Plan plan) {
        // Any unsaved in-memory changes on the entity are overwritten by the stored state.
        planRepository.refresh(plan);
    }

    /**
     * Asynchronously refreshes derived plan data (user settings, configurations, workloads).
     * <p>
     * Runs in a new transaction. Publishes a plan label creation when the request carries a new label.
     * </p>
     *
     * @param request the refresh request with plan ID
     */
    @Async
    @TransactionalEventListener
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void refreshPlan(RefreshPlanRequestEvent request) {
        // Runs on another thread, so a PlanNotFoundException for a plan deleted in the meantime
        // does not reach the event publisher.
        Plan plan = getPlan(request.planId());
        // Settings, configurations and workloads are refreshed in that order, and the label event
        // is published only afterwards.
        planUserSettingService.refreshUserSettings(plan);
        planConfigurationService.refreshConfigurations(plan);
        planWorkloadService.refreshWorkloads(plan);

        // Publishing needs both the new-label flag and a non-null label id; either one alone does
        // nothing.
        if (request.isNewLabel() && request.labelId() != null) {
            planLabelService.publishPlanLabelCreated(request.planId(), request.labelId());
        }
    }

    /**
     * Generates a default plan name with an incremental number suffix.
     * <p>
     * Format: "Migration Plan N" where N is one more than the highest existing number.
     * </p>
     *
     * @return generated plan name
     */
    @Transactional(readOnly = true)
    public String generateDefaultPlanName() {
        // Example: suffixes "1", "3", "x" and null leave 1 and 3, so the result is "Migration Plan
        // 4". With no numeric suffix the maximum defaults to 0 and the result is "Migration Plan
        // 1". A digit-only suffix too large for a long makes parseLong throw
        // NumberFormatException.
        String prefix = "Migration Plan";
        long maxSuffix = planRepository.findPlanNameSuffixes(prefix).stream()
                .filter(Objects::nonNull)
                .filter(suffix -> suffix.matches("\\d+"))
                .mapToLong(Long::parseLong)
                .max()
                .orElse(0L);
        return prefix + " " + (maxSuffix + 1);
    }

    /**
     * Gets the latest version number for a plan.
     *
     * @param planId the plan identifier
     * @return the latest version number
     */
    public long getLatestVersionNo(Long planId) {
        // The repository's Integer is unboxed to long, so a null result, for example for an
        // unknown plan, throws NullPointerException.
        return planRepository.getLatestVersionNoById(planId);
    }

    /**
     * Gets the number of versions for a plan.
     *
     * @param planId the plan identifier
     * @return the version count
     */
    public int getVersionCount(Long planId) {
        // The version count comes from the version service, the same count deletePlan uses to
        // decide whether a plan may be removed.
        return planVersionService.countByPlanId(planId);
    }

}
