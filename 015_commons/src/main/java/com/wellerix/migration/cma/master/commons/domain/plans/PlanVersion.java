/*
 * Maps one numbered version of a plan, keyed by planId and planVersionNo through PlanVersionPK. It
 * links read-only to its Plan, and to label versions and structure mappings whose own tables carry
 * both key columns. Associations are left out of toString so that logging does not trigger lazy
 * loads.
 */
package com.wellerix.migration.cma.master.commons.domain.plans;

import com.wellerix.migration.cma.master.commons.domain.label.PlanLabelVersion;
import com.wellerix.migration.cma.master.commons.domain.mapping.StructureMapping;
import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@IdClass(PlanVersionPK.class)
@Builder
@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class PlanVersion {
    @Id
    private Long planId;
    @Id
    private Integer planVersionNo;

    /**
     * Reuses the planId key column, so the plan cannot be changed through this field.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "planId", referencedColumnName = "id", insertable = false, updatable = false)
    @ToString.Exclude
    private Plan plan;

    /**
     * Has no mappedBy, so the planId and planVersionNo join columns live in the PlanLabelVersion
     * table. JsonIgnore keeps this collection out of JSON output.
     */
    @JsonIgnore
    @OneToMany
    @JoinColumns({
            @JoinColumn(name = "planId"),
            @JoinColumn(name = "planVersionNo")
    })
    @ToString.Exclude
    Set<PlanLabelVersion> planLabelVersions;

    /**
     * Not marked JsonIgnore, so it is included when a version is serialised to JSON.
     */
    @OneToMany
    @JoinColumns({
            @JoinColumn(name = "planId"),
            @JoinColumn(name = "planVersionNo")
    })
    @ToString.Exclude
    private Set<StructureMapping> structureMapping;
}
