/*
 * Carries the details of one transition between a source and a target server as a mutable holder,
 * with Lombok supplying accessors and a builder, and both an all-arguments and an empty
 * constructor available for creating it.
 */
package com.wellerix.migration.am2cm.server.transitions;

import lombok.Builder;
import lombok.Data;

@Data
public class TransitionView {
    private Long id;
    private String name;
    private Long sourceServerId;
    private String sourceClusterId;
    private String sourceServerUrl;
    private Long targetServerId;
    private String targetClusterId;
    private String targetServerUrl;
    private String sourceVersion;
    private String sourceServerName;
    private String sourceServerSvgIcon;
    private String targetVersion;
    private String targetServerName;
    private String targetServerSvgIcon;
    private String targetVersionToDisplay;
    /**
     * As a primitive int, percent is 0 instead of null whenever it is not set.
     */
    private int percent;
    private String bgColor;
    private String fontColor;
    private String transitionTypeId;

    /**
     * The generated builder has one setter per parameter. Any parameter left unset is passed as
     * null, or as 0 for percent.
     */
    @Builder
    public TransitionView(Long id, String name, Long sourceServerId, String sourceClusterId,
                          String sourceServerUrl, Long targetServerId, String targetClusterId,
                          String targetServerUrl, String sourceVersion, String sourceServerName,
                          String sourceServerSvgIcon, String targetVersion, String targetServerName,
                          String targetServerSvgIcon, String targetVersionToDisplay, int percent,
                          String bgColor, String fontColor, String transitionTypeId) {
        this.id = id;
        this.name = name;
        this.sourceServerId = sourceServerId;
        this.sourceClusterId = sourceClusterId;
        this.sourceServerUrl = sourceServerUrl;
        this.targetServerId = targetServerId;
        this.targetClusterId = targetClusterId;
        this.targetServerUrl = targetServerUrl;
        this.sourceVersion = sourceVersion;
        this.sourceServerName = sourceServerName;
        this.sourceServerSvgIcon = sourceServerSvgIcon;
        this.targetVersion = targetVersion;
        this.targetServerName = targetServerName;
        this.targetServerSvgIcon = targetServerSvgIcon;
        this.targetVersionToDisplay = targetVersionToDisplay;
        this.percent = percent;
        this.bgColor = bgColor;
        this.fontColor = fontColor;
        this.transitionTypeId = transitionTypeId;
    }

    /**
     * Declaring the all-arguments constructor removes Java's implicit default one, so this
     * restores creating an instance with every field null or 0.
     */
    public TransitionView() {
    }
}
