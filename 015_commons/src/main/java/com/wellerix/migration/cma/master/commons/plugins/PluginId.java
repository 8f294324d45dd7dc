package com.wellerix.migration.cma.master.commons.plugins;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The id of the transition plugin that the current request or transition works with.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PluginId {
    private String id;
}
