/*
 * Immutable, builder-made value holding three inputs for extra-vars generation, with equality and
 * text form taken from all its fields.
 */
package com.wellerix.migration.cma.master.core.ansible;

import com.wellerix.migration.cma.master.commons.ansible.GeneratorData;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@Builder
public class ExtraVarsGeneratorQuery {
  private final String extraVarsFile;
  private final GeneratorData generatorData;
  private final String oldExtraVarsFile;
}
