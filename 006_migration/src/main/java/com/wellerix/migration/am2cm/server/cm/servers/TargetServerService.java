/*
 * Creates, reads, updates and deletes target server entities, filling defaults from the CM
 * properties and keeping target clusters in step with the server's settings. Creation goes through
 * createInitialTargetServer, which saves defaults and then adjusts them by transition type;
 * public-cloud types reuse an existing server for the same source or copy connection settings from
 * a data-migration one, and in-place upgrades also build target clusters. Updates copy the view
 * onto the entity, may ask the target for its API version, and rebuild clusters when host, host
 * list or transition type changes. Update and SSL switch change managed entities without saving,
 * relying on their transaction to persist the changes.
 */
package com.wellerix.migration.am2cm.server.cm.servers;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.am2cm.server.cm.clusters.TargetClusterService;
import com.wellerix.migration.am2cm.server.transitions.type.TransitionTypeService;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetClusterHost;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPluginTargetCluster;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.targets.TargetClientService;
import com.wellerix.migration.cma.commons.utils.HostUtils;
import com.wellerix.migration.common.utils.UrlUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * A service for managing Target Server entities and its related entities.
 * Also, uses repository layer to get and save info related to the services.
 */
@Service
public class TargetServerService {

  private static final Logger LOGGER = LoggerFactory.getLogger(TargetServerService.class);

  private final TargetServerRepository targetServerRepository;
  private final TargetClusterService targetClusterService;
  /**
   * CM section of the application properties, supplying defaults for protocol, port, admin
   * credentials, CM database and SSH.
   */
  private final ApplicationProperties.CmProperties cmProperties;
  private final TargetClientService targetClientService;
  private final TransitionTypeService transitionTypeService;

  public TargetServerService(TargetServerRepository targetServerRepository,
                             TargetClusterService targetClusterService,
                             ApplicationProperties applicationProperties,
                             TargetClientService targetClientService,
                             TransitionTypeService transitionTypeService) {
    this.targetServerRepository = targetServerRepository;
    this.targetClusterService = targetClusterService;
    this.cmProperties = applicationProperties.getCm();
    this.targetClientService = targetClientService;
    this.transitionTypeService = transitionTypeService;
  }

  @Transactional
  public TargetServer createTargetServer(Long sourceServerId, TransitionTypes transitionTypeId, String type) {
    // A null, empty or whitespace type is replaced by the single distinct target cluster type of
    // the transition's plugin; otherwise the call throws.
    if (StringUtils.isBlank(type)) {
      type = getTargetServerTypeByTransitionTypeId(transitionTypeId);
    }
    TargetServer targetServer;
    // Public-cloud types are idempotent per source server and transition type: an existing match
    // is returned unchanged.
    if (transitionTypeId == TransitionTypes.PUBLIC_CLOUD_DATA_MIGRATION || transitionTypeId == TransitionTypes.PUBLIC_CLOUD_WORKLOAD_MIGRATION) {
      String finalType = type;
      targetServer = targetServerRepository.findFirstBySourceServerIdAndTransitionTypeId(sourceServerId, transitionTypeId)
        .orElseGet(() -> {
          Optional<TargetServer> prevTargetServer = Optional.empty();
          // A workload migration with no server of its own but a data-migration server for the
          // same source copies that server's connection settings and admin credentials instead of
          // the property defaults.
          if (transitionTypeId == TransitionTypes.PUBLIC_CLOUD_WORKLOAD_MIGRATION) {
            prevTargetServer = targetServerRepository
                    .findFirstBySourceServerIdAndTransitionTypeId(sourceServerId, TransitionTypes.PUBLIC_CLOUD_DATA_MIGRATION)
                    .map(oldTargetServer -> createInitialFromTargetServer(sourceServerId, transitionTypeId, finalType, oldTargetServer));
          }
          return prevTargetServer.orElseGet(() -> targetServerRepository.save(createInitialTargetServer(sourceServerId, transitionTypeId, finalType)));
        });
    } else {
      // Other transition types always create a new server, even when one already exists for the
      // source.
      targetServer = targetServerRepository.save(createInitialTargetServer(sourceServerId, transitionTypeId, type));
      // Only in-place upgrades get target clusters at creation, built from the source server's
      // clusters; other types get them on their first update, since an update rebuilds clusters
      // whenever none exist.
      final var createTargetCluster = transitionTypeId == TransitionTypes.INPLACE_ONE_STAGE_UPGRADE
        || transitionTypeId == TransitionTypes.INPLACE_TWO_STAGE_UPGRADE;
      if (createTargetCluster) {
        List<TargetCluster> targetClusters = targetClusterService
          .createTargetClusters(targetServer, targetServer.getSourceServer().getClusters());
        targetServer.setClusters(targetClusters);
      }
    }
    return targetServer;
  }

  /**
   * Saves a new server with the old one's settings and credentials and clonedFromId set to the old
   * id; id and clusters are not copied, so the copy has no clusters until an update builds them.
   */
  public TargetServer cloneTargetServer(TargetServer oldTargetServer) {
    final TargetServer newTargetServer = TargetServer.builder()
      .sourceServerId(oldTargetServer.getSourceServerId())
      .type(oldTargetServer.getType())
      .transitionTypeId(oldTargetServer.getTransitionTypeId())
      .protocol(oldTargetServer.getProtocol())
      .host(oldTargetServer.getHost())
      .port(oldTargetServer.getPort())
      .adminUser(oldTargetServer.getAdminUser())
      .adminPwd(oldTargetServer.getAdminPwd())
      .cmDbHost(oldTargetServer.getCmDbHost())
      .cmDbName(oldTargetServer.getCmDbName())
      .cmDbType(oldTargetServer.getCmDbType())
      .cmDbUser(oldTargetServer.getCmDbUser())
      .installCm(oldTargetServer.isInstallCm())
      .validateCm(oldTargetServer.isValidateCm())
      .configureSsh(oldTargetServer.isConfigureSsh())
      .specifyPort(oldTargetServer.isSpecifyPort())
      .specifyHosts(oldTargetServer.isSpecifyHosts())
      .specifyServerUrl(oldTargetServer.isSpecifyServerUrl())
      .sshKey(oldTargetServer.getSshKey())
      .sshPort(oldTargetServer.getSshPort())
      .sshUser(oldTargetServer.getSshUser())
      .autoConfigureSsh(oldTargetServer.isAutoConfigureSsh())
      .targetHostnames(oldTargetServer.getTargetHostnames())
      .apiVersion(oldTargetServer.getApiVersion())
      .clonedFromId(oldTargetServer.getId())
      .build();
    return targetServerRepository.save(newTargetServer);
  }
  /**
   * Starts from the type-specific defaults, then overrides protocol, port, host and admin
   * credentials with the old server's values, records its id in clonedFromId and saves again.
   */
  private TargetServer createInitialFromTargetServer(Long sourceServerId,
                                                     TransitionTypes transitionTypeId, String type,
                                                     TargetServer oldTargetServer) {
    final TargetServer initialTargetServer = createInitialTargetServer(sourceServerId, transitionTypeId, type);
    initialTargetServer.setProtocol(oldTargetServer.getProtocol());
    initialTargetServer.setPort(oldTargetServer.getPort());
    initialTargetServer.setHost(oldTargetServer.getHost());
    initialTargetServer.setAdminUser(oldTargetServer.getAdminUser());
    initialTargetServer.setAdminPwd(oldTargetServer.getAdminPwd());
    initialTargetServer.setClonedFromId(oldTargetServer.getId());
    return targetServerRepository.save(initialTargetServer);
  }

  /**
   * Example: plugin target clusters of types A, A and B give distinct [A, B] and the call throws;
   * only A entries give A. A plugin with no target clusters also throws.
   */
  private String getTargetServerTypeByTransitionTypeId(TransitionTypes transitionTypeId) {
    final TransitionType transitionType = transitionTypeService.getTransitionType(transitionTypeId);
    List<String> targetClusterTypes = transitionType.getTransitionPlugin().getTargetClusters().stream()
      .map(TransitionPluginTargetCluster::getType)
      .distinct()
      .collect(Collectors.toList());
    if (targetClusterTypes != null && targetClusterTypes.size() == 1) {
      LOGGER.info(String.format("Target server's type was originally null in the creation request, set to '%s' by transition type", targetClusterTypes.get(0)));
      return targetClusterTypes.get(0);
    } else {
      throw new ApiException("Target server's type is null!");
    }
  }

  /**
   * Saves and flushes a base server with CM property defaults, then refreshes it from the database
   * before the type-specific branches read getSourceServer.
   */
  private TargetServer createInitialTargetServer(Long sourceServerId, TransitionTypes transitionTypeId, String type) {
    TargetServer targetServer = targetServerRepository.saveAndFlush(TargetServer.builder()
      .sourceServerId(sourceServerId)
      .protocol(cmProperties.getProtocol())
      .port(cmProperties.getPort())
      .adminUser(cmProperties.getAdminUser())
      .adminPwd(cmProperties.getAdminPwd())
      .transitionTypeId(transitionTypeId)
      .installCm(false)
      .validateCm(true)
      .configureSsh(false)
      .specifyPort(true)
      .specifyHosts(false)
      .host("")
      .type(type)
      .build());

    targetServerRepository.refresh(targetServer);
    boolean configureSsh = false;

    // In-place upgrades reuse the source server's host, take installCm from the properties and
    // skip CM validation.
    if (transitionTypeId == TransitionTypes.INPLACE_TWO_STAGE_UPGRADE || transitionTypeId == TransitionTypes.INPLACE_ONE_STAGE_UPGRADE) {
      targetServer.setHost(targetServer.getSourceServer().getHost());
      targetServer.setInstallCm(cmProperties.isInstallCm());
      targetServer.setValidateCm(false);
      configureSsh = true;
    } else if (transitionTypeId == TransitionTypes.PRIVATE_CLOUD_MIGRATION) {
      targetServer.setSpecifyHosts(true);
      targetServer.setSpecifyPort(false);
      targetServer.setValidateCm(false);
      configureSsh = true;
    } else if (transitionTypeId == TransitionTypes.PUBLIC_CLOUD_DATA_MIGRATION || transitionTypeId == TransitionTypes.PUBLIC_CLOUD_WORKLOAD_MIGRATION) {
      targetServer.setSpecifyServerUrl(true);
      targetServer.setSpecifyPort(false);
      targetServer.setValidateCm(true);
      configureSsh = false;
    }
    // The builder sets installCm false, so only the in-place branch can make this true; the CM
    // database host then defaults to the source server's host.
    if (targetServer.isInstallCm()) {
      targetServer.setCmDbType(cmProperties.getCmDbType());
      targetServer.setCmDbName(cmProperties.getCmDbName());
      targetServer.setCmDbUser(cmProperties.getCmDbUser());
      targetServer.setCmDbHost(targetServer.getSourceServer().getHost());
    }
    // SSH defaults apply to in-place and private cloud only; other types, such as SaaS, keep
    // configureSsh false.
    if (configureSsh) {
      targetServer.setConfigureSsh(true);
      targetServer.setSshUser(cmProperties.getSsh().getUser());
      targetServer.setSshPort(cmProperties.getSsh().getPort());
      targetServer.setAutoConfigureSsh(cmProperties.getSsh().isAutoConfigure());
    }
    // Second save persists the type-specific changes made after the refresh.
    return targetServerRepository.saveAndFlush(targetServer);
  }

  @Transactional
  public TargetServer getTargetServerBySourceServer(Long sourceServerId) {
    // When several servers share a source, the first match is returned; none throws the no-id
    // not-found error, which the resource maps to 400.
    return targetServerRepository.findFirstBySourceServerId(sourceServerId).orElseThrow(TargetServerNotFoundException::new);
  }

  @Transactional
  public TargetServer getTargetServer(Long targetServerId) {
    return targetServerRepository.findById(targetServerId).orElseThrow(() -> new TargetServerNotFoundException(targetServerId));
  }

  @Transactional
  public TargetServer updateTargetServer(TargetServerView targetServerView) {
    // Throws not-found with the id when the view's id matches no entity.
    TargetServer targetServer = getTargetServer(targetServerView.getId());
    return updateTargetServer(targetServer, targetServerView);
  }

  /**
   * Changes go onto the managed entity and persist when the caller's transaction commits; no
   * explicit save is made.
   */
  private TargetServer updateTargetServer(TargetServer targetServer, TargetServerView targetServerView) {
    // Cluster rebuilding below reads the source server's clusters, so a target without a source
    // server is rejected up front.
    if (targetServer.getSourceServer() == null) {
      throw new ApiException(String.format("TargetServer (id: %d) is not assigned to any Source server", targetServer.getId()));
    }
    // Must be computed before the host is overwritten: a new CM host counts as a change only if it
    // differs and is not already a host of an existing target cluster. Example: stored host a,
    // view host b, cluster hosts [b, c] gives false.
    boolean isHostChanged = !StringUtils.equals(targetServer.getHost(), targetServerView.getCmHost()) && !isClusterHost(targetServer, targetServerView.getCmHost());
    TransitionTypes transitionTypeId = targetServer.getTransitionTypeId();
    // Compared against the stored type before setTransitionTypeId; a null type in the view throws
    // NullPointerException here.
    boolean transitionTypeChanged = !targetServerView.getTransitionTypeId().equals(transitionTypeId);

    targetServer.setInstallCm(targetServerView.isInstallCm());
    targetServer.setConfigureSsh(targetServerView.isConfigureSsh());
    targetServer.setCmDbHost(targetServerView.getCmDbHost());
    targetServer.setCmDbType(targetServerView.getCmDbType());
    targetServer.setCmDbName(targetServerView.getCmDbName());
    targetServer.setCmDbUser(targetServerView.getCmDbUser());
    // Trimming first means a slash followed by spaces is the last character when
    // removeTrailingSlash sees it.
    targetServer.setHost(UrlUtils.removeTrailingSlash(StringUtils.trim(targetServerView.getCmHost())));
    targetServer.setProtocol(targetServerView.getCmProtocol());
    targetServer.setPort(targetServerView.getCmPort());
    targetServer.setAdminUser(targetServerView.getCmAdminUser());
    targetServer.setAdminPwd(targetServerView.getCmAdminPwd());
    targetServer.setTransitionTypeId(targetServerView.getTransitionTypeId());
    targetServer.setType(targetServerView.getServerType());

    // Uses the updated transition type. SaaS and public cloud always fetch the API version. This
    // must run after the connection fields above are set, because getApiVersion receives the
    // updated server.
    boolean validateCm = targetServerView.isValidateCm() || targetServer.getTransitionTypeId() == TransitionTypes.SAAS_MIGRATION
            || targetServer.getTransitionTypeId() == TransitionTypes.PUBLIC_CLOUD_DATA_MIGRATION
            || targetServer.getTransitionTypeId() == TransitionTypes.PUBLIC_CLOUD_WORKLOAD_MIGRATION;
    if (validateCm) {
      // Calls out to the target through TargetClientService; any exception it throws propagates
      // and aborts the whole update.
      targetServer.setApiVersion(targetClientService.getApiVersion(targetServer));
    }

    // SSH fields from the view are applied only when SSH is enabled; otherwise the stored SSH
    // values are kept.
    if (targetServer.isConfigureSsh()) {
      targetServer.setSshKey(targetServerView.getSshKey());
      targetServer.setSshUser(targetServerView.getSshUser());
      targetServer.setSshPort(targetServerView.getSshPort());
      targetServer.setAutoConfigureSsh(targetServerView.isAutoConfigureSsh());
    }

    // Compared before setTargetHostnames below, so it still sees the stored value.
    final boolean isTargetHostsChanged = !StringUtils.equals(targetServer.getTargetHostnames(), targetServerView.getTargetHostnames());
    final boolean isTargetClusterExist = !CollectionUtils.isEmpty(targetServer.getClusters());
    // Clusters are rebuilt on any of these changes, or when none exist yet, such as the first
    // update after a public-cloud creation.
    if (isHostChanged || isTargetHostsChanged || transitionTypeChanged || !isTargetClusterExist) {
      if (isTargetClusterExist) {
        // Old clusters are deleted by server id before the new ones are built.
        targetClusterService.deleteTargetClusters(targetServer.getId());
      }
      final List<TargetCluster> targetClusters;
      // An explicit host list takes precedence. Otherwise the in-place flag comes from the
      // updated transition type.
      if (StringUtils.isNotBlank(targetServerView.getTargetHostnames())) {
        // The host list string is split by HostUtils and the resulting names drive cluster
        // creation.
        final List<String> targetHostnames = HostUtils.getHostnames(targetServerView.getTargetHostnames());
        targetClusters = targetClusterService
          .createTargetClusters(targetServer, targetServer.getSourceServer().getClusters(), targetHostnames);
      } else {
        boolean inplace = targetServer.getTransitionTypeId() == TransitionTypes.INPLACE_TWO_STAGE_UPGRADE
          || targetServer.getTransitionTypeId() == TransitionTypes.INPLACE_ONE_STAGE_UPGRADE;
        targetClusters = targetClusterService
          .createTargetClusters(targetServer, targetServer.getSourceServer().getClusters(), inplace);
      }
      targetServer.setClusters(targetClusters);
      // Stored so the next update compares against the list the clusters were built from.
      targetServer.setTargetHostnames(targetServerView.getTargetHostnames());
    }

    return targetServer;
  }

  /**
   * Null clusters are treated as an empty list, which gives false.
   */
  private boolean isClusterHost(TargetServer targetServer, String host) {
    return Optional.ofNullable(targetServer.getClusters()).orElse(Collections.emptyList())
      .stream()
      .map(TargetCluster::getHosts)
      .flatMap(Collection::stream)
      .map(TargetClusterHost::getHostName)
      .anyMatch(hostName -> StringUtils.equals(hostName, host));
  }

  @Transactional
  public void deleteTargetServer(Long targetServerId) {
    // A missing id raises the not-found error carrying the id before any delete is attempted.
    if (!targetServerRepository.existsById(targetServerId)) {
      throw new TargetServerNotFoundException(targetServerId);
    }

    targetServerRepository.deleteById(targetServerId);
  }

  @Transactional
  public void switchToSSL(Long targetServerId) {
    TargetServer targetServer = getTargetServer(targetServerId);
    targetServer.setProtocol(cmProperties.getSecuredProtocol());
    targetServer.setPort(cmProperties.getSecuredPort());
  }
}
