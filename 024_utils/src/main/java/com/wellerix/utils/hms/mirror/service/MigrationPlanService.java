/*
 * Manages migration plans, each tied to one LEFT connection and holding per-database entries that
 * carry a priority, a stage, configuration keys, a dataset key and job keys. Callers create a plan
 * and set priorities and configurations on its entries. They then either build a dataset from
 * chosen databases or turn the configuration assignments into one dataset and one job per
 * configuration. Those paths save the new dataset or job through its own repository and record its
 * key on the plan entries before the plan is saved. Progress is counted from entry stages, and
 * orphan cleanup strips entry references whose dataset, configuration or job can no longer be
 * found. Repository failures are rethrown as ServiceException.
 */
package com.wellerix.utils.hms.mirror.service;

import com.wellerix.utils.hms.mirror.domain.DatabasePlanEntry;
import com.wellerix.utils.hms.mirror.domain.DatasetDto;
import com.wellerix.utils.hms.mirror.domain.JobDto;
import com.wellerix.utils.hms.mirror.domain.MigrationPlanDto;
import com.wellerix.utils.hms.mirror.domain.MigrationPriority;
import com.wellerix.utils.hms.mirror.domain.MigrationStage;
import com.wellerix.utils.hms.mirror.domain.PlanType;
import com.wellerix.utils.hms.mirror.domain.support.CreateJobsFromPlanRequest;
import com.wellerix.utils.hms.mirror.domain.support.CreateJobsResult;
import com.wellerix.utils.hms.mirror.domain.support.OrphanCleanupResult;
import com.wellerix.utils.hms.mirror.domain.support.PlanProgressSummary;
import com.wellerix.utils.hms.mirror.exceptions.RepositoryException;
import com.wellerix.utils.hms.mirror.exceptions.ServiceException;
import com.wellerix.utils.hms.mirror.repository.ConfigurationRepository;
import com.wellerix.utils.hms.mirror.repository.DatasetRepository;
import com.wellerix.utils.hms.mirror.repository.JobRepository;
import com.wellerix.utils.hms.mirror.repository.MigrationPlanRepository;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Service;

/**
 * Service for managing Migration Plans and their lifecycle.
 * <p>
 * Plans group databases from a single LEFT connection and track their
 * migration through stages: planned, dry-run, and execute.
 * </p>
 * <p>
 * Conditional on RocksDB being enabled (hms-mirror.rocksdb.enabled=true).
 * </p>
 */
@Slf4j
@Service
@ConditionalOnProperty(name = "hms-mirror.rocksdb.enabled", havingValue = "true", matchIfMissing = false)
public class MigrationPlanService {

    /**
     * Plan store; the plan objects it returns are changed in memory by the methods below and
     * written back whole with save.
     */
    private final MigrationPlanRepository repository;
    /**
     * Dataset store, used to check dataset keys during orphan cleanup and to save datasets built
     * from plan entries.
     */
    private final DatasetRepository datasetRepository;
    /**
     * Job store, used to check job keys during orphan cleanup and to save the jobs that
     * createJobsFromPlan builds.
     */
    private final JobRepository jobRepository;
    /**
     * Only orphan cleanup uses this, to test whether each configuration key on an entry still
     * exists.
     */
    private final ConfigurationRepository configurationRepository;

    /**
     * Spring injects the four repositories through this constructor, and the final fields keep
     * them for the service's lifetime.
     */
    public MigrationPlanService(MigrationPlanRepository repository,
                                DatasetRepository datasetRepository,
                                JobRepository jobRepository,
                                ConfigurationRepository configurationRepository) {
        this.repository = repository;
        this.datasetRepository = datasetRepository;
        this.jobRepository = jobRepository;
        this.configurationRepository = configurationRepository;
    }

    // ========== CRUD Operations ==========

    public List<MigrationPlanDto> getAllPlans() throws ServiceException {
        try {
            // Sorting by name is left to the repository; a RepositoryException becomes a
            // ServiceException that keeps the cause.
            return repository.findAllSortedByName();
        } catch (RepositoryException e) {
            throw new ServiceException("Failed to retrieve migration plans", e);
        }
    }

    public Optional<MigrationPlanDto> getPlan(String key) throws ServiceException {
        try {
            // An unknown key gives an empty Optional rather than an exception; calculateProgress
            // turns that empty result into its own "Plan not found" error.
            return repository.findByKey(key);
        } catch (RepositoryException e) {
            throw new ServiceException("Failed to retrieve migration plan: " + key, e);
        }
    }

    public Optional<MigrationPlanDto> getPlanByConnection(String connectionKey) throws ServiceException {
        try {
            // createPlan refuses a second plan for the same LEFT connection, so this lookup
            // returns a single Optional rather than a list.
            return repository.findByLeftConnectionKey(connectionKey);
        } catch (RepositoryException e) {
            throw new ServiceException("Failed to find plan for connection: " + connectionKey, e);
        }
    }

    /**
     * Find the plan that has a specific dataset as an entry.
     *
     * @param datasetKey the dataset key to search for
     * @return the migration plan containing the dataset, or empty if not found
     */
    public Optional<MigrationPlanDto> findByDatasetKey(String datasetKey) throws ServiceException {
        try {
            return repository.findByDatasetKey(datasetKey);
        } catch (RepositoryException e) {
            throw new ServiceException("Failed to find plan for dataset: " + datasetKey, e);
        }
    }

    /**
     * Validate and clean orphaned references in a plan.
     * Removes references to datasets, configurations, or jobs that no longer exist.
     *
     * @param planKey the plan key to validate
     * @return validation result with details of what was cleaned
     * @throws ServiceException if operation fails
     */
    public OrphanCleanupResult validateAndCleanOrphanedReferences(String planKey) throws ServiceException {
        // The result is returned even when the plan is missing, with only its summary set, so an
        // unknown key produces no exception.
        OrphanCleanupResult result = new OrphanCleanupResult();
        try {
            Optional<MigrationPlanDto> optPlan = repository.findByKey(planKey);
            if (optPlan.isEmpty()) {
                result.setSummary("Plan not found: " + planKey);
                return result;
            }

            MigrationPlanDto plan = optPlan.get();
            // Any removal below sets this flag, and it decides whether the plan is written back,
            // so a plan with no orphans is not re-saved or re-dated.
            boolean planModified = false;

            // Validate each database entry
            for (DatabasePlanEntry entry : plan.getDatabaseEntries().values()) {
                // Used only in log messages and result records, so each orphan can be traced back
                // to its database.
                String dbName = entry.getDatabaseName();

                // Check dataset reference
                if (entry.getDatasetKey() != null) {
                    try {
                        // Only a definite "does not exist" answer clears the key; if the check
                        // throws, the error is logged and the reference is kept.
                        if (!datasetRepository.existsById(entry.getDatasetKey())) {
                            log.warn("Orphaned dataset reference found: {} in database {}",
                                    entry.getDatasetKey(), dbName);
                            result.addOrphanedDataset(entry.getDatasetKey(), dbName);
                            entry.setDatasetKey(null);
                            planModified = true;
                        }
                    } catch (RepositoryException e) {
                        log.error("Error checking dataset existence: {}", entry.getDatasetKey(), e);
                    }
                }

                // Check configuration references
                if (entry.getConfigurationKeys() != null && !entry.getConfigurationKeys().isEmpty()) {
                    // Orphans are collected first and removed after the loop, so the key
                    // collection being iterated is not changed during iteration.
                    Set<String> orphanedConfigs = new HashSet<>();
                    for (String configKey : entry.getConfigurationKeys()) {
                        try {
                            // Each key is checked on its own, so one failing lookup is logged and
                            // skipped without stopping the checks of the other keys.
                            if (!configurationRepository.existsById(configKey)) {
                                log.warn("Orphaned configuration reference found: {} in database {}",
                                        configKey, dbName);
                                result.addOrphanedConfiguration(configKey, dbName);
                                orphanedConfigs.add(configKey);
                                planModified = true;
                            }
                        } catch (RepositoryException e) {
                            log.error("Error checking configuration existence: {}", configKey, e);
                        }
                    }
                    // Remove orphaned configs
                    for (String orphanedConfig : orphanedConfigs) {
                        entry.removeConfigurationKey(orphanedConfig);
                    }
                }

                // Check job references
                if (entry.getJobKeys() != null && !entry.getJobKeys().isEmpty()) {
                    // Uses the same two-pass pattern as the configuration keys: collect the
                    // orphans, then remove each one through removeJobKey.
                    Set<String> orphanedJobs = new HashSet<>();
                    for (String jobKey : entry.getJobKeys()) {
                        try {
                            if (!jobRepository.existsById(jobKey)) {
                                log.warn("Orphaned job reference found: {} in database {}",
                                        jobKey, dbName);
                                result.addOrphanedJob(jobKey, dbName);
                                orphanedJobs.add(jobKey);
                                planModified = true;
                            }
                        } catch (RepositoryException e) {
                            log.error("Error checking job existence: {}", jobKey, e);
                        }
                    }
                    // Remove orphaned jobs
                    for (String orphanedJob : orphanedJobs) {
                        entry.removeJobKey(orphanedJob);
                    }
                }

                // Check last dry run job
                if (entry.getLastDryRunJobKey() != null) {
                    try {
                        // A missing dry-run job clears the key and its date together, so the entry
                        // never keeps a date for a job that cannot be found.
                        if (!jobRepository.existsById(entry.getLastDryRunJobKey())) {
                            log.warn("Orphaned lastDryRunJobKey reference found: {} in database {}",
                                    entry.getLastDryRunJobKey(), dbName);
                            // Reported through addOrphanedJob just like list entries, so a key
                            // held both in the job list and here is passed to the result once for
                            // each place.
                            result.addOrphanedJob(entry.getLastDryRunJobKey(), dbName);
                            entry.setLastDryRunJobKey(null);
                            entry.setLastDryRunDate(null);
                            planModified = true;
                        }
                    } catch (RepositoryException e) {
                        log.error("Error checking job existence: {}", entry.getLastDryRunJobKey(), e);
                    }
                }

                // Check last execute job
                if (entry.getLastExecuteJobKey() != null) {
                    try {
                        // The last execute job key and date are cleared as a pair, in the same way
                        // as the dry-run pair.
                        if (!jobRepository.existsById(entry.getLastExecuteJobKey())) {
                            log.warn("Orphaned lastExecuteJobKey reference found: {} in database {}",
                                    entry.getLastExecuteJobKey(), dbName);
                            result.addOrphanedJob(entry.getLastExecuteJobKey(), dbName);
                            entry.setLastExecuteJobKey(null);
                            entry.setLastExecuteDate(null);
                            planModified = true;
                        }
                    } catch (RepositoryException e) {
                        log.error("Error checking job existence: {}", entry.getLastExecuteJobKey(), e);
                    }
                }
            }

            // Save modified plan
            if (planModified) {
                // The modified date is stamped only when something was removed, and the whole plan
                // with all its entries is written in one save.
                plan.setModifiedDate(LocalDateTime.now());
                repository.save(plan);
                log.info("Plan {} updated after orphan cleanup", planKey);
            }

            // The summary is derived from the orphans recorded above, so it must be built after
            // every entry has been checked.
            result.buildSummary();
            return result;
        } catch (RepositoryException e) {
            // Only failures in loading or saving the plan reach here; failures of single reference
            // checks were caught and logged inside the loop.
            throw new ServiceException("Failed to validate plan: " + planKey, e);
        }
    }

    public MigrationPlanDto createPlan(MigrationPlanDto plan) throws ServiceException {
        try {
            // Validate required fields
            if (plan.getName() == null || plan.getName().isBlank()) {
                // Checks run in this order: name, type, LEFT connection, RIGHT connection, then
                // uniqueness. The first failure is thrown and nothing is saved.
                throw new ServiceException("Plan name is required");
            }
            if (plan.getPlanType() == null) {
                throw new ServiceException("Plan type is required");
            }
            if (plan.getLeftConnectionKey() == null || plan.getLeftConnectionKey().isBlank()) {
                throw new ServiceException("LEFT connection is required");
            }
            // The plan decides through requiresRightConnection whether a RIGHT key is needed, and
            // a blank key counts as missing just like null.
            if (plan.requiresRightConnection() &&
                    (plan.getRightConnectionKey() == null || plan.getRightConnectionKey().isBlank())) {
                throw new ServiceException("RIGHT connection is required for " + plan.getPlanType());
            }

            // Check for existing plan on same connection
            Optional<MigrationPlanDto> existing = repository.findByLeftConnectionKey(plan.getLeftConnectionKey());
            // Allows at most one plan per LEFT connection; plans written through save() skip this
            // check.
            if (existing.isPresent()) {
                throw new ServiceException("A plan already exists for connection: " + plan.getLeftConnectionKey());
            }

            // Only the created date is stamped, and the plan is saved as given, with any entries
            // it already carries.
            plan.setCreatedDate(LocalDateTime.now());
            return repository.save(plan);
        } catch (RepositoryException e) {
            throw new ServiceException("Failed to create migration plan", e);
        }
    }

    public MigrationPlanDto updatePlan(String key, MigrationPlanDto updates) throws ServiceException {
        try {
            // The stored plan is the base, and updates only supplies new values, so its key,
            // connections, plan type and entries are ignored.
            MigrationPlanDto existing = repository.findByKey(key)
                    .orElseThrow(() -> new ServiceException("Plan not found: " + key));

            // Update allowed fields (connections and plan type are left unchanged)
            if (updates.getName() != null) {
                // A null field in updates means "leave unchanged", so no field can be cleared to
                // null here, while an empty string is applied as a value.
                existing.setName(updates.getName());
            }
            if (updates.getDescription() != null) {
                existing.setDescription(updates.getDescription());
            }
            if (updates.getDefaultConfigurationName() != null) {
                existing.setDefaultConfigurationName(updates.getDefaultConfigurationName());
            }

            // This method leaves the modified date untouched, unlike the configuration-assignment
            // methods.
            return repository.save(existing);
        } catch (RepositoryException e) {
            throw new ServiceException("Failed to update migration plan: " + key, e);
        }
    }

    public void deletePlan(String key) throws ServiceException {
        try {
            // Only the plan record is removed; datasets and jobs whose keys it holds stay in their
            // repositories.
            repository.deleteById(key);
        } catch (RepositoryException e) {
            throw new ServiceException("Failed to delete migration plan: " + key, e);
        }
    }

    // ========== Database Priority Management ==========

    /**
     * Update the priority for a database in the plan.
     */
    public MigrationPlanDto updateDatabasePriority(String planKey, String databaseName,
                                                   MigrationPriority priority) throws ServiceException {
        try {
            // An unknown plan key fails with "Plan not found" before anything is changed.
            MigrationPlanDto plan = repository.findByKey(planKey)
                    .orElseThrow(() -> new ServiceException("Plan not found: " + planKey));

            // Unlike assignConfigurations, which rejects names missing from the plan, this looks
            // the name up through getOrCreateEntry instead of failing when the map has no entry.
            DatabasePlanEntry entry = plan.getOrCreateEntry(databaseName);
            entry.setPriority(priority);

            // Only the entry's priority changes before the save; the plan's modified date is left
            // as it was.
            return repository.save(plan);
        } catch (RepositoryException e) {
            throw new ServiceException("Failed to update database priority", e);
        }
    }

    /**
     * Bulk update priorities for multiple databases.
     */
    public MigrationPlanDto bulkUpdatePriorities(String planKey,
                                                  Map<String, MigrationPriority> priorities) throws ServiceException {
        try {
            MigrationPlanDto plan = repository.findByKey(planKey)
                    .orElseThrow(() -> new ServiceException("Plan not found: " + planKey));

            // All priorities are applied in memory before a single save at the end; an empty map
            // still saves the plan unchanged.
            for (Map.Entry<String, MigrationPriority> entry : priorities.entrySet()) {
                DatabasePlanEntry dbEntry = plan.getOrCreateEntry(entry.getKey());
                dbEntry.setPriority(entry.getValue());
            }

            return repository.save(plan);
        } catch (RepositoryException e) {
            throw new ServiceException("Failed to bulk update priorities", e);
        }
    }

    // ========== Database-Configuration Assignment ==========

    /**
     * Assign configurations to a database.
     */
    public MigrationPlanDto assignConfigurations(String planKey, String databaseName,
                                                  Set<String> configurationKeys) throws ServiceException {
        try {
            MigrationPlanDto plan = repository.findByKey(planKey)
                    .orElseThrow(() -> new ServiceException("Plan not found: " + planKey));

            // Here a name missing from the entry map is an error, in contrast to the priority
            // methods.
            DatabasePlanEntry entry = plan.getDatabaseEntries().get(databaseName);
            if (entry == null) {
                throw new ServiceException("Database not found in plan: " + databaseName);
            }

            // The given set replaces the entry's configuration keys outright. It is not merged
            // with earlier assignments or checked against the configuration store.
            entry.setConfigurationKeys(configurationKeys);
            plan.setModifiedDate(LocalDateTime.now());
            return repository.save(plan);
        } catch (RepositoryException e) {
            throw new ServiceException("Failed to assign configurations", e);
        }
    }

    /**
     * Bulk assign configurations for multiple databases.
     */
    public MigrationPlanDto bulkAssignConfigurations(String planKey,
                                                      Map<String, Set<String>> assignments) throws ServiceException {
        try {
            MigrationPlanDto plan = repository.findByKey(planKey)
                    .orElseThrow(() -> new ServiceException("Plan not found: " + planKey));

            for (Map.Entry<String, Set<String>> entry : assignments.entrySet()) {
                // Names that are not in the plan are skipped silently here, whereas the
                // single-database variant throws for them.
                DatabasePlanEntry dbEntry = plan.getDatabaseEntries().get(entry.getKey());
                if (dbEntry != null) {
                    dbEntry.setConfigurationKeys(entry.getValue());
                }
            }

            // The plan is re-dated and saved even if no name matched.
            plan.setModifiedDate(LocalDateTime.now());
            return repository.save(plan);
        } catch (RepositoryException e) {
            throw new ServiceException("Failed to bulk assign configurations", e);
        }
    }

    // ========== Job Creation ==========

    /**
     * Create jobs from the plan based on database-configuration assignments.
     * <p>
     * This groups databases by their assigned configuration and creates one job
     * per unique configuration, each with a single dataset holding all databases
     * that use that configuration.
     * </p>
     * <p>
     * For example, if:
     * - database1 -> config1
     * - database2 -> config1, config2
     * - database3 -> config2
     * - database4 -> config2
     * <p>
     * This creates:
     * - job1 with dataset prefix-ds-config1 (database1, database2), config=config1
     * - job2 with dataset prefix-ds-config2 (database2, database3, database4), config=config2
     */
    public CreateJobsResult createJobsFromPlan(String planKey, CreateJobsFromPlanRequest request)
            throws ServiceException {
        try {
            MigrationPlanDto plan = repository.findByKey(planKey)
                    .orElseThrow(() -> new ServiceException("Plan not found: " + planKey));

            CreateJobsResult result = new CreateJobsResult();

            // Group databases by configuration
            Map<String, List<String>> databasesByConfig = new HashMap<>();
            // Each requested name is resolved to the configuration set it will be grouped under; a
            // problem adds a warning and skips that database instead of ending the call.
            for (String dbName : request.getDatabaseNames()) {
                DatabasePlanEntry entry = plan.getDatabaseEntries().get(dbName);
                if (entry == null) {
                    result.addWarning("Database not found in plan: " + dbName);
                    continue;
                }

                // Keys assigned to the entry come first, and the request's keys are used only for
                // entries that have none. For example, database A assigned {c1} stays on c1 even
                // if the request lists {c2}, while unassigned database B goes under c2.
                Set<String> configs = entry.getConfigurationKeys();
                if (configs == null || configs.isEmpty()) {
                    // Check if override is provided in request
                    if (request.getConfigurationKeys() != null && !request.getConfigurationKeys().isEmpty()) {
                        configs = request.getConfigurationKeys();
                    } else {
                        result.addWarning("No configuration assigned to database: " + dbName);
                        continue;
                    }
                }

                for (String configKey : configs) {
                    // A database with several configurations is added to each of their groups, so
                    // it ends up in more than one dataset and job.
                    databasesByConfig.computeIfAbsent(configKey, k -> new ArrayList<>()).add(dbName);
                }
            }

            // This is reached with an empty map when every name produced a warning, which includes
            // an empty name list; nothing has been saved at that point.
            if (databasesByConfig.isEmpty()) {
                throw new ServiceException("No valid database-configuration pairs found. " +
                        "Ensure databases have configurations assigned.");
            }

            // Map PlanType to DataStrategyEnum
            com.wellerix.utils.hms.mirror.domain.DataStrategyEnum strategy =
                mapPlanTypeToStrategy(plan.getPlanType());

            // Create one job-dataset-config combo per required configuration
            for (Map.Entry<String, List<String>> configGroup : databasesByConfig.entrySet()) {
                // Groups come in HashMap iteration order, so jobs and result keys are not created
                // in request order.
                String configKey = configGroup.getKey();
                List<String> databases = configGroup.getValue();

                // Dataset name: prefix-ds-config
                String datasetBaseName = request.getJobNamePrefix() + "-ds";
                // For example, prefix "q3" and config key "c1" give the dataset "q3-ds-c1", and
                // the job below is then named "Plan-q3-ds-c1".
                String datasetName = datasetBaseName + "-" + configKey;

                // Create dataset for this job
                DatasetDto dataset = createDatasetForJobInternal(
                        plan,
                        datasetName,
                        "Auto-created for plan: " + plan.getName() + ", config: " + configKey,
                        databases
                );
                // The helper has already saved the dataset and stamped its key on the grouped
                // entries, but the plan itself is saved only after the loop.
                result.getCreatedDatasetKeys().add(dataset.getKey());

                // Job name: Plan-prefix-ds-config
                JobDto job = new JobDto();
                job.setName("Plan-" + datasetBaseName + "-" + configKey);
                job.setDescription(request.getDescription());
                // The job links the new dataset, one configuration key and the plan's connections.
                // The RIGHT reference is copied as stored and may be null when the plan type needs
                // no RIGHT connection.
                job.setDatasetReference(dataset.getKey());
                job.setConfigReference(configKey);
                job.setLeftConnectionReference(plan.getLeftConnectionKey());
                job.setRightConnectionReference(plan.getRightConnectionKey());
                job.setStrategy(strategy);
                job.setCreated(LocalDateTime.now());
                job.setModified(LocalDateTime.now());

                // The key recorded in the result and on the entries is taken from the saved job
                // that the repository returns.
                JobDto savedJob = jobRepository.save(job);
                result.getCreatedJobKeys().add(savedJob.getKey());

                // Link job to database entries and update stage
                for (String dbName : databases) {
                    // The stage is set to PLANNED again after the helper already set it, and a
                    // database that is in two groups collects both job keys.
                    DatabasePlanEntry entry = plan.getDatabaseEntries().get(dbName);
                    if (entry != null) {
                        entry.addJobKey(savedJob.getKey());
                        entry.setStage(MigrationStage.PLANNED);
                    }
                }

                log.info("Created job '{}' with dataset '{}' for config '{}' ({} databases)",
                        savedJob.getName(), dataset.getName(), configKey, databases.size());
            }

            // One save covers the entry changes from every group; the datasets and jobs were
            // already written inside the loop.
            plan.setModifiedDate(LocalDateTime.now());
            repository.save(plan);

            // The job count is the number of job keys collected, which is one per configuration
            // group.
            result.setJobCount(result.getCreatedJobKeys().size());
            result.setMessage("Created " + result.getJobCount() + " job(s) from plan");
            return result;
        } catch (RepositoryException e) {
            throw new ServiceException("Failed to create jobs from plan", e);
        }
    }

    /**
     * Builds, links and saves a dataset without the checks that createDatasetFromPlan makes, so an
     * entry already in a dataset is simply pointed at the new one; the caller must save the plan.
     */
    private DatasetDto createDatasetForJobInternal(MigrationPlanDto plan, String datasetName,
                                                    String description, List<String> databaseNames)
            throws RepositoryException {
        DatasetDto dataset = new DatasetDto();
        dataset.setName(datasetName);
        dataset.setDescription(description);
        dataset.setCreated(LocalDateTime.now());
        dataset.setModified(LocalDateTime.now());

        for (String dbName : databaseNames) {
            DatasetDto.DatabaseSpec dbSpec = new DatasetDto.DatabaseSpec();
            dbSpec.setDatabaseName(dbName);
            dataset.getDatabases().add(dbSpec);
        }

        // The key is read from the unsaved DTO because the entries are stamped with it before
        // anything is written, so it must already exist before save.
        String datasetKey = dataset.getKey();

        for (String dbName : databaseNames) {
            DatabasePlanEntry entry = plan.getDatabaseEntries().get(dbName);
            if (entry != null) {
                // For a database in several configuration groups, each call overwrites its dataset
                // key, leaving the key from the last group processed.
                entry.setDatasetKey(datasetKey);
                entry.setStage(MigrationStage.PLANNED);
            }
        }

        plan.addDatasetKey(datasetKey);

        // Only the dataset is written here; the in-memory plan changes are saved by
        // createJobsFromPlan after all groups are done.
        datasetRepository.save(dataset);
        return dataset;
    }

    /**
     * Map PlanType to DataStrategyEnum for job creation.
     */
    private com.wellerix.utils.hms.mirror.domain.DataStrategyEnum mapPlanTypeToStrategy(PlanType planType) {
        // SCHEMA_MIGRATION and STORAGE_MIGRATION map directly, and every other plan type falls to
        // HYBRID. A null type would throw in this switch; createPlan requires a type.
        switch (planType) {
            case SCHEMA_MIGRATION:
                return com.wellerix.utils.hms.mirror.domain.DataStrategyEnum.SCHEMA_ONLY;
            case STORAGE_MIGRATION:
                return com.wellerix.utils.hms.mirror.domain.DataStrategyEnum.STORAGE_MIGRATION;
            default:
                return com.wellerix.utils.hms.mirror.domain.DataStrategyEnum.HYBRID;
        }
    }

    // ========== Progress Calculation ==========

    /**
     * Calculate progress summary for a plan.
     */
    public PlanProgressSummary calculateProgress(String planKey) throws ServiceException {
        // Goes through getPlan, so repository failures arrive already wrapped and this method
        // needs no try block of its own.
        MigrationPlanDto plan = getPlan(planKey)
                .orElseThrow(() -> new ServiceException("Plan not found: " + planKey));

        PlanProgressSummary summary = new PlanProgressSummary();

        for (DatabasePlanEntry entry : plan.getDatabaseEntries().values()) {
            // Skip databases marked as DONT_MIGRATE
            if (entry.getPriority() == MigrationPriority.DONT_MIGRATE) {
                // DONT_MIGRATE entries are left out of the total and out of every count.
                continue;
            }

            // For example, entries with stages PLANNED and NOT_STARTED plus one DONT_MIGRATE entry
            // give total 2, planned 1 and notStarted 1.
            summary.setTotalDatabases(summary.getTotalDatabases() + 1);

            // Count by priority
            if (entry.getPriority() != null) {
                // An entry with a null priority still counts toward the total but goes in no
                // priority bucket, so the bucket sums can be below the total.
                summary.getCountsByPriority().merge(entry.getPriority(), 1, Integer::sum);
            }

            // Count by stage
            switch (entry.getStage()) {
                case NOT_STARTED -> summary.setNotStarted(summary.getNotStarted() + 1);
                case PLANNED -> summary.setPlanned(summary.getPlanned() + 1);
                case DRY_RUN_COMPLETE -> summary.setDryRunComplete(summary.getDryRunComplete() + 1);
                case DRY_RUN_FAILED -> summary.setDryRunFailed(summary.getDryRunFailed() + 1);
                case EXECUTED -> summary.setExecuted(summary.getExecuted() + 1);
                case EXECUTE_FAILED -> summary.setExecuteFailed(summary.getExecuteFailed() + 1);
                // Any stage not listed above is counted only in the total, so the stage counters
                // can add up to less than the total.
                default -> {
                }
            }
        }

        return summary;
    }

    /**
     * Save a plan directly.
     */
    public MigrationPlanDto save(MigrationPlanDto plan) throws ServiceException {
        try {
            // Writes the plan as given, with no validation, no uniqueness check on the LEFT
            // connection and no date stamping.
            return repository.save(plan);
        } catch (RepositoryException e) {
            throw new ServiceException("Failed to save migration plan", e);
        }
    }

    /**
     * Create a dataset from selected databases in the plan.
     *
     * @param planKey      Plan key
     * @param datasetName  Name for the new dataset
     * @param description  Description for the dataset (optional)
     * @param databaseNames List of database names to include
     * @return The created dataset
     */
    public DatasetDto createDatasetFromPlan(String planKey, String datasetName,
                                            String description, List<String> databaseNames)
            throws ServiceException {
        try {
            MigrationPlanDto plan = repository.findByKey(planKey)
                    .orElseThrow(() -> new ServiceException("Plan not found: " + planKey));

            // Validate databases exist in plan
            for (String dbName : databaseNames) {
                // Every name is checked before anything changes, so a rejected request leaves both
                // the plan and the dataset store untouched.
                DatabasePlanEntry entry = plan.getDatabaseEntries().get(dbName);
                if (entry == null) {
                    throw new ServiceException("Database not found in plan: " + dbName);
                }
                // A blank dataset key counts as free, the same as null.
                if (entry.getDatasetKey() != null && !entry.getDatasetKey().isBlank()) {
                    throw new ServiceException("Database '" + dbName + "' is already in dataset: " + entry.getDatasetKey());
                }
            }

            // Create dataset (without plan reference - plan references dataset)
            DatasetDto dataset = new DatasetDto();
            dataset.setName(datasetName);
            dataset.setDescription(description);
            dataset.setCreated(LocalDateTime.now());
            dataset.setModified(LocalDateTime.now());

            // Add databases to dataset spec
            for (String dbName : databaseNames) {
                // Duplicate names in the list pass the check, because no entry is updated until
                // after it, and they are added to the spec once for each occurrence.
                DatasetDto.DatabaseSpec dbSpec = new DatasetDto.DatabaseSpec();
                dbSpec.setDatabaseName(dbName);
                dataset.getDatabases().add(dbSpec);
            }

            // Get key from DTO
            String datasetKey = dataset.getKey();

            // Update plan entries with dataset reference
            for (String dbName : databaseNames) {
                DatabasePlanEntry entry = plan.getDatabaseEntries().get(dbName);
                // The entry cannot be null here, because the check loop above rejected unknown
                // names.
                entry.setDatasetKey(datasetKey);
                entry.setStage(MigrationStage.PLANNED);
            }

            // Add dataset to plan's list
            plan.addDatasetKey(datasetKey);
            plan.setModifiedDate(LocalDateTime.now());

            // Save dataset first, then plan
            datasetRepository.save(dataset);
            // Both writes happen only after all in-memory changes are made; a RepositoryException
            // from either one is rethrown as ServiceException.
            repository.save(plan);

            log.info("Created dataset '{}' with {} databases from plan '{}'",
                    datasetName, databaseNames.size(), plan.getName());

            // The returned DTO is the one built here, and it carries the key already stamped on
            // the plan entries.
            return dataset;
        } catch (RepositoryException e) {
            throw new ServiceException("Failed to create dataset from plan", e);
        }
    }
}
