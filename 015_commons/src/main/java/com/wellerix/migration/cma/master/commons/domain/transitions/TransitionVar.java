/*
 * Maps a named variable of a transition, keyed by transition id plus name through TransitionVarPK.
 * It stores a current value and a default value, both as embedded TransitionVarValue. It has two
 * read-only many-to-one links, one to its owning Transition and one to a TransitionUIFieldType
 * found by transition, group and field type. The plain columns transitionId, groupName and
 * fieldTypeName are the only writable copies of those join columns.
 */
package com.wellerix.migration.cma.master.commons.domain.transitions;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.AttributeOverrides;
import jakarta.persistence.Column;
import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.Hibernate;

@IdClass(TransitionVarPK.class)
@Entity
@NoArgsConstructor
@AllArgsConstructor
@Getter @Setter @Builder
@ToString
public class TransitionVar {

    @Id
    private Long transitionId;
    @Id
    private String name;

    @Embedded
    private TransitionVarValue value;

    private String serviceName;

    private String mapping;

    private String defVarName;

    /**
     * Renames the default value's embedded columns to default_var_value and default_var_type so
     * they don't clash with the columns of value.
     */
    @AttributeOverrides({
            @AttributeOverride(name = "varValue", column = @Column(name = "default_var_value")),
            @AttributeOverride(name = "varType", column = @Column(name = "default_var_type"))
    })
    @Embedded
    private TransitionVarValue defaultValue;

    @Builder.Default
    private String groupName = "TRANSITION_VAR";

    private String fieldTypeName;

    /**
     * The join uses three columns: transitionId, groupName and fieldTypeName.
     */
    @ManyToOne
    @JoinColumns({
            // Each join column is marked not insertable and not updatable, because the same
            // columns are already written through the basic fields above.
            @JoinColumn(name = "transitionId", referencedColumnName = "transitionId", insertable = false, updatable = false),
            @JoinColumn(name = "groupName", referencedColumnName = "groupName", insertable = false, updatable = false),
            @JoinColumn(name = "fieldTypeName", referencedColumnName = "fieldTypeName", insertable = false, updatable = false)
    })
    private TransitionUIFieldType uiFieldType;

    /**
     * Kept out of JSON and out of toString, so serializing or printing a variable doesn't pull in
     * its parent Transition.
     */
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "transitionId", referencedColumnName = "id", insertable = false, updatable = false)
    @ToString.Exclude
    private Transition transition;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TransitionVar that = (TransitionVar) o;
        // Equality uses only the composite key, and null key parts never match, as in the other
        // entities here.
        return transitionId != null && Objects.equals(transitionId, that.transitionId)
                && name != null && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(transitionId, name);
    }
}
