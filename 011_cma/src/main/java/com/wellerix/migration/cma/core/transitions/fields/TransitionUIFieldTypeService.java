/*
 * Persists the UI field types of a transition and copies them to another transition. create turns
 * each UI field type of a VarDefinitions into a row in the TRANSITION_VAR group.
 * getTransitionUIFieldTypes reads a transition's rows back. clone reads the rows of one transition
 * and saves flushed copies under a new id.
 */
package com.wellerix.migration.cma.core.transitions.fields;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionUIFieldType;
import com.wellerix.migration.cma.core.ansible.vars.VarDefinitions;
import com.wellerix.migration.cma.core.definitions.UIFieldType;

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
     * FieldTypeUtils runs while the list is being collected, before saveAll is called, so a blank
     * or invalid type in any entry stops the call before any row is saved. The map key becomes
     * fieldTypeName.
     */
    @Transactional
    public List<TransitionUIFieldType> create(Long transitionId, VarDefinitions varDefinition) {

        return transitionUIFieldTypeRepository.saveAll(varDefinition.getUiFieldTypes().entrySet().stream()
                .map(entry -> {
                    UIFieldType uiFieldType = entry.getValue();
                    return TransitionUIFieldType.builder()
                            .transitionId(transitionId)
                            .groupName("TRANSITION_VAR")
                            .fieldTypeName(entry.getKey())
                            .fieldType(FieldTypeUtils.getFieldType(entry))
                            .size(uiFieldType.getSize())
                            .editable(uiFieldType.isEditable())
                            .build();
                }).collect(Collectors.toList()));
    }

    @Transactional(readOnly = true)
    public List<TransitionUIFieldType> getTransitionUIFieldTypes(Long transitionId) {
        return transitionUIFieldTypeRepository.findAllByTransitionId(transitionId);
    }

    /**
     * Builds new entities that differ from the loaded ones only in transitionId, so the rows of
     * the old transition stay as they are. A source transition with no rows yields an empty list.
     */
    @Transactional
    public List<TransitionUIFieldType> clone(Long oldTransitionId, Long newTransitionId) {

        return transitionUIFieldTypeRepository.saveAllAndFlush(getTransitionUIFieldTypes(oldTransitionId).stream()
                .map(transitionUIFieldType -> TransitionUIFieldType.builder()
                        .transitionId(newTransitionId)
                        .groupName(transitionUIFieldType.getGroupName())
                        .fieldTypeName(transitionUIFieldType.getFieldTypeName())
                        .fieldType(transitionUIFieldType.getFieldType())
                        .size(transitionUIFieldType.getSize())
                        .editable(transitionUIFieldType.getEditable())
                        .build()).collect(Collectors.toList()));
    }
}
