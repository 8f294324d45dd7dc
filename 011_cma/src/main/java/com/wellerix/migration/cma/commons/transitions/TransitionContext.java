/*
 * Mutable holder for the current transition's plugin id, type, transition and additional
 * parameters. Lombok generates the accessors, both constructors, the builder, equals/hashCode and
 * toString.
 */
package com.wellerix.migration.cma.commons.transitions;

import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionAdditionalParam;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.plugins.PluginId;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class TransitionContext {
	private PluginId pluginId;
	private TransitionTypes transitionTypeId;
	private Transition transition;
	private TransitionAdditionalParam transitionAdditionalParam;

	/**
	 * Resets only the plugin id and the transition, and leaves the type and additional parameters
	 * in place. It is package-private, so only code in this package can call it.
	 */
	void clear() {
		this.pluginId = null;
		this.transition = null;
	}

}
