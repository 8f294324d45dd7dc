package com.wellerix.migration.cma.master.commons.domain.settings;

import com.wellerix.migration.cma.master.commons.domain.tooltip.TooltipDefinition;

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
 * The definition fields every setting definition shares: default value, how the UI shows it and
 * when it applies. Subclasses add the key that scopes the definition (transition type, cluster
 * type, command).
 */
@MappedSuperclass
@Getter
@Setter
@ToString
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class UserSettingDef implements Serializable {

    @Column(columnDefinition = "TEXT")
    private String settingValue;
    private String label;
    private String serviceName;
    private String displayType;
    private Integer size;
    private String tooltipId;

    /**
     * Read-only view of the tooltip named by tooltipId; null when there is none. Loaded with the
     * definition, since the mappers read its text after the transaction.
     */
    @ManyToOne
    @JoinColumn(name = "tooltipId", referencedColumnName = "id", insertable = false, updatable = false)
    @ToString.Exclude
    private TooltipDefinition tooltip;
    private String prefixes;

    @Column(columnDefinition = "TEXT")
    private String settingOptions;

    private String enabledExpr;
    private String whenExpr;

    /**
     * Primitive fields default to false when not set.
     */
    private boolean editable;
    private boolean visible;
    private Integer orderNo;
    private Integer groupNo;

    /**
     * The tooltip text (markdown), or null without a tooltip.
     */
    public String getTooltipMdText() {
        return tooltip != null ? tooltip.getMdText() : null;
    }

    /**
     * The tooltip type's name (INFO, WARN), or null without a tooltip.
     */
    public String getTooltipType() {
        return tooltip != null && tooltip.getType() != null ? tooltip.getType().name() : null;
    }
}
