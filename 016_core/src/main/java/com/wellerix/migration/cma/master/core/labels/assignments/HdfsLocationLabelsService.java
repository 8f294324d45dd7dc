/*
 * Keeps HDFS location label rows in step with location changes on instances whose
 * cma.instance.type is not "agent". createNewChildHdfsLocationLabels copies the parent location's
 * labels, limited to each label's latest version, onto every given child location.
 * deleteLocationLabelsByHdfsLocation removes the label rows of the given locations across all
 * versions. Both methods run in a transaction and flush before returning.
 */
package com.wellerix.migration.cma.master.core.labels.assignments;

import com.wellerix.migration.cma.master.commons.domain.scan.data.BaseLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocation;
import com.wellerix.migration.cma.master.commons.domain.scan.data.HdfsLocationLabels;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;

@Service
@Validated
@RequiredArgsConstructor
@ConditionalOnExpression("#{'${cma.instance.type}' != 'agent'}")
public class HdfsLocationLabelsService {

    private final HdfsLocationLabelsRepository hdfsLocationLabelsRepository;

    /**
     * Each (label, latest version) row of the parent yields one row per child. Example: a parent
     * with 2 labels and 3 children gives 6 new rows. An unlabeled parent or an empty child list
     * saves an empty list.
     */
    @Transactional
    public void createNewChildHdfsLocationLabels(Long parentHdfsLocationId, List<Long> childHdfsLocationIds) {
        List<HdfsLocationLabels> newLocationLabels = new ArrayList<>();
        // The query already restricts rows to the parent ID. The filter re-checks this with
        // Objects.equals, which tolerates null IDs.
        hdfsLocationLabelsRepository.searchLatestByHdfsLocationIds(List.of(parentHdfsLocationId))
                                    .stream()
                                    .filter(locationLabel -> Objects.equals(locationLabel.getHdfsLocationId(), parentHdfsLocationId))
                                    .forEach(locationLabel -> childHdfsLocationIds
                                            .forEach(childHdfsLocationId ->
                                                             newLocationLabels.add(
                                                                     HdfsLocationLabels.builder().labelId(locationLabel.getLabelId())
                                                                                       .labelVersionNo(locationLabel.getLabelVersionNo())
                                                                                       .hdfsLocationId(childHdfsLocationId).build())));
        hdfsLocationLabelsRepository.saveAllAndFlush(newLocationLabels);
    }


    /**
     * Rows of every label version are removed, not only the latest. The rows are first loaded by
     * location ID, then deleted, then flushed so the deletes reach the database inside this
     * transaction.
     */
    @Transactional
    public void deleteLocationLabelsByHdfsLocation(List<HdfsLocation> hdfsLocations) {
        hdfsLocationLabelsRepository.deleteAll(hdfsLocationLabelsRepository
                                                       .findByHdfsLocationIdIn(hdfsLocations.stream().map(BaseLocation::getId).toList()));
        hdfsLocationLabelsRepository.flush();
    }
}
