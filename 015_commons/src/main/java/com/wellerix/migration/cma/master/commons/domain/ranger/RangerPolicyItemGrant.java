/*
 * Stores one grantee named on a policy item as its own row, holding a grantee type and name plus a
 * non-null link to the owning RangerPolicyItem through policy_item_id. The index on grantee_type
 * and grantee_name serves lookups by grantee, and the index on policy_item_id serves loading an
 * item's grants.
 */
package com.wellerix.migration.cma.master.commons.domain.ranger;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString(onlyExplicitlyIncluded = true)
@NoArgsConstructor
@Builder
@AllArgsConstructor
@Entity
@Table(indexes = {
		@Index(name = "idx_rpig_type_name", columnList = "grantee_type, grantee_name"),
		@Index(name = "idx_rpig_policy_item_id", columnList = "policy_item_id")
})
public class RangerPolicyItemGrant {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@EqualsAndHashCode.Include
	@ToString.Include
	private Long id;

	@JsonIgnore
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "policy_item_id", nullable = false)
	private RangerPolicyItem policyItem;

	@Enumerated(EnumType.STRING)
	@Column(nullable = false, length = 16)
	@ToString.Include
	@EqualsAndHashCode.Include
	private RangerGranteeType granteeType;

	// Both type and name are required, and names are limited to 512 characters.
	@Column(nullable = false, length = 512)
	@ToString.Include
	@EqualsAndHashCode.Include
	private String granteeName;
}
