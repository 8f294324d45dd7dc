/*
 * Runs a shell command as an external process and keeps a record of it. The command is prefixed
 * with an optional virtualenv activation, a cd into the Ansible directory and the Java home
 * command, then started with the output and error files chosen by the subclass. A subclass-created
 * execution record receives the process id. While the process lives, both files are tailed once
 * per second, the new text is appended to that record through the command execution service, and
 * the subclass's publish hook runs. After exit the logs are saved once more, and the exit code is
 * stored and returned.
 */
package com.wellerix.migration.cma.commons.transitions.commands;

import com.wellerix.migration.am2cm.server.ApplicationProperties.AnsibleProperties;
import com.wellerix.migration.am2cm.server.ApplicationProperties.AnsibleProperties.AnsibleData;
import com.wellerix.migration.am2cm.server.ApplicationProperties.AnsibleProperties.VirtualEnv;
import com.wellerix.migration.am2cm.server.utils.FileUtils.FilePart;
import com.wellerix.migration.cma.commons.utils.ProcessUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.wellerix.migration.am2cm.server.utils.FileUtils.tailFile;
import static com.wellerix.migration.cma.commons.utils.ProcessUtils.createSetJavaHomeCommand;

public abstract class AbstractCommandExecutor {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractCommandExecutor.class);

    /**
     * The %1$s placeholder takes the virtualenv root, so bin/activate under it is sourced; the
     * trailing "; " lets the next command follow on the same shell line.
     */
    public static final String SOURCE_VIRTUAL_ENV_COMMAND = "source %1$s/bin/activate; ";

    public static final String CD_TO_AM2CM_ANSIBLE_COMMAND = "cd %s; ";

    public static final int PUBLISH_CURRENT_STATE_DURATION = 5;

    private final CommandExecutionService<?> commandExecutionService;

    protected final AnsibleProperties ansibleProperties;

    protected AbstractCommandExecutor(CommandExecutionService<?> commandExecutionService,
                                      AnsibleProperties ansibleProperties) {
        this.commandExecutionService = commandExecutionService;
        this.ansibleProperties = ansibleProperties;
    }

    /**
     * Blocks until the process ends and returns its exit code. The substitutor fills placeholders
     * in the log file paths and in the prefix commands, but not in the command itself. I/O and
     * reflection exceptions raised here are wrapped in CommandExecutionException.
     */
    public int performCommand(String command, StringSubstitutor substitutor) throws CommandExecutionException {
        LOGGER.info("Executing command: {}", command);
        try {
            File outputFile = getOutputFile(substitutor);
            File errorFile = getErrorFile(substitutor);

            String virtualEnvCommand = substitutor.replace(createVirtualEnvCommand());
            LOGGER.debug("virtualEnvCommand: {}", virtualEnvCommand);
            String cdToScriptDirCommand = substitutor.replace(getCdToPluginScriptDirCommand());
            LOGGER.debug("cdToScriptDirCommand: {}", cdToScriptDirCommand);

            // Example: with a virtualenv at /opt/venv and the Ansible path /opt/ansible, cmd
            // starts with "source /opt/venv/bin/activate; cd /opt/ansible; ", followed by the Java
            // home command and then command.
            String cmd = virtualEnvCommand + cdToScriptDirCommand + createSetJavaHomeCommand() + command;

            Process process = ProcessUtils.createProcess(cmd, outputFile, errorFile);
            Long pid = ProcessUtils.getPID(process);
            LOGGER.info("Process {} is started!", pid);


            // The record must exist before polling starts, because its id and stored file paths
            // seed the log state that every later append uses.
            CommandExecution currentCommandExecution = createOrUpdateCommandExecutionEntry(command, outputFile, errorFile, pid);

            ProcessLogState processLogState = ProcessLogState
                    .builder()
                    .executionId(currentCommandExecution.getId())
                    .outputFile(currentCommandExecution.getOutputFile())
                    .errorFile(currentCommandExecution.getErrorFile())
                    .build();
            // Logs are saved and state is published before each sleep, so this happens at least
            // once even if the process has already ended; liveness is checked only after the
            // sleep.
            do {
                // Save the process logs
                saveProcessLogs(processLogState);
                // Publish the current state
                publishCurrentState();

                // An interrupt ends polling: the process is stopped, the interrupt flag is kept,
                // and the call fails.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    process.destroy();
                    Thread.currentThread().interrupt();
                    throw new CommandExecutionException(e);
                }
            } while (process.isAlive());

            // Save the process logs
            saveProcessLogs(processLogState);

            LOGGER.info("Process {} is terminated!", pid);

            // The loop ends only once isAlive is false, so exitValue returns a value here instead
            // of throwing IllegalThreadStateException; the save just before it picks up text
            // written after the last poll.
            int exitCode = process.exitValue();
            saveExitCode(currentCommandExecution, exitCode);
            return exitCode;
        } catch (IOException | IllegalAccessException | NoSuchFieldException e) {
            throw new CommandExecutionException(e);
        }
    }

    protected abstract File getOutputFile(StringSubstitutor substitutor);

    protected abstract File getErrorFile(StringSubstitutor substitutor);

    /**
     * Joins the data path, the log subdirectory and the file name, then fills placeholders in the
     * result; for example, /var/a, logs and ${id}.out with id 7 give /var/a/logs/7.out.
     */
    protected File getLogFile(StringSubstitutor substitutor, String logFile) {
        AnsibleData data = ansibleProperties.getData();
        return new File(substitutor.replace(
                Paths.get(
                        data.getPath(),
                        data.getLog().getPath(),
                        logFile)));
    }


    protected String createVirtualEnvCommand() {
        return createVirtualEnvCommand(ansibleProperties.getPython().getVirtualEnv());
    }

    /**
     * A disabled virtualenv yields an empty prefix, so nothing is sourced before the cd.
     */
    private String createVirtualEnvCommand(VirtualEnv virtualEnv) {
        if (!virtualEnv.getEnabled()) {
            return "";
        }
        return String.format(SOURCE_VIRTUAL_ENV_COMMAND, virtualEnv.getPath());
    }


    protected String getCdToPluginScriptDirCommand() {
        return getCdToPluginScriptDirCommand(ansibleProperties);
    }

    /**
     * Puts the given properties' path into the cd prefix; subclasses can override either overload.
     */
    protected String getCdToPluginScriptDirCommand(AnsibleProperties ansibleProperties) {
        return String.format(CD_TO_AM2CM_ANSIBLE_COMMAND, ansibleProperties.getPath());
    }

    protected abstract CommandExecution createOrUpdateCommandExecutionEntry(String command,
                                                                            File outputFile,
                                                                            File errorFile,
                                                                            Long pid);

    /**
     * Read cursors for one execution. outputPosition and errorPosition start at zero and record
     * how far each file has been read, so each save appends only new text.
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

    /**
     * tailFile reads from the stored position and returns the new content and the new position.
     * Both cursors advance before the append, and both chunks go in one call keyed by the
     * execution id.
     */
    protected void saveProcessLogs(ProcessLogState processLogState) throws IOException {
        FilePart outFilePart = tailFile(processLogState.outputFile, processLogState.outputPosition);
        processLogState.outputPosition = outFilePart.getPosition();

        FilePart errFilePart = tailFile(processLogState.errorFile, processLogState.errorPosition);
        processLogState.errorPosition = errFilePart.getPosition();

        commandExecutionService.appendLogContents(processLogState.executionId, outFilePart.getContent(), errFilePart.getContent());
    }

    /**
     * Invoked once per polling round while the process runs; the subclass decides what to publish.
     */
    protected abstract void publishCurrentState();

    protected void saveExitCode(CommandExecution currentCommandExecution, int exitCode) {
        commandExecutionService.updateExitCode(currentCommandExecution.getId(), exitCode);
    }
}
