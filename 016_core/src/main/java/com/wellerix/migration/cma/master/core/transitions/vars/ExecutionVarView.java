/*
 * Carries one transition variable to and from ExecutionVarResource. Value and defaultValue are
 * typed Object, and Lombok generates accessors, a builder and both constructors.
 */
package com.wellerix.migration.cma.master.core.transitions.vars;

import com.wellerix.migration.cma.master.commons.domain.transitions.FieldType;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ExecutionVarView {
    private Long executionId;
    private String group;
    private String name;
    private Object value;
    private Object defaultValue;
    private String serviceName;
    private FieldType fieldType;
    private Integer size;
    private Boolean editable;
}
