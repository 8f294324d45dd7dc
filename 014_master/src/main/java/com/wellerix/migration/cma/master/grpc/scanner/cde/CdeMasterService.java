/*
 * Serves two CDE RPCs on the master. The first is a client-streaming upload of scan results,
 * handled by an observer built around CdeScanResultProcessor. The second turns a transition step's
 * plan into source-to-target path pairs for CDE resources. That lookup reads the plan's
 * GITHUB_FILE structure mappings and batch-loads the resource links of their source files and the
 * GitHubFiles of their targets. It then pairs each resource's path on the agent with the path of
 * its target file. A mapping produces a pair only when every piece resolves and both paths are
 * non-empty.
 */
package com.wellerix.migration.cma.master.grpc.scanner.cde;

import com.wellerix.migration.cma.master.commons.domain.mapping.CdeAirflowGitFileLink;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMapping;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType;
import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeResource;
import com.wellerix.migration.cma.master.commons.domain.scan.data.GitHubFile;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.master.core.mapping.StructureMappingService;
import com.wellerix.migration.cma.master.core.mapping.cdegithub.CdeAirflowGitFileLinkService;
import com.wellerix.migration.cma.master.core.sources.scan.data.github.GitHubFileService;
import com.wellerix.migration.cma.master.core.transitions.steps.TransitionStepService;
import com.wellerix.migration.cma.master_agent.v1.CdeResourcePathMapping;
import com.wellerix.migration.cma.master_agent.v1.CdeServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.GetCdeResourcePathsRequest;
import com.wellerix.migration.cma.master_agent.v1.GetCdeResourcePathsResponse;
import com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsRequest;
import com.wellerix.migration.cma.master_agent.v1.SaveCdeScanResultsResponse;

import io.grpc.stub.StreamObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.server.service.GrpcService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.transaction.annotation.Transactional;

/**
 * The bean is created only when the property cma.instance.type equals master.
 */
@GrpcService
@ConditionalOnProperty(prefix = "cma.instance", name = "type", havingValue = "master")
@RequiredArgsConstructor
@Slf4j
public class CdeMasterService extends CdeServiceGrpc.CdeServiceImplBase {

    private final CdeScanResultProcessor cdeScanResultProcessor;
    private final CdeAirflowGitFileLinkService cdeAirflowGitFileLinkService;
    private final StructureMappingService structureMappingService;
    private final GitHubFileService gitHubFileService;
    private final TransitionStepService transitionStepService;

    /**
     * Client streaming endpoint for CDE scan results.
     * Streamed batches are handled by a SaveCdeScanResultsObserver using CdeScanResultProcessor.
     */
    @Override
    public StreamObserver<SaveCdeScanResultsRequest> saveCdeScanResults(
            StreamObserver<SaveCdeScanResultsResponse> responseObserver) {
        return new SaveCdeScanResultsObserver(responseObserver, cdeScanResultProcessor);
    }

    /**
     * Return source->target path mappings for CDE resources that have structure mappings
     * to GITHUB_FILEs in the plan of the given transition step.
     */
    @Override
    @Transactional(readOnly = true)
    public void getCdeResourcePathsForTransition(
            GetCdeResourcePathsRequest request,
            StreamObserver<GetCdeResourcePathsResponse> responseObserver) {
        try {
            long transitionId = request.getTransitionId();
            long transitionStepId = request.getTransitionStepId();

            log.info("Getting CDE resource paths for transition: {}, step: {}", transitionId, transitionStepId);

            // Get the transition step which contains both plan and transition
            TransitionStep transitionStep = transitionStepService.getTransitionStep(transitionId, transitionStepId);
            // The step-to-transition-to-plan navigation runs inside the read-only transaction
            // declared on this method.
            Transition transition = transitionStep.getTransition();
            // Mappings are read for the plan version recorded on the transition, with GITHUB_FILE
            // passed for both role-type arguments.
            Plan plan = transition.getPlan();

            // Get StructureMappings from plan
            List<StructureMapping> resourceMappings = structureMappingService.getStructureMappingListByRoleTypes(
                    plan.getId(),
                    transition.getPlanVersionNo(),
                    StructureMappingRoleType.GITHUB_FILE,
                    StructureMappingRoleType.GITHUB_FILE
                );

            // A plan with no such mappings gets a response with an empty path list, not an error.
            if (resourceMappings.isEmpty()) {
                log.info("No GITHUB_FILE mappings found for plan {}", plan.getId());
                responseObserver.onNext(GetCdeResourcePathsResponse.getDefaultInstance());
                responseObserver.onCompleted();
                return;
            }

            // Batch fetch the resource links for the source GitHubFiles
            List<Long> sourceFileIds = resourceMappings.stream()
                .map(StructureMapping::getSourceLocationId)
                .distinct()
                .toList();
            // The result is keyed by GitHubFile id, so at most one resource link per source file
            // is used. Deduplicating sourceFileIds means each id is requested once.
            Map<Long, CdeAirflowGitFileLink> resourceLinkMap =
                    cdeAirflowGitFileLinkService.findResourceLinksByGitHubFileIds(sourceFileIds);

            // Batch fetch all GitHubFiles for target IDs
            List<Long> targetFileIds = resourceMappings.stream()
                .map(StructureMapping::getTargetLocationId)
                .distinct()
                .toList();
            // Target ids are deduplicated as well. Ids with no stored file are absent from the
            // map, and their mappings are skipped in the loop.
            Map<Long, GitHubFile> gitHubFileMap = gitHubFileService.findAllByIdAsMap(targetFileIds);

            // Build path mappings list
            List<CdeResourcePathMapping> pathMappings = new ArrayList<>();

            // For each mapping, resolve source->target paths
            for (StructureMapping mapping : resourceMappings) {
                // Example: a mapping from file 10 to file 20 yields a pair only if file 10 has a
                // resource link, that link has a resource, and file 20 was found.
                CdeAirflowGitFileLink resourceLink = resourceLinkMap.get(mapping.getSourceLocationId());
                if (resourceLink == null) {
                    continue;
                }

                CdeResource resource = resourceLink.getCdeResource();
                GitHubFile gitHubFile = gitHubFileMap.get(mapping.getTargetLocationId());

                if (resource == null || gitHubFile == null) {
                    continue;
                }

                // Source path is the resource's path on the agent
                String sourcePath = resource.getPathToResourceOnAgent();

                // Target path is the GitHub file's path
                String targetPath = gitHubFile.getPath();

                // Example: agent path "/data/a.py" and target path "jobs/a.py" become one pair. A
                // null or empty path on either side drops the mapping without a log entry.
                if (sourcePath != null && !sourcePath.isEmpty() && targetPath != null && !targetPath.isEmpty()) {
                    pathMappings.add(CdeResourcePathMapping.newBuilder()
                        .setSourcePath(sourcePath)
                        .setTargetPath(targetPath)
                        .build());
                }
            }

            log.info("Found {} source->target path mappings for CDE resource upload", pathMappings.size());

            // All pairs are sent in one response message, followed by completion.
            responseObserver.onNext(GetCdeResourcePathsResponse.newBuilder()
                .addAllPathMappings(pathMappings)
                .build());
            responseObserver.onCompleted();

        } catch (Exception e) {
            log.error("Error getting CDE resource paths for transition", e);
            // Any failure, including one from the step lookup, is logged and ends the call with
            // onError instead of a partial response.
            responseObserver.onError(e);
        }
    }
}
