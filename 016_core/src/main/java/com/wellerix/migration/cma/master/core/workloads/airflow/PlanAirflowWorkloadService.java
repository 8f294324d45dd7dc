package com.wellerix.migration.cma.master.core.workloads.airflow;

import com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMapping;
import com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMappingRoleType;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeAirflow;
import com.wellerix.migration.cma.master.commons.exceptions.NotFoundException;
import com.wellerix.migration.cma.master.commons.sse.EventType;
import com.wellerix.migration.cma.master.commons.sse.SseEvent;
import com.wellerix.migration.cma.master.core.mapping.cdegithub.CdeGitHubMappingService;
import com.wellerix.migration.cma.master.core.metadata.mapping.MetadataMappingRepository;
import com.wellerix.migration.cma.master.core.plans.PlanService;
import com.wellerix.migration.cma.master.core.sources.scan.data.cde.CdeAirflowRepository;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;

/**
 * Service for listing and updating CDE Airflows associated with a Plan.
 *
 * <p>Airflows are linked via the {@code metadata_mapping} table
 * ({@code source_role_type = CDE_AIRFLOW}, source entity → target entity).
 *
 * <p>Supports reading source (read-only) and editing target DAG content.
 * On update, the parser keeps {@code cde_airflow.dag_id} and {@code cron}
 * in sync with the supplied content.
 */
@Validated
@Service
@RequiredArgsConstructor
public class PlanAirflowWorkloadService
{
    private static final Logger LOGGER = LoggerFactory.getLogger(PlanAirflowWorkloadService.class);

    private final PlanService planService;
    private final MetadataMappingRepository metadataMappingRepository;
    private final CdeAirflowRepository cdeAirflowRepository;
    private final AirflowDagContentParser parser;
    private final ApplicationEventPublisher eventPublisher;
    private final CdeGitHubMappingService cdeGitHubMappingService;

    /**
     * Returns all CDE airflow workloads for the given plan based on METADATA_MAPPING.
     *
     * @param planId plan identifier
     * @return list of workload views joining source and target airflows
     */
    @Transactional(readOnly = true)
    public List<PlanAirflowWorkloadView> getAirflowWorkloads(@NotNull Long planId)
    {
        // Only mappings of the plan's latest version are listed; older versions are ignored.
        int versionNo = planService.getPlan(planId).getLatestVersionNo();

        List<MetadataMapping> mappings =
                metadataMappingRepository.findByPlanAndSourceRoleType(
                        planId, versionNo, MetadataMappingRoleType.CDE_AIRFLOW);

        if (mappings.isEmpty()) {
            return List.of();
        }

        // Both sides are loaded in one query; the set collapses ids shared by several mappings.
        Set<Long> allIds = mappings.stream()
                .flatMap(m -> Stream.of(m.getSourceEntityId(), m.getTargetEntityId()))
                .collect(Collectors.toSet());

        Map<Long, CdeAirflow> airflowById = cdeAirflowRepository.findAllByIdIn(allIds).stream()
                .collect(Collectors.toMap(CdeAirflow::getId, Function.identity()));

        List<PlanAirflowWorkloadView> views = new ArrayList<>();
        for (MetadataMapping mapping : mappings) {
            CdeAirflow source = airflowById.get(mapping.getSourceEntityId());
            CdeAirflow target = airflowById.get(mapping.getTargetEntityId());
            // A pair with either end absent from the lookup is logged and dropped, so the result
            // can be shorter than the mapping list.
            if (source == null || target == null) {
                LOGGER.warn("Skipping airflow mapping — missing source ({}) or target ({}) for plan {}",
                        mapping.getSourceEntityId(), mapping.getTargetEntityId(), planId);
                continue;
            }
            // Source active comes from the stored flag, while target active is re-parsed from the
            // stored content on every read and is null when no is_paused_upon_creation literal is
            // present.
            views.add(new PlanAirflowWorkloadView(
                    source.getId(),
                    source.getName(),
                    source.getDagId(),
                    source.getCron(),
                    source.getActive(),
                    source.getDagContent(),
                    target.getId(),
                    target.getName(),
                    target.getDagId(),
                    target.getCron(),
                    parser.parseActive(target.getDagContent()).orElse(null),
                    target.getDagContent()
            ));
        }
        return views;
    }

    /**
     * Updates target-side airflow content. Parses the content to populate
     * {@code dag_id} and {@code cron} on the target {@link CdeAirflow}.
     *
     * @param planId plan identifier
     * @param targetAirflowId target CdeAirflow identifier
     * @param request user-supplied content
     * @return the refreshed workload view
     * @throws NotFoundException if the target airflow does not exist
     */
    @Transactional
    public PlanAirflowWorkloadView updateAirflowWorkload(
            @NotNull Long planId,
            @NotNull Long targetAirflowId,
            @NotNull @Valid UpdatePlanAirflowWorkloadRequest request
    ) {
        int versionNo = planService.getPlan(planId).getLatestVersionNo();
        // Membership is checked against the target side before the entity is loaded, so an
        // existing airflow outside this plan gives the same not-found error.
        boolean mappedToPlan = metadataMappingRepository.findByPlanAndSourceRoleType(
                        planId, versionNo, MetadataMappingRoleType.CDE_AIRFLOW).stream()
                .anyMatch(m -> targetAirflowId.equals(m.getTargetEntityId()));
        if (!mappedToPlan) {
            throw new NotFoundException("Target airflow not found: " + targetAirflowId);
        }

        CdeAirflow target = cdeAirflowRepository.findById(targetAirflowId)
                .orElseThrow(() -> new NotFoundException("Target airflow not found: " + targetAirflowId));

        // Captured before parsing, because the setters below overwrite it.
        String oldDagId = target.getDagId();

        String newContent = request.content();

        // An undetected dag_id or schedule keeps the stored value, so deleting the schedule from
        // the content leaves the old cron in place.
        parser.parseDagId(newContent).ifPresent(target::setDagId);
        parser.parseCron(newContent).ifPresent(target::setCron);
        // active is left unchanged
        target.setDagContent(newContent);

        cdeAirflowRepository.save(target);

        // Only regenerate the DAG .py file path when the dag_id actually changed.
        // Editing the script body without changing the identifier doesn't require renaming the .py file.
        String updatedDagId = target.getDagId();
        // Example: stored "etl_daily" and content with dag_id="etl_hourly" regenerate the path for
        // "etl_hourly". A stored null with a parsed id also counts as changed.
        boolean dagIdChanged = updatedDagId != null && !updatedDagId.equals(oldDagId);
        if (dagIdChanged) {
            cdeGitHubMappingService.regenerateDagFilePath(planId, targetAirflowId, updatedDagId);
        }

        // Notify listeners that the plan's metadata has changed.
        eventPublisher.publishEvent(
                SseEvent.builder()
                        .source(this)
                        .eventType(EventType.PLAN_METADATA_UPDATED)
                        .payload(planId)
                        .build()
        );

        // The view is rebuilt through the list query so it matches reads; if this pair's source
        // airflow is missing, the pair is skipped and this throws after the save.
        return getAirflowWorkloads(planId).stream()
                .filter(v -> v.targetAirflowId().equals(targetAirflowId))
                .findFirst()
                .orElseThrow(() -> new NotFoundException("Updated airflow not found in workload view: " + targetAirflowId));
    }
}
