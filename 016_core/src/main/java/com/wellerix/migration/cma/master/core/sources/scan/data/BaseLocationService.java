/*
 * Wraps the location repository for callers that need paths by id, as a map or as a list, and for
 * deleting a plan version's mapped locations. The bean is created only when cma.instance.type is
 * not agent.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Service;

/**
 * Service class for managing base locations.
 */
@Service
@RequiredArgsConstructor
@Slf4j
@ConditionalOnExpression("#{'${cma.instance.type}' != 'agent'}")
public class BaseLocationService {

  private final BaseLocationRepository baseLocationRepository;

  /**
   * A null or empty id collection returns an empty map without querying. Collectors.toMap throws
   * if two results share a locationId.
   */
  public Map<Long, BaseLocationPath> getLocationPathsByIds(Collection<Long> locationIds) {
    return (locationIds == null || locationIds.isEmpty()) ? Map.of() :
            baseLocationRepository.findPathsByIdIn(locationIds)
                    .stream()
                    .collect(Collectors.toMap(BaseLocationPath::locationId, path -> path));
  }

  /**
   * Same query and empty-input rule as the map variant, but results are returned as a list.
   */
  public List<BaseLocationPath> getLocationPathsListByIds(Collection<Long> locationIds) {
    return (locationIds == null || locationIds.isEmpty()) ? List.of(): baseLocationRepository.findPathsByIdIn(locationIds)
                    ;
  }

  public void deleteByPlanVersion(Long planId, Integer latestVersionNo) {
    // The deleted-row count is only logged, at trace level, and is not returned to the caller.
    int deleted = baseLocationRepository.deleteByPlanIdAndPlanVersionId(planId, latestVersionNo);
    log.trace("Deleted {} mapped HDFS/Ozone/Node locations for planId={} and planVersionNo={}",
            deleted, planId, latestVersionNo);
  }
}
