/*
 * Supplies the HDFS-specific steps of a structure mapping under the HDFS_DATA role. These are
 * finding existing HDFS locations by path, shaping a new target location from the request,
 * persisting new or existing target locations with a fixed mapping status, and removing mapped
 * targets. Created and updated targets come back keyed by path. Links between source and target
 * locations are handed to HdfsLocationMapService for saving and deleting.
 */
package com.wellerix.migration.cma.master.core.mapping.hdfs;

import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedClusterPK;
import com.wellerix.migration.cma.master.commons.domain.mapping.MappingStatus;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMapping;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMappingRoleType;
import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.core.mapping.BaseStructureMappingProcessor;
import com.wellerix.migration.cma.master.core.mapping.StructureMappingUtils;
import com.wellerix.migration.cma.master.core.mapping.model.NewStructureMappingRequest;
import com.wellerix.migration.cma.master.core.sources.scan.data.DataLocationPath;
import com.wellerix.migration.cma.master.core.sources.scan.data.hdfs.HdfsLocationPath;
import com.wellerix.migration.cma.master.core.sources.scan.data.hdfs.HdfsLocationService;

import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;

public class HdfsStructureMappingProcessor extends BaseStructureMappingProcessor<HdfsLocationPath> {

  private final HdfsLocationService hdfsLocationService;
  /**
   * Status written to every target location this processor creates or updates; it is fixed for
   * each instance.
   */
  private final MappingStatus mappingStatus;

  private final HdfsLocationMapService hdfsLocationMapService;

  public HdfsStructureMappingProcessor(HdfsLocationService hdfsLocationService,
      MappingStatus mappingStatus,
      HdfsLocationMapService hdfsLocationMapService) {
    super(StructureMappingRoleType.HDFS_DATA);
    this.hdfsLocationService = hdfsLocationService;
    this.mappingStatus = mappingStatus;
    this.hdfsLocationMapService = hdfsLocationMapService;
  }

  @Override
  protected Set<HdfsLocationPath> getExistingStructureLocationPaths(ManagedClusterPK managedClusterId,
      Set<String> sourcePaths) {
    return hdfsLocationService.getHdfsLocationIdsByPaths(managedClusterId, sourcePaths);
  }

  @Override
  protected HdfsLocationPath createInitialTargetLocationPath(NewStructureMappingRequest request,
      DataLocationPath sourceLocationPath) {
    // The target has no id yet because it is not stored. Its path is the request's target path,
    // and its permission is taken from the source location.
    return new HdfsLocationPath(null, request.targetPath().toString(), StructureMappingUtils.getPermission(sourceLocationPath));
  }

  @Override
  protected Map<String, HdfsLocationPath> saveNewTargetLocationPaths(Plan plan, Set<HdfsLocationPath> targetHdfsLocationPaths) {
    // Results are keyed by path, and Collectors.toMap throws IllegalStateException if two returned
    // locations share a path.
    return hdfsLocationService.createNewMappedHdfsLocationsFromPaths(
            plan.getTargetManagedClusterId(), targetHdfsLocationPaths, mappingStatus)
        .stream()
        .map(hdfsLocation -> new HdfsLocationPath(hdfsLocation.getId(), hdfsLocation.getPath(), hdfsLocation.getPermission(),
            hdfsLocation.getMappingStatus()))
        .collect(Collectors.toMap(HdfsLocationPath::path, Function.identity()));
  }

  @Override
  protected Map<String, HdfsLocationPath> updateExistingTargetLocationsToMapped(Plan plan,
      Set<HdfsLocationPath> hdfsLocationPaths) {
    // A null or empty set returns an immutable empty map without calling the service.
    if (CollectionUtils.isEmpty(hdfsLocationPaths)) {
      return Map.of();
    }
    // Only the ids go to the service; the path, permission and status in the result come from the
    // locations it returns.
    Set<Long> locationIds = hdfsLocationPaths.stream().map(HdfsLocationPath::locationId).collect(Collectors.toSet());
    return hdfsLocationService.updateMappingStatus(locationIds, mappingStatus)
        .stream()
        .map(hdfsLocation -> new HdfsLocationPath(hdfsLocation.getId(), hdfsLocation.getPath(), hdfsLocation.getPermission(),
            hdfsLocation.getMappingStatus()))
        .collect(Collectors.toMap(HdfsLocationPath::path, Function.identity()));
  }

  @Override
  public void deleteMappedTargetLocation(Set<Long> targetLocationIds) {
    // Works on location ids, not paths; the HdfsLocationMap rows are removed separately through
    // deleteLinks.
    hdfsLocationService.deleteMappedLocationsByIds(targetLocationIds);
  }

  @Override
  protected void createNewLinks(Map<Long, StructureMapping> sourceMaps, Map<Long, StructureMapping> targetMaps) {
    // Both maps keep their location-id keys so the service can build MAPPED_TO rows from the
    // source map and MAPPED_FROM rows from the target map.
    hdfsLocationMapService.saveNewHdfsLocationMappings(sourceMaps, targetMaps);
  }

  @Override
  protected void deleteLinks(Map<Long, StructureMapping> sourceMaps, Map<Long, StructureMapping> targetMaps) {
    hdfsLocationMapService.deleteHdfsLocationMappings(sourceMaps, targetMaps);
  }
}
