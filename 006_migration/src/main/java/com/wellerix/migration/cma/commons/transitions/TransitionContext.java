/*
 * Mutable holder that pairs a plugin id with a transition; Lombok generates accessors, a builder
 * and both constructors, and clear() resets both fields to null.
 */
package com.wellerix.migration.cma.commons.transitions;

import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.plugins.PluginId;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TransitionContext {
     private PluginId pluginId;
     private Transition transition;

    void clear() {
        pluginId=null;
        transition=null;
    }
}
