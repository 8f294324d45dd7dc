/*
 * JPA entity for one step of a transition. It stores the step's section, type, execution mode,
 * state, Ansible tags and forks, and a long manual description. Steps nest into a tree through
 * parentStepId: parentStep is a lazy read-only view of the parent, and steps is the child list,
 * ordered by id, that cascades every operation. Commands load eagerly, while server actions and
 * actions load lazily, so first access to those two needs an open session. Identity follows the
 * database id, not field values.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

import java.util.List;
import java.util.Set;
import java.util.Objects;

import jakarta.persistence.CascadeType;
import jakarta.persistence.CollectionTable;
import jakarta.persistence.Column;
import jakarta.persistence.ElementCollection;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.Lob;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderBy;

import org.hibernate.Hibernate;
import org.hibernate.annotations.JdbcTypeCode;
import org.hibernate.type.SqlTypes;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Entity
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Data
public class TransitionStep {

    /**
     * Assigned by the database on insert, so it stays null until the step is persisted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * This field and transitionSectionId are the writable columns; the transition and
     * transitionSection associations reuse them read-only, so set these ids to change the links.
     */
    private Long transitionId;
    @Enumerated(EnumType.STRING)
    private TransitionSections transitionSectionId;
    private String transitionStepId;
    private String name;
    private String serviceName;
    @Enumerated(EnumType.STRING)
    private TransitionStepType type;

    @Enumerated(EnumType.STRING)
    private TransitionStepExecution execution;

    @Enumerated(EnumType.STRING)
    private TransitionStepState state;

    private String defaultAnsibleTags;

    private String additionalAnsibleTags;

    /**
     * Ansible's --forks for this step's commands, or null for Ansible's default.
     */
    private Integer ansibleForkNum;

    @Lob
    @JdbcTypeCode(SqlTypes.LONG32VARCHAR)
    private String manualDescription;

    /**
     * Kept in its own table and keyed by this step's id; order comes from the list, not from a
     * sort.
     */
    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "TRANSITION_STEP_SERVER_ACTIONS", joinColumns = @JoinColumn(name = "transition_step_id"))
    @Column(name = "serverAction")
    private List<String> serverActions;

    // Bidirectional -> one to many
    @OrderBy("commandId ASC")
    @OneToMany(mappedBy = "transitionStep", fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    private Set<TransitionCommand> commands;

    /**
     * Removing or saving the step cascades to its actions as well.
     */
    @OrderBy("id ASC")
    @OneToMany(mappedBy = "transitionStep", fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    private List<TransitionAction> actions;

    private String doc;

    /**
     * Writable column behind parentStep; null on a root step.
     */
    private Long parentStepId;

    @ManyToOne
    @JoinColumn(name = "transitionId", referencedColumnName = "id", insertable = false, updatable = false)
    private Transition transition;

    @EqualsAndHashCode.Exclude
    @ManyToOne
    @JoinColumns({
            @JoinColumn(name = "transitionId", referencedColumnName = "transitionId", insertable = false, updatable = false),
            @JoinColumn(name = "transitionSectionId", referencedColumnName = "sectionId", insertable = false, updatable = false)
    })
    private TransitionSection transitionSection;

    /**
     * Kept out of toString so a parent and child don't print each other in an endless loop.
     */
    @ToString.Exclude
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "parentStepId", referencedColumnName = "id", insertable = false, updatable = false)
    private TransitionStep parentStep;

    @EqualsAndHashCode.Exclude
    @ToString.Exclude
    @OrderBy("id ASC")
    @OneToMany(mappedBy = "parentStep", cascade = CascadeType.ALL)
    private List<TransitionStep> steps;

    // Two steps are equal only when both are persisted with the same id, also across Hibernate proxies
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Hibernate.getClass unwraps proxies, so a lazy proxy and a loaded instance of one step
        // still compare as the same class.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) {
            return false;
        }
        TransitionStep that = (TransitionStep) o;
        // With a null id, an unsaved step equals only itself, even if all its fields match
        // another.
        return id != null && Objects.equals(id, that.id);
    }

    // Constant per class so the hash does not change once the id is assigned
    @Override
    public int hashCode() {
        // Every step hashes alike, so hashed collections of steps work but fall back to equals on
        // each entry.
        return getClass().hashCode();
    }
}
