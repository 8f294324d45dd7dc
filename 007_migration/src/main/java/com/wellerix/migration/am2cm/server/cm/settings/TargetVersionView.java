/*
 * Mutable data carrier with the same fields as a TargetVersion entry, but with the transition
 * types held in a List; Lombok generates the accessors, equals/hashCode, toString, builder and
 * both constructors.
 */
package com.wellerix.migration.am2cm.server.cm.settings;

import com.wellerix.migration.am2cm.server.transitions.TransitionTypes;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TargetVersionView {

    private String version;
    private String versionToDisplay;
    private String fullVersion;
    private String gplVersion;
    private List<TransitionTypes> transitionTypes;

}
