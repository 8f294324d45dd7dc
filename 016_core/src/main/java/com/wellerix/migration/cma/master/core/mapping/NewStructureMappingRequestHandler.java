/*
 * Turns a create-mapping request into one set of NewStructureMappingRequest objects, resolving
 * Spark execution requests and Hive SQL file requests into plain source-path requests. Each Spark
 * or Hive request is looked up on the plan's source server and cluster; the found file's location
 * type picks the source role (HDFS gives HDFS_DATA, NODE gives NODE_DATA), and its path, after the
 * matching FileSystemProtocol removePrefix, becomes the source path. Requests that cannot be
 * resolved are logged and skipped, never thrown. The result holds the resolved Spark and Hive
 * requests as separate sets plus the derived requests merged with the plain ones given directly.
 */
package com.wellerix.migration.cma.master.core.mapping;

import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType;
import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.commons.domain.scan.data.FileSystemProtocol;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.master.core.mapping.model.CreateStructureMappingRequests;
import com.wellerix.migration.cma.master.core.mapping.model.NewHiveSqlStructureMappingRequest;
import com.wellerix.migration.cma.master.core.mapping.model.NewSparkStructureMappingRequest;
import com.wellerix.migration.cma.master.core.mapping.model.NewStructureMappingRequest;
import com.wellerix.migration.cma.master.core.mapping.model.NewStructureMappingRequestDto;
import com.wellerix.migration.cma.master.core.sources.scan.workload.hive.files.HiveSQLFileService;
import com.wellerix.migration.cma.master.core.sources.scan.workload.spark.app.execution.SparkAppExecutionService;
import com.wellerix.migration.cma.master.core.sources.scan.workload.spark.app.execution.SparkAppFile;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Component
@RequiredArgsConstructor
public class NewStructureMappingRequestHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(NewStructureMappingRequestHandler.class);

    /**
     * Supplies Spark app files by execution id, scoped to the plan's source server and cluster.
     */
    private final SparkAppExecutionService sparkAppExecutionService;
    /**
     * Supplies Hive SQL files by path, scoped to the plan's source server and cluster.
     */
    private final HiveSQLFileService hiveSQLFileService;

    public NewStructureMappingRequestDto toNewStructureMappingRequests(@NotNull Plan plan,
                                                                       @Valid @NotNull CreateStructureMappingRequests request) {
        Map<NewSparkStructureMappingRequest, NewStructureMappingRequest> sparkRequests =
                createSparkStructureMappingRequests(plan, request.newSparkMappingRequests());
        Map<NewHiveSqlStructureMappingRequest, NewStructureMappingRequest> hiveSqlRequests =
                createHiveSqlStructureMappingRequests(plan, request.newHiveSqlMappingRequests());
        // Each key set holds only the requests that resolved, so a dropped Spark or Hive request
        // appears neither there nor in the merged set. A null list of plain requests is taken as
        // empty.
        return new NewStructureMappingRequestDto(
                sparkRequests.keySet(),
                hiveSqlRequests.keySet(),
                mergeNewStructureMappingRequests(Optional.ofNullable(request.newMappingRequests()).map(Set::copyOf).orElse(Set.of()), sparkRequests.values(), hiveSqlRequests.values()));
    }

    /**
     * Maps each resolvable Spark request to its derived request; null or empty input gives an
     * empty map without calling the service.
     */
    private Map<NewSparkStructureMappingRequest, NewStructureMappingRequest> createSparkStructureMappingRequests(
            Plan plan,
            Collection<NewSparkStructureMappingRequest> newSparkMappingRequests) {

        if (CollectionUtils.isEmpty(newSparkMappingRequests)) {
            LOGGER.debug("No new Spark structure mapping requests to process for plan {}", plan.getId());
            return Map.of();
        }

        // Duplicate execution ids collapse here, so each id is fetched once.
        Set<@NotBlank String> sparkExecutionIds = newSparkMappingRequests.stream()
                .map(NewSparkStructureMappingRequest::sparkAppExecutionId)
                .collect(Collectors.toSet());
        // If the service returns several files for one execution id, the merge function keeps the
        // first and logs the rest.
        Map<String, SparkAppFile> sparkAppFileMap = sparkAppExecutionService
                .getAllSparkAppFiles(plan.getSourceServerId(), plan.getSourceClusterId(), sparkExecutionIds)
                .stream()
                .collect(Collectors.toMap(SparkAppFile::executionId, Function.identity(), (existing, replacement) -> {
                    LOGGER.warn("Duplicate SparkAppExecutionProperty found for executionId {}. Keeping the existing one.", existing);
                    return existing;
                }));

        return newSparkMappingRequests
                .stream()
                .map(request -> {
                    // A request whose execution id returned no file is skipped.
                    SparkAppFile sparkAppFile = sparkAppFileMap.get(request.sparkAppExecutionId());
                    if (sparkAppFile == null) {
                        LOGGER.warn("Cannot find SparkAppExecutionProperty for executionId {}. Skipping this mapping request.", request.sparkAppExecutionId());
                        return null;
                    }

                    // Only HDFS and NODE locations are mapped; any other location type leaves the
                    // role null and the request is skipped.
                    StructureMappingRoleType sourceRoleType = switch (sparkAppFile.locationType()) {
                        case HDFS -> StructureMappingRoleType.HDFS_DATA;
                        case NODE -> StructureMappingRoleType.NODE_DATA;
                        default -> null;
                    };
                    if (sourceRoleType == null) {
                        LOGGER.warn("Unsupported SparkAppExecutionProperty location type {} for executionId {}. Skipping this mapping request.", sparkAppFile.locationType(), request.sparkAppExecutionId());
                        return null;
                    }

                    // The prefix removed matches the chosen role: the HDFS protocol for HDFS_DATA
                    // and the FILE protocol for NODE_DATA.
                    String sourcePath = switch (sourceRoleType) {
                        // A null path stays null, so the request is skipped below.
                        case HDFS_DATA -> Optional.ofNullable(sparkAppFile.path()).map(FileSystemProtocol.HDFS::removePrefix).orElse(null);
                        case NODE_DATA -> Optional.ofNullable(sparkAppFile.path()).map(FileSystemProtocol.FILE::removePrefix).orElse(null);
                        default -> null;
                    };
                    if (sourcePath == null) {
                        LOGGER.warn("Property value is null for SparkAppExecutionProperty with executionId {}. Skipping this mapping request.", request.sparkAppExecutionId());
                        return null;
                    }

                    // The derived request copies the target role and path from the Spark request
                    // and sets skipAutoCollectionAssignment.
                    return Map.entry(request,
                            NewStructureMappingRequest.builder()
                                    .sourcePath(Path.of(sourcePath))
                                    .sourceRoleType(sourceRoleType)
                                    .targetRoleType(request.targetRoleType())
                                    .targetPath(request.targetPath())
                                    .skipAutoCollectionAssignment(true)
                                    .build());
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Works like the Spark conversion, but requests are keyed by Hive SQL file path instead of
     * execution id.
     */
    private Map<NewHiveSqlStructureMappingRequest, NewStructureMappingRequest> createHiveSqlStructureMappingRequests(
            Plan plan,
            Collection<NewHiveSqlStructureMappingRequest> newHiveSqlStructureMappingRequests) {

        if (CollectionUtils.isEmpty(newHiveSqlStructureMappingRequests)) {
            LOGGER.debug("No new HiveSql structure mapping requests to process for plan {}", plan.getId());
            return Map.of();
        }

        // Duplicate file paths collapse here, so each path is fetched once.
        Set<String> filePaths = newHiveSqlStructureMappingRequests.stream()
                .map(NewHiveSqlStructureMappingRequest::hiveSqlFilePath)
                .collect(Collectors.toSet());

        // Files are keyed by their own path, which must equal the request's hiveSqlFilePath string
        // for the lookup below to find them; for duplicates the first is kept.
        Map<String, HiveSQLFile> hiveSQLFileMap = hiveSQLFileService
                .getHiveSQLFiles(plan.getSourceServerId(), plan.getSourceClusterId(), filePaths)
                .stream()
                .collect(Collectors.toMap(HiveSQLFile::getPath, Function.identity(), (existing, replacement) -> {
                    LOGGER.warn("Duplicate HiveSQLFile found for executionId {}. Keeping the existing one.", existing);
                    return existing;
                }));


        return newHiveSqlStructureMappingRequests
                .stream()
                .map(request -> {
                    HiveSQLFile hiveSQLFile = hiveSQLFileMap.get(request.hiveSqlFilePath());
                    if (hiveSQLFile == null) {
                        LOGGER.warn("Cannot find HiveSQLFile for executionId {}. Skipping this mapping request.", request.hiveSqlFilePath());
                        return null;
                    }

                    // Only HDFS and NODE locations are mapped; any other location type skips the
                    // request.
                    StructureMappingRoleType sourceRoleType = switch (hiveSQLFile.getLocationType()) {
                        case HDFS -> StructureMappingRoleType.HDFS_DATA;
                        case NODE -> StructureMappingRoleType.NODE_DATA;
                        default -> null;
                    };
                    if (sourceRoleType == null) {
                        LOGGER.warn("Unsupported location type {} for HiveSQLFile with path {}. Skipping this mapping request.", hiveSQLFile.getLocationType(), request.hiveSqlFilePath());
                        return null;
                    }

                    // The prefix removed matches the chosen role: the HDFS protocol for HDFS_DATA
                    // and the LOCAL protocol for NODE_DATA.
                    String sourcePath = switch (sourceRoleType) {
                        // A null path stays null, so the request is skipped below.
                        case HDFS_DATA -> Optional.ofNullable(hiveSQLFile.getPath()).map(FileSystemProtocol.HDFS::removePrefix).orElse(null);
                        case NODE_DATA -> Optional.ofNullable(hiveSQLFile.getPath()).map(FileSystemProtocol.LOCAL::removePrefix).orElse(null);
                        default -> null;
                    };
                    if (sourcePath == null) {
                        LOGGER.warn("Path is null for HiveSQLFile with path {}. Skipping this mapping request.", request.hiveSqlFilePath());
                        return null;
                    }

                    Path sourceFilePath = Path.of(sourcePath);
                    Path sourceFileName = sourceFilePath.getFileName();
                    // getFileName returns null for a path with no name elements, such as the root
                    // "/", so such files are skipped; the name itself is not used further.
                    if (sourceFileName == null) {
                        LOGGER.warn("File name is null for HiveSQLFile with path {}. Skipping this mapping request.", request.hiveSqlFilePath());
                        return null;
                    }

                    // The derived request keeps the full file path as source and takes the target
                    // role and path from the Hive request.
                    return Map.entry(request,
                            NewStructureMappingRequest.builder()
                                    .sourcePath(sourceFilePath)
                                    .sourceRoleType(sourceRoleType)
                                    .targetRoleType(request.targetRoleType())
                                    .targetPath(request.targetPath())
                                    .skipAutoCollectionAssignment(true)
                                    .build());

                })
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Set union drops equal requests, so a derived request equal to a plain one appears once;
     * addAll never replaces an element already present, so plain requests win over equal derived
     * ones.
     */
    private Set<NewStructureMappingRequest> mergeNewStructureMappingRequests(Collection<NewStructureMappingRequest> originalRequests,
                                                                             Collection<NewStructureMappingRequest> sparkRequests,
                                                                             Collection<NewStructureMappingRequest> hiveSqlRequests) {
        Set<NewStructureMappingRequest> mergedRequests = new HashSet<>(originalRequests);

        if (CollectionUtils.isNotEmpty(sparkRequests)) {
            mergedRequests.addAll(sparkRequests);
        }

        if (CollectionUtils.isNotEmpty(hiveSqlRequests)) {
            mergedRequests.addAll(hiveSqlRequests);
        }
        return mergedRequests;
    }

}
