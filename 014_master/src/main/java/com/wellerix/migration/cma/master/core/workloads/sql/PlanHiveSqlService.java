/*
 * Keeps per-plan copies of Hive SQL files and their statements in step with the cluster labels a
 * plan selects, and lets users edit and re-parse them. Rows are keyed by plan id, plan version
 * number, server id, cluster id and hashed path, and most methods act on the plan's latest version
 * as reported by PlanService. Files are created from the transition's labels or by a path diff
 * against selected label versions, copied forward into a new plan version, edited with checksum
 * tracking, and re-parsed by writing the content to disk, running Hive3ParserExecutor and
 * importing its CSV result.
 */
package com.wellerix.migration.cma.master.core.workloads.sql;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.context.Context;
import com.wellerix.migration.cma.master.commons.domain.label.LabelVersionPK;
import com.wellerix.migration.cma.master.commons.domain.label.PlanLabelVersion;
import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.HiveSQLFile;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.PlanHiveSqlFile;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.PlanHiveSqlFilePK;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.PlanHiveStatement;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionAdditionalParam;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
import com.wellerix.migration.cma.master.commons.utils.FileUtils;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;
import com.wellerix.migration.cma.master.core.featureflags.CmaFeatureFlags;
import com.wellerix.migration.cma.master.core.featureflags.FeatureFlagService;
import com.wellerix.migration.cma.master.core.plans.PlanService;
import com.wellerix.migration.cma.master.core.sources.scan.workload.hive.Hive3ParserExecutor;
import com.wellerix.migration.cma.master.core.sources.scan.workload.hive.files.HiveSQLFileService;
import com.wellerix.migration.cma.master.core.workloads.sql.model.HiveSqlRecheckResult;
import com.wellerix.migration.cma.master.core.workloads.sql.model.PlanHiveSqlFileContent;
import com.wellerix.migration.cma.master.core.workloads.sql.model.PlanHiveSqlFileWithLabelVersion;
import com.wellerix.migration.cma.master.core.workloads.sql.statements.PlanHiveStatementService;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.validation.annotation.Validated;

@Service
@Lazy
@Validated
public class PlanHiveSqlService {

  private static final Logger LOGGER = LoggerFactory.getLogger(PlanHiveSqlService.class);

  private final PlanHiveSqlFileRepository planHiveSqlFileRepository;

  private final PlanService planService;

  private final PlanHiveStatementService planHiveStatementService;

  private final Context context;

  private final Hive3ParserExecutor hive3ParserExecutor;

  private final PlanHiveParserResultImporter planHiveParserResultImporter;

  private final ApplicationProperties applicationProperties;

  private final ScanProperties scanProperties;

  private final FeatureFlagService featureFlagService;

  public PlanHiveSqlService(
      PlanHiveSqlFileRepository planHiveSqlFileRepository,
      PlanService planService,
      PlanHiveStatementService planHiveStatementService, Context context,
      Hive3ParserExecutor hive3ParserExecutor,
      PlanHiveParserResultImporter planHiveParserResultImporter,
      ApplicationProperties applicationProperties, ScanProperties scanProperties,
      FeatureFlagService featureFlagService) {
    this.planHiveSqlFileRepository = planHiveSqlFileRepository;
    this.planService = planService;
    this.planHiveStatementService = planHiveStatementService;
    this.context = context;
    this.hive3ParserExecutor = hive3ParserExecutor;
    this.planHiveParserResultImporter = planHiveParserResultImporter;
    this.applicationProperties = applicationProperties;
    this.scanProperties = scanProperties;
    this.featureFlagService = featureFlagService;
  }

  /**
   * Returns either the single file at the given path or every file of a plan version. With no
   * version given, the plan's latest version is used, and because orElseGet is lazy the plan is
   * loaded only in that case. A path that matches no row throws PlanHiveSqlNotFoundException
   * instead of returning an empty list.
   */
  public List<PlanHiveSqlFile> getPlanHiveSQLFiles(
      Long planId,
      Optional<Integer> planVersionNo,
      Optional<String> path) {

    if (path.isPresent()) {
      return planHiveSqlFileRepository
          .findByPlanIdAndPlanVersionNoAndPath(
              planId,
              planVersionNo.orElseGet(
                  () -> {
                    Plan plan = planService.getPlan(planId);
                    return plan.getLatestVersionNo();
                  }),
              path.get())
          .map(List::of)
          .orElseThrow(() -> new PlanHiveSqlNotFoundException(planId, path.get()));
    }
    // Without a path, a version with no files gives an empty list rather than an exception.
    return planHiveSqlFileRepository.findByPlanIdAndPlanVersionNo(
        planId,
        planVersionNo.orElseGet(
            () -> {
              Plan plan = planService.getPlan(planId);
              return plan.getLatestVersionNo();
            }));
  }

  /**
   * Seeds the plan's latest version with the Hive SQL files from the latest version of every label
   * chosen in the current transition. It reads the transition context, so it must run while one is
   * set. It returns quietly when Hive workload migration was not selected or the labels hold no
   * files.
   */
  public void createHiveSqlFilesFromClusterLabels(Plan plan) {
    // Hive SQL files for the selected labels are only created when HIVE_SQL_MIGRATION_ENABLED is set
    if (!featureFlagService.getEffectiveBoolean(CmaFeatureFlags.HIVE_SQL_MIGRATION_ENABLED)) {
      LOGGER.info(
          "Hive SQL migration feature is disabled. Skipping Hive SQL file creation for Plan ID: {}",
          plan.getId());
      return;
    }

    TransitionAdditionalParam transitionAdditionalParam =
        context.getTransitionContext().getTransitionAdditionalParam();
    if (!transitionAdditionalParam.isHiveWorkloadToMigrate()) {
      LOGGER.info("Hive Workload migration not selected for Plan ID: {}", plan.getId());
      return;
    }

    // Collecting into a set merges files that several labels share, under HiveSQLFile's own
    // equality, so each such file is inserted only once.
    Set<HiveSQLFile> hiveSQLFiles =
        transitionAdditionalParam.getLabels().stream()
            // take the Hive SQL files of the latest version of each label
            .map(label -> label.getLatestVersion().getHiveSQLFiles())
            // collect into a single set
            .flatMap(Collection::stream)
            .collect(Collectors.toSet());

    if (hiveSQLFiles.isEmpty()) {
      LOGGER.info("No Hive SQL files found in Cluster Labels for Plan ID: {}", plan.getId());
      return;
    }

    createPlanHiveSqlFiles(plan, hiveSQLFiles);
  }

  /**
   * Builds one plan row per source file under the plan's latest version, copying server, cluster,
   * path and content. The rows are saved and flushed before PlanHiveStatementService creates the
   * matching statements from the same source files.
   */
  private void createPlanHiveSqlFiles(Plan plan, Set<HiveSQLFile> hiveSQLFiles) {
    planHiveSqlFileRepository.saveAllAndFlush(
        hiveSQLFiles.stream()
            .map(
                hiveSQLFile ->
                    PlanHiveSqlFile.builder()
                        .planId(plan.getId())
                        .planVersionNo(plan.getLatestVersionNo())
                        .serverId(hiveSQLFile.getServerId())
                        .clusterId(hiveSQLFile.getClusterId())
                        .path(hiveSQLFile.getPath())
                        .content(hiveSQLFile.getContent())
                        .build())
            .toList());
    planHiveStatementService.createPlanHiveStatementsFromHiveStatements(plan, hiveSQLFiles);
  }

  /**
   * Diffs the plan's latest version against the selected label versions by file path. For example,
   * if the plan holds a.sql and b.sql and the labels carry b.sql and c.sql, a.sql is deleted,
   * c.sql is added and the method returns true; matching path sets return false. A null or empty
   * selection deletes every file of the version and returns true even when there was nothing to
   * delete.
   */
  public boolean refreshHiveSqlFiles(Plan plan, Set<PlanLabelVersion> selectedPlanLabelVersions) {
    if (CollectionUtils.isEmpty(selectedPlanLabelVersions)) {
      LOGGER.info(
          "No Plan Label Versions selected for Plan ID: {}. Deleting all associated Hive SQL files .",
          plan.getId());
      deletePlanHiveSqlFiles(plan);
      return true;
    }

    // This map is keyed by path, so two rows of the version with the same path would make
    // Collectors.toMap throw IllegalStateException.
    Map<String, PlanHiveSqlFile> planSparkAppExecutions =
        planHiveSqlFileRepository.findAllByPlanIdAndPlanVersionNo(
                plan.getId(), plan.getLatestVersionNo()).stream()
            .collect(Collectors.toMap(PlanHiveSqlFile::getPath, Function.identity()));

    // Holds only the paths from all selected label versions; a plan file is kept when any label
    // carries its path.
    Set<String> labelHiveSqlFileIds =
        selectedPlanLabelVersions.stream()
            .flatMap(planLabelVersion -> planLabelVersion.getHiveSQLFiles().stream())
            .map(HiveSQLFile::getPath)
            .collect(Collectors.toSet());

    // If a plan Hive SQL file does not exist in any selected label version, remove it from the plan
    Set<PlanHiveSqlFilePK> planHiveSqlFileIdsToDelete =
        planSparkAppExecutions.values().stream()
            .filter(sparkAppExecution -> !labelHiveSqlFileIds.contains(sparkAppExecution.getPath()))
            .map(PlanHiveSqlFile::getId)
            .collect(Collectors.toSet());

    if (!planHiveSqlFileIdsToDelete.isEmpty()) {
      LOGGER.info("Deleting {} Hive SQL files from Plan ID: {}", planHiveSqlFileIdsToDelete.size(),
          plan.getId());
      planHiveSqlFileRepository.deleteAllByIdInBatch(planHiveSqlFileIdsToDelete);
    }

    // If a Hive SQL file exists in a selected label version but not yet in the plan, add it
    Set<HiveSQLFile> newHiveSqlFiles =
        selectedPlanLabelVersions.stream()
            .flatMap(planLabelVersion -> planLabelVersion.getHiveSQLFiles().stream())
            .filter(hiveSQLFile -> !planSparkAppExecutions.containsKey(hiveSQLFile.getPath()))
            .collect(Collectors.toSet());

    if (!newHiveSqlFiles.isEmpty()) {
      LOGGER.info(
          "Adding {} new Hive SQL files to Plan ID: {}",
          newHiveSqlFiles.size(),
          plan.getId());
      createPlanHiveSqlFiles(plan, newHiveSqlFiles);
    }

    // True if at least one file was removed or added, which callers can use to tell whether the
    // plan changed.
    return !planHiveSqlFileIdsToDelete.isEmpty() || !newHiveSqlFiles.isEmpty();
  }

  /**
   * Removes every file row of the plan's latest version, then flushes so the deletion reaches the
   * database before any later work in the same persistence context.
   */
  public void deletePlanHiveSqlFiles(@NotNull Plan plan) {
    deleteByPlanVersion(plan.getId(), plan.getLatestVersionNo());
    planHiveSqlFileRepository.flush();
  }

  /**
   * Copies every file of the plan's current latest version into newPlanVersion, along with its
   * statements, content, error messages and source ids. Every file is copied whatever the
   * selection. selectedLabelVersionIds decides only which old-version rows are deleted: those
   * whose assigned label version is not selected. The deletions run as one batch before the copies
   * are saved and flushed.
   */
  public void createNewPlanVersion(
      @NotNull Plan plan,
      @NotNull Integer newPlanVersion,
      @NotNull Set<LabelVersionPK> selectedLabelVersionIds) {
    List<PlanHiveSqlFile> newPlanHiveSqlFiles = new ArrayList<>();
    List<PlanHiveSqlFilePK> deletedPlanHiveSqlFileIds = new ArrayList<>();
    List<PlanHiveSqlFileWithLabelVersion> hiveSqlFileWithLabelVersions =
        planHiveSqlFileRepository.findAllByPlanIdAndPlanVersionNoWithAssignedLabelVersion(
            plan.getId(), plan.getLatestVersionNo());
    for (PlanHiveSqlFileWithLabelVersion planHiveSqlFileWithLabelVersion :
        hiveSqlFileWithLabelVersions) {
      PlanHiveSqlFile planHiveSqlFile = planHiveSqlFileWithLabelVersion.planHiveSqlFile();
      // Statements are rebuilt rather than reused so that they carry the new version number while
      // keeping their path, text and error message.
      List<PlanHiveStatement> newPlanHiveStatements =
          planHiveSqlFile.getPlanHiveStatements().stream()
              .map(
                  p ->
                      PlanHiveStatement.builder()
                          .planId(p.getPlanId())
                          .planVersionNo(newPlanVersion)
                          .serverId(p.getServerId())
                          .clusterId(p.getClusterId())
                          .path(p.getPath())
                          .statement(p.getStatement())
                          .errorMessage(p.getErrorMessage())
                          .build())
              .toList();
      newPlanHiveSqlFiles.add(
          PlanHiveSqlFile.builder()
              .planId(planHiveSqlFile.getPlanId())
              .planVersionNo(newPlanVersion)
              .path(planHiveSqlFile.getPath())
              .serverId(planHiveSqlFile.getServerId())
              .clusterId(planHiveSqlFile.getClusterId())
              .planHiveStatements(newPlanHiveStatements)
              .content(planHiveSqlFile.getContent())
              .build());

      if (!selectedLabelVersionIds.contains(planHiveSqlFileWithLabelVersion.labelVersionId())) {
        deletedPlanHiveSqlFileIds.add(planHiveSqlFile.getId());
      }
    }

    planHiveSqlFileRepository.deleteAllByIdInBatch(deletedPlanHiveSqlFileIds);
    planHiveSqlFileRepository.saveAllAndFlush(newPlanHiveSqlFiles);
  }

  /**
   * Bulk deletes by plan id and version through the repository; the number of affected rows is
   * only logged, at trace level.
   */
  public void deleteByPlanVersion(@NotNull Long planId, @NotNull Integer latestVersionNo) {
    int deleted = planHiveSqlFileRepository.deleteByPlanVersion(planId, latestVersionNo);
    LOGGER.trace(
        "Deleted {} Spark app executions for planId={} and planVersionNo={}",
        deleted,
        planId,
        latestVersionNo);
  }

  /**
   * Overwrites the content of the latest-version files named in the request. Each file is marked
   * as changed when the checksum of its new content differs from its source file's initial
   * checksum. For duplicate paths the first entry wins, so a.sql→X followed by a.sql→Y stores X.
   * Paths with no matching row are dropped silently, because findAllById returns only rows that
   * exist.
   */
  @Transactional
  public List<PlanHiveSqlFile> saveHiveSqlFileContents(
      Long planId, List<PlanHiveSqlFileContent> contents) {

    Plan plan = planService.getPlan(planId);
    Map<String, String> requestMap =
        contents.stream()
            .collect(
                Collectors.toMap(
                    PlanHiveSqlFileContent::path, PlanHiveSqlFileContent::content, (a, b) -> a));

    // The key uses the plan's source server and cluster, so only files from that source can match.
    Set<PlanHiveSqlFilePK> ids =
        requestMap.keySet().stream()
            .map(
                path ->
                    PlanHiveSqlFilePK.builder()
                        .planId(plan.getId())
                        .planVersionNo(plan.getLatestVersionNo())
                        .serverId(plan.getSourceServerId())
                        .clusterId(plan.getSourceClusterId())
                        .hashedPath(PathUtils.hashPath(path))
                        .build())
            .collect(Collectors.toSet());

    List<PlanHiveSqlFile> existingHiveSqlFiles = planHiveSqlFileRepository.findAllById(ids);
    for (PlanHiveSqlFile planHiveSqlFile : existingHiveSqlFiles) {
      String content = requestMap.get(planHiveSqlFile.getPath());
      planHiveSqlFile.setContent(content);
      HiveSQLFile hiveSQLFile = planHiveSqlFile.getHiveSQLFile();
      // A missing baseline is filled in first, so the comparison below always has an initial
      // checksum to compare against.
      if (hiveSQLFile.getInitialChecksum() == null) {
        HiveSQLFileService.setInitialChecksum(hiveSQLFile);
      }
      try {
        long checksum = FileUtils.checksum(content);
        // If the content is edited back to its original text, the checksums match again and
        // changed returns to false.
        planHiveSqlFile.setChanged(!Objects.equals(hiveSQLFile.getInitialChecksum(), checksum));
      } catch (IOException e) {
        // The method declares no throws clause, so ApiException is unchecked; under
        // @Transactional's default rules it rolls back content already set in this call.
        throw new ApiException(
            "An error occurred while calculating the checksum for the new content of the file %s"
                .formatted(planHiveSqlFile.getPath()), e);
      }
    }
    return planHiveSqlFileRepository.saveAllAndFlush(existingHiveSqlFiles);
  }

  /**
   * Finds one latest-version file by path. The composite key is built from the plan's source
   * server and cluster and the hashed path, and PlanHiveSqlNotFoundException is thrown when no row
   * exists.
   */
  public PlanHiveSqlFile getPlanHiveSQLFile(@NotNull Long planId, @NotBlank String path) {
    Plan plan = planService.getPlan(planId);

    PlanHiveSqlFilePK id =
        PlanHiveSqlFilePK.builder()
            .planId(plan.getId())
            .planVersionNo(plan.getLatestVersionNo())
            .serverId(plan.getSourceServerId())
            .clusterId(plan.getSourceClusterId())
            .hashedPath(PathUtils.hashPath(path))
            .build();
    return planHiveSqlFileRepository
        .findById(id)
        .orElseThrow(() -> new PlanHiveSqlNotFoundException(planId, path));
  }

  /**
   * Batch lookup for a given version that uses each source file's own server, cluster and stored
   * hashed path. Ids that have no row are simply missing from the returned list.
   */
  public List<PlanHiveSqlFile> getPlanHiveSQLFiles(
      Long planId, Integer planVersionNo, Set<HiveSQLFile> hiveSQLFiles) {
    Set<PlanHiveSqlFilePK> ids =
        hiveSQLFiles.stream()
            .map(
                hiveSQLFile ->
                    PlanHiveSqlFilePK.builder()
                        .planId(planId)
                        .planVersionNo(planVersionNo)
                        .serverId(hiveSQLFile.getServerId())
                        .clusterId(hiveSQLFile.getClusterId())
                        .hashedPath(hiveSQLFile.getHashedPath())
                        .build())
            .collect(Collectors.toSet());
    return planHiveSqlFileRepository.findAllById(ids);
  }

  /**
   * Executes Hive3Parser on the SQL content of a PlanHiveSqlFile and imports the results.
   *
   * @param planId the plan ID
   * @param path the path of the SQL file
   * @return the check result
   */
  @Transactional
  public HiveSqlRecheckResult recheckHiveSql(
      @NotNull Long planId, @NotBlank String path) {

    // Check if HIVE_SQL_MIGRATION_ENABLED feature flag is enabled
    if (!featureFlagService.getEffectiveBoolean(
        com.wellerix.migration.cma.master.core.featureflags.CmaFeatureFlags.HIVE_SQL_MIGRATION_ENABLED)) {
      // This check sits before the try block, so a disabled flag reaches the caller as a
      // ValidationException instead of a failed result.
      throw new ValidationException("Hive SQL migration feature is disabled.");
    }

    // Any exception inside this block, including a missing file, an I/O error or an import error,
    // is turned into a failed result by the catch below instead of being propagated.
    try {
      LOGGER.info("Starting Hive SQL recheck for Plan ID: {}, path: {}", planId, path);

      PlanHiveSqlFile planHiveSqlFile = getPlanHiveSQLFile(planId, path);
      Plan plan = planService.getPlan(planId);
      // The source id joins server and cluster ids, so server 3 and cluster 7 give "3_7". Together
      // with a UUID that is new for each run, it feeds the path variables and the importer.
      String sourceId = planHiveSqlFile.getServerId() + "_" + planHiveSqlFile.getClusterId();
      String uuid = UUID.randomUUID().toString();

      // Resolve paths
      StringSubstitutor pathVariableSubstitutor =
          PathUtils.getPathVariableSubstitutor(
              null, planHiveParserResultImporter.getAdditionalPathVariables(sourceId, uuid));
      // The input directory is the master data path plus the cluster scanner path, and the result
      // directory adds the hive parser path beneath it. Both go through the same substitutor, so
      // their placeholders resolve to this source id and run UUID.
      String hiveSqlPath =
          pathVariableSubstitutor.replace(
              Paths.get(
                      applicationProperties.getAnsible().getMasterData().getPath(),
                      scanProperties.getClusterScanner().getPath())
                  .toString());
      String hiveSqlResult =
          pathVariableSubstitutor.replace(
              Paths.get(
                      applicationProperties.getAnsible().getMasterData().getPath(),
                      scanProperties.getClusterScanner().getPath(),
                      scanProperties.getHiveParser().getPath())
                  .toString());

      // Step 1: Store SQL content to the parser input file
      Path inputFilePath = Path.of(hiveSqlPath, "input.sql");
      Path resultDirPath = Path.of(hiveSqlResult);

      // Create directories and write SQL content
      Files.createDirectories(inputFilePath.getParent());
      // Writes the stored content as input.sql and replaces any earlier file at that path; null
      // content fails here and ends up in the catch.
      Files.writeString(inputFilePath, planHiveSqlFile.getContent());
      LOGGER.info("Stored SQL content to: {}", inputFilePath);

      // Step 2: Execute Hive3Parser
      String resultFileName = scanProperties.getHiveParser().getResultCsvFileName();
      int exitCode =
          hive3ParserExecutor.executeHive3Parser(inputFilePath, resultDirPath, resultFileName);

      // A non-zero exit code returns a failed result without marking the transaction for rollback;
      // nothing has been imported at this point.
      if (exitCode != 0) {
        String errorMessage = "Hive3Parser execution failed with exit code: " + exitCode;
        LOGGER.error(errorMessage);
        return HiveSqlRecheckResult.builder().success(false).message(errorMessage).build();
      }

      // Step 3: Import results to database
      Path csvFilePath = resultDirPath.resolve(resultFileName);
      // A zero exit code alone is not enough: the CSV must also exist before anything is imported.
      if (!Files.exists(csvFilePath)) {
        String errorMessage = "Result CSV file not found: " + csvFilePath;
        LOGGER.error(errorMessage);
        return HiveSqlRecheckResult.builder().success(false).message(errorMessage).build();
      }

      // Results are imported under the plan's latest version, with the same run UUID that was used
      // to resolve the paths.
      planHiveParserResultImporter.importPlanHiveSqlFileResults(
          plan.getId(), plan.getLatestVersionNo(),
          planHiveSqlFile.getServerId(), planHiveSqlFile.getClusterId(),
          uuid, planHiveSqlFile.getPath(), csvFilePath.toString());

      LOGGER.info("Successfully completed Hive SQL recheck for Plan ID: {}, path: {}", planId, path);
      return HiveSqlRecheckResult.builder().success(true).message("Successfully rechecked Hive SQL file").build();

    } catch (Exception e) {
      LOGGER.error("Error during Hive SQL recheck for Plan ID: {}, path: {}", planId, path, e);
      // Marks the surrounding transaction for rollback so that partial imports are undone while a
      // result is still returned. currentTransactionStatus throws NoTransactionException outside a
      // transaction, so this method must be called through the Spring proxy.
      TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
      return HiveSqlRecheckResult.builder().success(false).message("Error: " + e.getMessage()).build();
    }
  }
}
