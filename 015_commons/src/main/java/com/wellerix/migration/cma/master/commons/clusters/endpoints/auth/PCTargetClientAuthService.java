package com.wellerix.migration.cma.master.commons.clusters.endpoints.auth;

import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServerFactory;
import com.wellerix.migration.cma.master.commons.clients.OAuthRestServerFactory;
import com.wellerix.migration.cma.master.commons.clients.RestServer;
import com.wellerix.migration.cma.master.commons.clusters.CPTargetUserSettings;
import com.wellerix.migration.cma.master.commons.clusters.settings.ManagedClusterUserSettingProvider;
import com.wellerix.migration.cma.master.commons.context.Context;
import com.wellerix.migration.cma.master.commons.domain.clusters.ManagedCluster;
import com.wellerix.migration.cma.master.commons.domain.transitions.Transition;

import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

/**
 * Chooses how to authenticate against a public-cloud cluster's manager API, from the user
 * settings of the target cluster in the current context (its command context, else the target of
 * the current transition).
 */
@Service
public class PCTargetClientAuthService implements PCClientAuthService {

    private static final String KNOX_API_TOPOLOGY = "/cdp-proxy-api/";
    private static final String KNOX_TOKEN_TOPOLOGY = "/cdp-proxy-token/";

    private final Context context;
    private final ManagedClusterUserSettingProvider managedClusterUserSettingProvider;

    public PCTargetClientAuthService(Context context, ManagedClusterUserSettingProvider managedClusterUserSettingProvider) {
        this.context = context;
        this.managedClusterUserSettingProvider = managedClusterUserSettingProvider;
    }

    /**
     * Basic auth is used only when both workload user and password are non-blank. Otherwise a Knox
     * token is used against the token topology of the gateway. With neither, the method throws
     * RestServerCreationException instead of returning null.
     */
    @Override
    public RestServer getRestServer(String cmApiUrl) {
        ManagedCluster target = getTargetCluster()
                .orElseThrow(() -> new RestServerCreationException("Could not connect to the cluster: no target cluster in context"));
        String workloadUser = getSetting(target, CPTargetUserSettings.WORKLOAD_USER);
        String workloadPassword = getSetting(target, CPTargetUserSettings.WORKLOAD_PASSWORD);
        // A user set without a password, or a password without a user, falls through to the Knox
        // token path.
        if (StringUtils.isNotBlank(workloadUser) && StringUtils.isNotBlank(workloadPassword)) {
            return BasicAuthRestServerFactory.create(cmApiUrl, workloadUser, workloadPassword);
        }
        String knoxToken = getSetting(target, CPTargetUserSettings.KNOX_TOKEN);
        if (StringUtils.isNotBlank(knoxToken)) {
            return OAuthRestServerFactory.create(toKnoxProxyTokenUrl(cmApiUrl), knoxToken);
        }
        throw new RestServerCreationException("Could not connect to the cluster: wrong or missing credentials");
    }

    /**
     * A token is accepted only on the gateway's token topology, so "/cdp-proxy-api/" in the URL
     * becomes "/cdp-proxy-token/"; other URLs are kept.
     */
    static String toKnoxProxyTokenUrl(String cmApiUrl) {
        return StringUtils.replaceOnce(cmApiUrl, KNOX_API_TOPOLOGY, KNOX_TOKEN_TOPOLOGY);
    }

    private Optional<ManagedCluster> getTargetCluster() {
        return Optional.ofNullable(context.getTargetContext().getManagedCluster())
                .or(() -> Optional.ofNullable(context.getTransitionContext().getTransition())
                        .map(Transition::getTarget));
    }

    private String getSetting(ManagedCluster target, String key) {
        Object value = managedClusterUserSettingProvider.getUserSettingValue(target.getServerId(), target.getClusterId(), key);
        return Objects.toString(value, null);
    }
}
