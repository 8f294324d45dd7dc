/*
 * Stores one item of a Ranger policy as a JPA entity: its item type, delegate-admin flag, accesses
 * and conditions kept as JSON text, and the grants that name its grantees. Each grant is a child
 * row whose policyItem field owns the link. Cascading and orphan removal mean that adding a grant
 * to the set, or removing one from it, turns into an insert or a delete when the item is saved.
 * getGranteeNames reads those grants back, filtered by grantee type.
 */
package com.wellerix.migration.cma.master.commons.domain.ranger;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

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
@Table
public class RangerPolicyItem {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@EqualsAndHashCode.Include
	@ToString.Include
	private Long id;

	/**
	 * JsonIgnore stops serialization from walking back up to the parent policy. The non-null join
	 * column means an item must be attached to a policy before it is flushed.
	 */
	@JsonIgnore
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "policy_id", nullable = false)
	private RangerPolicy policy;

	@Enumerated(EnumType.STRING)
	@Column(nullable = false, length = 32)
	@ToString.Include
	@EqualsAndHashCode.Include
	private RangerPolicyItemType itemType;

	/**
	 * Builder.Default keeps builder-made items from starting with a null set. Each grant added
	 * here must also have its policyItem set to this item, because that side writes the foreign
	 * key.
	 */
	@OneToMany(mappedBy = "policyItem", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
	@Builder.Default
	private Set<RangerPolicyItemGrant> grants = new LinkedHashSet<>();

	@Column(columnDefinition = "TEXT")
	@ToString.Include
	@EqualsAndHashCode.Include
	private String accessesJson;

	@Column(nullable = false)
	@ToString.Include
	@EqualsAndHashCode.Include
	private Boolean delegateAdmin;

	@Column(columnDefinition = "TEXT")
	@ToString.Include
	@EqualsAndHashCode.Include
	private String conditionsJson;

	/** Grantee names of the given type; empty when there are no grants. */
	public List<String> getGranteeNames(RangerGranteeType type) {
		// The null check still matters, because the setter or the all-args constructor can store
		// null here.
		if (grants == null) {
			return List.of();
		}
		// Comparing with == works because the types are enum constants. For example, with three
		// grants of which two have the requested type, a list of those two names comes back.
		return grants.stream().filter(g -> g.getGranteeType() == type).map(RangerPolicyItemGrant::getGranteeName)
				.collect(Collectors.toList());
	}
}
