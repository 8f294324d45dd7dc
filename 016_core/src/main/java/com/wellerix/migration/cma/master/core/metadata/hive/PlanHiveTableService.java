/*
 * Serves a plan's Hive tables, either as a page of views or as a list of entities, and announces
 * plan metadata changes when HDFS structure mappings move. Both read methods hand off to
 * HiveTableService. The paged one first loads the Plan from PlanService and then turns each
 * PlanHiveTable into a PlanHiveTableView. The listener collects the HDFS source location ids
 * touched by the added and deleted mappings. If HiveTableRepository reports a Hive table at any of
 * them, it publishes a PLAN_METADATA_UPDATED SseEvent whose payload is the plan id.
 */
package com.wellerix.migration.cma.master.core.metadata.hive;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType;
import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.commons.domain.plans.PlanVersionPK;
import com.wellerix.migration.cma.master.commons.sse.EventType;
import com.wellerix.migration.cma.master.commons.sse.SseEvent;
import com.wellerix.migration.cma.master.core.configurations.UpdateWorkloadConfiguration;
import com.wellerix.migration.cma.master.core.mapping.model.AddStructureMappingResult;
import com.wellerix.migration.cma.master.core.mapping.model.DeleteStructureMappingResult;
import com.wellerix.migration.cma.master.core.plans.PlanService;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.HiveTableRepository;
import com.wellerix.migration.cma.master.core.sources.scan.data.hive.HiveTableService;

import java.util.List;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.data.domain.Page;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.event.TransactionalEventListener;
import org.springframework.validation.annotation.Validated;

/**
 * Lombok builds a constructor over the four final fields, and Spring injects through that single
 * constructor.
 */
@AllArgsConstructor
@Slf4j
@Validated
@Service
public class PlanHiveTableService {
    private final PlanService planService;
    private final HiveTableRepository hiveTableRepository;
    private final HiveTableService hiveTableService;
    private final ApplicationEventPublisher applicationEventPublisher;

    @Transactional(readOnly = true)
    public Page<PlanHiveTableView> getPlanHiveTables(Long planId, int pageNumber, int pageSize) {
        // The Plan entity is loaded first because the paged lookup in HiveTableService takes a
        // Plan, not its id.
        Plan plan = planService.getPlan(planId);
        Page<PlanHiveTable> planHiveTablePage = hiveTableService.getPlanHiveTables(plan, pageNumber, pageSize);
        // Page.map keeps the paging metadata (page number, size and total) and converts only the
        // content.
        return planHiveTablePage.map(PlanHiveTableView::from);
    }

    @Transactional(readOnly = true)
    public List<PlanHiveTable> getPlanHiveTables(Long planId, Integer planVersionNo, ClusterPK clusterId) {
        // Unlike the paged overload, this does not load the Plan, and the ids go straight to the
        // lookup.
        return hiveTableService.getPlanHiveTables(planId, planVersionNo, clusterId);
    }

    /**
     * Listener triggered when structural mappings are updated.
     * If any Hive tables are located under the affected HDFS source locations,
     * it dispatches a PLAN_METADATA_UPDATED SSE for the plan.
     */
    @Async
    @TransactionalEventListener
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void onStructureMappingUpdated(UpdateWorkloadConfiguration updateWorkloadConfiguration) {
        // Any failure is caught and logged. The method runs asynchronously after the triggering
        // transaction, so nothing would be there to receive the exception.
        try {
            // 1. extract affected source location IDs from added and deleted mappings
            List<Long> affectedSourceLocationIds = getAffectedHdfsSourceLocationIds(updateWorkloadConfiguration);

            // An empty id list returns before the repository query, so only HDFS mapping changes
            // can cause the existence check and the event.
            if (affectedSourceLocationIds.isEmpty()) {
                // no HDFS structure mapping changes, no metadata update needed
                return;
            }

            // 2. check if there are any Hive tables associated with these affected HDFS source locations
            if (hiveTableRepository.existsByHdfsLocationIds(affectedSourceLocationIds)) {
                // The event carries only the plan id, not the version, so clients learn which plan
                // changed.
                PlanVersionPK planVersionPK = updateWorkloadConfiguration.getPlanVersionPK();
                log.info("Hive table metadata updated due to structure mapping change for plan {}", planVersionPK.getPlanId());
                // 3. dispatch PLAN_METADATA_UPDATED SSE event
                applicationEventPublisher.publishEvent(SseEvent.builder()
                        .source(this)
                        .eventType(EventType.PLAN_METADATA_UPDATED)
                        .payload(planVersionPK.getPlanId())
                        .build()
                );
            }
        } catch (Exception e) {
            // Failures are swallowed here, so no event is sent and the mapping update itself is
            // unaffected.
            log.error("Failed to process hive table metadata update event", e);
        }
    }

    /**
     * Extracts all HDFS source location IDs involved in added and deleted mappings.
     */
    private List<Long> getAffectedHdfsSourceLocationIds(UpdateWorkloadConfiguration event) {
        // A null added or deleted list counts as empty. Only mappings whose source role is
        // HDFS_DATA contribute their source location id.
        Stream<Long> addedIds = event.getAddedMappings() != null 
            ? event.getAddedMappings().stream()
                .filter(m -> StructureMappingRoleType.HDFS_DATA.equals(m.sourceRoleType()))
                .map(AddStructureMappingResult::sourceLocationId)
            : Stream.empty();

        Stream<Long> deletedIds = event.getDeletedMappings() != null
            ? event.getDeletedMappings().stream()
                .filter(m -> StructureMappingRoleType.HDFS_DATA.equals(m.sourceRoleType()))
                .map(DeleteStructureMappingResult::sourceLocationId)
            : Stream.empty();
            
        // Ids are merged and de-duplicated. For example, added [5 HDFS_DATA, 6 other] and deleted
        // [5 HDFS_DATA, 7 HDFS_DATA] give [5, 7].
        return Stream.concat(addedIds, deletedIds)
                .distinct()
                .toList();
    }
}
