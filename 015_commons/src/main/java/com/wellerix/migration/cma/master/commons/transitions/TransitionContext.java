/*
 * Mutable holder that groups a plugin id, a transition type, a transition and its extra parameters
 * into one context. Lombok generates its accessors, equality, toString, a builder, and both a
 * no-argument and an all-argument constructor.
 */
package com.wellerix.migration.cma.master.commons.transitions;

import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionAdditionalParam;
import com.wellerix.migration.cma.master.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.master.commons.plugins.PluginId;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE)
@Getter
@Setter
@EqualsAndHashCode
@ToString
@Builder
@NoArgsConstructor
public class TransitionContext {

    PluginId pluginId;
    TransitionTypes transitionTypeId;
    Transition transition;
    TransitionAdditionalParam transitionAdditionalParam;

    /**
     * Resets only pluginId and transition, so transitionTypeId and transitionAdditionalParam keep
     * their values. It is package-private, so only code in this package can reuse a context this
     * way.
     */
    void clear() {
        this.pluginId = null;
        this.transition = null;
    }
}
