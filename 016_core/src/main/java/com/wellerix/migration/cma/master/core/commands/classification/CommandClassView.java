/*
 * JSON view of a command class with its command types. Null fields are left out of the output, and
 * commandTypes is serialized under the name sourceCommandTypes. Views sort by ID.
 */
package com.wellerix.migration.cma.master.core.commands.classification;

import com.wellerix.migration.cma.master.core.commands.types.CommandTypeView;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CommandClassView implements Comparable<CommandClassView> {
  private String id;
  private String name;
  @JsonProperty("sourceCommandTypes")
  private List<CommandTypeView> commandTypes;

  /**
   * Natural String order of the IDs. Both IDs must be non-null, because String.compareTo is called
   * on them.
   */
  @Override
  public int compareTo(CommandClassView o) {
    return id.compareTo(o.id);
  }
}
