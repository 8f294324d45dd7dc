/*
 * Stores the UI field types declared in a variable definition as rows tied to one transition, and
 * reads them back by transition id. create converts each map entry through FieldTypeUtils and
 * saves the whole list in one transaction. getTransitionUIFieldTypes delegates to the repository's
 * derived finder.
 */
package com.wellerix.migration.cma.master.core.transitions.fields;

import com.wellerix.migration.cma.master.commons.definitions.UIFieldType;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionUIFieldType;
import com.wellerix.migration.cma.master.core.ansible.vars.VarDefinitions;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TransitionUIFieldTypeService {
  private final TransitionUIFieldTypeRepository transitionUIFieldTypeRepository;

  public TransitionUIFieldTypeService(
      final TransitionUIFieldTypeRepository transitionUIFieldTypeRepository) {
    this.transitionUIFieldTypeRepository = transitionUIFieldTypeRepository;
  }

  @Transactional
  public List<TransitionUIFieldType> create(
      final Long transitionId,
      final VarDefinitions varDefinition
  ) {
    // The stream is fully collected before saveAll runs, so one blank or invalid type throws
    // ApiException before anything is saved. An empty map saves nothing and returns an empty list.
    return transitionUIFieldTypeRepository
        .saveAll(varDefinition
            .getUiFieldTypes()
            .entrySet()
            .stream()
            .map(entry -> {
              final UIFieldType uiFieldType = entry.getValue();
              return TransitionUIFieldType.builder()
                                          .transitionId(transitionId)
                                          .groupName("TRANSITION_VAR")
                                          .fieldTypeName(entry.getKey())
                                          .fieldType(FieldTypeUtils.getFieldType(entry))
                                          .size(uiFieldType.getSize())
                                          .editable(uiFieldType.isEditable())
                                          .build();
            }).toList());
  }

  @Transactional(readOnly = true)
  public List<TransitionUIFieldType> getTransitionUIFieldTypes(
      final Long transitionId
  ) {
    return getTransitionUIFieldTypesInternal(transitionId);
  }

  private List<TransitionUIFieldType> getTransitionUIFieldTypesInternal(
      final Long transitionId
  ) {
    return transitionUIFieldTypeRepository.findAllByTransitionId(transitionId);
  }
}
