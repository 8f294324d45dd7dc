/*
 * Transition type as declared in a plugin definition; TransitionTypeService copies its display
 * fields into entities and hands the definitions to the cluster-definition service.
 */
package com.wellerix.migration.cma.master.core.transitions.type;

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
