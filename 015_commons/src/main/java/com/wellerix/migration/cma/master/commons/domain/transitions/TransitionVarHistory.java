/*
 * Persists one history entry of a transition variable: its value, an optional default value,
 * service, mapping, group, field type and creation time, keyed by id, transitionId and name
 * through the TransitionVarHistoryPK id class. The value and default value are separate embeddings
 * of TransitionVarValue in the same row.
 */
package com.wellerix.migration.cma.master.commons.domain.transitions;

import jakarta.persistence.AttributeOverride;
import jakarta.persistence.AttributeOverrides;
import jakarta.persistence.Column;
import jakarta.persistence.Embedded;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;

import java.time.LocalDateTime;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.Hibernate;

@Entity
@Builder
@ToString
@Data
@NoArgsConstructor
@AllArgsConstructor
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
    /**
     * The overrides rename the embedded columns to default_var_value and default_var_type, so they
     * don't clash with the columns of value.
     */
    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name="varValue", column=@Column(name = "default_var_value")),
            @AttributeOverride(name="varType", column=@Column(name = "default_var_type"))
    })
    private TransitionVarValue defaultValue;
    private String groupName;
    private String fieldTypeName;
    private LocalDateTime createdOn;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Hibernate.getClass resolves proxies, so a lazy proxy still matches its loaded entity.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TransitionVarHistory that = (TransitionVarHistory) o;
        // Only id decides equality; an unsaved entity with a null id equals nothing but itself.
        return id != null && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // The hash depends on the class alone, so it stays the same when id is set after the
        // entity joins a hash set.
        return getClass().hashCode();
    }
}
