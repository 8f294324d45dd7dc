/*
 * Runs external commands for subclasses and records their progress through a
 * CommandExecutionService. An Ansible command runs as one shell line: virtual environment
 * activation, a cd into the Ansible directory, a Java home setting, then the command. Every three
 * seconds its output and error files are tailed into the execution entry, until the process exits
 * and its exit code is stored. A Java command is built by the CommandFactory and handed the
 * execution entry, then the Quartz scheduler is polled until the returned job group is empty or
 * isAborted is set. Subclasses supply the log files, the Ansible data path, the execution entry
 * and the state publishing that both loops call between polls.
 */
package com.wellerix.migration.cma.master.commons.transitions.commands;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.commands.ClusterJavaCommand;
import com.wellerix.migration.cma.master.commons.credentials.VaultConfigProvider;
import com.wellerix.migration.cma.master.commons.domain.commands.CommandExecution;
import com.wellerix.migration.cma.master.commons.domain.commands.CommandFactory;
import com.wellerix.migration.cma.master.commons.quartz.SchedulerServiceProvider;
import com.wellerix.migration.cma.master.commons.utils.FileUtils;
import com.wellerix.migration.cma.master.commons.utils.ProcessUtils;
import com.wellerix.migration.cma.master.commons.utils.PythonUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.Setter;
import lombok.experimental.SuperBuilder;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.commons.text.StringSubstitutor;
import org.quartz.JobKey;
import org.quartz.UnableToInterruptJobException;

@SuperBuilder
@Slf4j
public abstract class AbstractCommandExecutor {
    /**
     * The trailing semicolon lets the next command follow on the same shell line, e.g. "/opt/x"
     * gives "cd /opt/x; ".
     */
    public static final String CD_TO_AM2CM_ANSIBLE_COMMAND = "cd %s; ";
    public static final int PUBLISH_CURRENT_STATE_DURATION = 5;
    /**
     * Elapsed seconds with two decimals, e.g. 1234 ms becomes 1.234 and prints as "1.23 sec".
     */
    public static final String TIME_FORMAT_IN_SEC = "%.2f sec";

    private final CommandExecutionService<?> commandExecutionService;
    protected final ApplicationProperties.AnsibleProperties ansibleProperties;
    /**
     * May be null; the Vault environment entries are added only when it is present and reports
     * Vault as enabled.
     */
    @Nullable private final VaultConfigProvider vaultConfigProvider;
    private final SchedulerServiceProvider schedulerServiceProvider;
    private final CommandFactory commandFactory;

    /**
     * Volatile so a setter call from another thread is seen by the Java polling loop, which stops
     * at its next check; the Ansible loop does not read it.
     */
    @Setter
    protected volatile boolean isAborted = false;

    /**
     * Executes an Ansible command and tracks its progress.
     *
     * @param command ansible command to execute.
     * @param substitutor   command substitutor.
     * @return exit code of the finished process.
     * @throws CommandExecutionException if error occurred during execution.
     */
    public int performAnsibleCommand(String command, StringSubstitutor substitutor) throws CommandExecutionException {
        log.info("Executing Ansible command: {}", command);
        try {
            File outputFile = getOutputFile(substitutor);
            File errorFile = getErrorFile(substitutor);

            // Placeholders in the prefix commands are resolved with the same substitutor used for
            // the log file names.
            String virtualEnvCommand = substitutor.replace(createVirtualEnvCommand());
            log.debug("virtualEnvCommand: {}", virtualEnvCommand);
            String cdToScriptDirCommand = substitutor.replace(getCdToAnsibleDirCommand(substitutor));
            log.info("Using cd command to ansible code: '{}' ", cdToScriptDirCommand);

            // Extra environment entries for the shell process; left empty when Vault is not in
            // use.
            Map<String, String> env = new HashMap<>();
            if (vaultConfigProvider != null && vaultConfigProvider.isVaultEnabled()) {
                env.put("VAULT_ADDR", vaultConfigProvider.getVaultAddress());
                env.put("VAULT_TOKEN", vaultConfigProvider.generateShortLivedVaultToken());
                env.put("VAULT_SKIP_VERIFY", "false");
                // Appends the directory holding the Vault binary to the inherited PATH, e.g. a
                // binary at /usr/bin/vault adds /usr/bin.
                String newPath = System.getenv("PATH") + File.pathSeparator + Path.of(vaultConfigProvider.getVaultBin()).getParent();
                env.put("PATH", newPath);
            }

            // Parts are joined with no separator, so each prefix must end with its own, as the cd
            // prefix does with "; ".
            String cmd = virtualEnvCommand + cdToScriptDirCommand + ProcessUtils.createSetJavaHomeCommand() + command;

            Process process = ProcessUtils.createShellProcess(cmd, outputFile, errorFile, env);

            Long pid = ProcessUtils.getPID(process);
            log.info("Process {} is started!", pid);
            // The entry is written only after the process starts, so it can hold the pid that
            // killProcess later reads.
            CommandExecution currentCommandExecution = createOrUpdateCommandExecutionEntry(command, outputFile, errorFile, pid);
            ProcessLogState processLogState = ProcessLogState.builder()
                    .executionId(currentCommandExecution.getId())
                    .outputFile(currentCommandExecution.getOutputFile())
                    .errorFile(currentCommandExecution.getErrorFile())
                    .build();
            // The do-while sleeps before the first read, so logs are tailed at least once even if
            // the process ends quickly.
            do {
                sleep(3000);
                saveProcessLogs(processLogState);
                publishCurrentState();
            } while (process.isAlive());

            // A final tail after exit picks up output written between the last poll and
            // termination.
            saveProcessLogs(processLogState);
            log.info("Ansible process {} is terminated!", pid);
            int exitCode = process.exitValue();
            saveExitCode(currentCommandExecution, exitCode);
            return exitCode;
        } catch (IOException | IllegalAccessException | NoSuchFieldException e) {
            throw new CommandExecutionException(e);
        }
    }

    /**
     * Executes a Java command and tracks its progress.
     *
     * @param command the Java command to be executed.
     * @return the stored exit code of the execution, 0 if none is stored, or 1 if the execution failed.
     */
    protected int performJavaCommand(String command) {
        long startTime = System.currentTimeMillis();

        CommandExecution currentCommandExecution = null;
        try {
            // The trimmed text is resolved into a ClusterJavaCommand, and the entry is recorded
            // under its class name with no files or pid.
            ClusterJavaCommand commandExecutor = commandFactory.createJavaCommand(command.trim(), ClusterJavaCommand.class);
            currentCommandExecution = createOrUpdateCommandExecutionEntry(commandExecutor.getClass().getName(), null, null, null);
            // The regex drops everything from the first dollar sign, so a name like Outer$Inner is
            // logged as Outer.
            commandExecutionService.appendLogContents(currentCommandExecution.getId(), "%nStart %s execution%n".formatted(commandExecutor.getClass().getSimpleName().replaceAll("\\$.*", "")), null);
            JobKey jobKey = commandExecutor.performCommand(currentCommandExecution);

            // Monitor the execution progress of the Java command.
            // Poll the scheduler until no jobs remain in the group of the returned job key.
            Set<JobKey> groupMembers = null;
            // The first wait is a fixed three seconds; later waits come from the scheduler's next
            // fire time for the known group members, with 3000 as the second argument.
            do {
                if (groupMembers == null) {
                    sleep(3000);
                } else {
                    sleep(schedulerServiceProvider.getNextFireTimeInMillis(groupMembers, 3000));
                }
                // An abort skips publishing and leaves the loop at once; the execution time line
                // is still appended afterwards.
                if (isAborted) {
                    break;
                }
                publishCurrentState();
                // With no group worth watching (null key, blank group, DEFAULT or
                // ClusterCommandExecution), monitoring ends after a single publish.
                if (isAborted || jobKey == null || StringUtils.isBlank(jobKey.getGroup()) || "DEFAULT".equals(jobKey.getGroup()) || "ClusterCommandExecution".equals(jobKey.getGroup())) {
                    break;
                }
                groupMembers = schedulerServiceProvider.getGroupMembers(jobKey.getGroup());
                if (log.isDebugEnabled() && groupMembers.size() < 5) {
                    log.debug("groupMembers: {}", groupMembers);
                }
            } while (!groupMembers.isEmpty());

            long stopTime = System.currentTimeMillis();
            String executionTime = TIME_FORMAT_IN_SEC.formatted((stopTime - startTime) / 1000.0);
            commandExecutionService.appendLogContents(currentCommandExecution.getId(), "%nCommand execution time was %s%n--%n".formatted(executionTime), null);
            log.info("Java process {} is terminated. Execution time was {}", jobKey != null ? jobKey.getGroup() : "", executionTime);
        } catch (Exception e) {
            log.error("Failed to execute command.", e);
            if (currentCommandExecution != null) {
                commandExecutionService.appendLogContents(currentCommandExecution.getId(),
                        "%nERROR: %s%n".formatted(ExceptionUtils.getRootCauseMessage(e)),
                        ExceptionUtils.getStackTrace(e));
                commandExecutionService.updateExitCode(currentCommandExecution.getId(), 1);
            }
            return 1;
        }

        // The exit code is read back from the service rather than computed here; a null stored
        // value is returned as 0.
        Integer exitCode = commandExecutionService.getCommandExecution(currentCommandExecution.getId()).getExitCode();
        return exitCode == null ? 0 : exitCode;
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
     * With dev dirs the configured path is used as is; otherwise only the last element of the
     * substituted path is joined to the subclass data path. For example, a path resolving to
     * /opt/plugin/scripts with data path /data gives "cd /data/scripts; ".
     */
    protected String getCdToAnsibleDirCommand(ApplicationProperties.AnsibleProperties ansibleProperties, StringSubstitutor substitutor) {
        String ansibleDirPath;
        if (ansibleProperties.isUseDevAnsibleDirs()) {
            ansibleDirPath = ansibleProperties.getPath();
        } else {
            String pluginScriptDirectoryName = FilenameUtils.getName(substitutor.replace(ansibleProperties.getPath()));
            ansibleDirPath = FilenameUtils.concat(getAnsibleDataPath(ansibleProperties), pluginScriptDirectoryName);
        }
        return CD_TO_AM2CM_ANSIBLE_COMMAND.formatted(ansibleDirPath);
    }

    protected abstract String getAnsibleDataPath(ApplicationProperties.AnsibleProperties ansibleProperties);

    /**
     * Must return an entry with an id; both runners append logs and exit codes under that id, and
     * the Ansible runner passes its pid here.
     */
    protected abstract CommandExecution createOrUpdateCommandExecutionEntry(String command, File outputFile, File errorFile, Long pid);

    /**
     * Positions advance by what was read, so each call appends only new text; the state is mutated
     * in place and must be reused across calls for one process.
     */
    protected void saveProcessLogs(ProcessLogState processLogState) throws IOException {
        // Read only the content appended since the last saved position.
        FileUtils.FilePart outFilePart = FileUtils.tailFile(processLogState.outputFile, processLogState.outputPosition);
        processLogState.outputPosition = outFilePart.getPosition();
        FileUtils.FilePart errFilePart = FileUtils.tailFile(processLogState.errorFile, processLogState.errorPosition);
        processLogState.errorPosition = errFilePart.getPosition();
        commandExecutionService.appendLogContents(processLogState.executionId, outFilePart.getContent(), errFilePart.getContent());
    }

    /**
     * Called on every poll of both loops.
     */
    protected abstract void publishCurrentState();

    protected void saveExitCode(CommandExecution currentCommandExecution, int exitCode) {
        commandExecutionService.updateExitCode(currentCommandExecution.getId(), exitCode);
    }

    /**
     * Attempts to kill the process associated with the given {@link CommandExecution}.
     *
     * @param commandExecution The instance containing information about the process
     * @throws UnableToInterruptJobException If an I/O error occurs while attempting to kill the process.
     */
    public void killProcess(CommandExecution commandExecution) throws UnableToInterruptJobException {
        Long pid = commandExecution.getPid();
        if (pid == null) {
            log.debug("Missing pid in command execution with id {}", commandExecution.getId());
            return;
        }
        try {
            Process process = ProcessUtils.createProcess(List.of("kill", String.valueOf(pid)));
            int exitCode = process.waitFor();
            log.info("Killing pid process {} is finished with exit code {}!", pid, exitCode);
        } catch (IOException e) {
            throw new UnableToInterruptJobException(e);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Restores the interrupt flag instead of throwing, so polling continues; while the flag stays
     * set, later sleeps return at once.
     */
    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Tail state for one process: the id and file paths are fixed, while the read positions move
     * forward as saveProcessLogs reads.
     */
    @Data
    @Builder
    @AllArgsConstructor
    public static class ProcessLogState {
        private final Long executionId;
        private final String outputFile;
        private final String errorFile;
        private long outputPosition;
        private long errorPosition;
    }
}
