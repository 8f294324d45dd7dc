/*
 * Flat view that copies the ids, URLs, names and icons of a transition's source and target sides
 * next to its own progress and status.
 */
package com.wellerix.migration.cma.core.transitions;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A transition as listed to the user: its source and target, its versions, progress and state.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class TransitionView {
    private Long id;
    private String name;
    private Long sourceServerId;
    private String sourceClusterId;
    private String sourceServerUrl;
    private String sourceViewId;
    private Long targetServerId;
    private String targetClusterId;
    private String targetServerUrl;
    private String targetViewId;
    private String sourceVersion;
    private String sourceServerName;
    private String sourceServerSvgIcon;
    private String targetVersion;
    private String targetServerName;
    private String targetServerSvgIcon;
    /**
     * Held apart from targetVersion, so the two values can differ.
     */
    private String targetVersionToDisplay;
    /**
     * Primitive, so it reads 0 when unset.
     */
    private int percent;
    private String bgColor;
    private String fontColor;
    private String transitionTypeId;
    private String status;
    private String currentStep;
    /**
     * A boxed Boolean, so it can be null as well as true or false.
     */
    private Boolean regenerationNeeded;
}
