/*
 * JPA entity for one migration transition from an Ambari cluster to a CM cluster, together with
 * its steps, actions and linked server records. Lombok supplies the accessors, constructors and
 * builder, while equality is decided by the database id.
 */
package com.wellerix.migration.am2cm.server.transitions;

import com.wellerix.migration.am2cm.server.ambari.servers.AmbariServer;
import com.wellerix.migration.am2cm.server.cm.servers.CmServer;
import com.wellerix.migration.am2cm.server.transitions.actions.TransitionAction;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStep;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import org.hibernate.Hibernate;

@Data
@Entity
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class Transition {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String name;
    private String version;
    @Enumerated(EnumType.STRING)
    private TransitionTypes type;
    private String sourceVersion;
    private String targetVersion;
    private Long ambariServerId;
    private String ambariClusterId;
    private Long cmServerId;
    private String cmClusterId;
    /**
     * Without Builder.Default, the builder would ignore this initializer.
     */
    @Builder.Default
    private int percent = 0;
    @ToString.Exclude
    @OrderBy("id ASC")
    @OneToMany(mappedBy = "transition", cascade = CascadeType.ALL)
    private List<TransitionStep> steps;
    /**
     * The plain ambariServerId field owns the foreign key column. This mapping is read-only
     * because it is neither insertable nor updatable.
     */
    @OneToOne
    @JoinColumn(name = "ambariServerId", referencedColumnName = "id", insertable = false, updatable = false)
    private AmbariServer ambariServer;
    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "cmServerId", referencedColumnName = "id", insertable = false, updatable = false)
    private CmServer cmServer;
    /**
     * Excluded from JSON and toString, so serializing or printing a transition does not load or
     * walk the actions.
     */
    @ToString.Exclude
    @JsonIgnore
    @OneToMany(mappedBy = "transition", cascade = CascadeType.ALL)
    private List<TransitionAction> transitionAction;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        Transition that = (Transition) o;
        // An unsaved entity with a null id equals only itself, so two new transitions are never
        // merged in a set.
        return getId() != null && Objects.equals(getId(), that.getId());
    }

    @Override
    public int hashCode() {
        // The hash is constant per class, so it does not change when the id is assigned on save,
        // and the entity stays findable in hash sets.
        return getClass().hashCode();
    }
}
