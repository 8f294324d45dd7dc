package com.wellerix.migration.cma.master.core.labels.assignments;

import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocationLabels;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;

/**
 * This bean exists only when cma.instance.type is not 'agent'.
 */
@Service
@RequiredArgsConstructor
@Validated
@ConditionalOnExpression("#{'${cma.instance.type}' != 'agent'}")
public class OzoneLocationLabelsService {

  private final OzoneLocationLabelsRepository ozoneLocationLabelsRepository;

  /**
   * Finds the OzoneLocationLabels for the parent location and uses the parameters to create new
   * OzoneLocationLabels for the provided list of child paths associated with that parent OzoneLocationLabels.
   *
   * @param parentOzoneLocationId the id of the parent ozone location
   * @param childOzoneLocationIds the list of child ozone location ids
   */
  @Transactional
  public void createNewChildOzoneLocationLabels(Long parentOzoneLocationId, List<Long> childOzoneLocationIds) {
    List<OzoneLocationLabels> newLocationLabels = new ArrayList<>();
    // Every latest-version label on the parent is copied to every child. For example, 2 labels and
    // 3 children give 6 rows. A parent with no labels saves an empty list. Each copy gets the
    // parent's label id and version number.
    ozoneLocationLabelsRepository.searchLatestByOzoneLocationIds(List.of(parentOzoneLocationId))
        .stream().filter(locationLabel -> Objects.equals(locationLabel.getOzoneLocationId(), parentOzoneLocationId))
        .forEach(locationLabel -> {
          childOzoneLocationIds.forEach(childOzoneLocationId -> newLocationLabels.add(OzoneLocationLabels.builder()
                  .labelId(locationLabel.getLabelId())
                  .labelVersionNo(locationLabel.getLabelVersionNo())
                  .ozoneLocationId(childOzoneLocationId)
              .build()));
        });
    // The flush writes the rows within the transaction, so later queries in it see them.
    ozoneLocationLabelsRepository.saveAllAndFlush(newLocationLabels);
  }

  /**
   * Deletes all location labels associated with the given list of ozone locations.
   *
   * @param ozoneLocationIds the list of ozone locations for which the related location labels
   *                         should be deleted
   */
  @Transactional
  public void deleteLocationLabelsByOzoneLocation(List<OzoneLocation> ozoneLocationIds) {
    // Rows are loaded first and then deleted as entities. An empty location list finds nothing, so
    // nothing is deleted.
    ozoneLocationLabelsRepository.deleteAll(
        ozoneLocationLabelsRepository.findByOzoneLocationIdIn(
            ozoneLocationIds.stream()
                .map(BaseLocation::getId)
                .toList()
        )
    );

    // Flushes the changes to the database.
    ozoneLocationLabelsRepository.flush();
  }
}
