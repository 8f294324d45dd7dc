/*
 * Chooses how calls to a CM API URL are authenticated for the current transition. A workload user
 * and password from WorkloadUserService take priority and give a basic-auth server on the URL as
 * given. Failing that, a Knox token from KnoxTokenService gives an OAuth server on the token-proxy
 * form of the URL. With neither, creation fails with RestServerCreationException.
 */
package com.wellerix.migration.cma.plugins.pc.targets;

import com.wellerix.migration.cma.commons.clients.BasicAuthRestServerFactory;
import com.wellerix.migration.cma.commons.clients.OAuthRestServerFactory;
import com.wellerix.migration.cma.commons.clients.RestServer;
import com.wellerix.migration.cma.commons.context.Context;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class PCTargetClientAuthService {
    private static final Logger LOGGER = LoggerFactory.getLogger(PCTargetClientAuthService.class);
    private final Context context;
    private final KnoxTokenService knoxTokenService;
    private final WorkloadUserService workloadUserService;

    public PCTargetClientAuthService(Context context, KnoxTokenService knoxTokenService, WorkloadUserService workloadUserService) {
        this.context = context;
        this.knoxTokenService = knoxTokenService;
        this.workloadUserService = workloadUserService;
    }

    public RestServer getRestServer(String cmApiUrl) {
        String workloadUser = workloadUserService.getWorkloadUser();
        String workloadPassword = workloadUserService.getWorkloadPassword();
        RestServer restServer;
        // Both values must be present. A user without a password, or a password without a user,
        // falls through to the Knox token path.
        if (StringUtils.isNotBlank(workloadUser) && StringUtils.isNotBlank(workloadPassword)) {
            restServer = BasicAuthRestServerFactory.create(cmApiUrl, workloadUser, workloadPassword);

        } else {
            String knoxToken = knoxTokenService.getKnoxToken();
            if (StringUtils.isNotBlank(knoxToken)) {
                // The token path uses the rewritten proxy URL, for example
                // gateway/cdp-proxy-api/cm-api becomes gateway/cdp-proxy-token/cm-api.
                String cmKnoxApiUrl = KnoxTokenService.toKnoxProxyTokenUrl(cmApiUrl);
                restServer = OAuthRestServerFactory.create(cmKnoxApiUrl, knoxToken);
            } else {
                // RestServerCreationException extends ApiException, so handlers for ApiException
                // also catch this missing-credentials case.
                throw new RestServerCreationException("Could not connect to the cluster: wrong or missing credentials");
            }
        }
        return restServer;
    }


}
