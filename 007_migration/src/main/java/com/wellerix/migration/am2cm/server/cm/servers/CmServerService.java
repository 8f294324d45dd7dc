/*
 * Creates, reads, updates and deletes CmServer rows. On creation, defaults come from the
 * configured CM properties according to the Ambari server's transition type; in-place upgrades
 * place CM on the Ambari host and create clusters at once. An update copies view fields onto the
 * managed entity, may query CM for its API version, re-derives the SSH fields, and rebuilds the
 * clusters when the new host is not one of their hosts. None of the update paths call save,
 * because changes to the managed entity are flushed when the transaction commits.
 */
package com.wellerix.migration.am2cm.server.cm.servers;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.am2cm.server.ambari.servers.AmbariServer;
import com.wellerix.migration.am2cm.server.cm.CmMapper;
import com.wellerix.migration.am2cm.server.cm.client.CmClient;
import com.wellerix.migration.am2cm.server.cm.clusters.CmClusterService;
import com.wellerix.migration.am2cm.server.cm.clusters.domain.CmCluster;
import com.wellerix.migration.am2cm.server.cm.clusters.domain.CmClusterHost;
import com.wellerix.migration.am2cm.server.core.exceptions.ApiException;
import com.wellerix.migration.am2cm.server.transitions.TransitionTypes;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CmServerService {

    private static final Logger LOGGER = LoggerFactory.getLogger(CmServerService.class);

    private final CmServerRepository cmServerRepository;
    private final CmClusterService cmClusterService;
    private final ApplicationProperties.CmProperties cmProperties;
    private final CmClient cmClient;

    public CmServerService(CmServerRepository cmServerRepository, CmClusterService cmClusterService, ApplicationProperties applicationProperties, CmClient cmClient) {

        this.cmServerRepository = cmServerRepository;
        this.cmClusterService = cmClusterService;
        this.cmProperties = applicationProperties.getCm();
        this.cmClient = cmClient;
    }

    /**
     * Saved first so the server has an id before clusters referencing it are created. Only the two
     * in-place upgrade types get clusters here; for other types clusters stays null.
     */
    @Transactional
    public CmServer createCmServer(AmbariServer ambariServer) {

        CmServer cmServer = cmServerRepository.save(createInitialCmServer(ambariServer));

        TransitionTypes transitionTypeId = ambariServer.getTransitionTypeId();
        boolean createCmCluster = transitionTypeId ==
                TransitionTypes.INPLACE_ONE_STAGE_UPGRADE ||
                transitionTypeId == TransitionTypes.INPLACE_TWO_STAGE_UPGRADE;
        if (createCmCluster) {
            List<CmCluster> cmClusters = cmClusterService.createCmClusters(cmServer, ambariServer.getClusters());
            cmServer.setClusters(cmClusters);
        }

        return cmServer;
    }


    private CmServer createInitialCmServer(AmbariServer ambariServer) {
        return createInitialCmServer(ambariServer.getId(), ambariServer.getHost(), ambariServer.getTransitionTypeId());
    }

    /**
     * For types other than in-place upgrades the defaults are: empty host, installCm false,
     * validateCm true, SSH off, and no database or SSH fields. In-place upgrades use the Ambari
     * host, take installCm from config, skip validation and turn SSH on.
     */
    private CmServer createInitialCmServer(Long ambariServerId, String ambariServerHost, TransitionTypes transitionTypeId) {

        boolean installCm = false;
        boolean validateCM = true;
        boolean configureSsh = false;
        String cmServerHost = "";

        if (transitionTypeId == TransitionTypes.INPLACE_TWO_STAGE_UPGRADE ||
                transitionTypeId == TransitionTypes.INPLACE_ONE_STAGE_UPGRADE) {
            cmServerHost = ambariServerHost;
            installCm = cmProperties.isInstallCm();
            validateCM = false;
            configureSsh = true;
        }

        CmServer.CmServerBuilder cmServerBuilder = CmServer.builder();

        // Database settings are filled only when CM is to be installed, and the database host is
        // the Ambari host.
        if (installCm) {
            cmServerBuilder.cmDbType(cmProperties.getCmDbType())
                    .cmDbName(cmProperties.getCmDbName())
                    .cmDbUser(cmProperties.getCmDbUser())
                    .cmDbHost(ambariServerHost);
        }

        if (configureSsh) {
            cmServerBuilder.sshUser(cmProperties.getSsh().getUser())
                    .sshPort(cmProperties.getSsh().getPort())
                    .autoConfigureSsh(cmProperties.getSsh().isAutoConfigure());
        }

        return cmServerBuilder.ambariServerId(ambariServerId)
                .host(cmServerHost)
                .protocol(cmProperties.getProtocol())
                .port(cmProperties.getPort())
                .adminUser(cmProperties.getAdminUser())
                .adminPwd(cmProperties.getAdminPwd())
                .installCm(installCm)
                .validateCm(validateCM)
                .configureSsh(configureSsh)
                .build();
    }

    /**
     * Uses the no-argument exception, so its message does not include the id.
     */
    @Transactional
    public CmServer getCmServerByAmbariServer(Long ambariServerId) {
        return cmServerRepository.findFirstByAmbariServerId(ambariServerId).orElseThrow(CmServerNotFoundException::new);
    }

    @Transactional
    public CmServer getCmServer(Long cmServerId) {
        return cmServerRepository.findById(cmServerId).orElseThrow(() -> new CmServerNotFoundException(cmServerId));
    }

    @Transactional
    public CmServer updateCmServer(CmServerView cmServerView) {

        CmServer cmServer = getCmServer(cmServerView.getId());

        return updateCmServer(cmServer, cmServerView);
    }

    /**
     * Requires a linked Ambari server, or an ApiException is thrown. The connection fields are
     * copied before the API-version call, so the client receives the entity with the new protocol,
     * host, port and credentials.
     */
    private CmServer updateCmServer(CmServer cmServer, CmServerView cmServerView) {

        TransitionTypes transitionTypeId = Optional.ofNullable(cmServer.getAmbariServer())
                .orElseThrow(() -> new ApiException(String.format("CmServer (id: %d) is not assigned to any Ambari server", cmServer.getId())))
                .getTransitionTypeId();
        cmServer.setInstallCm(cmServerView.isInstallCm());
        cmServer.setConfigureSsh(cmServerView.isConfigureSsh());
        cmServer.setCmDbHost(cmServerView.getCmDbHost());
        cmServer.setCmDbName(cmServerView.getCmDbName());
        cmServer.setCmDbUser(cmServerView.getCmDbUser());
        cmServer.setProtocol(cmServerView.getCmProtocol());
        cmServer.setHost(cmServerView.getCmHost());
        cmServer.setPort(cmServerView.getCmPort());
        cmServer.setAdminUser(cmServerView.getCmAdminUser());
        cmServer.setAdminPwd(cmServerView.getCmAdminPwd());

        // Combines the stored flag, which is not changed here, with the two migration types. For
        // example, an in-place server created with validateCm false never triggers the API call.
        boolean validateCm = cmServer.isValidateCm() ||
                transitionTypeId == TransitionTypes.SAAS_MIGRATION ||
                transitionTypeId == TransitionTypes.PUBLIC_CLOUD_MIGRATION;
        if (validateCm) {
            cmServer.setApiVersion(cmClient.getApiVersion(cmServer));
        }

        // Checked against the clusters as they are before any rebuild below.
        boolean isClusterHost = isClusterHost(cmServer, cmServerView.getCmHost());

        // On a cluster host the view's SSH values are kept; otherwise the key is cleared and user,
        // port and auto-configure revert to the configured SSH defaults.
        if (cmServer.isConfigureSsh()) {
            ApplicationProperties.CmProperties.Ssh ssh = cmProperties.getSsh();
            cmServer.setSshKey(isClusterHost ? cmServerView.getSshKey() : null);
            cmServer.setSshUser(isClusterHost ? cmServerView.getSshUser() : ssh.getUser());
            cmServer.setSshPort(isClusterHost ? cmServerView.getSshPort(): ssh.getPort());
            cmServer.setAutoConfigureSsh(isClusterHost ? cmServerView.isAutoConfigureSsh(): ssh.isAutoConfigure());
        }

        // Runs on every update while the server has no clusters, because an empty list never
        // matches. Old clusters are deleted and then recreated from the Ambari clusters, with the
        // in-place flag passed along.
        if (!isClusterHost) {
            cmClusterService.deleteCmClusters(cmServer.getId());
            boolean inplace = transitionTypeId == TransitionTypes.INPLACE_TWO_STAGE_UPGRADE
                    || transitionTypeId == TransitionTypes.INPLACE_ONE_STAGE_UPGRADE;
            List<CmCluster> cmClusters = cmClusterService.createCmClusters(cmServer, cmServer.getAmbariServer().getClusters(), inplace);
            cmServer.setClusters(cmClusters);
        }

        return cmServer;
    }

    /**
     * A null cluster list is treated as empty. StringUtils.equals is null-safe, so a null host
     * matches a null host name.
     */
    private boolean isClusterHost(CmServer cmServer, String host) {

        return Optional.ofNullable(cmServer.getClusters())
                .orElse(Collections.emptyList())
                .stream()
                .map(CmCluster::getHosts)
                .flatMap(Collection::stream)
                .map(CmClusterHost::getHostName)
                .anyMatch(hostName -> StringUtils.equals(hostName, host));
    }

    /**
     * Builds fresh defaults for the given host and type, turns them into a view carrying the
     * existing server's id, and applies it through the normal update path so the SSH and cluster
     * rules still apply.
     */
    @Transactional
    public CmServer updateCmServerHostName(CmServer cmServer, String ambariServerHost, TransitionTypes transitionTypeId) {

        CmServer initialCmServer = createInitialCmServer(null, ambariServerHost, transitionTypeId);

        return updateCmServer(cmServer, CmMapper.toCmServerView(initialCmServer, cmServer.getId()));
    }

    /**
     * Checked first so a missing id gives CmServerNotFoundException.
     */
    @Transactional
    public void deleteCmServer(Long cmServerId) {

        if (!cmServerRepository.existsById(cmServerId)) {
            throw new CmServerNotFoundException(cmServerId);
        }

        cmServerRepository.deleteById(cmServerId);
    }

    /**
     * Replaces the protocol and port with the configured secured values; the change is saved when
     * the transaction commits.
     */
    @Transactional
    public void switchToSSL(Long cmServerId) {

        CmServer cmServer = getCmServer(cmServerId);
        cmServer.setProtocol(cmProperties.getSecuredProtocol());
        cmServer.setPort(cmProperties.getSecuredPort());
    }

}
