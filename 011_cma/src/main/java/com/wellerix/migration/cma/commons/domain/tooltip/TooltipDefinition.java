/*
 * Stores one tooltip per string id, with its INFO or WARN type and its mdText.
 */
package com.wellerix.migration.cma.commons.domain.tooltip;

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

@Entity
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
public class TooltipDefinition implements Serializable {

    @Id
    private String id;

    /**
     * Saved as the constant's name, so reordering TooltipType leaves stored rows valid but
     * renaming a constant does not.
     */
    @Enumerated(EnumType.STRING)
    private TooltipType type;
    private String mdText;

}
