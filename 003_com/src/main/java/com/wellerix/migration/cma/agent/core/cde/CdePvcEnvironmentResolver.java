/*
 * Finds the CDE environment name for a cluster. It first collects the cluster's service names
 * through the CM client, then lists CDE environments through the CP client and checks each one
 * against the console's cluster detail. The first environment that passes both the host check and
 * the service check is returned. A failure while fetching CM services or listing environments ends
 * with an empty result, while an IO or runtime failure on one environment only skips that
 * environment.
 */
package com.wellerix.migration.cma.agent.core.cde;

import com.wellerix.cdp.environments.model.EnvironmentSummary;
import com.wellerix.migration.cma.agent.core.servers.ClusterProperties;
import com.wellerix.migration.cma.master.commons.clients.BasicAuthRestServer;
import com.wellerix.migration.cma.master.commons.clients.cm.CmClient;
import com.wellerix.migration.cma.master.commons.clients.cp.CpClient;

import java.io.IOException;
import java.net.URI;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class CdePvcEnvironmentResolver {

  private final CpClient cpClient;
  private final CdpConsoleService cdpConsoleService;
  private final CmClient cmClient;

  /**
   * Exposed services of these types are left out before checking that an environment's services
   * exist in the cluster.
   */
  private static final List<String> SERVICES_TO_EXCLUDE =
      List.of("CORE_SETTINGS");


  /**
   * Resolves the CDE environment associated with the cluster described by {@code props}. The
   * resolution lists the CDE environments and, for each one, compares the Cloudera Manager host
   * reported by the console with the cluster's Cloudera Manager host. An environment matches when
   * both hosts are equal and all its exposed services (except the excluded types) are present
   * among the cluster's Cloudera Manager services.
   *
   * @param props the cluster properties
   * @return the resolved environment name, or empty if no CDE environment matches
   */
  public Optional<String> resolve(ClusterProperties props) {
    ClusterProperties.ControlProperties control = props.cloud().control();
    String endpoint = control.datacenter();
    String accessKey = control.accessKeyId();
    String privateKey = control.privateKey();
    String consoleHost = extractHost(endpoint);
    String consoleUser = control.username();
    String consolePass = control.password();

    // Only the first CM server URL is used, and an empty server list throws here, before any of
    // the catch blocks below apply.
    String cmServerUrl = stripTrailingSlash(props.cm().servers().get(0));
    String cmHost = extractHost(cmServerUrl);

    Set<String> cmServiceNames;
    try {
      BasicAuthRestServer cmRestServer = BasicAuthRestServer.builder()
          .serverUrl(cmServerUrl)
          .username(props.cm().username())
          .password(props.cm().password())
          .build();
      // Names go into a set so that the later containsAll check looks up each exposed name against
      // a set rather than scanning a list.
      cmServiceNames = cmClient.getClusterServices(cmRestServer, props.name()).stream()
          .map(service -> service.getName())
          .collect(Collectors.toSet());
    } catch (RuntimeException e) {
      log.warn("Failed to fetch CM services for cluster {}: {}",
          props.name(), e.getMessage(), e);
      return Optional.empty();
    }

    List<EnvironmentSummary> environments;
    try {
      environments = cpClient.listCdeEnvironments(endpoint, accessKey, privateKey, true);
    } catch (RuntimeException e) {
      log.warn("Failed to list CDE environments: {}", e.getMessage(), e);
      return Optional.empty();
    }

    // Environments are tried in the order the CP client returns them, so if two would match, the
    // earlier one wins.
    for (EnvironmentSummary env : environments) {
      try {
          ClusterDetail detail = cdpConsoleService.getClusterDetail(
              consoleHost, consoleUser, consolePass, env.getCrn());
          String detailCmHost = extractHost(detail.cmUrl());
          if (!cmHost.equals(detailCmHost)) {
            log.debug("Skipping environment {} — CM host mismatch: {} vs {}",
                env.getEnvironmentName(), detailCmHost, cmHost);
            continue;
          }

          // For exposed services {HIVE, type X} and {S, type CORE_SETTINGS}, only "HIVE" must be a
          // CM service name; an empty set after filtering always passes.
          Set<String> exposedNames = detail.exposedServices().stream()
              .filter(exposedService -> !SERVICES_TO_EXCLUDE.contains(exposedService.type()))
              .map(ClusterDetail.ExposedService::name)
              .collect(Collectors.toSet());
          if (!cmServiceNames.containsAll(exposedNames)) {
            log.debug("Skipping environment {} — exposed services {} not all present in CM"
                    + " services {}",
                env.getEnvironmentName(), exposedNames, cmServiceNames);
            continue;
          }

          log.info("Resolved CDE environment: {}", env.getEnvironmentName());
          return Optional.of(env.getEnvironmentName());
      } catch (InterruptedException e) {
        // Restores the interrupt flag and stops checking the remaining environments instead of
        // skipping to the next one.
        Thread.currentThread().interrupt();
        return Optional.empty();
      } catch (IOException | RuntimeException e) {
        log.warn("Skipping environment {} due to error: {}",
            env.getEnvironmentName(), e.getMessage(), e);
      }
    }

    log.warn("No matching CDE environment found for cluster {}", props.name());
    return Optional.empty();
  }

  private static String stripTrailingSlash(String url) {
    // Removes a single trailing slash, so "a//" becomes "a/"; null is returned unchanged.
    return url != null && url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
  }

  private static String extractHost(String url) {
    try {
      // getHost can be null when the string has no authority part, and a string URI.create
      // rejects, such as one containing spaces, is returned as is.
      return URI.create(url).getHost();
    } catch (Exception e) {
      return url;
    }
  }

}
