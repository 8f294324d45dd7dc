/*
 * Lombok data holder for showing one transition type: its TransitionTypes id, name, description,
 * background and font colours and SVG icon, built by builder or either constructor.
 */
package com.wellerix.migration.cma.core.transitions.type;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@AllArgsConstructor
@Builder
@Data
@NoArgsConstructor
@ToString
public class TransitionTypeView {
    private TransitionTypes id;
    private String name;
    private String description;
    private String bgColor;
    private String fontColor;
    private String svgIcon;
}
