/*
 * JPA entity holding a snapshot of a transition variable's fields plus a createdOn time, keyed by
 * id, transitionId and name through TransitionVarHistoryPK. It has no associations, so groupName
 * and fieldTypeName are plain copied strings, and its default value uses the same
 * DEFAULT_VAR_VALUE and DEFAULT_VAR_TYPE column overrides as TransitionVar.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import java.time.LocalDateTime;
import java.util.Objects;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.AttributeOverrides;
import jakarta.persistence.Column;
import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.Hibernate;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Entity
@IdClass(TransitionVarHistoryPK.class)
public class TransitionVarHistory {

    @Id
    private Long id;

    @Id
    private Long transitionId;

    @Id
    private String name;

    @Embedded
    private TransitionVarValue value;

    private String serviceName;

    private String mapping;

    @Embedded
    @AttributeOverrides({
            @AttributeOverride( name = "varValue", column = @Column(name = "DEFAULT_VAR_VALUE")),
            @AttributeOverride( name = "varType", column = @Column(name = "DEFAULT_VAR_TYPE"))
    })
    private TransitionVarValue defaultValue;

    private String groupName;
    private String fieldTypeName;
    private LocalDateTime createdOn;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TransitionVarHistory that = (TransitionVarHistory) o;
        // Equality compares only id of the three key parts; a null id makes the instance equal
        // only to itself.
        return id != null && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // Returns the same hash for every instance of the class, so the hash does not change when
        // id is assigned after the object is placed in a hash set, at the cost of all instances
        // sharing one bucket.
        return getClass().hashCode();
    }
}
