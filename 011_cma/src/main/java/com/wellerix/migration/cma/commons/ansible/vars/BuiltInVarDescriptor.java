package com.wellerix.migration.cma.commons.ansible.vars;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@Setter
@Getter
public abstract class BuiltInVarDescriptor implements VarDescriptor {
    private final String id;
    private String name;

    /**
     * The name starts equal to the id. The id is final, so only the name gets a setter.
     */
    protected BuiltInVarDescriptor(String id) {
        this.id = id;
        this.name = id;
    }
}
