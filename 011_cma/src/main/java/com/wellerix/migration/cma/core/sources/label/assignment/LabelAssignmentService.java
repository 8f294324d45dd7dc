/*
 * Adds items to or removes items from one stored label in a transaction, handing each item kind to
 * every injected AbstractLabelAssignment strategy. Each call loads the label, has each strategy
 * turn the request into a LabelAssignment, merges in dependencies when the request asks for them,
 * and then has each strategy apply the change. The label is saved and flushed. The caller gets
 * back a separate delta Label that holds only what the strategies recorded.
 */
package com.wellerix.migration.cma.core.sources.label.assignment;

import com.wellerix.migration.cma.commons.domain.label.Label;
import com.wellerix.migration.cma.commons.domain.sources.SourcePK;
import com.wellerix.migration.cma.core.sources.label.LabelNotFoundException;
import com.wellerix.migration.cma.core.sources.label.LabelRepository;
import com.wellerix.migration.cma.core.sources.label.domain.LabelAssignmentRequest;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class LabelAssignmentService {

  private static final Logger LOGGER = LoggerFactory.getLogger(LabelAssignmentService.class);
  private final LabelRepository labelRepository;
  private final List<AbstractLabelAssignment<?>> labelAssignments;

  public LabelAssignmentService(LabelRepository labelRepository, List<AbstractLabelAssignment<?>> labelAssignments) {
    this.labelRepository = labelRepository;
    this.labelAssignments = labelAssignments;
  }


  /**
   * Add the requested items to the label.
   * Throws LabelNotFoundException when the label does not exist.
   *
   * @param labelView LabelView to add
   * @return Label delta changes which added
   */
  @Transactional
  public Label addItemsTolabel(LabelAssignmentRequest labelView) {
    // The label is looked up within the request's source, so an id that belongs to another source
    // raises LabelNotFoundException before any item is loaded.
    Label label = labelRepository.findBySourceIdAndId(labelView.getSourcePK(), labelView.getLabelId()).orElseThrow(() -> new LabelNotFoundException(labelView.getLabelId()));
    LOGGER.debug("add Label (id: {}, name: {}) to items", label.getId(), label.getName());

    List<LabelAssignment> selectedAssignments = new ArrayList<>();
    List<LabelAssignment> toAdd = new ArrayList<>();
    // All strategies load their selections before any merge, so each strategy's merge can read the
    // selections of every strategy.
    labelAssignments.forEach(assignment -> selectedAssignments.add(assignment.loadAssignment(labelView)));
    if (labelView.isWithDependencies()) {
      for (AbstractLabelAssignment<?> assignment : labelAssignments) {
        // The Oozie and Spark strategies return an empty assignment here, so their merged entry is
        // just the union of the selected items of their own kind.
        LabelAssignment dependentAssignment = assignment.loadDependencies(labelView.getSourcePK(), selectedAssignments);
        LabelAssignment mergedItem = assignment.merge(dependentAssignment, selectedAssignments);
        toAdd.add(mergedItem);
      }
    } else {
      // Without dependencies the loaded selections are applied as they are. Unlike the Oozie and
      // Spark merged entries, they still carry the dependent paths worked out while loading.
      toAdd = selectedAssignments;
    }
    //done with loading stage. save all new
    Label collectUpdates = new Label();
    collectUpdates.setId(labelView.getLabelId());
    collectUpdates.setSourceId(labelView.getSourcePK());
    for (AbstractLabelAssignment<?> assignment : labelAssignments) {
      assignment.addItems(label, toAdd, collectUpdates);
    }
    // commit
    labelRepository.saveAndFlush(label);
    return collectUpdates;
  }

  @Transactional
  public Label removeItemsFromlabel(LabelAssignmentRequest labelView) {
    // The lookup and loading stages match addItemsTolabel. Only the apply step differs.
    Label label = labelRepository.findBySourceIdAndId(labelView.getSourcePK(), labelView.getLabelId()).orElseThrow(() -> new LabelNotFoundException(labelView.getLabelId()));
    LOGGER.debug("remove Label (id: {}, name: {}) from items", label.getId(), label.getName());
    List<LabelAssignment> selectedAssignments = new ArrayList<>();
    List<LabelAssignment> toRemove = new ArrayList<>();
    labelAssignments.forEach(assignment -> selectedAssignments.add(assignment.loadAssignment(labelView)));
    if (labelView.isWithDependencies()) {
      for (AbstractLabelAssignment<?> assignment : labelAssignments) {
        LabelAssignment dependentAssignment = assignment.loadDependencies(labelView.getSourcePK(), selectedAssignments);
        LabelAssignment mergedItem = assignment.merge(dependentAssignment, selectedAssignments);
        toRemove.add(mergedItem);
      }
    } else {
      toRemove = selectedAssignments;
    }
    Label collectUpdates = new Label();
    collectUpdates.setId(labelView.getLabelId());
    collectUpdates.setSourceId(labelView.getSourcePK());
    for (AbstractLabelAssignment<?> assignment : labelAssignments) {
      assignment.removeItems(label, toRemove, collectUpdates);
    }

    // Re-add the dependencies of the items still on the label, then remove the selected items again
    if (labelView.isWithDependencies()) {
      // This runs after the first removal pass, so it reflects only the items still on the label.
      // Each strategy then resolves dependencies from all of these lists.
      List<LabelAssignment> collectedLabelDependency = labelAssignments.stream().map(assignment -> assignment.getDependentItems(label)).toList();
      labelAssignments.forEach(assignment ->
              assignment.addItems(label,
                      List.of(assignment.loadDependencies(label.getSourceId(), collectedLabelDependency)), collectUpdates));
      // The original selections are removed again so that a selected item the re-add step put
      // back, as a dependency of another item, is taken out.
      labelAssignments.forEach(assignment -> assignment.removeItems(label, selectedAssignments,collectUpdates));
    }
    // commit
    labelRepository.saveAndFlush(label);
    return collectUpdates;
  }

  /**
   * Get Labels by id
   *
   * @param sourceId source id
   * @param labelIds ids of the labels to load
   *
   * @return List of Labels
   */
  public List<Label> getLabels(SourcePK sourceId,
                               List<Long> labelIds) {
    // This is not transactional. Ids with no label in this source are absent from the result.
    return labelRepository.findAllBySourceIdAndIdIsIn(sourceId, labelIds);
  }

}
