/*
 * Manages the stored properties of Spark application executions and ties them to file system
 * locations. One part rewrites an execution's parsed properties into application-master form. It
 * adds a deploy-mode conf row and a master row, renames the single jar row to app_file, and
 * renumbers arg rows as parameter1, parameter2 and so on. Another part takes the HDFS and node
 * paths named by property values, creates the missing locations, and assigns location ids. Both
 * the create path and the id-only lookup path end in updateLocationIds. That method writes the ids
 * onto the properties and, where the path matches, onto the owning execution as well.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.spark.app.execution.property;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.FileSystemProtocol;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.NodeLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecution;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecutionProperty;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppExecutionUtil;
import com.wellerix.migration.cma.master.commons.domain.scan.workload.SparkAppLocationType;
import com.wellerix.migration.cma.master.commons.sources.scan.workload.spark.SparkAppExecutionPropertyProvider;
import com.wellerix.migration.cma.master.commons.utils.ClusterUtils;
import com.wellerix.migration.cma.master.commons.utils.FileUtils;
import com.wellerix.migration.cma.master.core.sources.scan.data.FSLocationPath;
import com.wellerix.migration.cma.master.core.sources.scan.data.hdfs.HdfsLocationPath;
import com.wellerix.migration.cma.master.core.sources.scan.data.hdfs.HdfsLocationService;
import com.wellerix.migration.cma.master.core.sources.scan.data.node.NodeLocationPath;
import com.wellerix.migration.cma.master.core.sources.scan.data.node.NodeLocationService;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.location.OzoneLocationService;
import com.wellerix.migration.cma.master.core.sources.scan.workload.spark.app.execution.SparkAppExecutionRepository;

import java.nio.file.Path;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@RequiredArgsConstructor
public class SparkAppExecutionPropertyService implements SparkAppExecutionPropertyProvider {

    public static final String CONF_PROPERTY_NAME = "conf";

    public static final String MASTER_PROPERTY_NAME = "master";

    public static final String JAR_PROPERTY_NAME = "jar";

    public static final String ARG_PROPERTY_NAME = "arg";

    /**
     * Stored as the value of the synthesized conf row, so every processed execution records
     * cluster deploy mode.
     */
    public static final String CONF_PROPERTY_VALUE = "spark.submit.deployMode=cluster";

    public static final String MASTER_SPARK_PARAMETER_NAME = "spark.master";
    
    /**
     * Passed as the fallback when the execution's Spark metadata is asked for spark.master.
     */
    public static final String MASTER_SPARK_PARAMETER_DEFAULT_VALUE = "yarn";

    /**
     * The synthesized conf row gets -2 and the master row gets -1. Sorted numerically, these two
     * come before any row with a non-negative sequence id, conf first; the ids are stored as
     * strings.
     */
    public static final Long CONF_PROPERTY_SEQUENCE_ID = -2L;

    public static final Long MASTER_PROPERTY_SEQUENCE_ID = -1L;

    private final SparkAppExecutionPropertyRepository sparkAppExecutionPropertyRepository;

    private final SparkAppExecutionRepository sparkAppExecutionRepository;

    private final HdfsLocationService hdfsLocationService;

    private final NodeLocationService nodeLocationService;

    private final OzoneLocationService ozoneLocationService;


    @Override
    @Transactional(readOnly = true)
    public List<SparkAppExecutionProperty> search(Long transitionId, SparkAppLocationType locationType) {
        return sparkAppExecutionPropertyRepository.search(transitionId, locationType);
    }

    @Transactional(readOnly = true)
    @Override
    public List<SparkAppExecutionProperty> searchLabeledForTransition(Long transitionId) {
        return sparkAppExecutionPropertyRepository.searchLabeledForTransition(transitionId);
    }

    /**
     * A null or empty applicationIds list means no filter: every property of the managed cluster
     * is returned, not an empty list.
     */
    @Transactional(readOnly = true)
    public List<SparkAppExecutionProperty> search(ManagedClusterPK managedClusterId, List<String> applicationIds) {
        if (CollectionUtils.isEmpty(applicationIds)) {
            return sparkAppExecutionPropertyRepository.findAllByServerIdAndClusterId(managedClusterId.getServerId(),
                    managedClusterId.getClusterId());
        }
        return sparkAppExecutionPropertyRepository.findAllByServerIdAndClusterIdAndExecutionIdIsIn(
                managedClusterId.getServerId(), managedClusterId.getClusterId(), applicationIds);
    }

    /**
     * Everything runs in one transaction. Any runtime exception, including the multiple-jar check
     * below, rolls back the conf and master rows that were already flushed.
     */
    @Override
    @Transactional
    public void processApplicationMasterSparkAppExecutionProperties(SparkAppExecution sparkAppExecution) {
        SparkAppExecutionProperty deployModeProperty = SparkAppExecutionProperty.builder()
                .clusterId(sparkAppExecution.getClusterId())
                .serverId(sparkAppExecution.getServerId())
                .executionId(sparkAppExecution.getExecutionId())
                .propertyName(CONF_PROPERTY_NAME)
                .propertyValue(CONF_PROPERTY_VALUE)
                .sequenceId(CONF_PROPERTY_SEQUENCE_ID.toString())
                .locationType(null)
                .sparkUser(sparkAppExecution.getSparkUser())
                .build();

        // saveAndFlush writes each synthesized row to the database right away.
        sparkAppExecutionPropertyRepository.saveAndFlush(deployModeProperty);

        String masterValue = sparkAppExecution.getSparkAppMetadata().getSparkParameter(MASTER_SPARK_PARAMETER_NAME,
                MASTER_SPARK_PARAMETER_DEFAULT_VALUE);

        SparkAppExecutionProperty masterProperty = SparkAppExecutionProperty.builder()
                .clusterId(sparkAppExecution.getClusterId())
                .serverId(sparkAppExecution.getServerId())
                .executionId(sparkAppExecution.getExecutionId())
                .propertyName(MASTER_PROPERTY_NAME)
                .propertyValue(masterValue)
                .sequenceId(MASTER_PROPERTY_SEQUENCE_ID.toString())
                .locationType(null)
                .sparkUser(sparkAppExecution.getSparkUser())
                .build();

        sparkAppExecutionPropertyRepository.saveAndFlush(masterProperty);

        // Jar rows are picked out by exact property name. More than one of them is rejected below.
        List<SparkAppExecutionProperty> jarProperties = sparkAppExecution.getSparkAppExecutionProperties().stream()
                .filter(sparkAppExecutionProperty -> sparkAppExecutionProperty.getPropertyName().equals(JAR_PROPERTY_NAME))
                .toList();
        // Arg rows are sorted by their sequence id parsed as a long, so "10" comes after "9"
        // rather than before "2" as plain string order would put it. A sequence id that is not
        // numeric throws NumberFormatException.
        List<SparkAppExecutionProperty> argProperties = sparkAppExecution.getSparkAppExecutionProperties().stream()
                .filter(sparkAppExecutionProperty -> sparkAppExecutionProperty.getPropertyName().equals(ARG_PROPERTY_NAME))
                .sorted(Comparator.comparingLong((SparkAppExecutionProperty property) -> Long.parseLong(property.getSequenceId())))
                .toList();

        // This check runs after the conf and master rows are saved. It relies on the transaction
        // rollback to undo them.
        if (jarProperties.size() > 1) {
            throw new IllegalStateException(("Spark command with executionID '%s' contains more than 1 jar properties")
                    .formatted(sparkAppExecution.getExecutionId()));
        }
        // With no jar row, the arg rows keep the name "arg" and are not renumbered.
        if (jarProperties.size() == 1) {
            SparkAppExecutionProperty jarProperty = jarProperties.get(0);
            jarProperty.setPropertyName("app_file");
            sparkAppExecutionPropertyRepository.saveAndFlush(jarProperty);
            // Numbering starts at 1 and follows the sorted order. For example, arg rows with
            // sequence ids 3, 1 and 2 become parameter3, parameter1 and parameter2 respectively.
            int argIndex = 1;
            for (SparkAppExecutionProperty argProperty : argProperties) {
                argProperty.setPropertyName("parameter" + argIndex++);
            }
            sparkAppExecutionPropertyRepository.saveAllAndFlush(argProperties);
        }

        // The refresh comes after every flush, so the execution is reloaded from the rows already
        // written instead of keeping its earlier in-memory state.
        sparkAppExecutionRepository.refresh(sparkAppExecution);
    }

    /**
     * Returns the properties named app_file, which are the jar rows renamed by
     * processApplicationMasterSparkAppExecutionProperties.
     */
    public Set<SparkAppExecutionProperty> getSparkAppFileProperties(Long serverId, String clusterId, Set<String> executionIds) {
        return sparkAppExecutionPropertyRepository.findPropertyBy(serverId, clusterId, "app_file", executionIds);
    }

    /**
     * Finds the cluster's properties whose location does not exist yet and groups them by location
     * type. For each type, it strips the protocol prefix from the values and groups the properties
     * by the resulting Path. It then asks the HDFS or node location service to create those
     * locations and writes the new ids back onto the properties.
     */
    @Transactional
    public void createLocationsForPropertiesIfNotExist(ManagedClusterPK managedClusterId) {
        // The cluster key is computed once and captured by the location factory lambdas below.
        ClusterPK clusterId = ClusterUtils.getClusterId(managedClusterId);
        // The repository stream holds an open database cursor. Try-with-resources closes it, and
        // the surrounding transaction keeps it valid while it is read.
        try (Stream<SparkAppExecutionProperty> stream = sparkAppExecutionPropertyRepository.findAllPropertiesWhereLocationNotExist(
                managedClusterId.getServerId(), managedClusterId.getClusterId())) {
            stream.collect(Collectors.groupingBy(SparkAppExecutionProperty::getLocationType))
                    .forEach((key, value) -> {
                        // transform property value to Path
                        Map<Path, List<SparkAppExecutionProperty>> pathMap = value.stream()
                                .map(v -> {
                                    // The prefix is removed according to the row's location type,
                                    // so the grouping keys are bare paths.
                                    String path = switch (key) {
                                        case HDFS -> FileSystemProtocol.HDFS.removePrefix(v.getPropertyValue());
                                        case NODE -> FileSystemProtocol.FILE.removePrefix(v.getPropertyValue());
                                        case OZONE -> FileSystemProtocol.OZONE.removePrefix(v.getPropertyValue());
                                        default -> null;
                                    };
                                    // A type outside the three handled ones yields a null path,
                                    // and that property is dropped from pathMap.
                                    if (path == null) {
                                        return null;
                                    }
                                    // Path.of normalizes the string, collapsing repeated
                                    // separators and dropping a trailing one. So "/a//b/" and
                                    // "/a/b" group under one key, and the key's toString is used
                                    // later for matching.
                                    return Map.entry(Path.of(path), v);
                                })
                                .filter(Objects::nonNull)
                                .collect(Collectors.groupingBy(Map.Entry::getKey,
                                        Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
                        List<? extends BaseLocation> createdLocations;
                        if (key == SparkAppLocationType.HDFS) {
                            // The service receives the set of distinct paths together with a
                            // factory. The factory builds each HdfsLocation from a path and its
                            // parent location, and it accepts a null parent.
                            createdLocations = hdfsLocationService.createHdfsLocations(managedClusterId, pathMap.keySet(),
                                    (path, parentLocation) -> createHdfsLocation(clusterId, pathMap, path, parentLocation));

                        } else if (key == SparkAppLocationType.NODE) {
                            createdLocations = nodeLocationService.createNodeLocations(managedClusterId, pathMap.keySet(),
                                    (path, parentLocation) -> createNodeLocation(clusterId, pathMap, path, parentLocation));
                        } else if (key == SparkAppLocationType.OZONE) {
                            // Ozone locations are not created. A null result skips the id
                            // assignment below, so those properties stay without a location id.
                            createdLocations = null;
                            log.warn("OZONE location creation is not yet implemented for Spark application properties.");
                        } else {
                            throw new IllegalStateException("Unknown location type: " + key);
                        }
                        if (createdLocations != null) {
                            // pathMap is re-keyed by each Path's toString so its keys can be
                            // compared with the string paths of the created locations in
                            // updateLocationIds.
                            updateLocationIds(pathMap.entrySet()
                                    .stream()
                                    .map(entry -> Map.entry(entry.getKey().toString(), entry.getValue()))
                                    .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)),
                                    createdLocations.stream()
                                            .map(location -> switch (key) {
                                                // Each created location is reduced to a path record
                                                // holding only its id and path, which is all
                                                // updateLocationIds reads. Only HDFS and node types
                                                // reach this switch.
                                                case HDFS -> HdfsLocationPath.builder()
                                                        .locationId(location.getId())
                                                        .path(location.getPath())
                                                        .build();
                                                case NODE -> NodeLocationPath.builder()
                                                        .locationId(location.getId())
                                                        .path(location.getPath())
                                                        .build();
                                                default -> null;
                                            })
                                            .collect(Collectors.toSet()));
                        }

                    });
        }
    }

    /**
     * Builds an unsaved HDFS location entity. With a parent, it takes the parent's id, owner and
     * group; with no parent, all three are null. File paths get permission "-rwxr-x--x" and other
     * paths get the directory permission "drwxr-xr-x".
     */
    private HdfsLocation createHdfsLocation(final ClusterPK clusterId, Map<Path, List<SparkAppExecutionProperty>> pathMap,
            Path path, HdfsLocationPath parentLocation) {
        return HdfsLocation.builder()
                .clusterId(clusterId)
                .path(path.toString())
                .parentId(parentLocation != null ? parentLocation.locationId() : null)
                .permission(isFileProperty(pathMap, path) ? "-rwxr-x--x" : "drwxr-xr-x")
                .userName(parentLocation != null ? parentLocation.owner() : null)
                .groupName(parentLocation != null ? parentLocation.group() : null)
                .build();
    }

    /**
     * A path counts as a file if any property stored at that path has a name in FILE_PROPERTIES.
     * Otherwise FileUtils.isFilePath decides from the path string alone. Any path passed to the
     * factory that is not a key of pathMap throws here.
     */
    private boolean isFileProperty(Map<Path, List<SparkAppExecutionProperty>> pathMap, Path path) {
        List<SparkAppExecutionProperty> properties = pathMap.get(path);
        if (properties == null) {
            throw new IllegalStateException("Cannot find SparkAppExecutionProperty for path: " + path);
        }
        boolean fileProperty = properties.stream()
                .anyMatch(property -> SparkAppExecutionUtil.FILE_PROPERTIES.contains(property.getPropertyName()));
        if (fileProperty) {
            return true;
        }
        return FileUtils.isFilePath(path.toString());
    }

    /**
     * Same construction as createHdfsLocation, but it produces a node location from a
     * NodeLocationPath parent.
     */
    private NodeLocation createNodeLocation(final ClusterPK clusterId, Map<Path, List<SparkAppExecutionProperty>> pathMap, 
        Path path, NodeLocationPath parentLocation) {
        return NodeLocation.builder()
                .clusterId(clusterId)
                .path(path.toString())
                .parentId(parentLocation != null ? parentLocation.locationId() : null)
                .permission(isFileProperty(pathMap, path) ? "-rwxr-x--x" : "drwxr-xr-x")
                .userName(parentLocation != null ? parentLocation.owner() : null)
                .groupName(parentLocation != null ? parentLocation.group() : null)
                .build();
    }

    /**
     * Unlike createLocationsForPropertiesIfNotExist, this method only looks up ids of locations
     * that already exist. It keeps the prefix-stripped values as plain strings without Path
     * normalization, so a value matches only if it is exactly equal to a stored location path.
     */
    @Transactional
    public void setLocationIdsForPropertiesIfMissing(ManagedClusterPK managedClusterId) {
        try (Stream<SparkAppExecutionProperty> stream = sparkAppExecutionPropertyRepository
                .findAllWhereLocationIdIsNotSet(managedClusterId.getServerId(),
                        managedClusterId.getClusterId())) {
            stream.collect(Collectors.groupingBy(SparkAppExecutionProperty::getLocationType))
                    .forEach((key, value) -> {
                        // transform property value to a path without protocol prefix
                        Map<String, List<SparkAppExecutionProperty>> pathMap = value.stream()
                                .map(v -> {
                                    String path = switch (key) {
                                        case HDFS -> FileSystemProtocol.HDFS.removePrefix(v.getPropertyValue());
                                        case NODE -> FileSystemProtocol.FILE.removePrefix(v.getPropertyValue());
                                        case OZONE -> FileSystemProtocol.OZONE.removePrefix(v.getPropertyValue());
                                        default -> null;
                                    };
                                    if (path == null) {
                                        return null;
                                    }
                                    return Map.entry(path, v);
                                })
                                .filter(Objects::nonNull)
                                .collect(Collectors.groupingBy(Map.Entry::getKey,
                                        Collectors.mapping(Map.Entry::getValue, Collectors.toList())));
                        Set<? extends FSLocationPath> locations;
                        if (key == SparkAppLocationType.HDFS) {
                            locations = hdfsLocationService.getHdfsLocationIdsByPaths(managedClusterId,
                                    pathMap.keySet());
                        } else if (key == SparkAppLocationType.NODE) {
                            locations = nodeLocationService.getNodeLocationIdsByPaths(managedClusterId,
                                    pathMap.keySet());
                        } else if (key == SparkAppLocationType.OZONE) {
                            // Null locations make updateLocationIds return at once, so Ozone
                            // properties keep no location id.
                            locations = null;
                            log.warn("OZONE location ID update is not yet implemented for Spark application properties.");
                        } else {
                            throw new IllegalStateException("Unknown location type: " + key);
                        }
                        updateLocationIds(pathMap, locations);
                    });
        }
    }

    /**
     * For each location, every property stored under its path gets that location's id. The owning
     * execution also gets the id if it has none yet and its own prefix-stripped path equals the
     * location path. All touched properties are then saved in one batch. A location whose path is
     * not a key of pathMap throws.
     */
    private void updateLocationIds(Map<String, List<SparkAppExecutionProperty>> pathMap,
            Set<? extends FSLocationPath> locations) {
        // A null or empty location set changes nothing and saves nothing.
        if (CollectionUtils.isEmpty(locations)) {
            return;
        }
        // Collects every updated property across all locations so that a single saveAllAndFlush
        // call writes them.
        Set<SparkAppExecutionProperty> assignedProperties = new HashSet<>();
        for (FSLocationPath location : locations) {
            List<SparkAppExecutionProperty> sparkAppExecutionProperties = pathMap.get(location.path());
            if (sparkAppExecutionProperties == null) {
                throw new IllegalStateException("Cannot find SparkAppExecutionProperty for path: " + location.path());
            }
            sparkAppExecutionProperties.forEach(property -> {
                property.setLocationId(location.locationId());
                if (log.isTraceEnabled()) {
                    log.trace("Setting location id: {} to SparkAppExecutionProperty id: {}", location.locationId(),
                            property.getId());
                }
                SparkAppExecution sparkAppExecution = property.getSparkAppExecution();
                // An execution's existing location id is never overwritten. Once one location has
                // set it, later locations in the same call leave it unchanged.
                if (sparkAppExecution != null && sparkAppExecution.getLocationId() == null) {
                    FileSystemProtocol fsProtocol = FileSystemProtocol.fromPath(sparkAppExecution.getPath());
                    if (fsProtocol == null) {
                        log.warn("Cannot determine file system protocol from SparkAppExecution path: {}",
                                sparkAppExecution.getPath());
                        // This return only ends the lambda for the current property. That property
                        // already holds its location id and is still saved below.
                        return;
                    }
                    String appExecutionPath = fsProtocol.removePrefix(sparkAppExecution.getPath());
                    // The execution's path gets the same prefix removal as the property values.
                    // The location id is assigned only when the stripped result is
                    // character-for-character equal to the location path.
                    if (Objects.equals(appExecutionPath, location.path())) {
                        sparkAppExecution.setLocationId(location.locationId());
                        if (log.isTraceEnabled()) {
                            log.trace("Setting location id: {} to SparkAppExecution id: {}", location.locationId(),
                                    sparkAppExecution.getId());
                        }
                    }
                }

            });
            assignedProperties.addAll(sparkAppExecutionProperties);
        }
        // Only the property repository is saved here. The execution's location id is set on the
        // entity instance and is not passed to a save call in this method.
        sparkAppExecutionPropertyRepository.saveAllAndFlush(assignedProperties);
    }
}
