/*
 * JPA entity for one UI field definition of a transition, keyed by transition id, group name and
 * field type name through the TransitionUIFieldTypePK id class. It holds the field's input kind,
 * size and editability. It cascades to its list of transition vars and reads its parent transition
 * through the same transitionId column.
 */
package com.wellerix.migration.am2cm.server.transitions.fields;

import com.wellerix.migration.am2cm.server.transitions.Transition;
import com.wellerix.migration.am2cm.server.transitions.vars.TransitionVar;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.Hibernate;

/**
 * Builder and all-args constructor serve callers, while the no-args constructor is what JPA needs
 * to load rows.
 */
@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
@Entity
@IdClass(TransitionUIFieldTypePK.class)
@Table(name = "TRANSITION_UI_FIELD_TYPE")
@Getter
@Setter
public class TransitionUIFieldType {

    public static final String GROUP_TRANSITION_VAR = "TRANSITION_VAR";

    @Id
    private Long transitionId;
    @Id
    private String groupName;
    @Id
    private String fieldTypeName;
    private FieldType fieldType;
    private Integer size;
    private Boolean editable;

    /**
     * TransitionVar owns the link, and cascade ALL carries persist, merge and remove of this row
     * on to its vars; excluded from toString so printing doesn't load the lazy collection.
     */
    @ToString.Exclude
    @OneToMany(mappedBy = "uiFieldType", cascade = CascadeType.ALL)
    private List<TransitionVar> transitionVars;

    @ToString.Exclude
    @JsonIgnore
    @ManyToOne
    @JoinColumn(name = "transitionId", referencedColumnName = "id", insertable = false, updatable = false)
    private Transition transition;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Hibernate.getClass unwraps proxies, so a lazy proxy and the loaded entity compare equal;
        // a null key part on this side makes it equal only to itself.
        if (o != null && Hibernate.getClass(this) == Hibernate.getClass(o)) {
            TransitionUIFieldType that = (TransitionUIFieldType) o;
            return transitionId != null && Objects.equals(transitionId, that.transitionId) && groupName != null
                    && Objects.equals(groupName, that.groupName) && fieldTypeName != null
                    && Objects.equals(fieldTypeName, that.fieldTypeName);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(transitionId, groupName, fieldTypeName);
    }
}
