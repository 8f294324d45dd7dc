/*
 * Flat command-type data for clients, with primitive boolean flags that default to false when
 * unset.
 */
package com.wellerix.migration.cma.core.commands.types;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class CommandTypeView {

    private String id;

    private String name;

    private String commandClassId;

    private boolean disabled;

    private boolean visible;

    private String description;

    private String shortDescription;

    /**
     * Not derived from ClusterCommandType's fields; whoever builds the view must set it, or it
     * stays false.
     */
    private boolean withUserSettings;
}
