/*
 * Picks one concrete TargetClientService for a target type once, at construction, and forwards
 * calls to it unchanged. The constructor builds a DefaultCmTargetClientService and a
 * DefaultPCTargetClientService. It keeps the first whose supported ids contain the given type, and
 * throws InvalidTargetTypeIdException if neither does. After that the chosen delegate is the only
 * state. Each overridden method passes its arguments straight through, so results, nulls and
 * exceptions come from the delegate.
 */
package com.wellerix.migration.cma.commons.targets;

import com.wellerix.cdp.replicationmanager.model.Policy;
import com.wellerix.migration.cma.commons.clients.ClusterName;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.model.ClusterServiceInfo;
import com.wellerix.migration.cma.commons.targets.clients.DefaultCmTargetClientService;
import com.wellerix.migration.cma.commons.targets.clients.DefaultPCTargetClientService;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/**
 * Client proxy for targets
 */
public class DefaultTargetClientServiceProxy implements TargetClientService {
  
  /**
   * Delegate chosen in the constructor and never reassigned.
   */
  private final TargetClientService targetClientService;

  public DefaultTargetClientServiceProxy(final TargetTypeId targetTypeId) {
    this.targetClientService = getDefaultTargetClientServiceImpl(targetTypeId);
  }

  /**
   * Both candidates are instantiated on each construction, in this order, and findFirst keeps
   * stream order, so a type listed by both resolves to the Cm client. A null supported-id set is
   * treated as empty, so that candidate is skipped rather than causing a NullPointerException.
   * Example: for CDP_PC with neither set containing it, the exception message reads TargetTypeId
   * 'CDP_PC' is invalid!.
   */
  private TargetClientService getDefaultTargetClientServiceImpl(final TargetTypeId targetTypeId) {
    return Stream.of(
            new DefaultCmTargetClientService(),
            new DefaultPCTargetClientService()
        )
        .filter(defaultCmTargetClientService -> Optional.ofNullable(defaultCmTargetClientService.getSupportedTargetIds())
            .orElse(Collections.emptySet())
            .contains(targetTypeId))
        .findFirst()
        .orElseThrow(() -> new InvalidTargetTypeIdException(targetTypeId));
  }

  @Override
  public String getApiVersion(final TargetServer targetServer) {
    return this.targetClientService.getApiVersion(targetServer);
  }

  @Override
  public Set<ClusterName> getClusterNames(TargetServer targetServer) {
    return this.targetClientService.getClusterNames(targetServer);
  }

  @Override
  public Set<String> getHostNames(TargetServer targetServer, String clusterId) {
    return this.targetClientService.getHostNames(targetServer, clusterId);
  }

  @Override
  public Set<HostInfo> getHosts(TargetServer targetServer, String clusterId) {
    return this.targetClientService.getHosts(targetServer, clusterId);
  }

  @Override
  public Set<ClusterServiceInfo> getClusterServices(TargetServer targetServer, String clusterId) {
    return this.targetClientService.getClusterServices(targetServer, clusterId);
  }

  @Override
  public String getRuntimeVersion(TargetServer targetServer, String clusterId) {
    return this.targetClientService.getRuntimeVersion(targetServer, clusterId);
  }

  /**
   * Forwarded even though the interface has a default here, as with getClusterPlatform and
   * getPolicies, so the delegate's override or its own inherited default applies.
   */
  @Override
  public String getEnvironmentName(TargetServer targetServer, String clusterId) {
    return this.targetClientService.getEnvironmentName(targetServer, clusterId);
  }

  @Override
  public String getClusterPlatform(TargetServer targetServer, String clusterId) {
    return this.targetClientService.getClusterPlatform(targetServer, clusterId);
  }

  @Override
  public String getClusterStatus(final TargetServer targetServer, final String clusterId) {
    return this.targetClientService.getClusterStatus(targetServer, clusterId);
  }

  @Override
  public Long getClusterCreationDateTime(final TargetServer targetServer, final String clusterId) {
    return this.targetClientService.getClusterCreationDateTime(targetServer, clusterId);
  }

  @Override
  public String getClusterManagerLink(TargetServer targetServer, String clusterId) {
    return this.targetClientService.getClusterManagerLink(targetServer, clusterId);
  }

  @Override
  public Map<String, String> getEndpoints(TargetServer targetServer, String clusterId) {
    return this.targetClientService.getEndpoints(targetServer, clusterId);
  }

  /**
   * getClusterManagerHost is not overridden, so calling it on this proxy uses the interface
   * default of the target server's host, bypassing any delegate override.
   */
  @Override
  public List<Policy> getPolicies(final TargetServer targetServer, final String clusterId) {
    return this.targetClientService.getPolicies(targetServer, clusterId);
  }
}
