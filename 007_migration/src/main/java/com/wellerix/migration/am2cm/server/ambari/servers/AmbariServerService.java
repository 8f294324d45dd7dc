/*
 * Manages Ambari server records and keeps their clusters and CM servers in step. Create and update
 * both validate the URL and transition type, split the URL with UrlUtils, and ask the live server
 * for its cluster names through AmbariClient. When exactly one cluster exists, they check its
 * current version against the transition type. Create then saves the server and builds its
 * clusters and one CM server. Update rebuilds the clusters on a host change and replaces the CM
 * servers when the type moves into or out of the in-place group.
 */
package com.wellerix.migration.am2cm.server.ambari.servers;

import static com.wellerix.migration.am2cm.server.transitions.TransitionUtils.isInplaceTransition;

import com.wellerix.migration.am2cm.server.ambari.client.AmbariClient;
import com.wellerix.migration.am2cm.server.ambari.clusters.AmbariClusterService;
import com.wellerix.migration.am2cm.server.ambari.clusters.domain.AmbariCluster;
import com.wellerix.migration.am2cm.server.cm.servers.CmServer;
import com.wellerix.migration.am2cm.server.cm.servers.CmServerService;
import com.wellerix.migration.am2cm.server.core.exceptions.ApiException;
import com.wellerix.migration.am2cm.server.transitions.TransitionTypes;
import com.wellerix.migration.am2cm.server.transitions.TransitionUtils;
import com.wellerix.migration.common.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class AmbariServerService {

    private static final Logger LOGGER = LoggerFactory.getLogger(AmbariServerService.class);

    private final AmbariServerRepository ambariServerRepository;
    private final AmbariClient ambariClient;

    private final AmbariClusterService ambariClusterService;
    private final CmServerService cmServerService;

    // The url must have an http or https protocol prefix, a host part of at least two allowed characters,
    // an optional port and an optional trailing '/'
    private final static Pattern urlPattern = Pattern.compile("^(https?://)([a-zA-Z0-9-_.@%+~#=]{2,})(:\\d+)?/?$");
    // Allow the url not ends with '.'
    private final static Pattern urlNotEndsWithPeriodPattern = Pattern.compile(".*(?<!\\.)$");
    // Allow the url not ends with '-'
    private final static Pattern urlNotEndsWithDashPattern = Pattern.compile(".*(?<!-)$");
    // Allow the url not starts with '.' or '-'
    private final static Pattern urlNotStartsWithPeriodOrDashPattern = Pattern.compile("^(?![.-]).*$");

    public AmbariServerService(AmbariServerRepository ambariServerRepository,
                               AmbariClient ambariClient, AmbariClusterService ambariClusterService,
                               CmServerService cmServerService) {

        this.ambariServerRepository = ambariServerRepository;
        this.ambariClient = ambariClient;
        this.ambariClusterService = ambariClusterService;
        this.cmServerService = cmServerService;
    }

    @Transactional
    public List<AmbariServer> getAmbariServers() {
        return ambariServerRepository.findAll();
    }

    @Transactional
    public AmbariServer getAmbariServer(Long id) {
        return ambariServerRepository.findById(id).orElseThrow(
            () -> new AmbariServerNotFoundException(id)
        );
    }

    @Transactional
    public AmbariServer createAmbariServer(AmbariServerView ambariServerView) {
        UrlUtils.UrlParts urlParts = UrlUtils.getUrlParts(ambariServerView.getServerUrl());
        TransitionTypes type = TransitionTypes.getTransitionType(ambariServerView.getTransitionTypeId());
        // getTransitionType yields null for an unrecognized id, which is reported as an
        // ApiException naming that id.
        if (type == null) {
            throw new ApiException(String.format("TransitionType '%s' is invalid!", ambariServerView.getTransitionTypeId()));
        }

        checkServerUrl(ambariServerView);

        AmbariServer newAmbariServer = AmbariServer.builder().serverUrl(ambariServerView.getServerUrl())
            .protocol(urlParts.getProtocol()).host(urlParts.getHost()).port(urlParts.getPort()).username(ambariServerView.getUsername())
            .password(ambariServerView.getPassword()).transitionTypeId(type).build();

        // Queries Ambari using the unsaved entity's URL and credentials.
        Set<String> ambariClusterNames = getAmbariClusterNames(ambariServerView, newAmbariServer);

        // The version check runs only for exactly one cluster; with several, no cluster's version
        // is compared against the type.
        if (ambariClusterNames.size() == 1) {
            String currentVersion = ambariClusterService.getCurrentVersion(newAmbariServer,
                ambariClusterNames.iterator().next());
            TransitionUtils.checkTransitionTypeAndCurrentVersion(type, currentVersion);
        }

        // Saved first so that the clusters and the CM server can link to a persisted id.
        AmbariServer ambariServer = ambariServerRepository.save(newAmbariServer);
        List<AmbariCluster> ambariClusters = ambariClusterService.createAmbariClusters(ambariServer, ambariClusterNames);
        ambariServer.setClusters(ambariClusters);
        CmServer cmServer = cmServerService.createCmServer(ambariServer);

        // A builder-made entity has a null cmServers list, so one is created before the new CM
        // server is added to the returned object.
        List<CmServer> cmServers = ambariServer.getCmServers();
        if (cmServers==null) {
            cmServers =  new ArrayList<>();
            ambariServer.setCmServers(cmServers);
        }
        cmServers.add(cmServer);

        return ambariServer;
    }

    /**
     * Yields the cluster names the client reports for these settings. A null or empty set is
     * logged with the URL and turned into AmbariServerNotAvailableException, so callers always
     * receive at least one name.
     */
    private Set<String> getAmbariClusterNames(AmbariServerView ambariServerView, AmbariServer newAmbariServer) {
        Set<String> ambariClusterNames = ambariClient.getAmbariClusterNames(newAmbariServer);
        if (CollectionUtils.isEmpty(ambariClusterNames)) {
            LOGGER.error("Ambari server is unavailable at this {} URL!!", ambariServerView.getServerUrl());
            throw new AmbariServerNotAvailableException();
        }
        return ambariClusterNames;
    }

    @Transactional
    public AmbariServer updateAmbariServer(AmbariServerView ambariServerView) {

        Long id = ambariServerView.getId();
        if (id != null && ambariServerRepository.existsById(id)) {

            checkServerUrl(ambariServerView);

            AmbariServer ambariServer = getAmbariServer(id);

            TransitionTypes newTransitionType = TransitionTypes.getTransitionType(ambariServerView.getTransitionTypeId());
            if (newTransitionType == null) {
                throw new ApiException(String.format("TransitionType '%s' is invalid!", ambariServerView.getTransitionTypeId()));
            }

            // Computed before setTransitionTypeId replaces the stored type.
            boolean transitionTypeChanged = isTransitionTypeChanged(ambariServer.getTransitionTypeId(), newTransitionType);

            UrlUtils.UrlParts urlParts = UrlUtils.getUrlParts(ambariServerView.getServerUrl());

            // Compared with the old host before setHost overwrites it, so a change of port,
            // protocol or credentials alone does not count.
            boolean hostNameChanged = !StringUtils.equals(ambariServer.getHost(), urlParts.getHost());

            ambariServer.setServerUrl(ambariServerView.getServerUrl());
            ambariServer.setProtocol(urlParts.getProtocol());
            ambariServer.setHost(urlParts.getHost());
            ambariServer.setPort(urlParts.getPort());
            ambariServer.setUsername(ambariServerView.getUsername());
            ambariServer.setPassword(ambariServerView.getPassword());
            ambariServer.setTransitionTypeId(newTransitionType);

            // Queries Ambari with the new URL and credentials, which are already set on the
            // entity.
            Set<String> ambariClusterNames = getAmbariClusterNames(ambariServerView, ambariServer);

            if (ambariClusterNames.size() == 1) {
                String currentVersion = ambariClusterService.getCurrentVersion(ambariServer,
                    ambariClusterNames.iterator().next());
                TransitionUtils.checkTransitionTypeAndCurrentVersion(newTransitionType, currentVersion);
            }

            // On a host change, the stored clusters are deleted by server id and recreated from
            // the names just fetched.
            if (hostNameChanged) {
                ambariClusterService.deleteAmbariClusters(ambariServer.getId());
                List<AmbariCluster> ambariClusters = ambariClusterService.createAmbariClusters(ambariServer, ambariClusterNames);
                ambariServer.setClusters(ambariClusters);

                // For an unchanged in-place type, only the first CM server receives the new host
                // name. A changed type replaces all CM servers below anyway.
                if (!transitionTypeChanged && isInplaceTransition(ambariServer.getTransitionTypeId())) {
                    List<CmServer> cmServers = ambariServer.getCmServers();
                    if (!CollectionUtils.isEmpty(cmServers)) {
                        cmServerService.updateCmServerHostName(cmServers.get(0), ambariServer.getHost(), ambariServer.getTransitionTypeId());
                    }
                }
            }

            // Deletes every existing CM server and creates one new server. The list is cleared and
            // refilled in place so the entity's collection matches.
            if (transitionTypeChanged) {
                List<CmServer> cmServers = ambariServer.getCmServers();
                for (CmServer cmServer : cmServers) {
                    cmServerService.deleteCmServer(cmServer.getId());
                }
                cmServers.clear();
                cmServers.add(cmServerService.createCmServer(ambariServer));
            }

            return ambariServer;
        } else {
            return createAmbariServer(ambariServerView);
        }
    }

    /**
     * True only when the type differs and exactly one side is in-place. E.g. in-place to in-place
     * gives false, non-in-place to another non-in-place gives false, and in-place to non-in-place
     * gives true.
     */
    private boolean isTransitionTypeChanged(TransitionTypes oldTransitionTypeId, TransitionTypes newTransitionTypeId) {

            /*
            Change between inplace transition types should not be treated as transfer type changed.
             */
        if (oldTransitionTypeId != newTransitionTypeId &&
                !(isInplaceTransition(oldTransitionTypeId) && isInplaceTransition(newTransitionTypeId)) &&
                (isInplaceTransition(oldTransitionTypeId) || isInplaceTransition(newTransitionTypeId))) {

            return true;
        }
        return false;
    }

    @Transactional
    public void deleteAmbariServer(Long id) {
        if (ambariServerRepository.existsById(id)) {
            ambariServerRepository.deleteById(id);
        } else {
            throw new AmbariServerNotFoundException(id);
        }
    }

    private void checkServerUrl(AmbariServerView ambariServerView) {
        boolean urlIsOk = urlPattern.matcher(ambariServerView.getServerUrl()).find();
        boolean urlNotEndsWithPeriod = urlNotEndsWithPeriodPattern.matcher(ambariServerView.getServerUrl()).find();
        boolean urlNotEndsWithDash = urlNotEndsWithDashPattern.matcher(ambariServerView.getServerUrl()).find();
        boolean urlNotStartsWithPeriodOrDash = urlNotStartsWithPeriodOrDashPattern.matcher(ambariServerView.getServerUrl()).find();
        if (!(urlIsOk && urlNotEndsWithPeriod && urlNotEndsWithDash && urlNotStartsWithPeriodOrDash)) {
            throw new ApiException(String.format("Invalid Ambari server url: %s", ambariServerView.getServerUrl()));
        }
    }
}
