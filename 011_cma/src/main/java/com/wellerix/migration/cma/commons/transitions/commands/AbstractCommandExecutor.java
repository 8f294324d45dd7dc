/*
 * Runs a shell command as an external process and mirrors its progress into a persisted execution
 * record. performCommand builds one shell line from a virtualenv activation, a cd into the ansible
 * directory, a JAVA_HOME setting and the caller's command. It starts that line with the two log
 * files, then polls once per second, appending newly written log text through the command
 * execution service and calling publishCurrentState until the process exits. Subclasses supply the
 * log files, the ansible data path, the execution record and state publishing, and killProcess
 * stops a recorded process by its pid.
 */
package com.wellerix.migration.cma.commons.transitions.commands;

import com.wellerix.migration.cma.commons.ApplicationProperties;
import com.wellerix.migration.cma.commons.credentials.VaultConfigProvider;
import com.wellerix.migration.cma.commons.utils.FileUtils;
import com.wellerix.migration.cma.commons.utils.ProcessUtils;
import com.wellerix.migration.cma.commons.utils.PythonUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractCommandExecutor {

  private static final Logger LOGGER = LoggerFactory.getLogger(AbstractCommandExecutor.class);

  /**
   * The %s receives the ansible directory, and the trailing "; " separates the cd from the next
   * part of the concatenated shell line.
   */
  public static final String CD_TO_AM2CM_ANSIBLE_COMMAND = "cd %s; ";

  public static final int PUBLISH_CURRENT_STATE_DURATION = 5;

  /**
   * The %d receives the pid stored on a CommandExecution.
   */
  public static final String KILL_PID_COMMAND = "kill %d";

  private final CommandExecutionService<?> commandExecutionService;

  protected final ApplicationProperties.AnsibleProperties ansibleProperties;

  /**
   * May be null, in which case performCommand adds no vault variables to the environment.
   */
  private final VaultConfigProvider vaultConfigProvider;

  protected AbstractCommandExecutor(
          CommandExecutionService<?> commandExecutionService,
          ApplicationProperties.AnsibleProperties ansibleProperties,
          @Nullable VaultConfigProvider vaultConfigProvider) {
    this.commandExecutionService = commandExecutionService;
    this.ansibleProperties = ansibleProperties;
    this.vaultConfigProvider = vaultConfigProvider;
  }

  /**
   * Blocks until the process exits and returns its exit code. An interrupt during polling destroys
   * the process and is rethrown as CommandExecutionException, and IO and reflection failures from
   * the helpers are wrapped the same way.
   */
  public int performCommand(String command, StringSubstitutor substitutor)
          throws CommandExecutionException {
    LOGGER.info("Executing command: {}", command);
    try {
      File outputFile = getOutputFile(substitutor);
      File errorFile = getErrorFile(substitutor);
      String virtualEnvCommand = substitutor.replace(createVirtualEnvCommand());
      LOGGER.debug("virtualEnvCommand: {}", virtualEnvCommand);
      // The cd command may still hold placeholders from the configured path, so it is resolved
      // again with the same substitutor.
      String cdToScriptDirCommand = substitutor.replace(getCdToAnsibleDirCommand(substitutor));
      LOGGER.info("Using cd command to ansible code: '{}' ", cdToScriptDirCommand);
      Map<String, String> env = new HashMap<>();

      // VAULT_SKIP_VERIFY is the inverse of isSslEnabled, so SSL enabled gives "false".
      if (vaultConfigProvider != null && vaultConfigProvider.isVaultEnabled()) {
        env.put("VAULT_ADDR", vaultConfigProvider.getVaultAddress());
        env.put("VAULT_TOKEN", vaultConfigProvider.getVaultToken());
        env.put("VAULT_SKIP_VERIFY", vaultConfigProvider.isSslEnabled() ? "false" : "true");
        // Appends the directory holding the vault binary to the inherited PATH, so a binary at
        // "/opt/vault/bin/vault" adds "/opt/vault/bin".
        String newPath = System.getenv("PATH") + File.pathSeparator + Path.of(vaultConfigProvider.getVaultBin()).getParent();
        env.put("PATH", newPath);
      }

      // The order matters: the virtualenv is activated and the directory changed before the
      // caller's command runs.
      String cmd =
              virtualEnvCommand + cdToScriptDirCommand + ProcessUtils.createSetJavaHomeCommand() + command;
      Process process = ProcessUtils.createProcess(cmd, outputFile, errorFile, env);
      Long pid = ProcessUtils.getPID(process);
      LOGGER.info("Process {} is started!", pid);
      // The record is created only after the process starts, because it needs the pid.
      CommandExecution currentCommandExecution =
              createOrUpdateCommandExecutionEntry(command, outputFile, errorFile, pid);
      ProcessLogState processLogState =
              ProcessLogState.builder()
                      .executionId(currentCommandExecution.getId())
                      .outputFile(currentCommandExecution.getOutputFile())
                      .errorFile(currentCommandExecution.getErrorFile())
                      .build();
      // Poll every second, persisting new log output until the process exits
      do {
        saveProcessLogs(processLogState);
        publishCurrentState();
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          process.destroy();
          throw new CommandExecutionException(e);
        }
      } while (process.isAlive());
      // A final read catches output written between the last poll and the exit.
      saveProcessLogs(processLogState);
      LOGGER.info("Process {} is terminated!", pid);
      int exitCode = process.exitValue();
      // The exit code is stored only after the last log chunk has been appended.
      saveExitCode(currentCommandExecution, exitCode);
      return exitCode;
    } catch (IOException | IllegalAccessException | NoSuchFieldException e) {
      throw new CommandExecutionException(e);
    }
  }

  protected abstract File getOutputFile(StringSubstitutor substitutor);

  protected abstract File getErrorFile(StringSubstitutor substitutor);

  protected String createVirtualEnvCommand() {
    return PythonUtils.createVirtualEnvCommand(ansibleProperties.getPython().getVirtualEnv());
  }

  protected String getCdToAnsibleDirCommand(StringSubstitutor substitutor) {
    return getCdToAnsibleDirCommand(ansibleProperties, substitutor);
  }

  /**
   * In dev mode the configured path is used as is. Otherwise only the last name of the substituted
   * path is kept and placed under the subclass data path, so "/src/plugins/foo" with data path
   * "/data" gives "cd /data/foo; ".
   */
  protected String getCdToAnsibleDirCommand(ApplicationProperties.AnsibleProperties ansibleProperties, StringSubstitutor substitutor) {

    String ansibleDirPath;
    if (ansibleProperties.isUseDevAnsibleDirs()) {
      ansibleDirPath = ansibleProperties.getPath();
    } else {
      String pluginScriptDirectoryName =
              FilenameUtils.getName(substitutor.replace(ansibleProperties.getPath()));
      ansibleDirPath =
              FilenameUtils.concat(getAnsibleDataPath(ansibleProperties), pluginScriptDirectoryName);
    }
    return CD_TO_AM2CM_ANSIBLE_COMMAND.formatted(ansibleDirPath);
  }

  protected abstract String getAnsibleDataPath(ApplicationProperties.AnsibleProperties ansibleProperties);

  protected abstract CommandExecution createOrUpdateCommandExecutionEntry(
          String command, File outputFile, File errorFile, Long pid);

  @AllArgsConstructor
  @Getter
  @Setter
  @EqualsAndHashCode
  @Builder
  @ToString
  public static class ProcessLogState {

    private final Long executionId;

    private final String outputFile;

    private final String errorFile;

    private long outputPosition;

    private long errorPosition;
  }

  /**
   * Reads each file from its stored offset and advances the offset to the position tailFile
   * reports. Both chunks are then appended in a single service call.
   */
  protected void saveProcessLogs(ProcessLogState processLogState) throws IOException {
    FileUtils.FilePart outFilePart =
            FileUtils.tailFile(processLogState.outputFile, processLogState.outputPosition);
    processLogState.outputPosition = outFilePart.getPosition();
    FileUtils.FilePart errFilePart =
            FileUtils.tailFile(processLogState.errorFile, processLogState.errorPosition);
    processLogState.errorPosition = errFilePart.getPosition();
    commandExecutionService.appendLogContents(
            processLogState.executionId, outFilePart.getContent(), errFilePart.getContent());
  }

  protected abstract void publishCurrentState();

  protected void saveExitCode(CommandExecution currentCommandExecution, int exitCode) {
    commandExecutionService.updateExitCode(currentCommandExecution.getId(), exitCode);
  }

  /**
   * A null pid means nothing can be targeted, so it returns quietly. Otherwise it runs "kill
   * <pid>" and waits for it. A non-zero exit code is only logged, not thrown.
   */
  public void killProcess(CommandExecution commandExecution) throws CommandExecutionException {
    Long pid = commandExecution.getPid();
    if (pid == null) {
      LOGGER.debug("Missing pid in command execution with id {}", commandExecution.getId());
      return;
    }
    try {
      Process process = ProcessUtils.createProcess(KILL_PID_COMMAND.formatted(pid));
      int exitCode = process.waitFor();
      LOGGER.info("killing pid process {} is finished with exit code {}!", pid, exitCode);
    } catch (IOException e) {
      throw new CommandExecutionException(e);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new CommandExecutionException(e);
    }
  }
}
