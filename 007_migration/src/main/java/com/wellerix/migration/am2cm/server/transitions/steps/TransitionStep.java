/*
 * JPA entity for one step of a transition. Steps form a tree: each row stores its transition and
 * optional parent as plain id columns, and the `transition` and `parentStep` relations only read
 * those columns. A step carries ordered commands and actions that cascade with it, plus an element
 * collection of server action class names. Ansible tags live in two columns: the defaults from the
 * step definition and the extra tags a user supplies later.
 */
package com.wellerix.migration.am2cm.server.transitions.steps;

import com.wellerix.migration.am2cm.server.transitions.Transition;
import com.wellerix.migration.am2cm.server.transitions.actions.TransitionAction;
import com.wellerix.migration.am2cm.server.transitions.commands.TransitionCommand;

import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.Hibernate;

@Entity
@Getter
@Setter
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class TransitionStep {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Foreign-key column. The `transition` relation below is read-only, so this id, not that
     * relation, is what gets stored.
     */
    private Long transitionId;

    private String name;

    @Enumerated(EnumType.STRING)
    private TransitionStepType type;

    @Enumerated(EnumType.STRING)
    private TransitionStepExecution execution;

    @Enumerated(EnumType.STRING)
    private TransitionStepState state;

    /**
     * Comma-joined tags from the definition, for example ["a","b"] becomes "a,b", or "" when the
     * definition has none. The service puts these in front of `additionalAnsibleTags` when it
     * rewrites commands.
     */
    private String defaultAnsibleTags;

    private String additionalAnsibleTags;

    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "TRANSITION_STEP_SERVER_ACTIONS", joinColumns = @JoinColumn(name = "transition_step_id"))
    @Column(name = "serverAction")
    private List<String> serverActions;

    @OrderBy("commandId ASC")
    @OneToMany(mappedBy = "transitionStep", fetch = FetchType.EAGER, cascade = CascadeType.ALL)
    private List<TransitionCommand> commands;

    @OrderBy("id ASC")
    @OneToMany(mappedBy = "transitionStep", fetch = FetchType.LAZY, cascade = CascadeType.ALL)
    private List<TransitionAction> actions;

    private String doc;

    /**
     * Null for top-level steps. Like `transitionId`, this column is the only way the parent link
     * is written.
     */
    private Long parentStepId;

    @ManyToOne
    @JoinColumn(name = "transitionId", referencedColumnName = "id", insertable = false, updatable = false)
    private Transition transition;

    /**
     * Excluded from toString, like `steps` below, because the parent and its children refer to
     * each other and printing would otherwise recurse.
     */
    @ToString.Exclude
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "parentStepId", referencedColumnName = "id", insertable = false, updatable = false)
    private TransitionStep parentStep;

    @ToString.Exclude
    @OrderBy("id ASC")
    @OneToMany(mappedBy = "parentStep", cascade = CascadeType.ALL)
    private List<TransitionStep> steps;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // `Hibernate.getClass` unwraps proxies, so a lazy proxy and its loaded entity can still be
        // equal.
        if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;
        TransitionStep that = (TransitionStep) o;
        // Unsaved steps have a null id and are equal only to themselves.
        return id != null && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        // A constant per class, so the hash stays stable when the IDENTITY id is set on insert.
        return getClass().hashCode();
    }
}
