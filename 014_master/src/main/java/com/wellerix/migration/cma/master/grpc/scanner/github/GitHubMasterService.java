/*
 * Serves two GitHub gRPC calls for agents. The client-streaming save call gives each stream its
 * own SaveGitHubScanResultObserver, which gathers file batches and hands them to
 * GitHubScanResultHandler when the agent closes the stream. The unary path lookup goes from a
 * transition step to its transition and plan. It then reads the plan's latest-version structure
 * mappings from CDE_AIRFLOW and CDE_RESOURCE items to GITHUB_FILE targets, and turns their target
 * IDs into file paths for a pull request.
 */
package com.wellerix.migration.cma.master.grpc.scanner.github;

import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMapping;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType;
import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.commons.domain.scan.data.GitHubFile;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionStep;
import com.wellerix.migration.cma.master.core.mapping.StructureMappingRepository;
import com.wellerix.migration.cma.master.core.sources.scan.data.github.GitHubFileRepository;
import com.wellerix.migration.cma.master.core.transitions.steps.TransitionStepService;
import com.wellerix.migration.cma.master_agent.v1.GetGitHubPrTargetPathsRequest;
import com.wellerix.migration.cma.master_agent.v1.GetGitHubPrTargetPathsResponse;
import com.wellerix.migration.cma.master_agent.v1.GitHubServiceGrpc;
import com.wellerix.migration.cma.master_agent.v1.SaveGitHubScanResultsRequest;
import com.google.protobuf.Empty;

import io.grpc.stub.StreamObserver;

import java.util.List;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import net.devh.boot.grpc.server.service.GrpcService;

import org.springframework.transaction.annotation.Transactional;

@Slf4j
@GrpcService
@RequiredArgsConstructor
public class GitHubMasterService extends GitHubServiceGrpc.GitHubServiceImplBase {

    private final GitHubScanResultHandler gitHubScanResultHandler;
    private final TransitionStepService transitionStepService;
    private final StructureMappingRepository structureMappingRepository;
    private final GitHubFileRepository gitHubFileRepository;

    /**
     * A new observer per call keeps one stream's file list and cluster details apart from every
     * other stream; the reply is sent from the observer's onCompleted, not here.
     */
    @Override
    public StreamObserver<SaveGitHubScanResultsRequest> saveGitHubScanResults(StreamObserver<Empty> responseObserver) {
        return new SaveGitHubScanResultObserver(gitHubScanResultHandler, responseObserver);
    }

    /**
     * Get all GitHub target paths for PR creation.
     * Collects paths from both CDE_AIRFLOW and CDE_RESOURCE mappings.
     */
    @Override
    @Transactional(readOnly = true)
    public void getGitHubPrTargetPaths(GetGitHubPrTargetPathsRequest request,
                                       StreamObserver<GetGitHubPrTargetPathsResponse> responseObserver) {
        try {
            // Protobuf scalar fields read as 0 when unset, so a request without IDs reaches
            // getTransitionStep with 0.
            long transitionId = request.getTransitionId();
            long transitionStepId = request.getTransitionStepId();

            log.info("Getting GitHub PR target paths for transition: {}, step: {}",
                    transitionId, transitionStepId);

            // Get transition and plan
            TransitionStep transitionStep = transitionStepService.getTransitionStep(transitionId,
                    transitionStepId);
            Transition transition = transitionStep.getTransition();
            // The plan supplies both filters for the mapping queries below, its ID and latest
            // version number, and its name is echoed in the response.
            Plan plan = transition.getPlan();

            // Find ALL target GitHub files from CDE_AIRFLOW mappings (DAGs)
            List<StructureMapping> airflowMappings = structureMappingRepository
                    .findAllByPlanIdAndPlanVersionNoAndRoleTypes(
                            plan.getId(),
                            plan.getLatestVersionNo(),
                            StructureMappingRoleType.CDE_AIRFLOW,
                            StructureMappingRoleType.GITHUB_FILE
                    );

            // Find ALL target GitHub files from CDE_RESOURCE mappings (resources)
            List<StructureMapping> resourceMappings = structureMappingRepository
                    .findAllByPlanIdAndPlanVersionNoAndRoleTypes(
                            plan.getId(),
                            plan.getLatestVersionNo(),
                            StructureMappingRoleType.CDE_RESOURCE,
                            StructureMappingRoleType.GITHUB_FILE
                    );

            // Get unique target file IDs
            List<Long> targetFileIds = Stream.concat(
                            airflowMappings.stream(),
                            resourceMappings.stream()
                    )
                    .map(StructureMapping::getTargetLocationId)
                    .distinct()
                    .toList();

            // The IDs were de-duplicated first, so a file mapped from both a DAG and a resource is
            // fetched once; findAllById leaves out IDs with no stored file, so the path list can
            // be shorter than the ID list.
            List<String> targetPaths = gitHubFileRepository.findAllById(targetFileIds).stream()
                    .map(GitHubFile::getPath)
                    .toList();


            // The first count is distinct files found and the other two are raw mapping counts, so
            // 3 DAG mappings and 2 resource mappings that share one target file log 4, 3 and 2.
            log.info("Found {} target paths for PR creation ({} DAGs, {} resources)",
                    targetPaths.size(), airflowMappings.size(), resourceMappings.size());

            // Build response
            GetGitHubPrTargetPathsResponse response = GetGitHubPrTargetPathsResponse.newBuilder()
                    .setPlanName(plan.getName())
                    .addAllTargetPaths(targetPaths)
                    .build();

            responseObserver.onNext(response);
            responseObserver.onCompleted();
        } catch (Exception e) {
            log.error("Error getting GitHub PR target paths", e);
            // The exception is passed to onError as is; grpc-java sends an exception that is not a
            // status exception to the client as UNKNOWN.
            responseObserver.onError(e);
        }
    }
}
