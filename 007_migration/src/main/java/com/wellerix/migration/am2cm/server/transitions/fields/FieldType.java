/*
 * Input control kinds for transition UI fields, persisted by ordinal position.
 */
package com.wellerix.migration.am2cm.server.transitions.fields;

public enum FieldType {

    TEXT,
    PASSWORD,
    CHECKBOX,
    COMBOBOX;
}
