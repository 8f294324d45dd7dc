/*
 * Holds the inventory file path, the Ansible path and the optional result of extra-vars
 * generation, with Lombok-generated accessors, equality, toString and builder.
 */
package com.wellerix.migration.cma.core.ansible;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@SuperBuilder
public class AnsibleModel {

  private final String inventoryFile;
  private ExtraVarsGeneratorResult extraVarsGeneratorResult;
  private final String am2cmAnsiblePath;

  public String getExtraVarsFile() {
    // Returns an empty string instead of null while no extra-vars result has been set.
    if (extraVarsGeneratorResult == null) {
      return "";
    }
    return extraVarsGeneratorResult.getExtraVarsFile();
  }

}
