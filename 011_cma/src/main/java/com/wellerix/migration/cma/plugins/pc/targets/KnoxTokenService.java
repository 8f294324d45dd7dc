/*
 * Reads the Knox authentication token for the current transition and rewrites CM API URLs into
 * their token-proxy form. getKnoxToken takes the transition from the shared Context and tries
 * KNOX_TOKEN first, then YARN_KNOX_TOKEN. toKnoxProxyTokenUrl is a static string helper that
 * PCTargetClientAuthService applies before building an OAuth server.
 */
package com.wellerix.migration.cma.plugins.pc.targets;

import com.wellerix.migration.cma.commons.context.Context;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.transitions.TransitionUserSettingProvider;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class KnoxTokenService {

    private static final Logger LOGGER = LoggerFactory.getLogger(KnoxTokenService.class);
    private final Context context;
    private final TransitionUserSettingProvider transitionUserSettingProvider;

    public KnoxTokenService(Context context, TransitionUserSettingProvider transitionUserSettingProvider) {
        this.context = context;
        this.transitionUserSettingProvider = transitionUserSettingProvider;
    }

    /**
     * @return knox authentication token
     */
    public String getKnoxToken() {
        Transition transition = context.getTransitionContext().getTransition();
        // The fallback runs only when KNOX_TOKEN is null. A blank KNOX_TOKEN is kept and rejected
        // below, so YARN_KNOX_TOKEN is then never read.
        Object knoxToken = Optional.ofNullable(transitionUserSettingProvider.getTransitionUserSettingValue(transition.getId(),
                        CPTargetUserSettings.KNOX_TOKEN))
                .orElseGet(() -> transitionUserSettingProvider.getTransitionUserSettingValue(transition.getId(),
                                CPTargetUserSettings.YARN_KNOX_TOKEN)
                );

        // Any non-string value is converted with toString. Null, empty or whitespace-only tokens
        // give null rather than an exception.
        if (knoxToken == null || StringUtils.isBlank(knoxToken.toString())) {
            LOGGER.debug("No knox token was found");
            return null;
        }
        LOGGER.debug("Knox token found");
        return knoxToken.toString();
    }

    public static String toKnoxProxyTokenUrl(String url) {
        // gateway/cdp-proxy-api/cm-api/ => gateway/cdp-proxy-token/cm-api/
        // gateway/cluster-name/cdp-proxy-api/cm-api/ => gateway/cluster-name/cdp-proxy-token/cm-api/

        if (StringUtils.containsIgnoreCase(url, "cdp-proxy-api")) {
            // Every occurrence of the marker is replaced, and the replacement is case-sensitive
            // even though the check above is not. For example, gateway/cdp-proxy-api/cm-api
            // becomes gateway/cdp-proxy-token/cm-api.
            return url.replace("cdp-proxy-api", "cdp-proxy-token");
        } else {
            // Without the marker the suffix is simply appended, so gateway/cm-api becomes
            // gateway/cm-api/cdp-proxy-token.
            return url + "/cdp-proxy-token";
        }
    }
}
