package com.wellerix.utils.hmsm.cma.plugin.strategies;

import com.wellerix.utils.hms.mirror.domain.ConfigLiteDto;
import com.wellerix.utils.hms.mirror.domain.ConnectionDto;
import com.wellerix.utils.hms.mirror.domain.DatasetDto;
import com.wellerix.utils.hms.mirror.domain.Environment;
import com.wellerix.utils.hms.mirror.domain.HcfsConfigProfile;
import com.wellerix.utils.hms.mirror.domain.JobDto;
import com.wellerix.utils.hms.mirror.domain.support.ConversionResult;
import com.wellerix.utils.hms.mirror.service.HcfsConfigProfileService;
import com.wellerix.utils.hmsm.cma.plugin.strategies.model.TableDto;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;
import jakarta.validation.ValidatorFactory;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

/**
 * Base class for migration strategies that provides common functionality.
 * Uses HMS-Mirror services to build proper migration configurations.
 *
 * @param <T> The type of migration request this strategy handles
 */
@Slf4j
public abstract class BaseMigrationStrategy<T extends MigrationRequest> {

    /**
     * These prefixes are combined with the namespace, so each namespace gets its own profile.
     */
    private static final String LEFT_PROFILE_KEY = "plugin-left-profile";
    private static final String RIGHT_PROFILE_KEY = "plugin-right-profile";

    private final HcfsConfigProfileService hcfsConfigProfileService;
    private final Validator validator;

    protected BaseMigrationStrategy(HcfsConfigProfileService hcfsConfigProfileService) {
        this.hcfsConfigProfileService = hcfsConfigProfileService;
        try (ValidatorFactory factory = Validation.buildDefaultValidatorFactory()) {
            this.validator = factory.getValidator();
        }
    }

    /**
     * Validates the migration request against all constraint annotations.
     *
     * @param request The migration request to validate
     * @throws IllegalArgumentException if validation fails with detailed error message
     */
    protected void validateRequest(T request) {
        if (request == null) {
            throw new IllegalArgumentException("Migration request cannot be null");
        }

        // @Valid on the request fields makes validation cascade into the database and table DTOs.
        Set<ConstraintViolation<T>> violations = validator.validate(request);
        if (!violations.isEmpty()) {
            // Example message: "sourceDb: Source database is required; tablesToMigrate: At least
            // one table to migrate is required".
            String errorMessage = violations.stream()
                    .map(v -> v.getPropertyPath() + ": " + v.getMessage())
                    .collect(Collectors.joining("; "));
            throw new IllegalArgumentException("Validation failed: " + errorMessage);
        }
    }

    /**
     * Builds a complete ConversionResult using HMS-Mirror services.
     */
    protected ConversionResult getConversionResult(T request) {
        // Register HCFS profile keys as dynamic config profiles
        registerHcfsProfiles(request);

        // Get connections from the request
        ConnectionDto leftConnection = request.sourceConnection();
        // Each connection uses the profile saved for its own namespace, or none when that side's
        // namespace is null.
        leftConnection.setHcfsConfigProfileKey(request.sourceDb() != null
                ? profileKey(LEFT_PROFILE_KEY, request.sourceDb().hcfsNamespace()) : null);

        ConnectionDto rightConnection = request.targetConnection();
        rightConnection.setHcfsConfigProfileKey(request.targetDb() != null
                ? profileKey(RIGHT_PROFILE_KEY, request.targetDb().hcfsNamespace()) : null);

        // Build conversion result
        ConversionResult conversionResult = new ConversionResult();
        // This method does not validate the request. A null sourceDb or targetDb, or a missing
        // platformType, throws before this point.
        conversionResult.setConfig(getConfigLiteDto(request));
        conversionResult.setConnection(Environment.LEFT, leftConnection);
        conversionResult.setConnection(Environment.RIGHT, rightConnection);
        conversionResult.setJob(createJobDto(request));
        conversionResult.setDataset(createDatasetDto(request));

        return conversionResult;
    }

    /**
     * Registers the HCFS namespace configs as dynamic config profiles.
     */
    private void registerHcfsProfiles(MigrationRequest request) {
        // Skip if service is not available
        if (hcfsConfigProfileService == null) {
            return;
        }

        // Save failures are only logged. The connections then point at profiles that are missing
        // or left over from an earlier request.
        try {
            // Register left profile with source HCFS namespace
            if (request.sourceDb() != null && request.sourceDb().hcfsNamespace() != null) {
                // Key and name are the same value, so the profile can be looked up by
                // either.
                HcfsConfigProfile leftProfile = HcfsConfigProfile.builder()
                        .key(profileKey(LEFT_PROFILE_KEY, request.sourceDb().hcfsNamespace()))
                        .name(profileKey(LEFT_PROFILE_KEY, request.sourceDb().hcfsNamespace()))
                        .defaultNamespace(request.sourceDb().hcfsNamespace())
                        .build();
                hcfsConfigProfileService.save(leftProfile);
            }

            // Register right profile with target HCFS namespace
            if (request.targetDb() != null && request.targetDb().hcfsNamespace() != null) {
                HcfsConfigProfile rightProfile = HcfsConfigProfile.builder()
                        .key(profileKey(RIGHT_PROFILE_KEY, request.targetDb().hcfsNamespace()))
                        .name(profileKey(RIGHT_PROFILE_KEY, request.targetDb().hcfsNamespace()))
                        .defaultNamespace(request.targetDb().hcfsNamespace())
                        .build();
                hcfsConfigProfileService.save(rightProfile);
            }
        } catch (Exception e) {
            // Log but don't fail
            log.warn("Failed to register HCFS profiles: {}", e.getMessage());
        }
    }

    private static String profileKey(String prefix, String namespace) {
        return namespace == null ? null : prefix + "-" + namespace;
    }

    protected abstract ConfigLiteDto getConfigLiteDto(T request);

    /**
     * Creates the JobDto for this migration strategy.
     * Each strategy implementation defines its own job configuration.
     *
     * @param request The migration request
     * @return JobDto configured for this strategy
     */
    protected abstract JobDto createJobDto(T request);

    private DatasetDto createDatasetDto(MigrationRequest request) {
        DatasetDto dataset = new DatasetDto();
        // The dataset name is the source database name. getDbMirror builds the whole DBMirror,
        // including its SQL, on each call.
        dataset.setName(request.getDbMirror().getName());
        dataset.setDescription("Dataset for " + request.getDbMirror().getName());
        dataset.setDatabases(createDatabases(request));
        return dataset;
    }

    private List<DatasetDto.DatabaseSpec> createDatabases(MigrationRequest request) {
        DatasetDto.DatabaseSpec dbSpec = new DatasetDto.DatabaseSpec();
        // A dataset always holds exactly one database.
        dbSpec.setDatabaseName(request.sourceDb().name());
        // Only table names are carried here; table definitions and partitions go through
        // getTableMirrors.
        dbSpec.setTables(request.tablesToMigrate().stream().map(TableDto::name).toList());
        // Set target database name as DB rename
        dbSpec.setDbRename(request.targetDb().name());
        return List.of(dbSpec);
    }
}
