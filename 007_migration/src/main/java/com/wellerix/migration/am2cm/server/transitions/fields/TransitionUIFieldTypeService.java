/*
 * Turns the UI field types of a variable definition set into TransitionUIFieldType rows bound to
 * one transition and saves them together in one transaction.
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

    public @Transactional List<TransitionUIFieldType> create(Long transitionId, VarDefinitions varDefinition) {
        // Each map entry becomes one row. The key is the field type name, the value gives size and
        // editability, and FieldTypeUtils derives the field type from the whole entry. An empty
        // map saves nothing and returns an empty list.
        return transitionUIFieldTypeRepository.saveAll(varDefinition.getUiFieldTypes().entrySet().stream()
                .map(entry ->
                {
                    UIFieldType uiFieldType = entry.getValue();

                    return TransitionUIFieldType.builder()
                            .transitionId(transitionId)
                            .groupName("TRANSITION_VAR")
                            .fieldTypeName(entry.getKey())
                            .fieldType(FieldTypeUtils.getFieldType(entry))
                            .size(uiFieldType.getSize())
                            .editable(uiFieldType.isEditable())
                            .build();
                })
                .collect(Collectors.toList()));
    }
}
