/*
 * Reads the workload user name and password for the current transition from its user settings,
 * returning null when either is missing or blank. PCTargetClientAuthService uses these to prefer
 * basic authentication over a Knox token.
 */
package com.wellerix.migration.cma.plugins.pc.targets;

import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.transitions.TransitionUserSettingProvider;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class WorkloadUserService {
    private static final Logger LOGGER = LoggerFactory.getLogger(WorkloadUserService.class);
    private final Context context;
    private final TransitionUserSettingProvider transitionUserSettingProvider;

    public WorkloadUserService(Context context, TransitionUserSettingProvider transitionUserSettingProvider) {
        this.context = context;
        this.transitionUserSettingProvider = transitionUserSettingProvider;
    }

    public String getWorkloadUser() {
        // The transition is read fresh from the shared Context on each call, so the result follows
        // whichever transition is current.
        Transition transition = context.getTransitionContext().getTransition();
        // The value is cast to String, so a non-string setting throws ClassCastException instead
        // of being converted as the Knox token is.
        String workloadUser = (String) transitionUserSettingProvider.getTransitionUserSettingValue(transition.getId(),
                CPTargetUserSettings.WORKLOAD_USER);
        if (workloadUser == null || StringUtils.isBlank(workloadUser)) {
            LOGGER.debug("Workload user was not found");
            return null;
        }
        // The user name is logged at debug level, while the password getter below logs nothing
        // about its value.
        LOGGER.debug("Workload user: {}", workloadUser);
        return workloadUser;
    }

    public String getWorkloadPassword() {
        Transition transition = context.getTransitionContext().getTransition();
        String workloadPassword = (String) transitionUserSettingProvider.getTransitionUserSettingValue(transition.getId(),
                CPTargetUserSettings.WORKLOAD_PASSWORD);
        // A password made only of whitespace is treated as absent and returns null.
        if (workloadPassword == null || StringUtils.isBlank(workloadPassword)) {
            LOGGER.debug("Workload password was not found");
            return null;
        }
        return workloadPassword;
    }
}
