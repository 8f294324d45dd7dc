/*
 * Plugin-supplied description of one transition type, with Lombok accessors, constructors and a
 * builder; TransitionTypeService resolves type to a TransitionTypes id and copies the display
 * fields onto the stored entity.
 */
package com.wellerix.migration.cma.core.transitions.type;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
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
