/*
 * Fixed set of five field kinds; name() and valueOf() convert each constant to and from its exact
 * name.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

/**
 * UI field types.
 */
public enum FieldType {
	TEXT,
	PASSWORD,
	CHECKBOX,
	COMBOBOX,
	FILE_CONTENT
}
