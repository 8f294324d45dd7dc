/*
 * Prepares a per-transition working area for Ansible runs and fills it, either by generating fresh
 * inventory and extra-vars files or by cloning them from earlier files named in the query. Both
 * public entry points run one shared sequence: create the data and log directories, create the
 * plugin inventory and extra-vars subdirectories, copy group_vars in, write the SSH key file when
 * one is due, then build a GeneratorData that the inventory and extra-vars generators consume.
 * Every path comes from configured templates resolved through the query's StringSubstitutor, so
 * one substitutor must serve all steps for the files to land in one tree. Progress messages go out
 * as transition creation events, and updateExtraVarsFile reuses the GeneratorData building to
 * rewrite only the extra-vars file.
 */
package com.wellerix.migration.am2cm.server.ansible;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.am2cm.server.ambari.clusters.SourceClusterService;
import com.wellerix.migration.am2cm.server.cm.clusters.TargetClusterService;
import com.wellerix.migration.cma.commons.ansible.AnsiblePathProvider;
import com.wellerix.migration.cma.commons.ansible.GeneratorData;
import com.wellerix.migration.cma.commons.domain.sources.SourceCluster;
import com.wellerix.migration.cma.commons.domain.sources.SourceServer;
import com.wellerix.migration.cma.commons.domain.targets.TargetCluster;
import com.wellerix.migration.cma.commons.domain.targets.TargetServer;
import com.wellerix.migration.cma.commons.domain.transitions.Transition;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionCreationEvent;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionPlugin;
import com.wellerix.migration.cma.commons.domain.transitions.TransitionType;
import com.wellerix.migration.cma.commons.exceptions.ApiException;
import com.wellerix.migration.cma.commons.sources.SourceServiceUtils;
import com.wellerix.migration.cma.commons.transitions.TransitionCreationEventProvider;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AnsibleService {

    private static final Logger LOGGER = LoggerFactory.getLogger(AnsibleService.class);

    private final InventoryGenerator inventoryGenerator;

    private final ExtraVarsGenerator extraVarsGenerator;

    private final TargetClusterService targetClusterService;

    private final SourceClusterService sourceClusterService;

    /**
     * Spring resolves this from the AM2CM_ROOT property after the constructor has run, so it is
     * not yet set inside the constructor; it reaches the generators unchanged as cmaRootDir.
     */
    @Value("${AM2CM_ROOT}")
    private String am2cmRootDir;

    /**
     * Read once at construction; it supplies every directory, file and group_vars template used
     * below.
     */
    private final ApplicationProperties.AnsibleProperties ansibleProperties;

    private final TransitionCreationEventProvider transitionCreationEventProvider;

    /**
     * Chooses between the generate and clone branches of the shared sequence; typeName only feeds
     * log text, while the branch is picked by comparing the constant itself.
     */
    private enum GenerateType {
        GENERATE("generate"),
        CLONE("clone");

        final String typeName;

        GenerateType(String typeName) {
            this.typeName = typeName;
        }
    }

    public AnsibleService(InventoryGenerator inventoryGenerator,
                          ExtraVarsGenerator extraVarsGenerator,
                          TargetClusterService targetClusterService,
                          SourceClusterService sourceClusterService,
                          ApplicationProperties applicationProperties,
                          TransitionCreationEventProvider transitionCreationEventProvider) {
        this.inventoryGenerator = inventoryGenerator;
        this.extraVarsGenerator = extraVarsGenerator;
        this.targetClusterService = targetClusterService;
        this.sourceClusterService = sourceClusterService;
        this.ansibleProperties = applicationProperties.getAnsible();
        this.transitionCreationEventProvider = transitionCreationEventProvider;
    }

    /**
     * Builds inventory and extra-vars from the transition's current clusters; the transaction
     * covers data access only, so files written on disk stay if it rolls back.
     */
    @Transactional
    public GenerateAnsibleDataResult generateAnsibleData(GenerateAnsibleDataQuery query) {
        return generateAnsibleData(query, GenerateType.GENERATE);
    }

    /**
     * Rebuilds the directories and key file exactly as generation does, but derives the inventory
     * and extra-vars files from the older files named in the query.
     */
    @Transactional
    public GenerateAnsibleDataResult cloneAnsibleData(CloneAnsibleDataQuery query) {
        return generateAnsibleData(query, GenerateType.CLONE);
    }

    /**
     * The order matters: directories must exist before group_vars and the generated files are
     * written into them, and the log dir and key path must be known before GeneratorData is built
     * because both travel inside it. Any IOException from mkdir, copy or the generators becomes an
     * ApiException, while key-file failures are wrapped inside generateSshKeyFile itself. Anything
     * created before a failure is left in place.
     */
    private GenerateAnsibleDataResult generateAnsibleData(GenerateAnsibleDataQuery query,
                                                          GenerateType generateType) {
        try {
            StringSubstitutor pathVariableSubstitutor = query.getPathVariableSubstitutor();

            LOGGER.debug("{} data dir..", generateType.typeName);
            // The data folder event goes out as soon as the directory exists, so its location is
            // reported even if a later step fails.
            Path ansibleDataPath = generateDataDir(pathVariableSubstitutor);
            publishTransitionCreationEvent(query,
                    String.format("Data folder: <i><b>%s</b></i>", ansibleDataPath),
                    TransitionCreationEvent.State.INFO);

            LOGGER.debug("{} log dir..", generateType.typeName);
            Path transitionLogDir = generateLogDir(pathVariableSubstitutor);

            LOGGER.debug("{} plugin sub dirs (inventory,extra-vars,etc.) ..", generateType.typeName);
            generatePluginSubDirs(pathVariableSubstitutor, ansibleDataPath);
            // copyDirectory creates the destination if needed and copies into it, replacing files
            // of the same name.
            copyGroupVars(pathVariableSubstitutor, ansibleDataPath);

            LOGGER.debug("{} ssh key file..", generateType.typeName);
            // An empty string means no key file was written; it is still passed on in
            // GeneratorData.
            String sshKeyFile = generateSshKeyFile(query.getTransition().getSourceServer(), query.getTransition().getTargetServer(), pathVariableSubstitutor);
            LOGGER.info("the {} ssh key file is {}", generateType == GenerateType.GENERATE ? "generated" : "cloned", sshKeyFile);

            GeneratorData generatorData = getGeneratorData(query, transitionLogDir, sshKeyFile);

            String inventoryFile;
            ExtraVarsGeneratorResult extraVarsGeneratorResult;

            if (generateType == GenerateType.GENERATE) {

                LOGGER.debug("generate inventory file..");
                inventoryFile = generateInventoryFile(generatorData);
                LOGGER.info("the generated inventory file {} ", inventoryFile);
                publishTransitionCreationEvent(query,
                        String.format("Inventory file: <i><b>%s</b></i>", inventoryFile),
                        TransitionCreationEvent.State.INFO);

                LOGGER.debug("generate extra-vars file..");
                extraVarsGeneratorResult = generateExtraVarsFile(generatorData);
                LOGGER.info("the generated extra-vars file {} ", extraVarsGeneratorResult.getExtraVarsFile());
                publishTransitionCreationEvent(query,
                        String.format("Extra-vars file: <i><b>%s</b></i>", extraVarsGeneratorResult.getExtraVarsFile()),
                        TransitionCreationEvent.State.INFO);

            } else if (generateType == GenerateType.CLONE) {
                // CLONE is passed only by cloneAnsibleData, whose parameter is a
                // CloneAnsibleDataQuery, so this cast holds for calls made through the public
                // methods.
                CloneAnsibleDataQuery cloneQuery = (CloneAnsibleDataQuery) query;
                LOGGER.debug("clone inventory file..");
                inventoryFile = cloneInventoryFile(generatorData, cloneQuery.getInventoryFilePath());
                LOGGER.info("the cloned inventory file {} ", inventoryFile);
                publishTransitionCreationEvent(query,
                        String.format("Inventory file: <i><b>%s</b></i>", inventoryFile),
                        TransitionCreationEvent.State.INFO);

                LOGGER.debug("clone extra-vars file..");
                extraVarsGeneratorResult = cloneExtraVarsFile(generatorData, cloneQuery.getExtraVarsFilePath());
                LOGGER.info("the cloned extra-vars file {} ", extraVarsGeneratorResult.getExtraVarsFile());
                publishTransitionCreationEvent(query,
                        String.format("Extra-vars file: <i><b>%s</b></i>", extraVarsGeneratorResult.getExtraVarsFile()),
                        TransitionCreationEvent.State.INFO);
            } else {
                throw new UnsupportedOperationException("");
            }

            // am2cmAnsiblePath is the resolved Ansible base path, the same root that group_vars
            // was copied from.
            return GenerateAnsibleDataResult.builder()
                    .inventoryFile(inventoryFile)
                    .extraVarsGeneratorResult(extraVarsGeneratorResult)
                    .am2cmAnsiblePath(pathVariableSubstitutor.replace(ansibleProperties.getPath()))
                    .build();

        } catch (IOException e) {
            throw new ApiException("An error occurred while generating the ansible data", e);
        }
    }

    /**
     * forceMkdir creates missing parents, does nothing when the directory already exists and
     * throws IOException when a regular file occupies the path, so a rerun for the same transition
     * reuses the directory.
     */
    private Path generateDataDir(StringSubstitutor pathVariableSubstitutor) throws IOException {
        Path ansibleDataPath = Paths.get(getDataDir(pathVariableSubstitutor));
        FileUtils.forceMkdir(ansibleDataPath.toFile());
        return ansibleDataPath;
    }

    private String getDataDir(StringSubstitutor pathVariableSubstitutor) {
        return AnsiblePathProvider.getTransitionDataDirPath(ansibleProperties.getData(), pathVariableSubstitutor).toString();
    }

    private Path generateLogDir(StringSubstitutor pathVariableSubstitutor) throws IOException {
        Path logDirPath = getLogDir(pathVariableSubstitutor);
        FileUtils.forceMkdir(logDirPath.toFile());
        return logDirPath;
    }

    private Path getLogDir(StringSubstitutor pathVariableSubstitutor) {
        return AnsiblePathProvider.getTransitionLogDirPath(ansibleProperties.getData(), pathVariableSubstitutor);
    }

    /**
     * Each subdirectory is the data dir joined with a substituted relative template; for example,
     * data dir /d and an inventory template of inv give /d/inv.
     */
    private List<Path> generatePluginSubDirs(StringSubstitutor pathVariableSubstitutor,
                                             Path dataDirPath)
            throws IOException {
        List<Path> paths = Arrays.asList(getPluginInventoryDir(pathVariableSubstitutor, dataDirPath.toString()),
                getPluginExtraVarDir(pathVariableSubstitutor, dataDirPath.toString()));

        for (Path path : paths) {
            FileUtils.forceMkdir(path.toFile());
        }

        return paths;
    }

    private Path getPluginInventoryDir(StringSubstitutor pathVariableSubstitutor,
                                       String dataDir) {
        ApplicationProperties.AnsibleProperties.AnsibleData ansibleData = ansibleProperties.getData();
        String logDir = pathVariableSubstitutor.replace(ansibleData.getInventory().getPath());
        return Paths.get(dataDir, logDir);
    }

    private Path getPluginExtraVarDir(StringSubstitutor pathVariableSubstitutor,
                                      String dataDir) {
        ApplicationProperties.AnsibleProperties.AnsibleData ansibleData = ansibleProperties.getData();
        String logDir = pathVariableSubstitutor.replace(ansibleData.getExtraVar().getPath());
        return Paths.get(dataDir, logDir);
    }

    /**
     * The source is the resolved Ansible base path joined with the resolved source group_vars
     * path, and the destination is the resolved group_vars path inside this transition's data dir,
     * so every transition gets its own copy.
     */
    private void copyGroupVars(StringSubstitutor pathVariableSubstitutor,
                               Path ansibleDataPath) throws IOException {

        LOGGER.debug("copy group_vars..");

        ApplicationProperties.AnsibleProperties.GroupVars groupVars = ansibleProperties.getData().getGroupVars();

        Path srcPath = Paths.get(pathVariableSubstitutor.replace(ansibleProperties.getPath()), pathVariableSubstitutor.replace(groupVars.getSrcGroupVarsPath()));

        Path destPath = Paths.get(ansibleDataPath.toString(), pathVariableSubstitutor.replace(groupVars.getPath()));

        FileUtils.copyDirectory(srcPath.toFile(), destPath.toFile());

    }

    /**
     * Loads both clusters by the server and cluster ids stored on the transition and takes the set
     * of service types from the source cluster. The generators receive everything through this one
     * object, including the substitutor, so they resolve paths the same way this class does.
     */
    private GeneratorData getGeneratorData(GenerateAnsibleDataQuery query,
                                           Path transitionLogDir,
                                           String sshKeyFile) {
        Transition transition = query.getTransition();

        TargetCluster targetCluster = targetClusterService.getTargetCluster(transition.getTargetServerId(),
                transition.getTargetClusterId());
        SourceCluster sourceCluster = sourceClusterService.getSourceCluster(transition.getSourceServerId(),
                transition.getSourceClusterId());

        TransitionType transitionType = transition.getTransitionType();
        TransitionPlugin transitionPlugin = transitionType.getTransitionPlugin();

        Set<String> clusterServices = SourceServiceUtils.getClusterServiceTypes(sourceCluster);

        return GeneratorData.builder()
                .transitionId(transition.getId())
                .sourceCluster(sourceCluster)
                .targetCluster(targetCluster)
                .sshKeyFile(sshKeyFile)
                .pathVariableSubstitutor(query.getPathVariableSubstitutor())
                .clusterServices(clusterServices)
                .transitionLogDir(transitionLogDir.toString())
                .cmaRootDir(am2cmRootDir)
                .varsDefinitionPath(query.getVarsDefinitionPath())
                .inventoryDefinitionPath(query.getInventoryDefinitionPath())
                .pluginId(transitionPlugin.getId())
                .transitionTypeId(transitionType.getId().name())
                .build();
    }

    /**
     * Source settings win: when the source server configures SSH, the target is never consulted.
     * Example: source configureSsh true and autoConfigureSsh false, with target both true, returns
     * an empty string and writes no file. Only when the source does not configure SSH do the
     * target's flags decide, and the key written is always the chosen server's sshKey.
     */
    private String generateSshKeyFile(SourceServer sourceServer, TargetServer targetServer, StringSubstitutor pathVariableSubstitutor) {
        if (sourceServer.isConfigureSsh()) {
            return sourceServer.isAutoConfigureSsh() ? generateSshKeyFile(sourceServer.getSshKey(), pathVariableSubstitutor) : "";
        } else if (targetServer.isConfigureSsh()) {
            return targetServer.isAutoConfigureSsh() ? generateSshKeyFile(targetServer.getSshKey(), pathVariableSubstitutor) : "";
        } else {
            return "";
        }
    }

    /**
     * Deletes any earlier key first because the file is left owner-read-only, and opening it again
     * with FileWriter would fail. The file is created owner-only and made read-only after the
     * write; on a non-POSIX file system both throw UnsupportedOperationException, which this catch
     * does not handle.
     */
    private String generateSshKeyFile(String sshKey, StringSubstitutor pathVariableSubstitutor) {
        // The path comes from the substitutor, so each resolved path holds one key, and a repeat
        // call for the same transition replaces the earlier file.
        String sshKeyFile = getSshKeyFile(pathVariableSubstitutor);
        FileUtils.deleteQuietly(new File(sshKeyFile));
        try (FileWriter fw = new FileWriter(Files.createFile(Paths.get(sshKeyFile),
                PosixFilePermissions.asFileAttribute(PosixFilePermissions.fromString("rw-------"))).toFile())) {
            fw.write(sshKey);
            // Flushed before the permission change; the writer closes only after
            // setPosixFilePermissions, which still works because the open handle is unaffected by
            // the new mode.
            fw.flush();
            Files.setPosixFilePermissions(Paths.get(sshKeyFile),
                    PosixFilePermissions.fromString("r--------"));
        } catch (IOException e) {
            throw new ApiException("An error occurred while generating the sshKeyFile!", e);
        }
        return sshKeyFile;
    }

    private String getSshKeyFile(StringSubstitutor pathVariableSubstitutor) {
        return AnsiblePathProvider.getSshKeyFilePath(ansibleProperties.getData(), pathVariableSubstitutor).toString();
    }

    /**
     * The provider returns a path with the substitutor already applied, unlike extra-vars, where
     * the raw template is joined first and resolved afterwards.
     */
    private String generateInventoryFile(GeneratorData generatorData) throws IOException {
        Path inventoryFilePath = AnsiblePathProvider.getInventoryFilePath(ansibleProperties.getData(),
                generatorData.getPathVariableSubstitutor());

        String inventoryFile = inventoryFilePath.toString();

        inventoryGenerator.generate(inventoryFile, generatorData);

        return inventoryFile;
    }

    /**
     * The new file goes to the same location generation would use; the old file path is handed to
     * the generator exactly as the query gave it.
     */
    private String cloneInventoryFile(GeneratorData generatorData, String oldInventoryFile) throws IOException {
        Path inventoryFilePath = AnsiblePathProvider.getInventoryFilePath(ansibleProperties.getData(),
                generatorData.getPathVariableSubstitutor());

        String inventoryFile = inventoryFilePath.toString();

        inventoryGenerator.clone(oldInventoryFile, inventoryFile, generatorData);

        return inventoryFile;
    }

    /**
     * The template is resolved as one string after joining. Example: data path a/${x}, extra-var
     * path ev and file name vars.yml join to a/${x}/ev/vars.yml, and then ${x} is replaced.
     */
    private ExtraVarsGeneratorResult generateExtraVarsFile(GeneratorData generatorData) throws IOException {
        Path extraVarsFilePath = getExtraVarsFilePath();
        String extraVarsFile = generatorData.getPathVariableSubstitutor().replace(extraVarsFilePath.toString());

        return extraVarsGenerator.generate(
                ExtraVarsGeneratorQuery.builder()
                        .extraVarsFile(extraVarsFile)
                        .generatorData(generatorData)
                        .build());
    }

    private ExtraVarsGeneratorResult cloneExtraVarsFile(GeneratorData generatorData,
                                                        String oldExtraVarsFile) throws IOException {
        Path extraVarsFilePath = getExtraVarsFilePath();
        String extraVarsFile = generatorData.getPathVariableSubstitutor().replace(extraVarsFilePath.toString());

        return extraVarsGenerator.clone(
                ExtraVarsGeneratorQuery.builder()
                        .extraVarsFile(extraVarsFile)
                        .generatorData(generatorData)
                        .oldExtraVarsFile(oldExtraVarsFile)
                        .build());
    }

    /**
     * Returns an unresolved template; every caller must pass it through a substitutor before using
     * it as a file path.
     */
    private Path getExtraVarsFilePath() {
        ApplicationProperties.AnsibleProperties.AnsibleData data = ansibleProperties.getData();
        ApplicationProperties.AnsibleProperties.ExtraVar extraVar = data.getExtraVar();
        return Paths.get(data.getPath(), extraVar.getPath(), extraVar.getFileName());
    }

    /**
     * Creates no directories and no key file; it only recomputes the log dir and key path. Because
     * getGeneratorData reloads both clusters, the rewritten file reflects the current cluster
     * state together with the changed built-in vars.
     */
    @Transactional
    public void updateExtraVarsFile(UpdateAnsibleDataQuery query) {
        Transition transition = query.getTransition();

        StringSubstitutor pathVariableSubstitutor = query.getPathVariableSubstitutor();
        Path extraVarsFilePath = getExtraVarsFilePath();
        String extraVarsFile = pathVariableSubstitutor.replace(extraVarsFilePath.toString());
        Path transitionLogDir = getLogDir(pathVariableSubstitutor);
        // Only the key file path is computed here; the file written during generation is neither
        // checked nor rewritten. The condition follows the same source-first precedence as
        // generateSshKeyFile.
        String sshKeyFile = (transition.getSourceServer().isConfigureSsh() ? transition.getSourceServer().isAutoConfigureSsh() : transition.getTargetServer().isConfigureSsh() && transition.getTargetServer().isAutoConfigureSsh()) ? getSshKeyFile(pathVariableSubstitutor) : "";

        GeneratorData generatorData = getGeneratorData(query, transitionLogDir, sshKeyFile);
        extraVarsGenerator.update(extraVarsFile, generatorData, query.getChangedBuiltInVars());
    }

    /**
     * Events are keyed by the transition's source server and source cluster ids, not by the
     * transition id.
     */
    private void publishTransitionCreationEvent(GenerateAnsibleDataQuery query,
                                                String message,
                                                TransitionCreationEvent.State state) {
        transitionCreationEventProvider.publishTransitionCreationEvent(
                query.getTransition().getSourceServerId(),
                query.getTransition().getSourceClusterId(),
                message,
                state);
    }
}
