/*
 * A JPA entity describing one UI field type for a transition, identified by transition id, group
 * name and field type name, with TransitionUIFieldTypePK as its id class. It stores the field
 * type, its size and whether it is editable. It owns a list of TransitionVar rows and has a
 * read-only link to its Transition through the transitionId column. Equality uses only the three
 * key parts, so it stays consistent across Hibernate proxies.
 */
package com.wellerix.migration.cma.master.commons.domain.transitions;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.Hibernate;

@Builder
@ToString
@Entity
@NoArgsConstructor
@AllArgsConstructor
@IdClass(TransitionUIFieldTypePK.class)
@Table(name = "transition_ui_field_type")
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
   * TransitionVar.uiFieldType owns the foreign key. CascadeType.ALL carries persist, merge and
   * remove from this row down to its vars. The list is left out of toString so printing does not
   * load it.
   */
  @ToString.Exclude
  @OneToMany(mappedBy = "uiFieldType", cascade = CascadeType.ALL)
  private List<TransitionVar> transitionVars;

  // mappings
  @ToString.Exclude
  @JsonIgnore
  @ManyToOne
  @JoinColumn(name = "transitionId",
              referencedColumnName = "id",
              insertable = false,
              updatable = false)
  private Transition transition;

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Hibernate.getClass unwraps proxies, so a lazy proxy and a loaded instance of the same row
    // compare by their real class.
    if (o == null || Hibernate.getClass(this) != Hibernate.getClass(o)) return false;

    TransitionUIFieldType that = (TransitionUIFieldType) o;
    // A null key part makes the result false, so two new instances whose keys are unset are never
    // equal, even when all their fields match.
    return transitionId != null && Objects.equals(transitionId, that.transitionId)
        && groupName != null && Objects.equals(groupName, that.groupName)
        && fieldTypeName != null && Objects.equals(fieldTypeName, that.fieldTypeName);
  }

  @Override
  public int hashCode() {
    // Uses the same three fields as equals. Once an instance is in a hash-based collection,
    // changing its key parts leaves it in the wrong bucket.
    return Objects.hash(transitionId, groupName, fieldTypeName);
  }
}
