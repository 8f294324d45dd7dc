/*
 * Join row that links a Ranger policy id to one version of a label. The row is keyed by all three
 * ids, which RangerPolicyLabelsPK mirrors.
 */
package com.wellerix.migration.cma.master.commons.domain.ranger;

import com.wellerix.migration.cma.master.commons.domain.label.Label;

import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Builder
@Entity
@IdClass(RangerPolicyLabelsPK.class)
@Table(name = "ranger_policy_labels")
public class RangerPolicyLabels {

	@Id
	private Long labelId;

	@Id
	private Integer labelVersionNo;

	@Id
	private Long rangerPolicyId;

	/**
	 * This association reads the same labelId column but is read-only. To change which label a row
	 * points to, set labelId itself; the join matches only on the label's id, not on its version.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "labelId", referencedColumnName = "id", insertable = false, updatable = false)
	private Label label;
}
