/*
 * Prepares the per-transition Ansible working area and then rewrites the transition's command
 * templates to point at it. generateAnsibleData builds one StringSubstitutor from the root
 * directory and the transition id and uses it to expand every configured path. It creates the data
 * and log directories, copies group vars, and loads the CM cluster, the Ambari cluster and
 * Ambari's installed service names. The SSH key file is written before the inventory and
 * extra-vars files because both generators take its path, and the command placeholders are filled
 * only after those files exist. updateExtraVarsFile recomputes the same extra-vars path so the
 * generator can rewrite that file for the transition's CM server.
 */
package com.wellerix.migration.am2cm.server.ansible;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.am2cm.server.ambari.client.AmbariClient;
import com.wellerix.migration.am2cm.server.ambari.clusters.AmbariClusterService;
import com.wellerix.migration.am2cm.server.ambari.clusters.domain.AmbariCluster;
import com.wellerix.migration.am2cm.server.cm.clusters.CmClusterService;
import com.wellerix.migration.am2cm.server.cm.clusters.domain.CmCluster;
import com.wellerix.migration.am2cm.server.cm.servers.CmServer;
import com.wellerix.migration.am2cm.server.core.exceptions.ApiException;
import com.wellerix.migration.am2cm.server.transitions.Transition;
import com.wellerix.migration.am2cm.server.utils.PathUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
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
  private final CmClusterService cmClusterService;
  private final AmbariClusterService ambariClusterService;
  private final ApplicationProperties.AnsibleProperties ansibleProperties;
  private final AmbariClient ambariClient;

  /**
   * Root directory injected from the AM2CM_ROOT property; together with the transition id it feeds
   * every path substitution done in this class.
   */
  @Value("${AM2CM_ROOT}")
  private String am2cmRootDir;

  /**
   * Only the Ansible section of the application properties is kept, so every configured path and
   * file name used below comes from it.
   */
  public AnsibleService(
      InventoryGenerator inventoryGenerator,
      ExtraVarsGenerator extraVarsGenerator,
      CmClusterService cmClusterService,
      AmbariClusterService ambariClusterService,
      ApplicationProperties applicationProperties,
      AmbariClient ambariClient) {
    this.inventoryGenerator = inventoryGenerator;
    this.extraVarsGenerator = extraVarsGenerator;
    this.cmClusterService = cmClusterService;
    this.ambariClusterService = ambariClusterService;
    this.ansibleProperties = applicationProperties.getAnsible();
    this.ambariClient = ambariClient;
  }

  /**
   * The commands of the transition's steps keep their path and tag placeholders until the last
   * call here replaces them. In this method any IOException is rethrown as an ApiException.
   */
  @Transactional
  public void generateAnsibleData(Transition transition) {
    try {
      // A single substitutor is shared by all later expansions, so every path derived below
      // resolves the same variables for this transition.
      StringSubstitutor pathVariableSubstitutor = getPathVariableSubstitutor(transition);

      ApplicationProperties.AnsibleProperties.AnsibleData ansibleData = ansibleProperties.getData();
      Path ansibleDataPath =
          generateDataDir(pathVariableSubstitutor.replace(ansibleData.getPath()));
      // The log path is joined onto the data path, and its resolved string is later handed to the
      // extra-vars generator.
      Path transitionLogDir =
          generateLogDir(
              ansibleDataPath, pathVariableSubstitutor.replace(ansibleData.getLog().getPath()));
      // Group vars are copied into the data directory; copyDirectory merges into an existing
      // destination and overwrites files with the same name.
      copyGroupVars(pathVariableSubstitutor, ansibleDataPath);

      CmCluster cmCluster =
          cmClusterService.getCmCluster(transition.getCmServerId(), transition.getCmClusterId());
      AmbariCluster ambariCluster =
          ambariClusterService.getAmbariCluster(
              transition.getAmbariServerId(), transition.getAmbariClusterId());

      // Runs before both generators because both receive the key path; the result is an empty
      // string when the CM server does not auto-configure SSH.
      String sshKeyFile = generateSshKeyFile(cmCluster, pathVariableSubstitutor);
      // The set of service names installed in the Ambari cluster decides which host groups the
      // inventory generator queries and what the extra-vars generator receives.
      Set<String> clusterServices =
          ambariClient.getClusterServices(
              ambariCluster.getAmbariServer(), ambariCluster.getClusterId());
      String inventoryFile =
          generateInventoryFile(
              ambariCluster, cmCluster, sshKeyFile, pathVariableSubstitutor, clusterServices);
      String extraVarsFile =
          generateExtraVarsFile(
              ambariCluster,
              cmCluster,
              sshKeyFile,
              pathVariableSubstitutor,
              clusterServices,
              transitionLogDir.toString());

      // Resolved Ansible install path, substituted into the commands as PATH_TO_AM2CM_ANSIBLE.
      String am2cmAnsiblePath = pathVariableSubstitutor.replace(ansibleProperties.getPath());
      updateTransitionCommands(transition, inventoryFile, extraVarsFile, am2cmAnsiblePath);
    } catch (IOException e) {
      throw new ApiException("An error occurred while generating the ansible data", e);
    }
  }

  /**
   * Creates the directory along with any missing parents; forceMkdir throws IOException if a
   * non-directory file already sits at that path.
   */
  private Path generateDataDir(String dataDir) throws IOException {
    Path ansibleDataPath = Paths.get(dataDir);
    FileUtils.forceMkdir(ansibleDataPath.toFile());
    return ansibleDataPath;
  }

  /**
   * Joins the log path onto the data path and creates it with its parents. For example, data
   * directory /x/7 and log path logs give /x/7/logs.
   */
  private Path generateLogDir(Path ansibleDataPath, String logDir) throws IOException {
    Path ansibleLogPath = Paths.get(ansibleDataPath.toString(), logDir);
    FileUtils.forceMkdir(ansibleLogPath.toFile());
    return ansibleLogPath;
  }

  private StringSubstitutor getPathVariableSubstitutor(Transition transition) {
    return PathUtils.getPathVariableSubstitutor(am2cmRootDir, transition.getId());
  }

  /**
   * The source is the group-vars source path resolved under the Ansible install path, and the
   * destination is the group-vars path resolved under the data directory. Both names are expanded
   * with the transition's substitutor first.
   */
  private void copyGroupVars(StringSubstitutor pathVariableSubstitutor, Path ansibleDataPath)
      throws IOException {
    ApplicationProperties.AnsibleProperties.GroupVars groupVars =
        ansibleProperties.getData().getGroupVars();
    Path srcPath =
        Paths.get(
            pathVariableSubstitutor.replace(ansibleProperties.getPath()),
            pathVariableSubstitutor.replace(groupVars.getSrcGroupVarsPath()));
    Path destPath =
        Paths.get(
            ansibleDataPath.toString(), pathVariableSubstitutor.replace(groupVars.getPath()));
    FileUtils.copyDirectory(srcPath.toFile(), destPath.toFile());
  }

  /**
   * Writes the CM server's SSH private key to the configured key file and returns the resolved
   * path. When auto-configure SSH is off, it returns an empty string without touching the file
   * system.
   */
  private String generateSshKeyFile(CmCluster cmCluster, StringSubstitutor pathVariableSubstitutor) {
    CmServer cmServer = cmCluster.getCmServer();
    if (!cmServer.isAutoConfigureSsh()) return "";

    Path sshKeyFilePath = getSshKeyFilePath();
    String sshKeyFile = pathVariableSubstitutor.replace(sshKeyFilePath.toString());
    // Any key left by an earlier run is removed first, because createFile fails when the file
    // already exists and the old file has been made read-only.
    FileUtils.deleteQuietly(new File(sshKeyFile));

    // The file is created owner-only, and is made read-only only after writing, because the owner
    // needs write access while the content goes in.
    try (FileWriter fw =
        new FileWriter(
            Files.createFile(
                    Paths.get(sshKeyFile),
                    PosixFilePermissions.asFileAttribute(
                        PosixFilePermissions.fromString("rw-------")))
                .toFile())) {
      fw.write(cmServer.getSshKey());
      fw.flush();
      // the private key must be readable by the owner only
      Files.setPosixFilePermissions(
          Paths.get(sshKeyFile), PosixFilePermissions.fromString("r--------"));
    } catch (IOException e) {
      throw new ApiException("An error occurred while generating the sshKeyFile!", e);
    }
    return sshKeyFile;
  }

  /**
   * Unresolved key path made of the configured data path plus the key file name; callers expand
   * its placeholders.
   */
  private Path getSshKeyFilePath() {
    ApplicationProperties.AnsibleProperties.AnsibleData data = ansibleProperties.getData();
    ApplicationProperties.AnsibleProperties.SshProperties sshProperties = data.getSsh();
    return Paths.get(data.getPath(), sshProperties.getKeyFileName());
  }

  /**
   * Resolves the inventory path and lets InventoryGenerator write the file; the resolved path is
   * returned for command substitution.
   */
  private String generateInventoryFile(
      AmbariCluster ambariCluster,
      CmCluster cmCluster,
      String sshKeyFile,
      StringSubstitutor pathVariableSubstitutor,
      Set<String> clusterServices)
      throws IOException {
    Path inventoryFilePath = getInventoryFilePath();
    String inventoryFile = pathVariableSubstitutor.replace(inventoryFilePath.toString());
    inventoryGenerator.generate(
        inventoryFile, ambariCluster, cmCluster, sshKeyFile, clusterServices);
    return inventoryFile;
  }

  private Path getInventoryFilePath() {
    ApplicationProperties.AnsibleProperties.AnsibleData data = ansibleProperties.getData();
    ApplicationProperties.AnsibleProperties.Inventory inventory = data.getInventory();
    return Paths.get(data.getPath(), inventory.getFileName());
  }

  /**
   * Follows the inventory pattern: it resolves the path, passes writing to ExtraVarsGenerator
   * along with the log directory, and returns the path.
   */
  private String generateExtraVarsFile(
      AmbariCluster ambariCluster,
      CmCluster cmCluster,
      String sshKeyFile,
      StringSubstitutor pathVariableSubstitutor,
      Set<String> clusterServices,
      String transitionLogDir)
      throws IOException {
    Path extraVarsFilePath = getExtraVarsFilePath();
    String extraVarsFile = pathVariableSubstitutor.replace(extraVarsFilePath.toString());
    extraVarsGenerator.generate(
        extraVarsFile,
        ambariCluster,
        cmCluster,
        sshKeyFile,
        pathVariableSubstitutor,
        clusterServices,
        transitionLogDir);
    return extraVarsFile;
  }

  private Path getExtraVarsFilePath() {
    ApplicationProperties.AnsibleProperties.AnsibleData data = ansibleProperties.getData();
    ApplicationProperties.AnsibleProperties.ExtraVar extraVar = data.getExtraVar();
    return Paths.get(data.getPath(), extraVar.getFileName());
  }

  /**
   * Fills the placeholders in every command of every step. The three file paths are shared by all
   * commands, while ansibleTags comes from the command's own step.
   */
  private void updateTransitionCommands(
      Transition transition, String inventoryFile, String extraVarsFile, String am2cmAnsiblePath) {
    Map<String, String> commonValues = new HashMap<>();
    commonValues.put(PathUtils.PathVariables.PATH_TO_AM2CM_INVENTORY_INI.name, inventoryFile);
    commonValues.put(PathUtils.PathVariables.PATH_TO_AM2CM_ANSIBLE.name, am2cmAnsiblePath);
    commonValues.put(PathUtils.PathVariables.PATH_TO_AM2CM_EXTRA_VARS_JSON.name, extraVarsFile);

    transition
        .getSteps()
        .forEach(
            transitionStep -> {
              // A step whose command list is null is skipped instead of throwing.
              Optional.ofNullable(transitionStep.getCommands())
                  .orElse(Collections.emptyList())
                  .forEach(
                      transitionCommand -> {
                        // The common map is copied for each command so that ansibleTags can differ
                        // by step without changing commonValues.
                        Map<String, String> values = new HashMap<>(commonValues);
                        values.put("ansibleTags", transitionStep.getDefaultAnsibleTags());
                        StringSubstitutor stringSubstitutor = new StringSubstitutor(values);
                        // StringSubstitutor leaves placeholders that are not in the map unchanged,
                        // so other variables in a command survive this pass.
                        String command = stringSubstitutor.replace(transitionCommand.getCommand());
                        transitionCommand.setCommand(command);
                      });
            });
  }

  /**
   * Rewrites an existing extra-vars file for the transition's CM server without regenerating
   * directories, keys or the inventory. The path is computed as in generateExtraVarsFile, so both
   * target the same file.
   */
  @Transactional
  public void updateExtraVarsFile(Transition transition) {
    StringSubstitutor pathVariableSubstitutor = getPathVariableSubstitutor(transition);
    Path extraVarsFilePath = getExtraVarsFilePath();
    String extraVarsFile = pathVariableSubstitutor.replace(extraVarsFilePath.toString());
    extraVarsGenerator.update(extraVarsFile, transition.getCmServer(), pathVariableSubstitutor);
  }
}
