/*
 * Persists one step of a transition as a JPA entity, with its run settings, Ansible options,
 * commands, actions and child steps. Links are held as plain id fields (transitionId,
 * transitionSectionId, parentStepId). The matching associations read those same columns but never
 * write them, so setting the ids is what links a step. Steps nest through parentStep and steps,
 * and equality rests on the generated id.
 */
package com.wellerix.migration.cma.master.commons.domain.transitions;

import com.wellerix.migration.cma.master.commons.domain.ExecutorLocationType;
import com.wellerix.migration.cma.master.commons.domain.ExecutorType;
import com.fasterxml.jackson.annotation.JsonBackReference;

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
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderBy;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.Hibernate;

/**
 * parentStep and steps are left out of toString because printing both sides of the parent-child
 * link would recurse without end; the builder leaves any field not set to null, collections
 * included.
 */
@Entity
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString(exclude = {"parentStep",
            "steps"})
public class TransitionStep {
  // Filled by the database identity column on insert, so it is null until the entity is persisted.
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private Long id;

  // Replicated from transition
  private Long transitionId;

  private String transitionStepId;

  @Enumerated(EnumType.STRING)
  private TransitionSections transitionSectionId;

  private String name;

  private String serviceName;
  @Enumerated(EnumType.STRING)
  private TransitionStepType type;
  @Enumerated(EnumType.STRING)
  private TransitionStepExecution execution;
  @Enumerated(EnumType.STRING)
  private TransitionStepState state;


  private String defaultAnsibleTags;

  // Additional Ansible tags for this Transition Step
  private String additionalAnsibleTags;

  // Number of Forks for Ansible
  private Integer ansibleForkNum;

  @Column(columnDefinition = "TEXT")
  private String manualDescription;

  // Stored one string per row in a separate table keyed by transition_step_id, and loaded only
  // when first read.
  @ElementCollection(fetch = FetchType.LAZY)
  @CollectionTable(
      name = "transition_step_server_actions",
      joinColumns = @JoinColumn(
          name = "transition_step_id"))
  @Column(name = "serverAction")
  private List<String> serverActions;

  // Loaded eagerly with the step, in commandId order; @JsonBackReference drops this set from JSON
  // output. The link is owned by TransitionCommand.transitionStep, and saving or removing the step
  // cascades to its commands.
  @JsonBackReference
  @OrderBy("commandId ASC")
  @OneToMany(mappedBy = "transitionStep",
      fetch = FetchType.EAGER,
      cascade = CascadeType.ALL)
  private Set<TransitionCommand> commands;

  @Enumerated(EnumType.STRING)
  private ExecutorType executor;

  @Enumerated(EnumType.STRING)
  private ExecutorLocationType executeOn;

  private String commandTypeId;

  // Owned by TransitionAction.transitionStep, loaded only on access, in id order, with every
  // operation cascading from the step.
  @OrderBy("id ASC")
  @OneToMany(mappedBy = "transitionStep",
      fetch = FetchType.LAZY,
      cascade = CascadeType.ALL)
  private List<TransitionAction> actions;

  private String doc;

  @Enumerated(EnumType.STRING)
  private Lane lane;

  private Long parentStepId;

  // Read-only view of the transitionId column, so change the owning transition by setting
  // transitionId.
  @ManyToOne
  @JoinColumn(name = "transitionId",
      referencedColumnName = "id",
      insertable = false,
      updatable = false)
  private Transition transition;

  // Joined on two columns at once: transitionId and transitionSectionId match the section's
  // transitionId and sectionId. Both are written only through the plain fields.
  @ManyToOne
  @JoinColumns({
      @JoinColumn(name = "transitionId",
          referencedColumnName = "transitionId",
          insertable = false,
          updatable = false),
      @JoinColumn(name = "transitionSectionId",
          referencedColumnName = "sectionId",
          insertable = false,
          updatable = false) })
  private TransitionSection transitionSection;

  // Lazy, read-only view of parentStepId; a null parentStepId means the step has no parent.
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "parentStepId",
      referencedColumnName = "id",
      insertable = false,
      updatable = false)
  private TransitionStep parentStep;

  // The steps whose parentStep is this one, in id order; persisting or deleting a parent cascades
  // down the whole subtree.
  @OrderBy("id ASC")
  @OneToMany(mappedBy = "parentStep",
      cascade = CascadeType.ALL)
  private List<TransitionStep> steps;

  @Override
  public boolean equals(Object o) {
      if (this == o) return true;
      // Hibernate.getClass unwraps a lazy proxy, so a proxy and its loaded entity count as the
      // same class.
      if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o))
          return false;
      TransitionStep that = (TransitionStep) o;
      // A null id makes this false, so two unsaved steps are never equal, even with identical
      // fields.
      return id != null && Objects.equals(id, that.id);
  }

  @Override
  public int hashCode() {
      // One hash for every instance, so a step added to a HashSet before saving is still found
      // after its id is assigned.
      return getClass().hashCode();
  }
}
