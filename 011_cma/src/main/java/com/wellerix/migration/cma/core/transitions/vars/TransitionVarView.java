package com.wellerix.migration.cma.core.transitions.vars;

import com.wellerix.migration.cma.commons.domain.transitions.FieldType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Model class to represent a view of a TransitionVar.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class TransitionVarView {

    /**
     * The id of the transition.
     */
    private Long transitionId;

    /**
     * The group where the TransitionVar belongs.
     */
    private String group;

    /**
     * The name of the TransitionVar.
     */
    private String name;

    /**
     * The value of the TransitionVar.
     */
    private Object value;
    /**
     * The default value of the TransitionVar.
     */
    private Object defaultValue;
    /**
     * The service name associated with the TransitionVar.
     */
    private String serviceName;
    /**
     * The UI field type of the TransitionVar.
     */
    private FieldType fieldType;
    /**
     * The size of the var value
     */
    private Integer size;
    /**
     * A flag to indicate if the var is editable
     */
    private Boolean editable;
}
