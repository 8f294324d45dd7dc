package com.wellerix.migration.cma.commons.domain.settings;

import com.wellerix.migration.cma.commons.domain.tooltip.TooltipDefinition;

import jakarta.persistence.Column;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.MappedSuperclass;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.SuperBuilder;

/**
 * Columns shared by every user setting definition (transition, target, cluster command). The key
 * columns belong to the subclasses. Serializable, so services can work on a detached copy.
 */
@MappedSuperclass
@NoArgsConstructor
@AllArgsConstructor
@SuperBuilder
@Getter
@Setter
@ToString
public abstract class UserSettingDef implements Serializable {

    @Column(columnDefinition = "TEXT")
    private String settingValue;
    private String tooltipId;
    private String label;
    private String serviceName;
    private String displayType;
    private Integer size;
    private String prefixes;
    private String enabledExpr;
    private boolean editable;
    private boolean visible;
    private Integer orderNo;
    private Integer groupNo;
    @Column(columnDefinition = "TEXT")
    private String whenExpr;

    /**
     * The tooltip named by tooltipId; read only, the id column is written through tooltipId.
     */
    @ToString.Exclude
    @ManyToOne
    @JoinColumn(name = "tooltipId", referencedColumnName = "id", insertable = false, updatable = false)
    private TooltipDefinition tooltipDefinition;

    /**
     * The markdown text of the tooltip, or null without one.
     */
    public String getTooltipMdText() {
        return tooltipDefinition != null ? tooltipDefinition.getMdText() : null;
    }

    /**
     * The tooltip type name (INFO, WARN), or null without a tooltip.
     */
    public String getTooltipType() {
        return tooltipDefinition != null && tooltipDefinition.getType() != null ? tooltipDefinition.getType().name() : null;
    }
}
