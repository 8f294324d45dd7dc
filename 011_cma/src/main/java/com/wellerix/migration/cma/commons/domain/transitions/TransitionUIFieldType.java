/*
 * JPA entity for table TRANSITION_UI_FIELD_TYPE that gives one UI field of a transition its field
 * type, size and editable flag, keyed by transition, group name and field-type name through
 * TransitionUIFieldTypePK. It owns the TransitionVar rows whose uiFieldType points back to it, and
 * every persistence operation cascades to them. The transition link reuses the transitionId column
 * read-only, so only the transitionId field decides the stored id.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;
import java.util.Objects;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.Hibernate;

@Data
@AllArgsConstructor
@Entity
@NoArgsConstructor
@Builder
@IdClass(TransitionUIFieldTypePK.class)
@Table(name = "TRANSITION_UI_FIELD_TYPE")
public class TransitionUIFieldType {

    /**
     * Group name that TransitionVar assigns when no group name is given to its builder or no-arg
     * constructor.
     */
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
        if (this == o) return true;
        // Hibernate.getClass unwraps lazy proxies, so a proxy and its loaded instance of the same
        // row compare by key instead of failing on class.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TransitionUIFieldType that = (TransitionUIFieldType) o;
        // An instance whose key parts are still null equals only itself, so unsaved rows never
        // merge in sets.
        return transitionId != null && Objects.equals(transitionId, that.transitionId)
                && groupName != null && Objects.equals(groupName, that.groupName)
                && fieldTypeName != null && Objects.equals(fieldTypeName, that.fieldTypeName);
    }

    @Override
    public int hashCode() {
        // The hash is built from the key fields, so changing a key field after the entity is put
        // into a hash set makes it unfindable.
        return Objects.hash(transitionId, groupName, fieldTypeName);
    }
}
