/*
 * Label subtype stored under the discriminator PLAN_LABEL. It ties a label to one plan and exposes
 * the label's policies and versions as associations that never write their join columns.
 */
package com.wellerix.migration.cma.master.commons.domain.label;

import com.wellerix.migration.cma.master.commons.domain.plans.Plan;
import com.wellerix.migration.cma.master.commons.domain.rm.RMPolicy;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.CascadeType;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

@Entity
@Getter
@Setter
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@DiscriminatorValue("PLAN_LABEL")
public class PlanLabel extends Label {
    /**
     * The only writable link to the plan, because the plan association below reads the same column
     * but never writes it.
     */
    private Long planId;

    /**
     * Policies are found by their labelId column matching this label's id. The mapping does not
     * write that column, so each policy must set it itself.
     */
    @OneToMany
    @JoinColumn(name = "labelId", referencedColumnName = "id", insertable = false, updatable = false)
    private List<RMPolicy> policies;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "planId", referencedColumnName = "id", insertable = false, updatable=false)
    private Plan plan;

    /**
     * All versions of the label; read-only, versions are saved on their own and removed with it.
     */
    @JsonIgnore
    @OneToMany(targetEntity = PlanLabelVersion.class, fetch = FetchType.LAZY, cascade = CascadeType.REMOVE)
    @JoinColumn(name = "labelId", referencedColumnName = "id", insertable = false, updatable = false)
    private List<PlanLabelVersion> versions;
}
