/*
 * Pushes configuration from JSON blueprint files to the clusters listed in a cluster-topology
 * file, one cluster at a time. For each cluster it works out the connection settings, prompting
 * through commandLineHelper for anything the definition lacks, and builds a CMClient. It then
 * loads the blueprint and sends each service's settings before any role config group settings. The
 * first failed update raises a ToolException, which stops all remaining work.
 */
package com.wellerix.migration.upload;

import com.wellerix.migration.CMAuthType;
import com.wellerix.migration.CommandLineHelper;
import com.wellerix.migration.ToolException;
import com.wellerix.migration.Utils;
import com.wellerix.migration.client.CMClient;
import com.wellerix.migration.clusterdefs.CMConfig;
import com.wellerix.migration.clusterdefs.ClusterDef;
import com.wellerix.migration.clusterdefs.ClusterDefService;
import com.wellerix.migration.cmtemplate.model.BPConfigItem;
import com.wellerix.migration.cmtemplate.model.BPRoleConfigGroup;
import com.wellerix.migration.cmtemplate.model.BPService;
import com.wellerix.migration.cmtemplate.model.CMBlueprint;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigUploadService {

    private static final Logger LOGGER = LogManager.getLogger(ConfigUploadService.class);

    private final ClusterDefService clusterDefService;
    private final CommandLineHelper commandLineHelper;

    public ConfigUploadService(ClusterDefService clusterDefService, CommandLineHelper commandLineHelper) {
        this.clusterDefService = clusterDefService;
        this.commandLineHelper = commandLineHelper;
    }

    /**
     * Clusters are processed in the order readClusterDefs returns them. An exception on one
     * cluster skips every cluster after it, while clusters already done keep their changes.
     */
    public void uploadConfigs(String clusterTopologyFile) throws ToolException {
        String message = String.format("Reading %s cluster-topology file", clusterTopologyFile);
        Utils.logToConsole(message);
        LOGGER.info(message);
        List<ClusterDef> clusterDefs = clusterDefService.readClusterDefs(clusterTopologyFile);
        uploadConfigs(clusterDefs);
    }

    private void uploadConfigs(List<ClusterDef> clusterDefs) throws ToolException {
        for (ClusterDef clusterDef : clusterDefs) {
            uploadConfigs(clusterDef);
        }
    }

    /**
     * Steps run in a fixed order: validate the name, resolve credentials, resolve the blueprint
     * path, build the client, load the blueprint, update services, then update role groups. A
     * blank clusterName fails before any prompt or network call.
     */
    public void uploadConfigs(ClusterDef clusterDef) throws ToolException {
        String clusterName = clusterDef.getClusterName();
        if (StringUtils.isBlank(clusterName)) {
            throw new IllegalArgumentException("The ClusterDef.clusterName must be specified!");
        }
        String message = String.format("Configuration update for cluster '%s' has started!", clusterName);
        Utils.logToConsole(message);
        LOGGER.info(message);

        CMConfig cmConfig = clusterDef.getCm();
        // With no cm block, the whole connection config is prompted for. Otherwise only the secret
        // is asked for: a token for KNOX or an admin password for BASIC. An auth type matched by
        // neither case leaves the config as read.
        if (cmConfig == null) {
            cmConfig = commandLineHelper.inputCmConfig(clusterName);
        } else {
            switch (cmConfig.getAuthType()) {
                case KNOX:
                    cmConfig.setToken(commandLineHelper.inputCmToken(clusterName));
                    break;
                case BASIC:
                    cmConfig.setPassword(commandLineHelper.inputCmAdminPassword());
                    break;
            }
        }
        LOGGER.debug("cmConfig: " + cmConfig);

        String blueprintPath = clusterDef.getTemplateName();
        // A blank template name in the definition makes the user choose the blueprint path
        // interactively.
        if (StringUtils.isBlank(blueprintPath)) {
            blueprintPath = commandLineHelper.inputCmBlueprint(clusterName);
        }
        CMClient cmClient;
        // Only KNOX authenticates with a token. Every other auth type goes through the
        // username/password constructor.
        if (cmConfig.getAuthType() == CMAuthType.KNOX) {
            cmClient = new CMClient(cmConfig.getApiUrl(), cmConfig.getToken(), clusterName);
        } else {
            cmClient = new CMClient(cmConfig.getApiUrl(), cmConfig.getUsername(), cmConfig.getPassword(), clusterName);
        }
        // The blueprint is read only after all prompts are answered, so a bad path fails after the
        // user has entered credentials.
        CMBlueprint cmBlueprint = loadCmBlueprint(blueprintPath);

        Utils.logToConsole(String.format("(%s) Updating service configs..", clusterName));
        updateServiceConfigs(cmClient, cmBlueprint);

        Utils.logToConsole(String.format("(%s) Updating role configs..", clusterName));
        updateRoleConfigGroups(cmClient, cmBlueprint);

        message = String.format("Configuration update for cluster '%s' completed successfully!", clusterName);
        Utils.logToConsole(message);
        LOGGER.info(message);
    }

    /**
     * Jackson maps the whole file onto CMBlueprint. Missing files and malformed JSON both surface
     * as IOException and are wrapped with the path.
     */
    private CMBlueprint loadCmBlueprint(String templatePath) throws ToolException {
        try (InputStream inputStream = Files.newInputStream(Paths.get(templatePath))) {
            ObjectMapper om = new ObjectMapper();
            return om.readValue(inputStream, CMBlueprint.class);
        } catch (IOException e) {
            throw new ToolException("An exception occurred while loading the " + templatePath, e);
        }
    }

    private void updateServiceConfigs(CMClient cmClient, CMBlueprint cmBlueprint) throws ToolException {
        final String message = "am2cm service config update";
        // A null services list counts as empty. Services are keyed by refName, so two services
        // with the same refName make Collectors.toMap throw IllegalStateException.
        Map<String, List<BPConfigItem>> serviceConfigs = Optional.ofNullable((cmBlueprint.getServices()))
                .orElse(Collections.emptyList())
                .stream()
                .collect(Collectors.toMap(BPService::getRefName, BPService::getServiceConfigs));

        // Iteration follows the map, so services are not guaranteed to be updated in blueprint
        // order.
        for (Map.Entry<String, List<BPConfigItem>> entry : serviceConfigs.entrySet()) {
            Map<String, String> configs = toConfigMap(entry.getValue());
            String serviceName = entry.getKey();
            // A false result aborts the remaining services. Services already updated stay changed.
            if (!cmClient.updateServiceConfigs(serviceName, configs, message)) {
                throw new ToolException(String.format("Failed to update %s service configurations.", serviceName));
            }
        }
    }

    /**
     * On a duplicate config name the first value wins and both values are logged. For example,
     * items (a,1) and (a,2) give {a=1}.
     */
    private Map<String, String> toConfigMap(List<BPConfigItem> configItems) {
        return configItems.stream()
                .collect(Collectors.toMap(BPConfigItem::getName, BPConfigItem::getValue, (value1, value2) -> {
                    LOGGER.warn(String.format("duplicate key found! v1: %1$s, v2: %2$s", value1, value2));
                    return value1;
                }));
    }

    private void updateRoleConfigGroups(CMClient cmClient, CMBlueprint cmBlueprint) throws ToolException {
        final String message = "am2cm role group update";
        // Uses the same refName keying as updateServiceConfigs, so duplicate service refNames fail
        // here in the same way.
        Map<String, List<BPRoleConfigGroup>> roleConfigGroups = Optional.ofNullable((cmBlueprint.getServices()))
                .orElse(Collections.emptyList())
                .stream()
                .collect(Collectors.toMap(BPService::getRefName, BPService::getRoleConfigGroups));

        for (Map.Entry<String, List<BPRoleConfigGroup>> entry : roleConfigGroups.entrySet()) {
            String serviceName = entry.getKey();
            // Each role group is sent separately, with its refName as the group name and its own
            // deduplicated config map.
            for (BPRoleConfigGroup roleConfigGroup : entry.getValue()) {
                Map<String, String> configs = toConfigMap(roleConfigGroup.getConfigs());
                String roleConfigGroupName = roleConfigGroup.getRefName();
                // The first rejected group stops the whole cluster, including later groups of the
                // same service.
                if (!cmClient.updateRoleConfigGroup(serviceName, roleConfigGroupName, configs, message)) {
                    throw new ToolException(String.format("Failed to update %1$s role group for service %2$s", roleConfigGroupName, serviceName));
                }
            }
        }
    }
}
