/*
 * Manages registered source servers: it validates their URL, checks that the source type maps to a
 * known plugin source cluster definition, queries the remote source for its clusters and versions,
 * and persists the server with its clusters. Create and update share one order of steps: normalise
 * the URL, resolve the definition, push the plugin id into the transition context, then call the
 * remote source through SourceClientService, so the remote calls come after the context update. A
 * new server is saved before its clusters are built because cluster keys use its id; on update,
 * clusters are rebuilt only when the host name changes.
 */
package com.wellerix.migration.am2cm.server.ambari.servers;

import com.wellerix.migration.am2cm.server.ambari.clusters.SourceClusterService;
import com.wellerix.migration.am2cm.server.plugins.definitions.PluginSourceClusterDefinition;
import com.wellerix.migration.am2cm.server.plugins.sources.TransitionPluginSourceClusterService;
import com.wellerix.migration.cma.commons.context.TransitionContextManager;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPluginSourceCluster;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.sources.SourceClientService;
import com.wellerix.migration.common.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class SourceServerService {

    private static final Logger LOGGER =
            LoggerFactory.getLogger(SourceServerService.class);

    private final SourceServerRepository sourceServerRepository;

    private final SourceClientService sourceClientService;

    private final SourceClusterService sourceClusterService;

    private final TransitionPluginSourceClusterService pluginSourceClusterService;

    private final TransitionContextManager transitionContextManager;

    private static final Pattern urlPattern = Pattern.compile("^(https?://)([a-zA-Z0-9-_.@%+~#=]{2,})(:\\d+)?/?$");
    private static final Pattern urlNotEndsWithPeriodPattern = Pattern.compile(".*(?<!\\.)$");
    private static final Pattern urlNotEndsWithDashPattern = Pattern.compile(".*(?<!-)$");
    /**
     * Rejects a string whose first character is '.' or '-'.
     */
    private static final Pattern urlNotStartsWithPeriodOrDashPattern = Pattern.compile("^(?![.-]).*$");
    /**
     * Matches a single trailing slash, which checkServerUrl strips after validation.
     */
    private static final Pattern urlEndsWithSlashPattern = Pattern.compile(".*(?<=/)$");

    public SourceServerService(
            SourceServerRepository sourceServerRepository,
            SourceClientService sourceClientService,
            SourceClusterService sourceClusterService,
            TransitionPluginSourceClusterService pluginSourceClusterService,
            TransitionContextManager transitionContextManager) {

        this.sourceServerRepository = sourceServerRepository;
        this.sourceClientService = sourceClientService;
        this.sourceClusterService = sourceClusterService;
        this.pluginSourceClusterService = pluginSourceClusterService;
        this.transitionContextManager = transitionContextManager;
    }

    @Transactional
    public List<SourceServer> getSourceServers() {
        return new ArrayList<>(sourceServerRepository.findAll());
    }

    @Transactional
    public SourceServer getSourceServer(Long id) {
        // An unknown id ends in SourceServerNotFoundException rather than a null return.
        return sourceServerRepository.findById(id)
                .orElseThrow(() -> new SourceServerNotFoundException(id));
    }

    @Transactional
    public SourceServer createSourceServer(SourceServerView sourceServerView) {
        // Runs first because it rewrites the view's URL in place (trimmed, trailing slash
        // removed), and every later step reads that cleaned value.
        checkServerUrl(sourceServerView);

        UrlUtils.UrlParts urlParts = UrlUtils.getUrlParts(sourceServerView.getServerUrl());

        PluginSourceClusterDefinition sourceClusterDefinition =
                pluginSourceClusterService.getPluginSourceClusterDefinition(sourceServerView.getSourceTypeId());

        // An unknown source type id stops creation before any remote call or write.
        if (sourceClusterDefinition == null) {
            throw new ApiException(String.format("Source cluster type '%s' is invalid!",
                    sourceServerView.getSourceTypeId()));
        }

        // Placed before the first SourceClientService call below, so those calls run after the
        // transition context was updated for this source type.
        updatePluginIdInTransitionContext(sourceServerView);

        // The port string from UrlUtils must consist of decimal digits, otherwise Integer.parseInt
        // throws NumberFormatException; the same rule holds on update.
        SourceServer newSourceServer = SourceServer.builder()
                .serverUrl(sourceServerView.getServerUrl())
                .protocol(urlParts.getProtocol())
                .host(urlParts.getHost())
                .port(Integer.parseInt(urlParts.getPort()))
                .username(sourceServerView.getUsername())
                .password(sourceServerView.getPassword())
                .sourceTypeId(sourceServerView.getSourceTypeId())
                .build();

        // Throws SourceServerNotAvailableException when the source reports no clusters, so nothing
        // is saved in that case.
        Set<String> sourceClusterNames = getSourceClusterNames(sourceServerView, newSourceServer);

        // The type and version check runs only when there is exactly one cluster; with two or more
        // clusters it is skipped.
        if (sourceClusterNames.size() == 1) {
            String currentVersion = sourceClientService.getCurrentVersion(newSourceServer, sourceClusterNames.iterator().next());
            pluginSourceClusterService.checkSourceClusterTypeAndCurrentVersion(sourceClusterDefinition, currentVersion);
        }

        String sourceServerVersion = sourceClientService.getServerRuntimeVersion(newSourceServer);
        newSourceServer.setVersion(sourceServerVersion);

        // Saved before its clusters so that getId() is set, because createSourceClusters writes
        // that id into every cluster key.
        SourceServer sourceServer = sourceServerRepository.save(newSourceServer);

        List<SourceCluster> sourceClusters = sourceClusterService.createSourceClusters(sourceServer, sourceClusterNames);
        // Attaches the saved clusters so the returned server carries them.
        sourceServer.setClusters(sourceClusters);

        return sourceServer;
    }

    /**
     * Spring's CollectionUtils.isEmpty treats null like an empty set, so both cases log the URL
     * and raise SourceServerNotAvailableException.
     */
    private Set<String> getSourceClusterNames(SourceServerView sourceServerView, SourceServer newSourceServer) {
        Set<String> sourceClusterNames = sourceClientService.getSourceClusterNames(newSourceServer);

        if (CollectionUtils.isEmpty(sourceClusterNames)) {
            LOGGER.error("Source server is unavailable at this {} URL!!", sourceServerView.getServerUrl());
            throw new SourceServerNotAvailableException();
        }
        return sourceClusterNames;
    }

    @Transactional
    public SourceServer updateSourceServer(SourceServerView sourceServerView) {
        Long id = sourceServerView.getId();

        // A missing or unknown id turns the update into a full create, including its own
        // validation.
        if (id == null || !sourceServerRepository.existsById(id)) {
            return createSourceServer(sourceServerView);
        }

        checkServerUrl(sourceServerView);

        SourceServer sourceServer = getSourceServer(id);

        PluginSourceClusterDefinition newSourceClusterDefinition =
                pluginSourceClusterService.getPluginSourceClusterDefinition(sourceServerView.getSourceTypeId());

        if (newSourceClusterDefinition == null) {
            throw new ApiException(String.format("Source cluster type '%s' is invalid!",
                    sourceServerView.getSourceTypeId()));
        }

        updatePluginIdInTransitionContext(sourceServerView);

        UrlUtils.UrlParts urlParts = UrlUtils.getUrlParts(sourceServerView.getServerUrl());

        boolean hostNameChanged = !StringUtils.equals(sourceServer.getHost(), urlParts.getHost());

        sourceServer.setServerUrl(sourceServerView.getServerUrl());
        sourceServer.setProtocol(urlParts.getProtocol());
        sourceServer.setHost(urlParts.getHost());
        sourceServer.setPort(Integer.parseInt(urlParts.getPort()));
        sourceServer.setUsername(sourceServerView.getUsername());
        // An empty or null password in the view keeps the stored one, so clients can update other
        // fields without resending it.
        if (StringUtils.isNotEmpty(sourceServerView.getPassword())) {
            sourceServer.setPassword(sourceServerView.getPassword());
        }
        sourceServer.setSourceTypeId(sourceServerView.getSourceTypeId());

        // Queries the source with the fields already updated, so the new URL and credentials are
        // the ones used.
        Set<String> sourceClusterNames = getSourceClusterNames(sourceServerView, sourceServer);

        if (sourceClusterNames.size() == 1) {
            String currentVersion = sourceClientService.getCurrentVersion(sourceServer, sourceClusterNames.iterator().next());
            pluginSourceClusterService.checkSourceClusterTypeAndCurrentVersion(newSourceClusterDefinition, currentVersion);
        }

        // When the host changes, all old cluster rows of this server are removed with their target
        // clusters unlinked and rebuilt from the new names; otherwise existing clusters are left
        // as they are even if port or protocol changed.
        if (hostNameChanged) {
            sourceClusterService.deleteSourceCluster(sourceServer.getId());
            List<SourceCluster> sourceClusters = sourceClusterService.createSourceClusters(sourceServer, sourceClusterNames);
            sourceServer.setClusters(sourceClusters);
        }

        return sourceServer;
    }

    @Transactional
    public void deleteSourceServer(Long id) {
        // An unknown id is reported as SourceServerNotFoundException before any delete is
        // attempted.
        if (!sourceServerRepository.existsById(id)) {
            throw new SourceServerNotFoundException(id);
        }

        sourceServerRepository.deleteById(id);
    }

    // Validates the server URL, trims it and strips a trailing slash from it.
    private void checkServerUrl(SourceServerView sourceServerView) {
        String serverUrl = StringUtils.trim(sourceServerView.getServerUrl());

        boolean urlIsOk = urlPattern.matcher(serverUrl).find();
        boolean urlNotEndsWithPeriod = urlNotEndsWithPeriodPattern.matcher(serverUrl).find();
        boolean urlNotEndsWithDash = urlNotEndsWithDashPattern.matcher(serverUrl).find();
        boolean urlNotStartsWithPeriodOrDash = urlNotStartsWithPeriodOrDashPattern.matcher(serverUrl).find();
        boolean urlEndsWithSlash = urlEndsWithSlashPattern.matcher(serverUrl).find();

        if (!urlIsOk || !urlNotEndsWithPeriod || !urlNotEndsWithDash || !urlNotStartsWithPeriodOrDash) {
            throw new ApiException(String.format("Invalid Source server url: %s", serverUrl));
        }
        // A trailing slash does not affect validity; it only decides whether the last character is
        // cut.
        if (urlEndsWithSlash) {
            serverUrl = StringUtils.substring(serverUrl, 0, serverUrl.length() - 1);
        }
        sourceServerView.setServerUrl(serverUrl);
    }

    /**
     * Does nothing when no plugin source cluster has this type; otherwise it takes the distinct
     * plugin ids and pushes the first into the transition context.
     */
    private void updatePluginIdInTransitionContext(SourceServerView sourceServerView) {
        List<TransitionPluginSourceCluster> sourceClusters =
                pluginSourceClusterService.getTransitionPluginSourceClustersByType(sourceServerView.getSourceTypeId());

        if (org.apache.commons.collections.CollectionUtils.isNotEmpty(sourceClusters)) {

            List<String> pluginIds = getPluginIdsBySourceClusters(sourceClusters);

            if (org.apache.commons.collections.CollectionUtils.isEmpty(pluginIds)) {
                throw new ApiException(String.format("There is no plugin with the %s source type", sourceServerView.getSourceTypeId()));
            }

            // With several plugins for one type, the first in list order is used and the choice is
            // logged; ids [p1, p1, p2] become [p1, p2] and p1 is chosen.
            if (pluginIds.size() != 1) {
                LOGGER.info(String.format("There is more than one plugin with %s source type, temporarily using %s",
                        sourceServerView.getSourceTypeId(), pluginIds));
            }

            transitionContextManager.updateTransitionContext(pluginIds.get(0));
        }
    }

    /**
     * distinct() keeps first-encounter order, which decides the plugin picked at pluginIds.get(0).
     */
    private static List<String> getPluginIdsBySourceClusters(List<TransitionPluginSourceCluster> sourceClusters) {
        return sourceClusters.stream()
                .map(TransitionPluginSourceCluster::getTransitionPluginId)
                .distinct()
                .collect(Collectors.toList());
    }
}
