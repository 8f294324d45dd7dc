/*
 * Lombok generates accessors, equals/hashCode, toString, a builder, and no-arg and all-arg
 * constructors for this flat command type record. The record holds flags, descriptions and a
 * whenServices array.
 */
package com.wellerix.migration.cma.master.core.commands.types;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class CommandTypeView {

    private String id;

    private String name;

    private String commandClassId;

    private boolean disabled;

    private boolean visible;

    private String description;

    private String shortDescription;

    private boolean withUserSettings;

    private String[] whenServices;
}
