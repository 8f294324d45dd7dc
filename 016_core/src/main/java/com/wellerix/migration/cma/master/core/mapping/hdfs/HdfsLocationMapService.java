/*
 * Maintains the HdfsLocationMap rows that link HDFS locations within a plan version. Saving turns
 * source mappings into MAPPED_TO rows, plus a row for every sub-location that points back at the
 * source through mappedParentId, and turns target mappings into MAPPED_FROM rows pointing at their
 * source. When new children are scanned under an already mapped location, they inherit its
 * plan-version mapping. Deletion mirrors saving, and the searches return rows of the latest plan
 * version only. Each write is flushed inside its transaction.
 */
package com.wellerix.migration.cma.master.core.mapping.hdfs;

import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMapping;
import com.wellerix.migration.cma.master.commons.domain.scan.MappingDirection;
import com.wellerix.migration.cma.master.commons.domain.scan.data.FSLocationMap;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocationMap;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocationMapPK;
import com.wellerix.migration.cma.master.commons.exceptions.ValidationException;
import com.wellerix.migration.cma.master.core.sources.scan.data.hdfs.HdfsLocationService;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;

@Validated
@Service
@RequiredArgsConstructor
public class HdfsLocationMapService {

  private static final Logger LOGGER = LoggerFactory.getLogger(HdfsLocationMapService.class);

  private final HdfsLocationMapRepository hdfsLocationMapRepository;
  /**
   * Supplies the sub-location ids of a source location; each of these gets its own MAPPED_TO row
   * when a mapping is saved.
   */
  private final HdfsLocationService hdfsLocationService;


  /**
   * Both maps are keyed by HDFS location id: a source entry's value supplies the target location
   * id, and a target entry's value supplies the source location id. Either map may be null, which
   * counts as empty, and when both are empty nothing is written.
   */
  @Transactional
  public void saveNewHdfsLocationMappings(Map<Long, StructureMapping> sourceMaps, Map<Long, StructureMapping> targetMaps) {
    if (MapUtils.isEmpty(sourceMaps) && MapUtils.isEmpty(targetMaps)) {
      return;
    }
    // Each source entry yields a MAPPED_TO row pointing at its target location. It also yields one
    // MAPPED_TO row per nested sub-location, and those rows point at the source location itself
    // through mappedParentId.
    // For example, source 10 mapped to target 20 with subs 11 and 12 gives 10→20, 11→10 and 12→10.
    var sourceHdfsLocationMaps = Optional.ofNullable(sourceMaps).orElse(Collections.emptyMap())
        .entrySet()
        .stream()
        .flatMap(entry -> {
          Long locationId = entry.getKey();
          StructureMapping structureMapping = entry.getValue();
          Long planId = structureMapping.getPlanId();
          Integer planVersionNo = structureMapping.getPlanVersionNo();
          // Also map the nested HDFS locations of the source location
          return Stream.concat(
              Stream.of(buildHdfsLocationMap(locationId, planId,
                  planVersionNo,
                  MappingDirection.MAPPED_TO,
                  structureMapping.getTargetLocationId()
                  )),
              hdfsLocationService.findAllSubIds(locationId)
                  .stream().map(subLocationId -> HdfsLocationMap.builder()
                      .hdfsLocationId(subLocationId)
                      .planId(planId)
                      .planVersionNo(planVersionNo)
                      .mappingDirection(MappingDirection.MAPPED_TO)
                      .mappedParentId(locationId)
                      .build()));
        });

    // Target entries produce exactly one MAPPED_FROM row each and no sub-location rows; for
    // example, target 20 mapped from source 10 gives a row for 20 with mappedLocationId 10.
    var targetHdfsLocationMaps = Optional.ofNullable(targetMaps).orElse(Collections.emptyMap())
        .entrySet()
        .stream()
        .map(entry -> {
          StructureMapping structureMapping = entry.getValue();
          return buildHdfsLocationMap(entry.getKey(),
              structureMapping.getPlanId(),
              structureMapping.getPlanVersionNo(),
              MappingDirection.MAPPED_FROM,
              structureMapping.getSourceLocationId()
          );
        });

    // The streams are lazy, so findAllSubIds runs here during collection. The set drops rows that
    // compare equal, and the flush makes write errors surface inside this call.
    hdfsLocationMapRepository.saveAllAndFlush(
        Stream.concat(sourceHdfsLocationMaps, targetHdfsLocationMaps)
            .collect(Collectors.toSet()));
  }

  /**
   * Builds a row with mappedLocationId set and mappedParentId left empty, which is the shape
   * isUserDefinedMapping recognises as a direct user mapping.
   */
  public static HdfsLocationMap buildHdfsLocationMap(Long sourceLocationId,
      Long planId,
      Integer planVersionNo,
      MappingDirection mappingDirection,
      Long targetLocationId) {
    return HdfsLocationMap.builder()
        .hdfsLocationId(sourceLocationId)
        .planId(planId)
        .planVersionNo(planVersionNo)
        .mappingDirection(mappingDirection)
        .mappedLocationId(targetLocationId)
        .build();
  }

  /**
   * For the given mapped parent join with the children. (children of parent will be mapped as those of the parent)
   *
   * @param parentHdfsLocationId the id of the mapped parent HDFS location
   * @param scannedProcessed the child locations to map
   */
  @Transactional
  public void addChildrenToLocationMap(Long parentHdfsLocationId, List<HdfsLocation> scannedProcessed) {
    // The parent may be mapped in several plans, which gives one MAPPED_TO row per plan at its
    // latest version.
    List<HdfsLocationMap> parentLocationMaps = hdfsLocationMapRepository.searchByLatestVersionAndMappingDirection(List.of(parentHdfsLocationId),
        MappingDirection.MAPPED_TO);
    // If the parent has no such row, the children stay unmapped and nothing is saved.
    if (CollectionUtils.isNotEmpty(parentLocationMaps)) {
      // Each parent row is paired with each scanned child, so two plan mappings and three children
      // give six rows; scannedProcessed must not be null.
      var sourceMaps = parentLocationMaps.stream()
          .flatMap(mappedParentLocations -> scannedProcessed.stream()
              .map(hdfsLocation -> buildLocationMapTo(mappedParentLocations,
                  hdfsLocation)))
          .toList();

      hdfsLocationMapRepository.saveAllAndFlush(sourceMaps);
    }
  }

  /**
   * The child row copies the parent's plan and version. If the parent row is a user mapping, the
   * parent itself becomes mappedParentId; otherwise the parent is a sub-location row and its own
   * mappedParentId is passed on, so every descendant points at the mapped root. For example, root
   * 10 mapped to 20 gives sub 11 a parent of 10, and a child 15 later scanned under 11 also gets
   * 10.
   */
  private static HdfsLocationMap buildLocationMapTo(HdfsLocationMap mappedParentLocations, HdfsLocation hdfsLocation) {
    // A MAPPED_FROM parent row is rejected with a ValidationException; rows supplied by the
    // MAPPED_TO search never reach this branch.
    if (mappedParentLocations.getMappingDirection().equals(MappingDirection.MAPPED_FROM)) {
      throw new ValidationException("Mapped parent location direction is wrong.");
    }
    return HdfsLocationMap.builder()
        .hdfsLocationId(hdfsLocation.getId())
        .planId(mappedParentLocations.getPlanId())
        .planVersionNo(mappedParentLocations.getPlanVersionNo())
        .mappingDirection(MappingDirection.MAPPED_TO)
        .mappedParentId(isUserDefinedMapping(mappedParentLocations) ? mappedParentLocations.getHdfsLocationId() : mappedParentLocations.getMappedParentId())
        .build();
  }

  /**
   * A direct user mapping is a MAPPED_TO row with a mapped location id; sub-location rows carry
   * only mappedParentId and fail this test.
   */
  private static boolean isUserDefinedMapping(FSLocationMap locationMap) {
    return locationMap.getMappingDirection() == MappingDirection.MAPPED_TO && locationMap.getMappedLocationId() !=
        null;
  }

  /**
   * Works in two steps. First, each source mapping's sub-location rows are removed by plan version
   * and by mappedParentId, which is taken from the mapping's sourceLocationId. Then the rows keyed
   * by each map entry's location id, plan and version are deleted. Null maps count as empty.
   */
  @Transactional
  public void deleteHdfsLocationMappings(Map<Long, StructureMapping> sourceMaps, Map<Long, StructureMapping> targetMaps) {
    Optional.ofNullable(sourceMaps).orElse(Collections.emptyMap())
        .values()
        .forEach(structureMapping -> {
          int deleted = hdfsLocationMapRepository.deleteByPlanVersionAndMappedParentId(structureMapping.getPlanId(),
              structureMapping.getPlanVersionNo(),
              structureMapping.getSourceLocationId()
          );
          if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("Deleted {} HDFS location mappings for planId={}, planVersionNo={} and mappedParentId={}",
                deleted,
                structureMapping.getPlanId(),
                structureMapping.getPlanVersionNo(),
                structureMapping.getSourceLocationId()
            );
          }
        });
    // Composite keys hold location id, plan id and plan version, so a location present in both
    // maps for the same plan version yields one key.
    Set<HdfsLocationMapPK> locationMapIds = Stream.concat(
            Optional.ofNullable(sourceMaps).orElse(Collections.emptyMap())
                .entrySet()
                .stream(),
            Optional.ofNullable(targetMaps).orElse(Collections.emptyMap())
                .entrySet()
                .stream())
        .map(entry -> {
          StructureMapping structureMapping = entry.getValue();
          return HdfsLocationMapPK.builder()
              .hdfsLocationId(entry.getKey())
              .planId(structureMapping.getPlanId())
              .planVersionNo(structureMapping.getPlanVersionNo())
              .build();
        })
        .collect(Collectors.toSet());
    // The flush pushes these deletes to the database before the transaction goes on, in step with
    // the bulk deletes already run above.
    hdfsLocationMapRepository.deleteAllById(locationMapIds);
    hdfsLocationMapRepository.flush();
  }

  @Transactional
  public void deleteByPlanVersion(Long planId, Integer latestVersionNo) {
    // Removes every row of this plan version, sub-location rows included; the repository clears
    // the persistence context afterwards.
    int deleted = hdfsLocationMapRepository.deleteByPlanVersion(planId, latestVersionNo);
    LOGGER.trace("Deleted {} HDFS location mappings for planId={} and planVersionNo={}",
        deleted,
        planId,
        latestVersionNo
    );
  }

  /**
   * Returns rows in which the given locations act as sources, limited to each plan's latest
   * version.
   */
  @Transactional(readOnly = true)
  public List<HdfsLocationMap> searchSourceMapped(Collection<Long> hdfsLocationId) {
    return hdfsLocationMapRepository.searchByLatestVersionAndMappingDirection(hdfsLocationId,
        MappingDirection.MAPPED_TO
    );
  }
  /**
   * Returns rows in which the given locations act as targets, again for latest plan versions only.
   */
  @Transactional(readOnly = true)
  public List<HdfsLocationMap> searchTargetMapped(Collection<Long> hdfsLocationId) {
    return hdfsLocationMapRepository.searchByLatestVersionAndMappingDirection(hdfsLocationId,
        MappingDirection.MAPPED_FROM
    );
  }


}
