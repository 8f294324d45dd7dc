/*
 * Enumerates six field kinds, from plain text to text lists.
 */
package com.wellerix.migration.cma.master.commons.domain.transitions;

public enum FieldType {
  TEXT, PASSWORD, CHECKBOX, COMBOBOX, FILE_CONTENT, TEXTLIST;
}
