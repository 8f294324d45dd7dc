/*
 * Registers clusters interactively and turns each one into a ClusterDef by querying its CM API.
 * The no-argument scan prompts for cluster names and CM settings until the user declines to
 * continue, then scans each entry. The two-argument scan builds a CMClient with token or
 * username/password credentials and fetches the service list and the exported cluster template. It
 * copies the template's host templates into the tool's own model.
 */
package com.wellerix.migration.scanner;

import com.wellerix.api.swagger.model.ApiClusterTemplateHostTemplate;
import com.wellerix.migration.CMAuthType;
import com.wellerix.migration.CommandLineHelper;
import com.wellerix.migration.ToolException;
import com.wellerix.migration.Utils;
import com.wellerix.migration.client.CMClient;
import com.wellerix.migration.clusterdefs.CMConfig;
import com.wellerix.migration.clusterdefs.ClusterDef;
import com.wellerix.migration.cmtemplate.model.HostTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ClusterScannerService {

  private static final Logger LOGGER = LogManager.getLogger(ClusterScannerService.class);

  private final CommandLineHelper commandLineHelper;

  public ClusterScannerService(CommandLineHelper commandLineHelper) {
    this.commandLineHelper = commandLineHelper;
  }

  public List<ClusterDef> scan() throws ToolException {
    String msg = "Cluster registration..";
    Utils.logToConsole(msg);
    // Keyed by cluster name, so entering the same name twice keeps only the later config. HashMap
    // iteration also means clusters are scanned in no defined order.
    Map<String, CMConfig> cmConfigMap = new HashMap<>();
    // The prompt runs before the continue question, so at least one cluster is asked for.
    while (true) {
      String clusterName = commandLineHelper.inputCmClusterName();
      CMConfig cmConfig = commandLineHelper.inputCmConfig(clusterName);
      cmConfigMap.put(clusterName, cmConfig);
      boolean continueRegistration = commandLineHelper.inputContinueClusterRegistration();
      if (!continueRegistration) {
        break;
      }
    }

    List<ClusterDef> clusterDefs = new ArrayList<>();
    // A ToolException from one cluster propagates at once and discards the definitions already
    // built.
    for (Map.Entry<String, CMConfig> entry : cmConfigMap.entrySet()) {
      ClusterDef clusterDef = scan(entry.getKey(), entry.getValue());
      clusterDefs.add(clusterDef);
    }

    return clusterDefs;

  }

  public ClusterDef scan(String clusterName, CMConfig cmConfig) throws ToolException {
    String message = String.format("Scanning cluster %1$s..", clusterName);
    Utils.logToConsole(message);
    LOGGER.info(message);
    CMClient cmClient;
    // KNOX uses the token constructor, and every other auth type uses username and password.
    if (cmConfig.getAuthType() == CMAuthType.KNOX) {
      cmClient = new CMClient(cmConfig.getApiUrl(), cmConfig.getToken(), clusterName);
    } else {
      cmClient = new CMClient(cmConfig.getApiUrl(), cmConfig.getUsername(), cmConfig.getPassword(), clusterName);
    }

    LOGGER.info(String.format("API url: %s", cmClient.getBaseUrl()));

    // StringUtils.upperCase maps null names to null rather than throwing.
    List<String> services = cmClient.getServices().stream().map(StringUtils::upperCase).collect(Collectors.toList());
    // Passes false to exportClusterTemplate and keeps only the host templates, each converted by
    // createHostTemplate.
    List<HostTemplate> hostTemplates = cmClient.exportClusterTemplate(false).getHostTemplates().stream().map(this::createHostTemplate).collect(Collectors.toList());

    ClusterDef clusterDef = new ClusterDef();
    clusterDef.setClusterName(clusterName);
    clusterDef.setCm(cmConfig);
    clusterDef.setServices(services);
    clusterDef.setHostTemplates(hostTemplates);

    Utils.logToConsole(String.format("Scanning cluster %s completed successfully!", clusterName));

    return clusterDef;
  }

  /**
   * Copies the ref name, the role config group ref names and the cardinality as a string. A null
   * cardinality throws NullPointerException from toString.
   */
  private HostTemplate createHostTemplate(ApiClusterTemplateHostTemplate apiHostTemplate) {
    HostTemplate hostTemplate = new HostTemplate();
    hostTemplate.setRefName(apiHostTemplate.getRefName());
    hostTemplate.setCardinality(apiHostTemplate.getCardinality().toString());
    hostTemplate.setRoleConfigGroupsRefNames(apiHostTemplate.getRoleConfigGroupsRefNames());

    return hostTemplate;
  }


}
