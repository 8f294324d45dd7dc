package com.wellerix.migration.cma.master.core.mapping.cdegithub;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.mapping.CdeAirflowGitFileLink;
import com.wellerix.migration.cma.master.commons.domain.mapping.MappingStatus;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMapping;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingPK;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType;
import com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMapping;
import com.wellerix.migration.cma.master.commons.domain.metadata.MetadataMappingRoleType;
import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.commons.domain.plans.PlanVersionPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeAirflow;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeResource;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeResourcePool;
import com.wellerix.migration.cma.master.commons.domain.scan.data.GitHubFile;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.commons.sse.EventType;
import com.wellerix.migration.cma.master.commons.sse.SseEvent;
import com.wellerix.migration.cma.master.core.mapping.StructureMappingRepository;
import com.wellerix.migration.cma.master.core.mapping.cdegithub.model.CdeGitHubMappingRequest;
import com.wellerix.migration.cma.master.core.mapping.cdegithub.model.CdeGitHubMappingResponse;
import com.wellerix.migration.cma.master.core.metadata.mapping.MetadataMappingRepository;
import com.wellerix.migration.cma.master.core.plans.PlanService;
import com.wellerix.migration.cma.master.core.sources.scan.data.cde.CdeDataService;
import com.wellerix.migration.cma.master.core.sources.scan.data.github.GitHubFileService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Orchestrates CDE Airflow to Git source-to-target mappings.
 *
 * <p>When creating a mapping:
 * <ol>
 *   <li>Find CdeAirflowGitFileLink records for the source airflow (DAG file + resource files)</li>
 *   <li>For each resource, derive the file path from the resource pool structure</li>
 *   <li>Create target GitHubFile records (on-demand) for DAG and resource files</li>
 *   <li>Create StructureMapping records (source file &rarr; target file, 1:1 for each)</li>
 *   <li>Create a target CDE Airflow and a MetadataMapping (source airflow &rarr; target airflow)</li>
 *   <li>Update mapping status on all source and target objects</li>
 * </ol>
 */
@RequiredArgsConstructor
@Service
public class CdeGitHubMappingService {

    private static final Logger LOGGER = LoggerFactory.getLogger(CdeGitHubMappingService.class);

    private final CdeDataService cdeDataService;
    private final GitHubFileService gitHubFileService;
    private final CdeAirflowGitFileLinkService linkService;
    private final StructureMappingRepository structureMappingRepository;
    private final MetadataMappingRepository metadataMappingRepository;
    private final PlanService planService;
    private final ApplicationEventPublisher eventPublisher;

    /**
     * Create CDE Airflow to Git mapping(s) for the given source airflows within a plan.
     *
     * @param planId  the plan ID
     * @param request the CDE Airflow IDs to map
     * @return list of mapping responses showing what was created
     */
    @Transactional
    public List<CdeGitHubMappingResponse> createMappings(Long planId, CdeGitHubMappingRequest request) {
        Plan plan = planService.getPlan(planId);

        List<CdeGitHubMappingResponse> results = new ArrayList<>();
        for (Long airflowId : request.cdeAirflowIds()) {
            results.add(createSingleMapping(plan, airflowId));
        }

        // One event covers the whole request and is sent only after every airflow was mapped. An
        // exception from any airflow skips it.
        eventPublisher.publishEvent(SseEvent.builder()
                .source(this)
                .eventType(EventType.METADATA_MAPPING_UPDATED)
                .payload(new PlanVersionPK(planId, plan.getLatestVersionNo()))
                .build());

        return results;
    }

    /**
     * Maps one source airflow within the plan's latest version. Throws ValidationException when
     * the airflow has no DAG link or is already mapped.
     */
    private CdeGitHubMappingResponse createSingleMapping(Plan plan, Long cdeAirflowId) {
        Long planId = plan.getId();
        Integer planVersionNo = plan.getLatestVersionNo();

        ManagedClusterPK targetPK = plan.getTargetManagedClusterId();

        // 1. Resolve source entities
        CdeAirflow sourceAirflow = cdeDataService.getAirflowById(cdeAirflowId);

        // A DAG link is required. Resources are optional and may produce no links at all.
        GitHubFile sourceDagFile = linkService.findDagLinkByAirflow(sourceAirflow.getId())
                .map(CdeAirflowGitFileLink::getGitHubFile)
                .orElseThrow(() -> new ValidationException(
                        "No DAG git file link found for airflow: " + sourceAirflow.getDagId()));

        List<CdeResourcePool> resourcePools = cdeDataService.getResourcePoolsForAirflow(sourceAirflow.getId());
        List<Long> resourceIds = resourcePools.stream()
                .flatMap(p -> p.getResources().stream())
                .map(CdeResource::getId)
                .toList();
        List<CdeAirflowGitFileLink> resourceLinks = linkService.findResourceLinks(resourceIds);

        String name = sourceAirflow.getName();
        String dagId = sourceAirflow.getDagId();

        // 2. Resolve paths & pre-check before any mutations
        String repoRoot = gitHubFileService.getRepoRoot(targetPK);
        // Layout is <repoRoot>/dags/<dagId>/<dagId>.py. regenerateDagFilePath relies on this
        // two-level shape when it derives the container path.
        String dagTargetPath = String.join("/", repoRoot, "dags", dagId, dagId + ".py");

        CdeDataService.VcAndServiceNames vcNames =
                cdeDataService.getVcAndServiceNames(sourceAirflow.getCdeVirtualClusterId());

        // Check if source airflow is already mapped (before any mutations)
        if (metadataMappingRepository.findByPlanAndSourceRoleTypeAndSourceEntityId(
                planId, planVersionNo, MetadataMappingRoleType.CDE_AIRFLOW,
                sourceAirflow.getId()).isPresent()) {
            throw new ValidationException("Source airflow is already mapped: " + name);
        }

        LOGGER.info("Creating CDE→Git mapping for plan {}, airflow {} ({})",
                planId, sourceAirflow.getId(), name);

        // 3. Calculate all resource target paths before any mutations
        List<String> resourceTargetPaths = resourceLinks.stream()
                .map(link -> {
                    CdeResource resource = link.getCdeResource();
                    String poolName = resource.getResourcePool().getPoolName();
                    // Layout is <repoRoot>/include/<service>/<vc>/<pool>/<resource name>.
                    return String.join("/", repoRoot, "include",
                            vcNames.serviceName(), vcNames.vcName(), poolName,
                            resource.getName());
                })
                .toList();

        // 4. Create all necessary directories upfront
        Set<String> allDirPaths = new LinkedHashSet<>();
        allDirPaths.addAll(directoryPathsFor(dagTargetPath));
        resourceTargetPaths.forEach(p -> allDirPaths.addAll(directoryPathsFor(p)));
        List<String> createdPaths = gitHubFileService.findOrCreateDirectories(targetPK, allDirPaths);

        // 5. Create all target files (DAG + resources) in one batch
        Set<String> allFilePaths = new LinkedHashSet<>();
        // Paths are deduplicated. Two resources with the same pool and name resolve to one target
        // file, and both structure mappings then point at it.
        allFilePaths.add(dagTargetPath);
        allFilePaths.addAll(resourceTargetPaths);
        Map<String, GitHubFile> fileByPath =
                gitHubFileService.findOrCreateByPaths(targetPK, allFilePaths);

        GitHubFile targetDagFile = fileByPath.get(dagTargetPath);
        Set<Long> targetFileIds = new HashSet<>();
        targetFileIds.add(targetDagFile.getId());

        // 6. Build all structure mappings
        List<StructureMapping> structureMappings = new ArrayList<>();

        structureMappings.add(StructureMapping.builder()
                .planId(planId)
                .planVersionNo(planVersionNo)
                .sourceRoleType(StructureMappingRoleType.GITHUB_FILE)
                .sourceLocationId(sourceDagFile.getId())
                .targetRoleType(StructureMappingRoleType.GITHUB_FILE)
                .targetLocationId(targetDagFile.getId())
                .build());

        List<CdeGitHubMappingResponse.ResourceMappingInfo> resourceMappingInfos = new ArrayList<>();
        for (int i = 0; i < resourceLinks.size(); i++) {
            CdeAirflowGitFileLink resLink = resourceLinks.get(i);
            CdeResource resource = resLink.getCdeResource();
            String poolName = resource.getResourcePool().getPoolName();
            // resourceTargetPaths was built from resourceLinks in the same order, so index i pairs
            // each link with its own path.
            String resourceTargetPath = resourceTargetPaths.get(i);
            GitHubFile targetResourceFile = fileByPath.get(resourceTargetPath);
            targetFileIds.add(targetResourceFile.getId());

            structureMappings.add(StructureMapping.builder()
                    .planId(planId)
                    .planVersionNo(planVersionNo)
                    .sourceRoleType(StructureMappingRoleType.GITHUB_FILE)
                    .sourceLocationId(resLink.getGitHubFile().getId())
                    .targetRoleType(StructureMappingRoleType.GITHUB_FILE)
                    .targetLocationId(targetResourceFile.getId())
                    .build());

            resourceMappingInfos.add(new CdeGitHubMappingResponse.ResourceMappingInfo(
                    resource.getId(), resource.getName(), poolName,
                    resourceTargetPath, targetResourceFile.getId()));
        }

        // 7. Save all structure mappings in one save-all operation
        structureMappingRepository.saveAll(structureMappings);

        // 8. Create target CDE Airflow and MetadataMapping
        CdeAirflow targetAirflow = cdeDataService.createGitAirflow(targetPK, name);
        targetAirflow.setName(name);
        // Nulls on the source become defaults: dagId falls back to the name, text fields to "",
        // and active is false unless it is exactly TRUE.
        targetAirflow.setDagId(sourceAirflow.getDagId() != null ? sourceAirflow.getDagId() : name);
        targetAirflow.setDagContent(sourceAirflow.getDagContent() != null ? sourceAirflow.getDagContent() : "");
        targetAirflow.setCron(sourceAirflow.getCron() != null ? sourceAirflow.getCron() : "");
        targetAirflow.setActive(Boolean.TRUE.equals(sourceAirflow.getActive()));
        targetAirflow.setAirflowVersion(sourceAirflow.getAirflowVersion() != null ? sourceAirflow.getAirflowVersion() : "");
        targetAirflow.setOperators(sourceAirflow.getOperators());
        targetAirflow.setTriggers(sourceAirflow.getTriggers());
        targetAirflow.setTriggeredBy(sourceAirflow.getTriggeredBy());
        // Saved before its id is used for the DAG link and the metadata mapping.
        cdeDataService.saveAirflow(targetAirflow);

        linkService.upsertDagLink(targetAirflow, targetDagFile);

        metadataMappingRepository.save(MetadataMapping.builder()
                .planId(planId)
                .planVersionNo(planVersionNo)
                .sourceRoleType(MetadataMappingRoleType.CDE_AIRFLOW)
                .sourceEntityId(sourceAirflow.getId())
                .targetRoleType(MetadataMappingRoleType.AIRFLOW)
                .targetEntityId(targetAirflow.getId())
                .build());

        // 9. Update mapping status on all source and target objects
        cdeDataService.updateMappingStatus(
                Set.of(sourceAirflow.getId(), targetAirflow.getId()), MappingStatus.MAPPED);

        // Status is set on both sides: the target files plus the source DAG file and source
        // resource files.
        Set<Long> allFileIds = new HashSet<>(targetFileIds);
        allFileIds.add(sourceDagFile.getId());
        resourceLinks.forEach(l -> allFileIds.add(l.getGitHubFile().getId()));
        gitHubFileService.updateMappingStatus(allFileIds, MappingStatus.MAPPED);

        LOGGER.info("Created CDE→Git mapping for airflow {} ({}): DAG file {}, {} resource files",
                sourceAirflow.getId(), name, dagTargetPath, resourceLinks.size());

        return new CdeGitHubMappingResponse(
                new CdeGitHubMappingResponse.DagMappingInfo(sourceDagFile.getId(), dagTargetPath, targetDagFile.getId()),
                resourceMappingInfos,
                createdPaths);
    }

    /**
     * Delete a CDE Airflow to Git mapping by the target airflow ID.
     *
     * @param planId           the plan ID
     * @param targetAirflowId  the target CDE airflow ID
     */
    @Transactional
    public void deleteMappingByTargetAirflowId(Long planId, Long targetAirflowId) {
        Plan plan = planService.getPlan(planId);
        Integer planVersionNo = plan.getLatestVersionNo();

        MetadataMapping metadataMapping = metadataMappingRepository
                .findByPlanAndTargetRoleTypeAndTargetEntityId(
                        planId, planVersionNo, MetadataMappingRoleType.AIRFLOW, targetAirflowId)
                .orElseThrow(() -> new ValidationException(
                        "No CDE→Git metadata mapping found for target airflow %d in plan %d".formatted(targetAirflowId, planId)));

        // Resolves the source airflow and delegates, so both delete entry points share the same
        // cleanup.
        deleteMapping(planId, metadataMapping.getSourceEntityId());
    }

    /**
     * Delete a CDE Airflow to Git mapping for the given source airflow.
     * Removes the target airflow, its git links, target files, structure mappings, and metadata mapping.
     *
     * @param planId        the plan ID
     * @param cdeAirflowId  the source CDE airflow ID
     */
    @Transactional
    public void deleteMapping(Long planId, Long cdeAirflowId) {
        Plan plan = planService.getPlan(planId);
        Integer planVersionNo = plan.getLatestVersionNo();

        // 1. Find the metadata mapping for this source airflow
        MetadataMapping metadataMapping = metadataMappingRepository
                .findByPlanAndSourceRoleTypeAndSourceEntityId(
                        planId, planVersionNo, MetadataMappingRoleType.CDE_AIRFLOW, cdeAirflowId)
                .orElseThrow(() -> new ValidationException(
                        "No CDE→Git mapping found for plan %d, airflow %d".formatted(planId, cdeAirflowId)));

        Long targetAirflowId = metadataMapping.getTargetEntityId();

        // 2. Resolve source file IDs and find structure mappings
        Set<Long> sourceFileIds = new HashSet<>();
        Set<Long> targetFileIds = new HashSet<>();

        // DAG file structure mapping
        linkService.findDagLinkByAirflow(cdeAirflowId).ifPresent(dagLink -> {
            Long sourceDagFileId = dagLink.getGitHubFile().getId();
            sourceFileIds.add(sourceDagFileId);
            // Structure mappings are keyed by plan, version, role type and source file id, so each
            // source file has at most one target per plan version.
            structureMappingRepository.findById(new StructureMappingPK(
                    planId, planVersionNo, StructureMappingRoleType.GITHUB_FILE, sourceDagFileId))
                    .ifPresent(sm -> {
                        targetFileIds.add(sm.getTargetLocationId());
                        structureMappingRepository.delete(sm);
                    });
        });

        // Resource file structure mappings
        List<CdeResourcePool> resourcePools = cdeDataService.getResourcePoolsForAirflow(cdeAirflowId);
        List<Long> resourceIds = resourcePools.stream()
                .flatMap(p -> p.getResources().stream())
                .map(CdeResource::getId)
                .toList();
        for (CdeAirflowGitFileLink resLink : linkService.findResourceLinks(resourceIds)) {
            Long resFileId = resLink.getGitHubFile().getId();
            sourceFileIds.add(resFileId);
            structureMappingRepository.findById(new StructureMappingPK(
                    planId, planVersionNo, StructureMappingRoleType.GITHUB_FILE, resFileId))
                    .ifPresent(sm -> {
                        targetFileIds.add(sm.getTargetLocationId());
                        structureMappingRepository.delete(sm);
                    });
        }

        // 3. Delete metadata mapping, git links, target airflow
        metadataMappingRepository.delete(metadataMapping);
        linkService.deleteLinksByAirflow(targetAirflowId);
        cdeDataService.deleteAirflowById(targetAirflowId);

        // 4. Delete orphaned target GitHubFiles (no remaining git file links)
        Set<Long> filesWithLinks = linkService.findDagLinksByGitHubFileIds(targetFileIds).keySet();
        Set<Long> exclusiveTargetFileIds = targetFileIds.stream()
                .filter(fileId -> !filesWithLinks.contains(fileId))
                .collect(Collectors.toSet());

        // Collect parent directory IDs before deleting files
        Map<Long, Long> fileToParent = exclusiveTargetFileIds.stream()
                .collect(Collectors.toMap(
                        fileId -> fileId,
                        fileId -> Optional.ofNullable(gitHubFileService.getParentId(fileId)).orElse(-1L)));

        gitHubFileService.deleteByIds(exclusiveTargetFileIds);

        // Delete empty parent directories (bottom-up)
        fileToParent.values().stream()
                .filter(parentId -> parentId != -1L)
                .distinct()
                .forEach(gitHubFileService::deleteEmptyAncestors);

        // 5. Publish SSE event
        eventPublisher.publishEvent(SseEvent.builder()
                .source(this)
                .eventType(EventType.METADATA_MAPPING_UPDATED)
                .payload(new PlanVersionPK(planId, planVersionNo))
                .build());

        // 6. Clear mapping status on source objects
        cdeDataService.updateMappingStatus(Set.of(cdeAirflowId), null);
        // Skips the call when there are no source files, meaning no DAG link and no resource
        // links.
        if (!sourceFileIds.isEmpty()) {
            gitHubFileService.updateMappingStatus(sourceFileIds, null);
        }

        LOGGER.info("Deleted CDE→Git mapping for plan {}, airflow {}: removed {} target files",
                planId, cdeAirflowId, targetFileIds.size());
    }

    /**
     * Regenerates the target DAG Python file path for a given target CDE Airflow,
     * based on the (possibly changed) dagId.
     * The target path is: {dagsContainerPath}/{newDagId}/{newDagId}.py
     * where dagsContainerPath is the grandparent directory of the mapped target DAG file,
     * resolved from the current path rather than a fixed structure.
     *
     * If the current target DAG file is shared by more than one CdeAirflow link
     * (e.g. two Airflow objects previously pointed at the same dagId), the target
     * link for this airflow is repointed to a newly created GitHubFile at the new
     * path and the structure mapping is updated accordingly - the shared old path
     * is left intact for the other Airflow.
     *
     * @param planId           the plan ID
     * @param targetAirflowId  the target CDE airflow ID
     * @param newDagId         the new DAG ID
     */
    @Transactional
    public void regenerateDagFilePath(Long planId, Long targetAirflowId, String newDagId) {
        Plan plan = planService.getPlan(planId);
        Integer planVersionNo = plan.getLatestVersionNo();
        ManagedClusterPK targetPK = plan.getTargetManagedClusterId();

        // Find metadata mapping via target airflow
        var metadataMappingOpt = metadataMappingRepository
                .findByPlanAndTargetRoleTypeAndTargetEntityId(
                        planId, planVersionNo, MetadataMappingRoleType.AIRFLOW, targetAirflowId);

        // Target airflows without a CDE→Git mapping are left alone, without an error.
        if (metadataMappingOpt.isEmpty()) {
            LOGGER.debug("No CDE→Git mapping found for target airflow {}; skipping dag file path regeneration",
                    targetAirflowId);
            return;
        }

        MetadataMapping metadataMapping = metadataMappingOpt.get();
        Long sourceAirflowId = metadataMapping.getSourceEntityId();

        // Find source DAG file
        CdeAirflowGitFileLink sourceDagLink = linkService.findDagLinkByAirflow(sourceAirflowId)
                .orElseThrow(() -> new ValidationException(
                        "No DAG git file link for source airflow: " + sourceAirflowId));
        Long sourceDagFileId = sourceDagLink.getGitHubFile().getId();

        // Find structure mapping: source DAG file → target DAG file
        var structureMappingOpt = structureMappingRepository.findById(
                new StructureMappingPK(planId, planVersionNo,
                        StructureMappingRoleType.GITHUB_FILE, sourceDagFileId));

        if (structureMappingOpt.isEmpty()) {
            throw new ValidationException(
                    "No structure mapping found for source dag file: " + sourceDagFileId);
        }

        StructureMapping structureMapping = structureMappingOpt.get();
        Long oldTargetFileId = structureMapping.getTargetLocationId();

        // Derive the dags container path from the current target path, then compute the new path
        String existingTargetPath = gitHubFileService.getFilePath(oldTargetFileId);
        if (existingTargetPath == null) {
            throw new ValidationException("Target DAG file not found: " + oldTargetFileId);
        }

        // Strips the file name and then the per-DAG folder, leaving the container that holds all
        // DAG folders. For example, "/repo/dags/old/old.py" becomes "/repo/dags/old", then
        // "/repo/dags", so newDagId "new" yields "/repo/dags/new/new.py". The stored path needs at
        // least two '/' characters, otherwise substring receives -1 and throws.
        String dagsContainerPath = existingTargetPath.substring(0, existingTargetPath.lastIndexOf('/'));
        dagsContainerPath = dagsContainerPath.substring(0, dagsContainerPath.lastIndexOf('/'));
        String newTargetPath = dagsContainerPath + "/" + newDagId + "/" + newDagId + ".py";

        // Reject ids that collide with a *different* mapped dag path
        GitHubFile occupant = gitHubFileService.findByPath(targetPK, newTargetPath);
        // The file being renamed may occupy the path itself, so regenerating with an unchanged
        // dagId passes this check.
        if (occupant != null && !occupant.getId().equals(oldTargetFileId)) {
            throw new ValidationException(
                    "DAG id '" + newDagId + "' is already in use by another mapped DAG");
        }

        List<CdeAirflowGitFileLink> dagLinks = linkService.findDagLinksByFileId(oldTargetFileId);

        // Zero or one link means no other airflow uses the file, so it is renamed in place. With
        // two or more, a rename would also move the file out from under the other airflows.
        if (dagLinks.size() <= 1) {
            // Exclusive to this airflow: rename in place
            Long oldParentDirId = gitHubFileService.getParentId(oldTargetFileId);
            // The created-path list is discarded, so regeneration does not report new directories.
            ensureDirectoryChain(targetPK, newTargetPath, new ArrayList<>());
            gitHubFileService.updateFilePath(oldTargetFileId, newTargetPath, targetPK);
            // Only the immediate old parent is removed, and only if the move left it empty. Higher
            // ancestors stay.
            gitHubFileService.deleteDirectoryIfEmpty(oldParentDirId);
            LOGGER.info("Renamed target DAG file {} to {} for airflow {}",
                    oldTargetFileId, newTargetPath, targetAirflowId);
        } else {
            // Shared with other airflow(s): repoint this airflow's target onto a new file.
            // Leave the old shared path (and its original filePath) untouched.
            ensureDirectoryChain(targetPK, newTargetPath, new ArrayList<>());
            GitHubFile newTargetFile = gitHubFileService.findOrCreateByPath(targetPK, newTargetPath);

            // Only this airflow's structure mapping and DAG link move to the new file. The old
            // file keeps its path, its status and the other airflows' links.
            structureMapping.setTargetLocationId(newTargetFile.getId());
            structureMappingRepository.save(structureMapping);

            CdeAirflow targetAirflow = cdeDataService.getAirflowById(targetAirflowId);
            linkService.upsertDagLink(targetAirflow, newTargetFile);

            // The new file is created by this call, so it gets MAPPED status here.
            gitHubFileService.updateMappingStatus(Set.of(newTargetFile.getId()), MappingStatus.MAPPED);
            LOGGER.info("Moved target DAG file for airflow {} from shared file {} to new file {} ({})",
                    targetAirflowId, oldTargetFileId, newTargetFile.getId(), newTargetPath);
        }
    }

    /**
     * Deletes all CDE Airflow &rarr; Git mappings for the given plan version.
     * Removes target airflows, their git file links and orphaned target GitHubFiles.
     * Clears mapping status on source airflows and source GitHubFiles.
     *
     * @param planId       the plan ID
     * @param planVersionNo the plan version number
     */
    @Transactional
    public void deleteCdeAirflowMappingsByPlanVersion(Long planId, Integer planVersionNo) {
        List<MetadataMapping> cdeAirflowMappings = metadataMappingRepository.findByPlanAndSourceRoleType(
                planId, planVersionNo, MetadataMappingRoleType.CDE_AIRFLOW);

        // Nothing to do for a version without CDE airflow mappings.
        if (cdeAirflowMappings.isEmpty()) {
            return;
        }

        Set<Long> sourceAirflowIds = new HashSet<>();
        Set<Long> targetAirflowIds = new HashSet<>();
        Set<Long> sourceFileIds = new HashSet<>();
        Set<Long> targetFileIds = new HashSet<>();

        for (MetadataMapping mapping : cdeAirflowMappings) {
            Long sourceAirflowId = mapping.getSourceEntityId();
            Long targetAirflowId = mapping.getTargetEntityId();
            sourceAirflowIds.add(sourceAirflowId);
            targetAirflowIds.add(targetAirflowId);

            // Collect source and target file IDs via structure mappings
            linkService.findDagLinkByAirflow(sourceAirflowId).ifPresent(dagLink -> {
                Long sourceDagFileId = dagLink.getGitHubFile().getId();
                sourceFileIds.add(sourceDagFileId);
                structureMappingRepository.findById(new StructureMappingPK(
                        planId, planVersionNo, StructureMappingRoleType.GITHUB_FILE, sourceDagFileId))
                        .ifPresent(sm -> targetFileIds.add(sm.getTargetLocationId()));
            });

            List<CdeResourcePool> resourcePools = cdeDataService.getResourcePoolsForAirflow(sourceAirflowId);
            List<Long> resourceIds = resourcePools.stream()
                    .flatMap(p -> p.getResources().stream())
                    .map(CdeResource::getId)
                    .toList();
            for (CdeAirflowGitFileLink resLink : linkService.findResourceLinks(resourceIds)) {
                Long resFileId = resLink.getGitHubFile().getId();
                sourceFileIds.add(resFileId);
                structureMappingRepository.findById(new StructureMappingPK(
                        planId, planVersionNo, StructureMappingRoleType.GITHUB_FILE, resFileId))
                        .ifPresent(sm -> targetFileIds.add(sm.getTargetLocationId()));
            }
        }

        // Delete target airflows and their git links
        for (Long targetAirflowId : targetAirflowIds) {
            // Each target airflow's links go first, so the orphan check below sees only links held
            // by airflows that remain.
            linkService.deleteLinksByAirflow(targetAirflowId);
            cdeDataService.deleteAirflowById(targetAirflowId);
        }

        // Delete orphaned target GitHubFiles (no remaining git file links)
        Set<Long> filesWithLinks = linkService.findDagLinksByGitHubFileIds(targetFileIds).keySet();
        Set<Long> filesToDelete = targetFileIds.stream()
                .filter(fileId -> !filesWithLinks.contains(fileId))
                .collect(Collectors.toSet());
        gitHubFileService.deleteByIds(filesToDelete);

        // Clear mapping status on sources
        if (!sourceAirflowIds.isEmpty()) {
            cdeDataService.updateMappingStatus(sourceAirflowIds, null);
        }
        if (!sourceFileIds.isEmpty()) {
            gitHubFileService.updateMappingStatus(sourceFileIds, null);
        }

        LOGGER.info("Cleaned up CDE Airflow mappings for plan {} version {}: {} source airflows, {} target airflows, {} target files",
                planId, planVersionNo, sourceAirflowIds.size(), targetAirflowIds.size(), targetFileIds.size());
    }

    /**
     * Copies CDE Airflow &rarr; Git mappings from an old version to a new version.
     * Clones the target CDE airflows and their DAG git links, and swaps mappings:
     * <ul>
     *   <li>OLD version: source airflow &rarr; cloned target airflow (independent clones remain at old version as current state)</li>
     *   <li>NEW version: source airflow &rarr; original target airflow (copied into new version as part of proposal)</li>
     * </ul>
     *
     * @param planId       the plan ID
     * @param oldVersionNo the old/source version number
     * @param newVersionNo the new/target version number
     */
    @Transactional
    public void copyCdeMappingsToNewVersion(Long planId, Integer oldVersionNo, Integer newVersionNo) {
        // 1. Find all CDE Airflow → Git metadata mappings in the old version
        List<MetadataMapping> oldMetadataMappings = metadataMappingRepository.findByPlanAndSourceRoleType(
                planId, oldVersionNo, MetadataMappingRoleType.CDE_AIRFLOW);

        for (MetadataMapping oldMapping : oldMetadataMappings) {
            // For each mapping the original target moves to the new version, and a fresh clone
            // takes its place in the old one.
            CdeAirflow originalTarget = cdeDataService.getAirflowById(oldMapping.getTargetEntityId());

            // Find the DAG git file link for the original target
            CdeAirflowGitFileLink dagLink = linkService.findDagLinkByAirflow(originalTarget.getId())
                    .orElseThrow(() -> new ValidationException(
                            "No DAG link found for target airflow during version copy: " + originalTarget.getId()));

            // Clone the target airflow — independent entity + DAG git file link for the old version
            CdeAirflow clone = cdeDataService.cloneAirflow(originalTarget);
            // The clone is linked to the same GitHubFile as the original target, so from here on
            // that file carries two DAG links. Deletion and path regeneration count these links to
            // decide whether a file is shared.
            linkService.upsertDagLink(clone, dagLink.getGitHubFile());

            // Old version: source → clone (independent object, acts as current state)
            metadataMappingRepository.save(MetadataMapping.builder()
                    .planId(planId)
                    .planVersionNo(oldVersionNo)
                    .sourceRoleType(MetadataMappingRoleType.CDE_AIRFLOW)
                    .sourceEntityId(oldMapping.getSourceEntityId())
                    .targetRoleType(MetadataMappingRoleType.AIRFLOW)
                    .targetEntityId(clone.getId())
                    .build());

            // New version: source → original target (copied into new version's proposal)
            metadataMappingRepository.save(MetadataMapping.builder()
                    .planId(planId)
                    .planVersionNo(newVersionNo)
                    .sourceRoleType(MetadataMappingRoleType.CDE_AIRFLOW)
                    .sourceEntityId(oldMapping.getSourceEntityId())
                    .targetRoleType(MetadataMappingRoleType.AIRFLOW)
                    .targetEntityId(originalTarget.getId())
                    .build());
        }

        // 2. Copy structure mappings from old version to new version
        List<StructureMapping> oldStructureMappings =
                structureMappingRepository.findAllByPlanIdAndPlanVersionNoAndSourceRoleType(
                        planId, oldVersionNo, StructureMappingRoleType.GITHUB_FILE);

        // Copies every GITHUB_FILE-sourced structure mapping of the old version, not only those
        // reached through the airflows above. Target ids are reused, so both versions point at the
        // same target files.
        List<StructureMapping> newStructureMappings = oldStructureMappings.stream()
                .map(old -> StructureMapping.builder()
                        .planId(planId)
                        .planVersionNo(newVersionNo)
                        .sourceRoleType(old.getSourceRoleType())
                        .sourceLocationId(old.getSourceLocationId())
                        .targetRoleType(old.getTargetRoleType())
                        .targetLocationId(old.getTargetLocationId())
                        .build())
                .toList();
        structureMappingRepository.saveAll(newStructureMappings);

        LOGGER.info("Copied CDE→Git mappings for plan {} from version {} to {}: {} airflows, {} structure mappings",
                planId, oldVersionNo, newVersionNo, oldMetadataMappings.size(), newStructureMappings.size());
    }

    /**
     * Ensures all parent directories of {@code filePath} exist.
     * Newly created directories are added to {@code createdPaths}.
     */
    private void ensureDirectoryChain(ManagedClusterPK targetPK, String filePath, List<String> createdPaths) {
        // Checks existence first so createdPaths receives only directories that did not exist
        // before.
        directoryPathsFor(filePath).forEach(dirPath -> {
            if (gitHubFileService.findByPath(targetPK, dirPath) == null) {
                gitHubFileService.findOrCreateDirectory(targetPK, dirPath);
                createdPaths.add(dirPath);
            }
        });
    }

    /**
     * Returns the set of directory paths that must exist for a file to be created.
     * The file name itself is excluded.
     * E.g. {@code /my-repo/include/foo/bar.py} → {@code [/my-repo, /my-repo/include, /my-repo/include/foo]}
     */
    private Set<String> directoryPathsFor(String filePath) {
        Set<String> dirs = new LinkedHashSet<>();
        // Expects an absolute path. segments[0] is the empty string before the leading '/', and
        // the last segment is the file name; both are skipped. For example, "/repo/dags/x/x.py"
        // yields "/repo", "/repo/dags", "/repo/dags/x" in that order.
        String[] segments = filePath.split("/");
        // segments[0] = "" (leading slash), last = file name
        StringBuilder current = new StringBuilder();
        for (int i = 1; i < segments.length - 1; i++) {
            current.append("/").append(segments[i]);
            dirs.add(current.toString());
        }
        return dirs;
    }
}
