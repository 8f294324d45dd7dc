package com.wellerix.migration.cma.master.commons.domain.ranger;

/** Classification of a policy item within a Ranger policy. */
public enum RangerPolicyItemType {

	/**
	 * Stored by name, so renaming a constant breaks existing rows but reordering does not.
	 */
	ALLOW,

	DENY,

	ALLOW_EXCLUDES,

	DENY_EXCLUDES;
}
