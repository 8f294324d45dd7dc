/*
 * Stores a label version tied to one plan version, distinguished from other LabelVersion
 * subclasses by the PLAN_LABEL discriminator value.
 */
package com.wellerix.migration.cma.master.commons.domain.label;

import com.wellerix.migration.cma.master.commons.domain.plans.Plan;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

/**
 * A subclass of LabelVersion for plan-related labels.
 */
@Entity
@DiscriminatorValue("PLAN_LABEL")
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
public class PlanLabelVersion extends LabelVersion {
    
    private Long planId;
    
    private Integer planVersionNo;
    
    /**
     * This is a read-only view of the planId column, because it is marked insertable and updatable
     * false. Setting plan alone never changes the stored planId.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "planId", referencedColumnName = "id", insertable = false, updatable = false)
    private Plan plan;
}
