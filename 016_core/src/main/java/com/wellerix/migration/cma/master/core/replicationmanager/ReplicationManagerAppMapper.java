/*
 * Static converters that turn Ozone replication parameters into cluster manager API request
 * objects, and turn cluster command or job responses back into JobCommandResult records. The
 * request builders read an OzoneReplicationRequestParams and build file paths by joining a stage
 * folder, a slash and a file name. When source and target are the same cluster, peer fields are
 * set to null, as are the cluster and service fields in most builders, and the source stage folder
 * takes the place of the destination one. The response converters flatten a job's steps into an
 * indexed list, turn dates into system-zone LocalDateTime values and serialize nested objects to
 * JSON strings.
 */
package com.wellerix.migration.cma.master.core.replicationmanager;

import com.wellerix.migration.cma.master.commons.domain.rm.JobCommandResult;
import com.wellerix.migration.cma.master.commons.domain.rm.JobCommandResultStep;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.ReplicationManagerUtils;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm.ApiCommand;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm.ApiLimitedDistCpRequest;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm.ApiRemoteCopyListingRequest;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm.ApiServiceRef;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm.ApiTransferFileReq;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm.ApiTransformCopylistingReq;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm.ClusterJobResponse;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain.cm.CopyListingSummary;
import com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.model.OzoneReplicationRequestParams;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

@Slf4j
public final class ReplicationManagerAppMapper {

    /**
     * Shared default-configured mapper, used by toJson to serialize step processes and commands.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * The constructor throws as well as being private, so no instance can be made even through
     * reflection.
     */
    private ReplicationManagerAppMapper() {
        throw new UnsupportedOperationException("Utility class");
    }

    /**
     * Builds a listing request with no snapshot bounds. Its listing path is migrateFromFolderPath,
     * and fsBasePath is computed only for the debug log. Example: stage folder "/stage/p1" and
     * sequence name "seq" give sequenceFilePath "/stage/p1/seq" and resultFilePath
     * "/stage/p1/listing-result.json". When source and target differ, the source classic cluster
     * list must be non-empty because its first entry supplies the cluster id. When they match,
     * that list is not read.
     */
    public static ApiRemoteCopyListingRequest toApiRemoteCopyListingRequestBuilder(
            OzoneReplicationRequestParams ozoneApiRequestParams) {
        String fsBasePath = ReplicationManagerUtils.getSourceFsPath(ozoneApiRequestParams.policyView());
        // defaultIfBlank logs "none" when the current snapshot name is null, empty or whitespace.
        log.debug("Creating ApiRemoteCopyListingRequest with migrateFromFolderPath: {}, bootstrap snapshot: {}",
                fsBasePath, StringUtils.defaultIfBlank(ozoneApiRequestParams.policyView().getSourceCurrentSnapshotName(), "none"));

        return ApiRemoteCopyListingRequest.builder()
                .proxyUser(ozoneApiRequestParams.policyView().getUserName())
                .listingPath(ozoneApiRequestParams.migrateFromFolderPath())
                .sequenceFilePath(ozoneApiRequestParams.sourceStageFolder() + "/" + ozoneApiRequestParams.sequenceFileName())
                .resultFilePath(ozoneApiRequestParams.sourceStageFolder() + "/listing-result.json")
                .peer(ozoneApiRequestParams.isSourceAndTargetSame() ?
                        null : ozoneApiRequestParams.peerName())
                .cluster(ozoneApiRequestParams.isSourceAndTargetSame() ?
                        null : ozoneApiRequestParams.policyView().getSourceClassicClusters().get(0).getClusterId())
                .service(ozoneApiRequestParams.isSourceAndTargetSame() ?
                        null : ozoneApiRequestParams.policyView().getSourceServiceName())
                .build();
    }

    /**
     * Builds a listing request bounded by the base (from) and current (to) snapshot names. It adds
     * a rename/delete file next to the sequence file in the source stage folder and passes
     * compatibleSnapshotHandling through.
     */
    public static ApiRemoteCopyListingRequest toApiRemoteIncrementalListingRequestBuilder(
            OzoneReplicationRequestParams ozoneApiRequestParams) {
        // The base snapshot name must end with "-old": "snap-old" passes, while "snap" throws
        // IllegalArgumentException before anything is built. A null base name fails here with a
        // NullPointerException.
        if (!ozoneApiRequestParams.policyView().getSourceBaseSnapshotName().endsWith("-old")) {
            throw new IllegalArgumentException(
                    "Start from snapshot name for incremental replication must ends with '%s': %s".formatted("-old",
                            ozoneApiRequestParams.policyView().getSourceBaseSnapshotName()));
        }

        return ApiRemoteCopyListingRequest.builder()
                .proxyUser(ozoneApiRequestParams.policyView().getUserName())
                .listingPath(ReplicationManagerUtils.getSourceFsPath(ozoneApiRequestParams.policyView()))
                .sequenceFilePath(ozoneApiRequestParams.sourceStageFolder() + "/" + ozoneApiRequestParams.sequenceFileName())
                .renameDeleteFilePath(
                        ozoneApiRequestParams.sourceStageFolder() + "/" + ozoneApiRequestParams.renameDeleteFileName())
                .resultFilePath(ozoneApiRequestParams.sourceStageFolder() + "/listing-result.json")
                .peer(ozoneApiRequestParams.isSourceAndTargetSame() ?
                        null : ozoneApiRequestParams.peerName())
                .cluster(ozoneApiRequestParams.isSourceAndTargetSame() ?
                        null : ozoneApiRequestParams.policyView().getSourceClassicClusters().get(0).getClusterId())
                .service(ozoneApiRequestParams.isSourceAndTargetSame() ?
                        null : ozoneApiRequestParams.policyView().getSourceServiceName())
                .compatibleSnapshotHandling(ozoneApiRequestParams.compatibleSnapshotHandling())
                .fromSnapshotName(ozoneApiRequestParams.policyView().getSourceBaseSnapshotName())
                .toSnapshotName(ozoneApiRequestParams.policyView().getSourceCurrentSnapshotName())
                .build();
    }

    /**
     * Describes copying the whole source stage folder to the destination stage folder, with the
     * policy's user as proxy user on both ends. When source and target match, every field of the
     * source service ref is null. Config and environment fields get empty immutable collections
     * rather than null.
     */
    public static ApiTransferFileReq toApiTransferFileReq(OzoneReplicationRequestParams ozoneApiRequestParams) {
        return ApiTransferFileReq.builder()
                .sourceService(ApiServiceRef.builder()
                        .peerName(ozoneApiRequestParams.isSourceAndTargetSame() ?
                                null : ozoneApiRequestParams.peerName())
                        .clusterName(ozoneApiRequestParams.isSourceAndTargetSame() ?
                                null : ozoneApiRequestParams.policyView().getSourceClassicClusters().get(0).getClusterId())
                        .serviceName(ozoneApiRequestParams.isSourceAndTargetSame() ?
                                null : ozoneApiRequestParams.policyView().getSourceServiceName())
                        .build())
                .sourceProxyUser(ozoneApiRequestParams.policyView().getUserName())
                .sourcePath(ozoneApiRequestParams.sourceStageFolder())
                .destinationProxyUser(ozoneApiRequestParams.policyView().getUserName())
                .destinationPath(ozoneApiRequestParams.destinationStageFolder())
                .additionalConfigs(Map.of())
                .additionalEnvironmentVariables(Map.of())
                .sourceAdditionalConfigs(Map.of())
                .sourceUnsetConfigs(Set.of())
                .unsetConfigs(Set.of())
                .build();
    }

    /**
     * Reads the sequence file and writes the transformed file in one folder: the source stage
     * folder when source and target match, otherwise the destination stage folder. Example: folder
     * "/dst/p1" with names "seq" and "seq-t" gives "/dst/p1/seq" to "/dst/p1/seq-t". Path mappings
     * are passed as given and may be null.
     */
    public static ApiTransformCopylistingReq toApiTransformCopylistingReq(
            OzoneReplicationRequestParams ozoneApiRequestParams) {
        String folder = ozoneApiRequestParams.isSourceAndTargetSame() ?
                ozoneApiRequestParams.sourceStageFolder() : ozoneApiRequestParams.destinationStageFolder();

        Map<String, String> pathMappings = ozoneApiRequestParams.pathMappings();
        log.debug("Creating ApiTransformCopylistingReq, mapping as \n    {}", toPathMappingsString(pathMappings));

        return ApiTransformCopylistingReq.builder()
                .pathMappings(pathMappings)
                .statusType("FS")
                .fromSequenceFile(folder + "/" + ozoneApiRequestParams.sequenceFileName())
                .toSequenceFile(folder + "/" + ozoneApiRequestParams.transformedFileName())
                .additionalConfigs(Map.of())
                .unsetConfigs(Set.of())
                .additionalEnvironmentVariables(Map.of())
                .build();
    }

    public static ApiLimitedDistCpRequest toApiLimitedDistCpRequest(
            OzoneReplicationRequestParams ozoneApiRequestParams) {
        String folder = ozoneApiRequestParams.isSourceAndTargetSame() ?
                ozoneApiRequestParams.sourceStageFolder() : ozoneApiRequestParams.destinationStageFolder();

        // Any non-null mapping map, even an empty one, selects transformedFileName. Only a null
        // map falls back to the untransformed sequence file.
        String sequenceFileName = ozoneApiRequestParams.pathMappings() != null ?
                ozoneApiRequestParams.transformedFileName() : ozoneApiRequestParams.sequenceFileName();

        return ApiLimitedDistCpRequest.builder()
                .proxyUser(ozoneApiRequestParams.policyView().getUserName())
                .sourcePeer(ozoneApiRequestParams.isSourceAndTargetSame() ?
                        null : ozoneApiRequestParams.peerName())
                .sourceCluster(ozoneApiRequestParams.policyView().getSourceClassicClusters().get(0).getClusterId())
                .sourceService(ozoneApiRequestParams.policyView().getSourceServiceName())
                .sourceProxyUser(ozoneApiRequestParams.policyView().getUserName())
                .targetPath(ozoneApiRequestParams.policyView().getTargetPath())
                .sequenceFile(folder + "/" + sequenceFileName)
                .renameDeleteFile(ReplicationManagerUtils.isIncrementalSourceReplication(ozoneApiRequestParams.policyView()) ?
                        folder + "/" + ozoneApiRequestParams.renameDeleteFileName() : null)
                .mapreduceServiceName(ozoneApiRequestParams.policyView().getMapreduceServiceName())
                .copyListingSummary(CopyListingSummary.builder()
                        .totalFiles(1L)
                        .totalRecords(1L)
                        .totalBytes(1L)
                        .build())
                .additionalConfigs(Map.of())
                .additionalEnvironmentVariables(Map.of())
                .unsetConfigs(Set.of())
                .build();
    }

    /**
     * Null input gives an empty Optional. Otherwise the status comes from the success and active
     * flags, and steps stay null rather than becoming an empty list.
     */
    public static Optional<JobCommandResult> toJobCommandResult(ApiCommand apiCommand){

        if(apiCommand == null){
            return Optional.empty();
        }

        JobCommandResult jobCommandResult = JobCommandResult.builder()
                .id(apiCommand.getId())
                .name(apiCommand.getName())
                .startTime(convertToLocalDateTime(apiCommand.getStartTime()))
                .endTime(convertToLocalDateTime(apiCommand.getEndTime()))
                .status(convertToJobCommandStatus(apiCommand.getSuccess(), apiCommand.getActive()))
                .resultMessage(apiCommand.getResultMessage())
                .jobCommandResultSteps(null)
                .build();
        return Optional.of(jobCommandResult);

    }

    public static Optional<JobCommandResult> toJobCommandResult(ClusterJobResponse clusterJobResponse) {

        if(clusterJobResponse == null){
            return Optional.empty();
        }

        // The string id is parsed with Long.valueOf, so a non-numeric id throws
        // NumberFormatException. The same jobId is stamped on every step.
        Long jobId =  Long.valueOf(clusterJobResponse.getId());
        // Stays null, not empty, when the response has no step list.
        List<JobCommandResultStep> jobCommandResultSteps = null;
        if(clusterJobResponse.getSteps() !=  null){

            // One counter is shared by all top-level steps, so they are numbered 0, 1, 2 across
            // the whole job. Null steps are filtered out before they use up a number.
            AtomicInteger counter = new AtomicInteger(0);
            jobCommandResultSteps = clusterJobResponse.getSteps().stream()
                    .filter(Objects::nonNull)
                    .flatMap(apiCommandStep -> toJobCommandResultStep(apiCommandStep, jobId, counter).stream())
                    .toList();
        }
        JobCommandResult jobCommandResult = JobCommandResult.builder()
                .id(jobId)
                .name(clusterJobResponse.getName())
                .startTime(convertToLocalDateTime(clusterJobResponse.getStartTime()))
                .endTime(convertToLocalDateTime(clusterJobResponse.getEndTime()))
                .status(clusterJobResponse.getStatus().name())
                .resultMessage(clusterJobResponse.getResultMessage())
                .jobCommandResultSteps(jobCommandResultSteps)
                .build();
        return Optional.of(jobCommandResult);
    }

    /**
     * Returns the step followed by its direct children, flattened. Only one level of children is
     * read. The parent carries processes and commands but no resultMessage, and the children carry
     * resultMessage only. Example: with the counter at 2 and three non-null children, the indices
     * are "2", "2.0", "2.1", "2.2", and the caller's counter ends at 3. Callers must pass the same
     * counter instance for consecutive steps to get distinct indices.
     */
    public static List<JobCommandResultStep> toJobCommandResultStep(ClusterJobResponse.Step apiCommandStep, Long commandId, AtomicInteger indexCounter) {
        String currentIndex = String.valueOf(indexCounter.getAndIncrement());
        var commandSteps = new ArrayList<JobCommandResultStep>();
        // Add main step
        commandSteps.add(JobCommandResultStep.builder()
                .index(currentIndex)
                .jobCommandResultId(commandId)
                .description(apiCommandStep.getName())
                .startTime(convertToLocalDateTime(apiCommandStep.getStartTime()))
                .endTime(convertToLocalDateTime(apiCommandStep.getEndTime()))
                .state(apiCommandStep.getStatus()!= null ? apiCommandStep.getStatus().name() : null)
                .processes(toJson(apiCommandStep.getProcesses()))
                .commands(toJson(apiCommandStep.getCommands()))
                .build());

        // CollectionUtils.isEmpty treats a null children list the same as an empty one.
        if (CollectionUtils.isEmpty(apiCommandStep.getChildren())) {
            return commandSteps;
        }

        // Add subordinate steps
        AtomicInteger childCounter = new AtomicInteger(0);
        var subordinateSteps = apiCommandStep.getChildren().stream()
                .filter(Objects::nonNull)
                .map(subordinateStep -> {
                    String childIndex = currentIndex + "." + childCounter.getAndIncrement();
                    return JobCommandResultStep.builder()
                            .index(childIndex)
                            .jobCommandResultId(commandId)
                            .description(subordinateStep.getName())
                            .startTime(convertToLocalDateTime(subordinateStep.getStartTime()))
                            .endTime(convertToLocalDateTime(subordinateStep.getEndTime()))
                            .state(subordinateStep.getStatus()!= null ? subordinateStep.getStatus().name() : null)
                            .resultMessage(subordinateStep.getResultMessage())
                            .build();
                })
                .toList();
        commandSteps.addAll(subordinateSteps);

        return commandSteps;
    }

    /**
     * Active wins over success: active TRUE gives RUNNING whatever success is. Otherwise success
     * TRUE gives SUCCEEDED, and false or null success gives FAILED. For example, (null, false)
     * gives FAILED.
     */
    private static String convertToJobCommandStatus(Boolean success, Boolean active) {
        if (Boolean.TRUE.equals(active)) {
            return ClusterJobResponse.State.RUNNING.name();
        }
        return Boolean.TRUE.equals(success) ? ClusterJobResponse.State.SUCCEEDED.name() : ClusterJobResponse.State.FAILED.name();
    }

    /**
     * Converts with the JVM default time zone, so the same Date yields different LocalDateTime
     * values on servers set to different zones. Null stays null.
     */
    private static LocalDateTime convertToLocalDateTime(Date date) {
        return date != null ?
                LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()) : null;
    }

    /**
     * Feeds only the debug log. Entries are joined with a newline and four spaces so each one
     * lines up under the first, which the log pattern already indents.
     */
    private static String toPathMappingsString(Map<String, String> pathMappings) {
        if (pathMappings == null || pathMappings.isEmpty()) {
            return "(no mappings)";
        } else {
            return pathMappings.entrySet().stream()
                    .map(e -> e.getKey() + " -> " + e.getValue())
                    .collect(Collectors.joining("\n    "));
        }
    }

    /**
     * A serialization failure falls back to toString instead of throwing, so one bad object does
     * not stop step conversion. Only the exception message is logged, without a stack trace.
     */
    private static String toJson(Object obj) {
        if (obj == null) {
            return null;
        }
        try {
            return OBJECT_MAPPER.writeValueAsString(obj);
        } catch (JsonProcessingException e) {
            log.warn("Failed to serialize object to JSON: {}", e.getMessage());
            return obj.toString();
        }
    }

    /**
     * Returns a new unmodifiable list with the item first, followed by the list's elements, and
     * leaves the input untouched, so it works on immutable lists. Example: merge(a, [b, c]) gives
     * [a, b, c].
     */
    public static <T> List<T> merge(T item, List<T> immutableList) {
        return Stream.concat(Stream.of(item), immutableList.stream()).toList();
    }

}
