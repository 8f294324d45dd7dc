/*
 * Mutable request data naming the source and target servers and clusters, the transition type,
 * per-user settings and a free-form property map. Lombok's @Data supplies the accessors, equals
 * and hashCode.
 */
package com.wellerix.migration.cma.core.transitions;

import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.core.transitions.settings.TransitionUserSettingView;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class CreateTransitionRequest {

    private Long sourceServerId;
    private String sourceClusterId;
    private Long targetServerId;
    private String targetClusterId;
    private TransitionTypes transitionTypeId;

    private List<TransitionUserSettingView> transitionUserSettings;

    private Map<String, Object> additionalRequestProperties;
}
