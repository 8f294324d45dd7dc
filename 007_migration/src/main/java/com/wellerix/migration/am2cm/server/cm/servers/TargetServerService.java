/*
 * Creates, reads, updates and deletes target servers, filling in connection, database and SSH
 * defaults from the CM properties according to the transition type. Creation saves a first row
 * from those defaults, reloads it so its source server is available, adjusts fields per transition
 * type and saves again; in-place upgrades also get target clusters. Updates copy the submitted
 * view onto the stored entity, may fetch the API version, and rebuild the target clusters when the
 * CM host, the target host list or the transition type changes. All public methods are
 * transactional, and updates rely on the managed entity being written at commit.
 */
package com.wellerix.migration.am2cm.server.cm.servers;

import static com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes.INPLACE_ONE_STAGE_UPGRADE;
import static com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes.INPLACE_TWO_STAGE_UPGRADE;
import static com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes.PRIVATE_CLOUD_MIGRATION;
import static com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes.PUBLIC_CLOUD_MIGRATION;
import static com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes.SAAS_MIGRATION;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.am2cm.server.cm.clusters.TargetClusterService;
import com.wellerix.migration.am2cm.server.transitions.type.TransitionTypeService;
import com.wellerix.migration.am2cm.server.utils.HostUtils;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetClusterHost;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPluginTargetCluster;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionTypes;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.targets.TargetClientService;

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

@Service
public class TargetServerService {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(TargetServerService.class);
	
	private final TargetServerRepository targetServerRepository;
	private final TargetClusterService targetClusterService;
	/**
	 * CM section of the application properties; it supplies the defaults for new target servers
	 * and the secured protocol and port.
	 */
	private final ApplicationProperties.CmProperties cmProperties;
	private final TargetClientService targetClientService;
	private final TransitionTypeService transitionTypeService;
	
	public TargetServerService(final TargetServerRepository targetServerRepository, 
			final TargetClusterService targetClusterService,
			final ApplicationProperties applicationProperties,
			final TargetClientService targetClientService,
			final TransitionTypeService transitionTypeService) {
		this.targetServerRepository = targetServerRepository;
		this.targetClusterService = targetClusterService;
		this.cmProperties = applicationProperties.getCm();
		this.targetClientService = targetClientService;
		this.transitionTypeService = transitionTypeService;
	}

	@Transactional
	public TargetServer createTargetServer(final Long sourceServerId, final TransitionTypes transitionTypeId, String type) {
		// A blank type is derived from the transition type's plugin, which throws ApiException
		// unless that plugin names exactly one target cluster type.
		if (StringUtils.isBlank(type)) {
			type = getTargetServerTypeByTransitionTypeId(transitionTypeId);	
		}
		// initial target server
		TargetServer targetServer = targetServerRepository.save(createInitialTargetServer(sourceServerId, transitionTypeId, type));
		
		// create target cluster
		boolean createTargetCluster = (transitionTypeId == INPLACE_ONE_STAGE_UPGRADE || transitionTypeId == INPLACE_TWO_STAGE_UPGRADE);
		// Only in-place upgrades get target clusters here, built from the source server's
		// clusters; other transition types get theirs on a later update.
		if (createTargetCluster) {
			List<TargetCluster> targetClusters = targetClusterService.createTargetClusters(targetServer, targetServer.getSourceServer().getClusters());
			targetServer.setClusters(targetClusters);
		}
		
		return targetServer;
	}

	private String getTargetServerTypeByTransitionTypeId(TransitionTypes transitionTypeId) {
		TransitionType transitionType = transitionTypeService.getTransitionType(transitionTypeId);
		// Collects the distinct type names of the plugin's target clusters. For example, two
		// target clusters both of type A give the single type A, while types A and B give two
		// entries and an ApiException.
		List<String> targetClusterTypes = transitionType.getTransitionPlugin().getTargetClusters().stream().map(TransitionPluginTargetCluster::getType).distinct().collect(Collectors.toList());
		
		if (targetClusterTypes != null && targetClusterTypes.size() == 1) {
			LOGGER.info(String.format("Target server's type was originally null in the creation request, set to '%s' by transition type", targetClusterTypes.get(0)));
			return targetClusterTypes.get(0);
		}
		else {
			throw new ApiException("Target server's type is null!");
		}
	}

	private TargetServer createInitialTargetServer(final Long sourceServerId, final TransitionTypes transitionTypeId, final String type) {
		// Builder defaults hold for transition types without their own branch below: CM validation
		// on, SSH off, port specified, hosts not specified, installCm off.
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
		
		// Reloads the flushed row so that getSourceServer(), used below, reflects the stored
		// source server id and not only the builder's fields.
		targetServerRepository.refresh(targetServer);
		
		boolean configureSsh = false;
		// In-place upgrades reuse the source server's host for CM, take installCm from the
		// properties, skip CM validation and configure SSH. Private cloud migration asks for hosts
		// instead of a port and also configures SSH.
		if (transitionTypeId == INPLACE_TWO_STAGE_UPGRADE || transitionTypeId == INPLACE_ONE_STAGE_UPGRADE) {
			targetServer.setHost(targetServer.getSourceServer().getHost());
			targetServer.setInstallCm(cmProperties.isInstallCm());
			targetServer.setValidateCm(false);
			configureSsh = true;
		} else if (transitionTypeId == PRIVATE_CLOUD_MIGRATION) {
			targetServer.setSpecifyHosts(true);
			targetServer.setSpecifyPort(false);
			targetServer.setValidateCm(false);
			configureSsh = true;
		}
		
		// This can only be true for in-place upgrades with installCm enabled in the properties;
		// the CM database host then defaults to the source server's host.
		if (targetServer.isInstallCm()) {
			targetServer.setCmDbType(cmProperties.getCmDbType());
			targetServer.setCmDbName(cmProperties.getCmDbName());
			targetServer.setCmDbUser(cmProperties.getCmDbUser());
			targetServer.setCmDbHost(targetServer.getSourceServer().getHost());
		}
		
		if (configureSsh) {
			targetServer.setConfigureSsh(true);
			targetServer.setSshUser(cmProperties.getSsh().getUser());
			targetServer.setSshPort(cmProperties.getSsh().getPort());
			targetServer.setAutoConfigureSsh(cmProperties.getSsh().isAutoConfigure());
		}

		// This second save stores the per-transition-type changes made after the refresh.
		return targetServerRepository.saveAndFlush(targetServer);

	}

	@Transactional
	public TargetServer getTargetServerBySourceServer(final Long sourceServerId) {
		// A missing match throws TargetServerNotFoundException built without an id, unlike
		// getTargetServer.
		return targetServerRepository.findFirstBySourceServerId(sourceServerId).orElseThrow(TargetServerNotFoundException::new);
	}
	
	@Transactional
	public TargetServer getTargetServer(final Long targetServerId) {
		return targetServerRepository.findById(targetServerId).orElseThrow(() -> new TargetServerNotFoundException(targetServerId));
	}

	@Transactional
	public TargetServer updateTargetServer(final TargetServerView targetServerView) {
		TargetServer targetServer = getTargetServer(targetServerView.getId());
		return updateTargetServer(targetServer, targetServerView);
	}

	private TargetServer updateTargetServer(final TargetServer targetServer, final TargetServerView targetServerView) {
		// The cluster rebuild below reads the source server's clusters, so an unassigned target
		// server is rejected before any field changes.
		if (targetServer.getSourceServer() == null) {
			throw new ApiException(String.format("TargetServer (id: %d) is not assigned to any Source server", targetServer.getId()));
		}
		
		TransitionTypes transitionTypeId = targetServer.getTransitionTypeId();
		// Compared before the setters below overwrite the stored transition type; a change forces
		// the clusters to be rebuilt.
		boolean transitionTypeChanged = !targetServerView.getTransitionTypeId().equals(transitionTypeId);
		
		targetServer.setInstallCm(targetServerView.isInstallCm());
		targetServer.setConfigureSsh(targetServerView.isConfigureSsh());
		targetServer.setCmDbHost(targetServerView.getCmDbHost());
		targetServer.setCmDbType(targetServerView.getCmDbType());
		targetServer.setCmDbName(targetServerView.getCmDbName());
		targetServer.setCmDbUser(targetServerView.getCmDbUser());
		targetServer.setProtocol(targetServerView.getCmProtocol());
		targetServer.setHost(targetServerView.getCmHost());
		targetServer.setPort(targetServerView.getCmPort());
		targetServer.setAdminUser(targetServerView.getCmAdminUser());
		targetServer.setAdminPwd(targetServerView.getCmAdminPwd());
		targetServer.setTransitionTypeId(targetServerView.getTransitionTypeId());
		targetServer.setType(targetServerView.getServerType());

		// Uses the new transition type, already set by setTransitionTypeId above.
		// SaaS and public cloud always fetch the API version, and the connection fields are
		// already overwritten, so the call uses the new protocol, host, port and credentials.
		boolean validateCm = targetServerView.isValidateCm() || targetServer.getTransitionTypeId() == SAAS_MIGRATION || targetServer.getTransitionTypeId() == PUBLIC_CLOUD_MIGRATION;
		// If getApiVersion throws, the exception leaves this method before the SSH and cluster
		// steps run.
		if (validateCm) {
			targetServer.setApiVersion(targetClientService.getApiVersion(targetServer));
		}

		// SSH fields from the view are copied only when SSH is on; when it is off, the stored SSH
		// values are kept.
		if (targetServer.isConfigureSsh()) {
			targetServer.setSshKey(targetServerView.getSshKey());
			targetServer.setSshUser(targetServerView.getSshUser());
			targetServer.setSshPort(targetServerView.getSshPort());
			targetServer.setAutoConfigureSsh(targetServerView.isAutoConfigureSsh());
		} 

		// Checks against the clusters as stored before any rebuild. Example: stored cluster hosts
		// h1 and h2, with the target hostnames and transition type unchanged. CM host h1 keeps the
		// clusters, while CM host h3 rebuilds them. With no clusters the host never matches, so
		// they are always rebuilt.
		boolean isClusterHost = isClusterHost(targetServer, targetServerView.getCmHost());
		boolean isTargetHostsChanged = !isClusterHost || !StringUtils.equals(targetServer.getTargetHostnames(), targetServerView.getTargetHostnames());
		if (isTargetHostsChanged || transitionTypeChanged) {
			// Old clusters are deleted before the new ones are created from the source server's
			// clusters.
			targetClusterService.deleteTargetClusters(targetServer.getId());

			List<TargetCluster> targetClusters;
			// A non-blank host list is split by HostUtils.getHostnames and passed on; otherwise
			// clusters are created with only the in-place flag.
			if (StringUtils.isNotBlank(targetServerView.getTargetHostnames())) {
				List<String> targetHostnames = HostUtils.getHostnames(targetServerView.getTargetHostnames());
				targetClusters = targetClusterService.createTargetClusters(targetServer, targetServer.getSourceServer().getClusters(), targetHostnames);
			} else {
				boolean inplace = targetServer.getTransitionTypeId() == INPLACE_TWO_STAGE_UPGRADE || targetServer.getTransitionTypeId() == INPLACE_ONE_STAGE_UPGRADE;
				targetClusters = targetClusterService.createTargetClusters(targetServer, targetServer.getSourceServer().getClusters(), inplace);
			}
			targetServer.setClusters(targetClusters);
			// The raw host list is stored only on a rebuild, so the next update compares against
			// the value that built the current clusters.
			targetServer.setTargetHostnames(targetServerView.getTargetHostnames());
		}
		// There is no explicit save: the entity came from findById in this transaction, so JPA
		// writes the changes at commit.
		return targetServer;
	}

	private boolean isClusterHost(final TargetServer targetServer, final String host) {
		// Null clusters count as none, which gives false.
		return Optional.ofNullable(targetServer.getClusters()).orElse(Collections.emptyList()).stream()
				.map(TargetCluster::getHosts)
				.flatMap(Collection::stream)
				.map(TargetClusterHost::getHostName)
				.anyMatch(hostName -> StringUtils.equals(hostName, host));
	}

	@Transactional
	public void deleteTargetServer(final Long targetServerId) {
		// Checked first so that a missing id is reported as TargetServerNotFoundException with
		// that id.
		if (!targetServerRepository.existsById(targetServerId)) {
			throw new TargetServerNotFoundException(targetServerId);
		}
		targetServerRepository.deleteById(targetServerId);
	}

	@Transactional
	public void switchToSSL(Long targetServerId) {
		// Changes to the managed entity are written at commit without a save call.
		TargetServer targetServer = getTargetServer(targetServerId);
		targetServer.setProtocol(cmProperties.getSecuredProtocol());
		targetServer.setPort(cmProperties.getSecuredPort());
	}
	
}
