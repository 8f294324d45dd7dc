/*
 * Persists a tooltip record with a type and an mdText body, keyed by a string id that the caller
 * must set, since no id generator is declared.
 */
package com.wellerix.migration.cma.master.commons.domain.tooltip;

import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Setter
@Getter
@Entity
public class TooltipDefinition implements Serializable {

  @Id
  private String id;

  /**
   * Stored by constant name, so renaming a TooltipType constant leaves existing rows with a name
   * that no longer matches.
   */
  @Enumerated(EnumType.STRING)
  private TooltipType type;

  private String mdText;
}
