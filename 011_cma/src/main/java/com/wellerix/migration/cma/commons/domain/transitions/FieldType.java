/*
 * Lists six field kinds, from plain text to a list of texts.
 */
package com.wellerix.migration.cma.commons.domain.transitions;

public enum  FieldType {
    TEXT, PASSWORD, CHECKBOX, COMBOBOX, FILE_CONTENT, TEXTLIST;
}
