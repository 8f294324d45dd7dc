package com.wellerix.migration.cma.master.core.sources.scan.data.hive;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BucketNamespace;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HiveDatabase;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.VolumeNamespace;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.commons.utils.ClusterUtils;
import com.wellerix.migration.cma.master.core.metadata.hive.DatabaseNewLocationView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The bean is only created when the cma.instance.type property is not 'agent'; Lombok's all-args
 * constructor injects the repository.
 */
@Service
@ConditionalOnExpression("#{'${cma.instance.type}' != 'agent'}")
@AllArgsConstructor
public class HiveDatabaseService implements HiveDatabaseProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger(HiveDatabaseService.class);

    private final HiveDatabaseRepository hiveDatabaseRepository;

    /**
     * Upserts one database by cluster and name and flushes at once. An existing row always takes
     * the new locationUri, even a null one, but keeps its owner and ownerType unless the new
     * values are non-empty.
     */
    private HiveDatabase saveHiveDatabase(ManagedClusterPK managedClusterId, HiveDatabase databaseToSave) {
        ClusterPK clusterPK = ClusterUtils.getClusterId(managedClusterId);
        // Set before the lookup so that, if no row matches, the new entity is saved already tied
        // to the cluster.
        databaseToSave.setClusterId(clusterPK);

        Optional<HiveDatabase> existingDatabase = hiveDatabaseRepository.findByClusterIdAndName(clusterPK, databaseToSave.getName());
        if (existingDatabase.isPresent()) {
            HiveDatabase existing = existingDatabase.get();
            existing.setLocationUri(databaseToSave.getLocationUri());
            if (databaseToSave.getOwner() != null && !databaseToSave.getOwner().isEmpty()) {
                existing.setOwner(databaseToSave.getOwner());
            }
            if (databaseToSave.getOwnerType() != null && !databaseToSave.getOwnerType().isEmpty()) {
                existing.setOwnerType(databaseToSave.getOwnerType());
            }
            return hiveDatabaseRepository.saveAndFlush(existing);
        }
        return hiveDatabaseRepository.saveAndFlush(databaseToSave);
    }

    /**
     * This method is called when scanning Hive databases.
     * The passed databasesToSave list contains the scanned databases of the Managed cluster.
     * First, this method fetches from DB the existing databases set in CMA, and loads them into a HashMap<>,
     * then updates the values for matching DBs or inserts the new databases that don't exist in DB (yet).
     * Finally, the HashMap values are merged into a List and it is saved to DB in a single transaction
     * with a saveAllAndFlush call (which persists either all entities in the list or none if an error occurs).
     */
    @Override
    @Transactional
    public List<HiveDatabase> saveHiveDatabases(ManagedClusterPK managedClusterId, List<HiveDatabase> databasesToSave) {
        // Collectors.toMap throws IllegalStateException if two stored rows in the cluster share a
        // name. If a name appears twice in databasesToSave and is not stored, the first entry is
        // put in the map and the second only updates it, so the later location wins.
        ClusterPK clusterPK = ClusterUtils.getClusterId(managedClusterId);

        // Get existing databases
        Map<String, HiveDatabase> existingDatabases = hiveDatabaseRepository.findByClusterId(clusterPK)
                .stream().collect(Collectors.toMap(HiveDatabase::getName, Function.identity()));

        // Delete existing databases that were not scanned
        var scannedDatabaseNames = databasesToSave.stream().map(HiveDatabase::getName).toList();
        // Deletes run inside the same transaction as the final save, so a failure there rolls them
        // back too.
        existingDatabases.entrySet().stream()
                .filter(entry -> !scannedDatabaseNames.contains(entry.getKey()))
                .forEach(entry -> {
                    hiveDatabaseRepository.delete(entry.getValue());
                });
        // Drops the deleted entries from the map so saveAllAndFlush does not write them back. For
        // example, stored {a, b} and scanned [b, c] deletes a and leaves {b}, and then c is added.
        existingDatabases.keySet().retainAll(scannedDatabaseNames);

        for (HiveDatabase databaseToSave : databasesToSave) {
            // Set on every scanned entity, including those whose values are only copied onto a
            // stored row.
            databaseToSave.setClusterId(clusterPK);
            if (existingDatabases.containsKey(databaseToSave.getName())) {
                // Update existing database
                HiveDatabase existingDatabase = existingDatabases.get(databaseToSave.getName());
                // Always overwritten, so a scan without a location clears the stored one; owner
                // fields below are only replaced by non-empty values.
                existingDatabase.setLocationUri(databaseToSave.getLocationUri());
                if (databaseToSave.getOwner() != null && !databaseToSave.getOwner().isEmpty()) {
                    existingDatabase.setOwner(databaseToSave.getOwner());
                }
                if (databaseToSave.getOwnerType() != null && !databaseToSave.getOwnerType().isEmpty()) {
                    existingDatabase.setOwnerType(databaseToSave.getOwnerType());
                }
            } else {
                // Add new database to update map
                // The saveAllAndFlush will do the save of the new values if we add them to the map
                existingDatabases.put(databaseToSave.getName(), databaseToSave);
            }
        }
        // Returns the managed entities from the map, so the order follows the map rather than the
        // input list.
        return hiveDatabaseRepository.saveAllAndFlush(existingDatabases.values());
    }

    @Transactional(readOnly = true)
    public Optional<HiveDatabase> getById(Long hiveDatabaseId) {
        return hiveDatabaseRepository.findById(hiveDatabaseId);
    }

    @Transactional(readOnly = true)
    public List<HiveDatabase> getByIds(Collection<Long> hiveDatabaseIds) {
        // CollectionUtils.isEmpty is true for null as well as empty, so no IN query runs on an
        // empty id set.
        if (CollectionUtils.isEmpty(hiveDatabaseIds)) {
            return List.of();
        }
        return hiveDatabaseRepository.findAllById(hiveDatabaseIds);
    }

    @Transactional(readOnly = true)
    public List<HiveDatabase> getByManagedClusterId(ManagedClusterPK managedClusterId) {
        return hiveDatabaseRepository.findByClusterId(ClusterUtils.getClusterId(managedClusterId));
    }

    @Transactional(readOnly = true)
    public Page<HiveDatabase> getByManagedClusterId(ManagedClusterPK managedClusterId, PageRequest pageRequest) {
        return hiveDatabaseRepository.findAllByClusterId(ClusterUtils.getClusterId(managedClusterId), pageRequest);
    }

    @Transactional(readOnly = true)
    public Long getDatabaseIdByNameAndClusterId(String databaseName, ManagedClusterPK managedClusterId) {
        // Throws ValidationException naming the database and cluster when no id is found; the next
        // method is the Optional variant of the same query.
        return hiveDatabaseRepository.findDatabaseIdByNameAndClusterId(databaseName, ClusterUtils.getClusterId(managedClusterId))
                .orElseThrow(() -> new ValidationException("Hive database does not exist: %s in cluster: %s".formatted(databaseName, managedClusterId)));
    }

    @Transactional(readOnly = true)
    public Optional<Long> findDatabaseIdByNameAndClusterId(String databaseName, ManagedClusterPK managedClusterId) {
        return hiveDatabaseRepository.findDatabaseIdByNameAndClusterId(databaseName, ClusterUtils.getClusterId(managedClusterId));
    }

    @Transactional(readOnly = true)
    public List<HiveDatabase> getHiveDatabasesByNames(ManagedClusterPK managedClusterId, List<String> databaseNames) {
        return hiveDatabaseRepository.findByNameInAndClusterId(databaseNames, ClusterUtils.getClusterId(managedClusterId));
    }

    @Override
    @Transactional(readOnly = true)
    public List<HiveDatabase> getHiveDatabases(ManagedClusterPK managedClusterId) {
        // Same query as the list form of getByManagedClusterId, exposed here to satisfy
        // HiveDatabaseProvider.
        return hiveDatabaseRepository.findByClusterId(ClusterUtils.getClusterId(managedClusterId));
    }

    @Override
    @Transactional(readOnly = true)
    public List<String> getHiveDatabaseNames(ManagedClusterPK managedClusterId) {
        // Names come back in repository order.
        return hiveDatabaseRepository.findByClusterId(ClusterUtils.getClusterId(managedClusterId))
                .stream()
                .map(HiveDatabase::getName)
                .toList();
    }

    @Transactional(readOnly = true)
    public List<DatabaseNewLocationView> findDatabaseNewLocations(Long planId, Integer planVersionNo, ClusterPK clusterId, List<String> databaseNames) {
        // An empty or null list returns early so the query never gets an empty IN parameter.
        if (CollectionUtils.isEmpty(databaseNames)) {
            return List.of();
        }
        return hiveDatabaseRepository.findDatabaseNewLocations(planId, planVersionNo, clusterId, databaseNames);
    }

    @Transactional(readOnly = true)
    public List<HiveDatabase> findByClusterIdAndLocationPaths(ClusterPK clusterId, Collection<String> locationPaths) {
        if (CollectionUtils.isEmpty(locationPaths)) {
            // Returns a mutable ArrayList here, unlike the immutable List.of used by the other
            // empty-input guards.
            return new ArrayList<>();
        }
        return hiveDatabaseRepository.findByClusterIdAndLocationPathIn(clusterId, locationPaths);
    }

    /**
     * Find or create the target database.
     * If the target database doesn't exist, creates it with the given target locationUri
     * and the owner of the source database.
     * If it exists, updates the locationUri if it's null.
     */
    @Transactional
    public HiveDatabase findOrCreateDatabase(ManagedClusterPK managedClusterId, String databaseName,
                                             HiveDatabase sourceDatabase, String targetLocationUri) {
        // sourceDatabase is read only on the create path, so it must be non-null whenever no
        // database with that name exists yet.
        ClusterPK clusterPK = ClusterUtils.getClusterId(managedClusterId);

        // Try to find existing database
        Optional<HiveDatabase> existing = hiveDatabaseRepository.findByClusterIdAndName(clusterPK, databaseName);

        if (existing.isPresent()) {
            HiveDatabase existingDb = existing.get();
            // Update locationUri if null and a target locationUri is given
            if (targetLocationUri != null && existingDb.getLocationUri() == null) {
                existingDb.setLocationUri(targetLocationUri);
                return hiveDatabaseRepository.saveAndFlush(existingDb);
            }
            // Warn if existing locationUri differs from the target one
            if (targetLocationUri != null && existingDb.getLocationUri() != null &&
                    !targetLocationUri.equals(existingDb.getLocationUri())) {
                LOGGER.warn("Target database '{}' already has locationUri '{}', ignoring new value '{}'",
                        databaseName, existingDb.getLocationUri(), targetLocationUri);
            }
            // Returned without a save when targetLocationUri is null, equal to the stored value,
            // or ignored after the warning.
            return existingDb;
        }

        // Create new database with the target locationUri
        HiveDatabase newDb = HiveDatabase.builder()
                .clusterId(clusterPK)
                .name(databaseName)
                .locationUri(targetLocationUri)
                .owner(sourceDatabase.getOwner())
                .ownerType(sourceDatabase.getOwnerType())
                .build();

        // A new database takes the target location but copies owner and ownerType from the source
        // database.
        return hiveDatabaseRepository.saveAndFlush(newDb);
    }

    @Transactional
    public void createHiveDatabasesForHdfsFolders(ManagedClusterPK managedClusterId, List<HdfsLocation> folders) {
        for (HdfsLocation hdfsFolder : folders) {
            String path = hdfsFolder.getPath();
            createHiveDatabaseForFolder(managedClusterId, path, "hdfs://%s".formatted(path));
        }
    }

    @Transactional
    public void createHiveDatabasesForOzoneFolders(ManagedClusterPK managedClusterId, List<OzoneLocation> folders) {
        for (OzoneLocation ozoneFolder : folders) {
            String path = ozoneFolder.getPath();
            BucketNamespace bucket = ozoneFolder.getBucketNamespace();
            VolumeNamespace volume = bucket.getVolumeNamespace();
            createHiveDatabaseForFolder(managedClusterId, path, "ofs://%s/%s/%s%s".formatted(volume.getServiceId(), volume.getName(), bucket.getName(), path));
        }
    }

    private void createHiveDatabaseForFolder(ManagedClusterPK managedClusterId, String path, String locationUri) {
        // With no slash, lastIndexOf gives -1, so the whole path is used; a path ending in a
        // slash, such as /data/, gives an empty name.
        String databaseName = path.substring(path.lastIndexOf("/") + 1);
        if (databaseName.isBlank()) {
            // No database name can be derived from the last path segment
            LOGGER.warn("Invalid path for Hive database creation: {}", path);
            return;
        }
        HiveDatabase hiveDatabase = HiveDatabase.builder()
                .name(databaseName)
                .locationUri(locationUri)
                .build();
        // Goes through the upsert, so two folders with the same last segment map to one database
        // and the later folder's location overwrites the earlier one.
        saveHiveDatabase(managedClusterId, hiveDatabase);
    }

}
