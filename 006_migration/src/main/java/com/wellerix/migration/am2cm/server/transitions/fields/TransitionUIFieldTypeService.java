/*
 * Stores the UI field types of a transition, creating them from a variable definition's field map
 * or copying them from another transition. Rows are built in memory and written in one save call,
 * so an entry that fails stops the save before anything is written.
 */
package com.wellerix.migration.am2cm.server.transitions.fields;

import com.wellerix.migration.am2cm.server.ansible.vars.VarDefinitions;
import com.wellerix.migration.am2cm.server.definitions.UIFieldType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionUIFieldType;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TransitionUIFieldTypeService {

  private final TransitionUIFieldTypeRepository transitionUIFieldTypeRepository;

  public TransitionUIFieldTypeService(TransitionUIFieldTypeRepository transitionUIFieldTypeRepository) {
    this.transitionUIFieldTypeRepository = transitionUIFieldTypeRepository;
  }

  /**
   * Each map entry becomes a row in group TRANSITION_VAR named by its key; an empty map saves
   * nothing and returns an empty list.
   */
  @Transactional
  public List<TransitionUIFieldType> create(Long transitionId, VarDefinitions varDefinition) {
    return transitionUIFieldTypeRepository
            .saveAll(varDefinition.getUiFieldTypes().entrySet().stream()
                    .map(entry -> {
                      // FieldTypeUtils upper-cases the type and throws ApiException when it is
                      // blank or names no FieldType, which ends the whole stream.
                      UIFieldType uiFieldType = entry.getValue();
                      return TransitionUIFieldType.builder()
                              .transitionId(transitionId)
                              .groupName("TRANSITION_VAR")
                              .fieldTypeName(entry.getKey())
                              .fieldType(FieldTypeUtils.getFieldType(entry))
                              .size(uiFieldType.getSize())
                              .editable(uiFieldType.isEditable()).build();
                    }).collect(Collectors.toList()));
  }

  @Transactional(readOnly = true)
  public List<TransitionUIFieldType> getTransitionUIFieldTypes(Long transitionId) {
    return transitionUIFieldTypeRepository.findAllByTransitionId(transitionId);
  }

  /**
   * Copies every row of the old transition, whatever its group, under the new id; saveAllAndFlush
   * writes them at once, and an old transition with no rows yields an empty list.
   */
  @Transactional
  public List<TransitionUIFieldType> clone(Long oldTransitionId, Long newTransitionId) {
    return transitionUIFieldTypeRepository
            .saveAllAndFlush(getTransitionUIFieldTypes(oldTransitionId).stream()
                    .map(transitionUIFieldType -> TransitionUIFieldType.builder()
                            .transitionId(newTransitionId)
                            .groupName(transitionUIFieldType.getGroupName())
                            .fieldTypeName(transitionUIFieldType.getFieldTypeName())
                            .fieldType(transitionUIFieldType.getFieldType())
                            .size(transitionUIFieldType.getSize())
                            .editable(transitionUIFieldType.getEditable())
                            .build()
                    ).collect(Collectors.toList()));

  }

}
