/*
 * Builds a cluster blueprint from the current stack's metadata and the parsed host, service and
 * component data, then writes it as JSON to the file named on the command line. generate() first
 * maps each service of the current stack to the names of its config types and hands that map to a
 * BlueprintDataProvider. The provider's data is wrapped as the single child of a collection result
 * tree, and ClusterExportBlueprintRenderer finalizes it. The result is marked OK and serialized.
 * The parsers are created once per generator, and HostParser is given the same HostsParser
 * instance the generator holds.
 */
package com.wellerix.migration.am2cm.upgrade.blueprint;

import com.wellerix.migration.am2cm.upgrade.CommandLineManager;
import com.wellerix.migration.am2cm.upgrade.UpgradeException;
import com.wellerix.migration.am2cm.upgrade.parsers.HostParser;
import com.wellerix.migration.am2cm.upgrade.parsers.HostsParser;
import com.wellerix.migration.am2cm.upgrade.parsers.ServiceComponentInfoParser;
import com.wellerix.migration.am2cm.upgrade.parsers.ServiceConfigParser;
import com.wellerix.migration.am2cm.upgrade.parsers.ServiceInfosParser;
import com.wellerix.migration.am2cm.upgrade.parsers.UpgradeConfiguration;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.ambari.server.AmbariException;
import org.apache.ambari.server.api.query.render.ClusterExportBlueprintRenderer;
import org.apache.ambari.server.api.services.AmbariMetaInfo;
import org.apache.ambari.server.api.services.Result;
import org.apache.ambari.server.api.services.ResultImpl;
import org.apache.ambari.server.api.services.ResultStatus;
import org.apache.ambari.server.api.services.serializers.JsonSerializer;
import org.apache.ambari.server.api.services.serializers.ResultSerializer;
import org.apache.ambari.server.controller.AmbariManagementController;
import org.apache.ambari.server.state.Cluster;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlueprintGenerator {

    private static final Logger LOGGER = LoggerFactory.getLogger(BlueprintGenerator.class);
    private final ServiceConfigParser serviceConfigParser;
    private final Cluster cluster;

    private final HostsParser hostsParser = new HostsParser();
    /**
     * This relies on hostsParser being declared above it, because field initializers run in
     * textual order; moving this line above hostsParser would pass null to HostParser.
     */
    private final HostParser hostParser = new HostParser(hostsParser);
    private final ServiceInfosParser serviceInfosParser = new ServiceInfosParser();
    private final ServiceComponentInfoParser serviceComponentInfoParser = new ServiceComponentInfoParser();
    private final UpgradeConfiguration upgradeConfiguration;
    private final ClusterExportBlueprintRenderer clusterExportBlueprintRenderer;

    private final AmbariMetaInfo ambariMetaInfo;

    /**
     * The stack metadata and the renderer both come from the same management controller, so the
     * stack lookup and the blueprint rendering use one view of the server.
     */
    public BlueprintGenerator(final ServiceConfigParser serviceConfigParser, final Cluster cluster, final UpgradeConfiguration upgradeConfiguration,
                              final AmbariManagementController ambariManagementController) {
        this.serviceConfigParser = serviceConfigParser;
        this.cluster = cluster;
        this.upgradeConfiguration = upgradeConfiguration;
        ambariMetaInfo = ambariManagementController.getAmbariMetaInfo();
        clusterExportBlueprintRenderer = new ClusterExportBlueprintRenderer(ambariManagementController);
    }

    /**
     * The steps must run in this order: the config-type map feeds the provider, the provider's
     * data feeds the query result, and only the finalized result is marked and written.
     */
    public void generate() throws UpgradeException, AmbariException {
        // Keys are service names and values are the key sets of each service's config-type
        // attributes. Collectors.toMap throws IllegalStateException if two services of the stack
        // report the same name.
        final Map<String, Set<String>> serviceConfigTypes = ambariMetaInfo.getStack(cluster.getCurrentStackVersion().getStackName(),
                cluster.getCurrentStackVersion().getStackVersion()).getServices().stream()
                .map(service -> new ImmutablePair<>(service.getName(), service.getConfigTypeAttributes().keySet()))
                .collect(Collectors.toMap(Pair::getKey, Pair::getValue));

        final BlueprintDataProvider blueprintDataProvider = getBlueprintDataProvider(cluster, serviceConfigTypes);
        final Result queryResult = getBlueprintQueryResult(blueprintDataProvider);
        final Result blueprintResult = clusterExportBlueprintRenderer.finalizeResult(queryResult);
        postProcessResult(blueprintResult);
        writeBlueprint(blueprintResult);
        LOGGER.info("Blueprint generation completed!");
    }

    private BlueprintDataProvider getBlueprintDataProvider(final Cluster cluster, final Map<String, Set<String>> serviceConfigTypes)
            throws UpgradeException {
        return new BlueprintDataProvider(cluster, serviceConfigTypes, hostParser, serviceInfosParser, serviceComponentInfoParser, ambariMetaInfo,
                upgradeConfiguration);
    }

    private Result getBlueprintQueryResult(final BlueprintDataProvider blueprintDataProvider) {
        final Result queryResult = new ResultImpl(true);
        // The provider's data becomes the only child of the root, and the root is flagged as a
        // collection before being passed to finalizeResult.
        queryResult.getResultTree().addChild(blueprintDataProvider.getData());
        queryResult.getResultTree().setProperty("isCollection", true);
        return queryResult;
    }

    private void postProcessResult(final Result blueprintResult) {
        // The finalized result has its status set to OK here, before serialization.
        blueprintResult.setResultStatus(new ResultStatus(ResultStatus.STATUS.OK));
    }

    private void writeBlueprint(final Result blueprintResult) throws UpgradeException {
        // FileWriter creates the file or truncates an existing one, so each run replaces the
        // previous blueprint at this path.
        final String fileName = CommandLineManager.getCommandLineManager().getBlueprintFile();
        try (final FileWriter fileWriter = new FileWriter(fileName);
             final BufferedWriter writer = new BufferedWriter(fileWriter)) {
            final ResultSerializer resultSerializer = new JsonSerializer();
            writer.write(resultSerializer.serialize(blueprintResult).toString());
            LOGGER.info("The blueprint is generated at : " + fileName);
        } catch (final IOException e) {
            // Any write failure surfaces as an UpgradeException that names the target file.
            throw new UpgradeException(String.format("An error occurred while writing the blueprint into %s file!", fileName), e);
        }
    }
}
