/*
 * Holds one transition type as read from a plugin definition: its name, type string, description,
 * colours, icon, and its source and target cluster type lists. Lombok generates the accessors,
 * constructors and builder.
 */
package com.wellerix.migration.am2cm.server.transitions.type;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
@ToString
public class TransitionTypeDefinition {
  private String name;
  private String type;
  private String description;
  private String bgColor;
  private String fontColor;
  private List<String> sourceClusterTypes;

  private List<String> targetClusterTypes;

  private String svgIcon;
}
