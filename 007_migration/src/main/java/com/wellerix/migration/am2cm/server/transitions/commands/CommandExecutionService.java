/*
 * Runs the shell commands of a transition step one after another, each as its own process whose
 * output goes to per-command log files, and tails those files every second into the execution
 * record while publishing the overall state at most every five seconds. Each run is stored as a
 * command execution, linked as the command's last execution, and given its exit code; once all
 * commands have ended, a COMPLETE or FAIL user action is sent depending on whether every exit code
 * was zero. Interrupting a step kills the still-running processes found through those
 * last-execution links and clears the transition's action queue. After a step ends, the scheduling
 * entry point either starts the next queued step or clears the queue if the step failed.
 */
package com.wellerix.migration.am2cm.server.transitions.commands;

import com.wellerix.migration.am2cm.server.ApplicationProperties;
import com.wellerix.migration.am2cm.server.transitions.actions.IllegalTransitionActionException;
import com.wellerix.migration.am2cm.server.transitions.actions.TransitionAction;
import com.wellerix.migration.am2cm.server.transitions.actions.TransitionActionRequest;
import com.wellerix.migration.am2cm.server.transitions.actions.TransitionActionService;
import com.wellerix.migration.am2cm.server.transitions.actions.TransitionActionType;
import com.wellerix.migration.am2cm.server.transitions.actions.queue.EmptyTransitionActionQueue;
import com.wellerix.migration.am2cm.server.transitions.actions.queue.TransitionActionQueueService;
import com.wellerix.migration.am2cm.server.transitions.state.TransitionStateService;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStep;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepService;
import com.wellerix.migration.am2cm.server.transitions.steps.TransitionStepState;
import com.wellerix.migration.am2cm.server.utils.FileUtils;
import com.wellerix.migration.am2cm.server.utils.PathUtils;
import com.wellerix.migration.am2cm.server.utils.ProcessUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.ToString;
import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring singleton with no per-run mutable fields; each command run builds its own
 * ProcessLogState, so the per-command log offsets are never shared between runs.
 */
@Service
public class CommandExecutionService {

    private static final Logger LOGGER = LoggerFactory.getLogger(CommandExecutionService.class);

    /**
     * Seconds between calls to publishCurrentState while a command runs; it is compared with the
     * whole seconds of the elapsed Duration, so 4.9 s does not trigger a publish but 5.3 s does.
     */
    public static final int PUBLISH_CURRENT_STATE_DURATION = 5 ;
    /**
     * Positional argument 1 is the virtualenv path; the trailing "; " lets the result be prefixed
     * to the next command on one shell line, and the path may hold placeholders because the text
     * is passed through the substitutor later.
     */
    public static final String SOURCE_VIRTUAL_ENV_COMMAND = "source %1$s/bin/activate; ";

    /**
     * Like the virtualenv prefix, this also ends in "; " and is run through the per-command
     * substitutor before use.
     */
    public static final String CD_TO_AM2CM_ANSIBLE_COMMAND = "cd %s; ";
    /**
     * kill with no signal option sends the default termination signal to the recorded pid.
     */
    public static final String KILL_PID_COMMAND = "kill %d";

    private final TransitionStepService transitionStepService;
    private final TransitionActionService transitionActionService;
    private final ApplicationProperties.AnsibleProperties ansibleProperties;
    private final TransitionCommandService transitionCommandService;
    private final TransitionCommandExecutionService transitionCommandExecutionService;
    private final TransitionStateService transitionStateService;
    private final TransitionActionQueueService transitionActionQueueService;

    public CommandExecutionService(TransitionStepService transitionStepService,
                                   TransitionActionService transitionActionService,
                                   ApplicationProperties applicationProperties,
                                   TransitionCommandService transitionCommandService,
                                   TransitionCommandExecutionService transitionCommandExecutionService,
                                   TransitionStateService transitionStateService,
                                   TransitionActionQueueService transitionActionQueueService) {
        this.transitionStepService = transitionStepService;
        this.transitionActionService = transitionActionService;
        // Only the ansible section of the properties is kept; every path and switch used below
        // comes from it.
        this.ansibleProperties = applicationProperties.getAnsible();
        this.transitionCommandService = transitionCommandService;
        this.transitionCommandExecutionService = transitionCommandExecutionService;
        this.transitionStateService = transitionStateService;
        this.transitionActionQueueService = transitionActionQueueService;
    }

    /**
     * Commands run strictly in list order, and each process is waited for before the next one
     * starts; a non-zero exit code does not stop later commands, it only decides the final action.
     */
    public void performTransitionStep(String am2cmRootDir, Long transitionId, Long transitionStepId)
            throws CommandExecutionException{
        // With an empty command list this stays empty, allMatch returns true, and the step is
        // reported as COMPLETE.
        List<Integer> exitCodes = new ArrayList<>();
        // Both prefixes are built once from configuration; their placeholders are resolved per
        // command because the substitutor depends on the command id.
        String virtualEnvCommand = createVirtualEnvCommand();
        String cdToAnsibleCommand = getCdToAnsibleCommand();

        TransitionStep transitionStep = transitionStepService.getTransitionStep(transitionId, transitionStepId);
        for(int i = 0 ; i < transitionStep.getCommands().size() ; ++i ){
            TransitionCommand transitionCommand = transitionStep.getCommands().get(i);

            LOGGER.info("Executing command: {}", transitionCommand.getCommand());
            try {
                // The substitutor carries the root dir and the transition, step and command ids,
                // so each command gets its own log file paths.
                StringSubstitutor substitutor = PathUtils.getPathVariableSubstitutor(
                        am2cmRootDir,
                        transitionId,
                        transitionStepId,
                        transitionCommand.getCommandId()
                );
                File outputFile = getOutputFile(substitutor);
                File errorFile = getErrorFile(substitutor);

                // The final line has the shape "[source venv; ]cd ansible-dir; command"; only the
                // two prefixes are substituted, while the command text is used exactly as stored.
                String command = substitutor.replace(virtualEnvCommand) +
                        substitutor.replace(cdToAnsibleCommand) +
                        transitionCommand.getCommand();

                // The two log files handed to the process are the same paths that saveProcessLogs
                // tails afterwards through the execution record.
                Process process = ProcessUtils.createProcess(command, outputFile, errorFile);
                Long pid = ProcessUtils.getPID(process);
                LOGGER.info("Process {} is started!", pid);
                // The record stores the pid and absolute log paths; interruptTransitionStep later
                // uses that pid to kill the process.
                TransitionCommandExecution currentCommandExecution = createTransitionCommandExecution(transitionCommand.getCommandId(), outputFile, errorFile, pid, transitionStepId);
                // Linking this execution as the last one for the (step, command) key is what lets
                // interruptTransitionStep find the running process.
                transitionCommandService.updateLastCommandExecutionId(TransitionCommandPK.builder()
                                .transitionStepId(transitionStepId)
                                .commandId(transitionCommand.getCommandId())
                        .build(), currentCommandExecution.getId());
                LOGGER.debug("transitionId: {}, transitionStepId: {}, currentExecutionId: {}, pid = {}", transitionId, transitionStepId,
                        currentCommandExecution.getId(), pid);
                // Blocks until the process exits, copying its log output into the execution along
                // the way.
                int exitCode = saveProcessLogs(process, currentCommandExecution);
                LOGGER.info("Process {} is terminated!", pid);
                exitCodes.add(exitCode);
                // A non-null exit code marks the execution as finished, which
                // interruptTransitionStep checks before killing anything.
                transitionCommandExecutionService.updateExitCode(currentCommandExecution.getId(), exitCode);
            }catch (IOException | IllegalAccessException | NoSuchFieldException e){
                LOGGER.error( "An error occurred while executing the {} transitionCommand of transition-step {} in transition {} !",
                        transitionCommand.getCommandId(),
                        transitionStep.getId(),
                        transitionStep.getTransitionId() );
                throw new CommandExecutionException(e);
            }
        }

        try{
            // For exit codes [0, 2, 0] this is false and FAIL is sent; for [0, 0] COMPLETE is
            // sent.
            boolean completed = exitCodes.stream().allMatch(value -> value==0);
            LOGGER.info("execution of the commands completed with {}", completed ? "success" : "failure");
            performUserAction(transitionId, transitionStepId, completed);
        }catch (IllegalTransitionActionException e){
            LOGGER.warn(e.getMessage());
        }
    }

    /**
     * Returns an empty prefix when the virtualenv is disabled, so the shell line simply starts
     * with the cd command.
     */
    private String createVirtualEnvCommand(){
        ApplicationProperties.AnsibleProperties.VirtualEnv virtualEnv = ansibleProperties.getPython().getVirtualEnv();
        if(!virtualEnv.getEnabled()) {
            return "";
        }
        return String.format(SOURCE_VIRTUAL_ENV_COMMAND, virtualEnv.getPath());
    }

    private String getCdToAnsibleCommand(){
        return String.format(CD_TO_AM2CM_ANSIBLE_COMMAND, ansibleProperties.getPath());
    }

    private File getOutputFile(StringSubstitutor substitutor){
        return getLogFile(substitutor, ansibleProperties.getData().getLog().getOutFileName());
    }

    private File getErrorFile(StringSubstitutor substitutor){
        return getLogFile(substitutor, ansibleProperties.getData().getLog().getErrorFileName());
    }

    /**
     * Joins the data dir, log dir and file name into one path, then resolves placeholders in the
     * path's string form, so the configured names can include per-command variables.
     */
    private File getLogFile(StringSubstitutor substitutor, String logFile){
        ApplicationProperties.AnsibleProperties.AnsibleData data = ansibleProperties.getData();
        return new File(substitutor.replace(Paths.get(
                data.getPath(),
                data.getLog().getPath(),
                logFile)));
    }

    /**
     * Absolute paths are stored so that tailing later does not depend on the working directory.
     */
    private TransitionCommandExecution createTransitionCommandExecution(Long commandId, File outputFile, File errorFile, Long pid, Long transitionStepId){
        return transitionCommandExecutionService.createCommandExecution(
                TransitionCommandExecutionService.CreateTransitionCommandExecution.builder()
                        .transitionStepId(transitionStepId)
                        .commandId(commandId)
                        .outputFile(outputFile.getAbsolutePath())
                        .errorFile(errorFile.getAbsolutePath())
                        .pid(pid)
                        .build()
        );
    }

    /**
     * Read offsets into the two log files, kept so that each poll appends only the text written
     * since the last one; the id and paths are fixed, and both positions start at 0 because the
     * builder leaves unset longs at zero.
     */
    @Data
    @Builder
    @AllArgsConstructor
    @ToString
    public static class ProcessLogState {
        private final Long executionId;
        private final String outputFile;
        private final String errorFile;
        private long outputPosition;
        private long errorPosition;

        public void setOutputPosition(long outputPosition) {
            this.outputPosition = outputPosition;
        }

        public void setErrorPosition(long errorPosition) {
            this.errorPosition = errorPosition;
        }
    }



    /**
     * The do-while tails the files at least once before checking whether the process is alive; an
     * interrupted sleep is ignored, so polling only stops once the process has ended, and
     * exitValue is read only after that.
     */
    private int saveProcessLogs(Process process, TransitionCommandExecution commandExecution) throws IOException {
        ProcessLogState processLogState = ProcessLogState.builder()
                .executionId(commandExecution.getId())
                .outputFile(commandExecution.getOutputFile())
                .errorFile(commandExecution.getErrorFile())
                .build();

        LocalDateTime lastPublishTime = LocalDateTime.now();
        do{
            saveProcessLogs(processLogState);
            Duration duration = Duration.between(lastPublishTime, LocalDateTime.now());
            // getSeconds truncates, so with a one-second poll a publish happens roughly every
            // fifth or sixth iteration.
            if(duration.getSeconds() >= PUBLISH_CURRENT_STATE_DURATION){
                lastPublishTime = LocalDateTime.now();
                transitionStateService.publishCurrentState();
                LOGGER.debug("publish the partial state of the command execution");
            }
            try {
                // One-second poll interval, so stored logs lag the files by about a second at
                // most.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                // keep polling until the process terminates
            }
        }while(process.isAlive());

        // One last read picks up output written between the final poll and process exit.
        saveProcessLogs(processLogState);
        return process.exitValue();
    }

    /**
     * tailFile returns the text after the given offset and the new offset; both offsets advance
     * before the append, and both parts are appended even when empty.
     */
    private void saveProcessLogs(ProcessLogState processLogState) throws IOException{
        FileUtils.FilePart outFilePart = FileUtils.tailFile(processLogState.outputFile, processLogState.outputPosition);
        processLogState.outputPosition = outFilePart.getPosition();

        FileUtils.FilePart errFilePart = FileUtils.tailFile(processLogState.errorFile, processLogState.errorPosition);
        processLogState.errorPosition = errFilePart.getPosition();

        transitionCommandExecutionService.appendLogContents(processLogState.executionId, outFilePart.getContent(), errFilePart.getContent());
    }

    /**
     * Maps the all-zero outcome to COMPLETE and anything else to FAIL.
     */
    private void performUserAction(Long transitionId,  Long transitionStepId,boolean completed){
        performUserAction(transitionId, transitionStepId,
                completed ? TransitionActionType.COMPLETE: TransitionActionType.FAIL);

    }

    /**
     * The request carries only the step id and action type; the transition id is passed separately
     * to the action service.
     */
    private void performUserAction(Long transitionId,  Long transitionStepId, TransitionActionType transitionActionType){
        transitionActionService.performUserAction(transitionId,
                TransitionActionRequest.builder()
                        .transitionStepId(transitionStepId)
                        .action(transitionActionType)
                        .build());
    }

    /**
     * Kills only commands whose last execution exists, has a pid and has no exit code yet. An
     * IOException while launching kill stops the remaining kills, but the finally block still
     * clears the queue so no further scheduled step starts; an interrupted wait only skips waiting
     * for that kill.
     */
    @Transactional
    public void interruptTransitionStep(Long transitionId, Long transitionStepId) throws CommandExecutionException{
        LOGGER.info("Interrupting transition step with id {}-{}", transitionId, transitionStepId);
        try {
            TransitionStep transitionStep = transitionStepService.getTransitionStep(transitionId, transitionStepId);
            for (TransitionCommand transitionCommand : transitionStep.getCommands()) {
                LastTransitionCommandExecution lastTransitionCommandExecution = transitionCommand.getLastTransitionCommandExecution();
                if (lastTransitionCommandExecution == null) {
                    LOGGER.debug("Missing last transition command execution for command with id {}-{}", transitionStepId, transitionCommand.getCommandId());
                    continue;
                }
                TransitionCommandExecution commandExecution = lastTransitionCommandExecution.getCommandExecution();
                if (commandExecution == null) {
                    LOGGER.debug("Missing last command execution for command with id {}-{}", transitionStepId, transitionCommand.getCommandId());
                    continue;
                }
                Long pid = commandExecution.getPid();
                if (pid == null) {
                    LOGGER.debug("Missing pid in last command execution for command with id {}-{}", transitionStepId, transitionCommand.getCommandId());
                    continue;
                }
                // An exit code is set only after saveProcessLogs has returned, so a present value
                // means the process has already ended.
                if (commandExecution.getExitCode() != null) {
                    LOGGER.debug("Last command execution for command with id {}-{} has already terminated", transitionStepId, transitionCommand.getCommandId());
                    continue;
                }
                Process process;
                try {
                    // A non-zero exit from kill, such as for a pid that has already exited, is
                    // only logged and does not stop the loop.
                    process = ProcessUtils.createProcess(String.format(KILL_PID_COMMAND, pid));
                    int exitCode = process.waitFor();
                    LOGGER.info("killing pid process {} is finished with exit code {}!", pid, exitCode);
                } catch (IOException e) {
                    throw new CommandExecutionException(e);
                } catch (InterruptedException e) {
                    // continue with the remaining commands
                }
            }
        }finally {
            transitionActionQueueService.clear(transitionId);
        }
    }

    /**
     * Entry point after a step ends: a COMPLETED step may advance the queue, and any other state
     * goes to the failure handler.
     */
    @Transactional
    public void performNextScheduledTransitionStep(Long transitionId, Long transitionStepId){
        TransitionStep transitionStep = transitionStepService.getTransitionStep(transitionId, transitionStepId);
        if(transitionStep.getState() == TransitionStepState.COMPLETED){
            handleIfCurrentStepCompleted(transitionId, transitionStepId);
        }else{
            handleIfCurrentStepFailed(transitionId, transitionStepId, transitionStep);
        }

    }

    /**
     * The queue head must be exactly this transition and step. For a queue [7, 8] where step 7
     * finished, 7 is removed and step 8 is considered; if the head were 8 instead, only a warning
     * is logged and nothing is removed. An empty queue, either before or after the removal, ends
     * with an info log.
     */
    private void handleIfCurrentStepCompleted(Long transitionId, Long transitionStepId){
        try {
            TransitionAction currentTransactionAction = transitionActionQueueService.element(transitionId);
            if (Objects.equals(currentTransactionAction.getTransitionId(), transitionId) && Objects.equals(currentTransactionAction.getTransitionStepId(), transitionStepId)) {
                transitionActionQueueService.remove(transitionId);
                performNextTransitionStep(transitionId);
            } else {
                LOGGER.warn("Failed to perform the next scheduled step for the transition {} because the current step (id: {}) does not match the head of the queue!!", transitionId, transitionStepId);
            }
        }catch (EmptyTransitionActionQueue e){
            LOGGER.info("There is no scheduled step for the transition {}", transitionId);
        }
    }

    /**
     * Peeks without removing, so the started step stays at the head; when it later completes, the
     * head check in handleIfCurrentStepCompleted matches it.
     */
    private void performNextTransitionStep(Long transitionId) throws EmptyTransitionActionQueue {
        TransitionAction transactionAction = transitionActionQueueService.element(transitionId);
        Long transitionStepId = transactionAction.getTransitionStepId();
        TransitionStep transitionStep = transitionStepService.getTransitionStep(transitionId, transitionStepId);

        // In any other state the step is left at the head of the queue, and only a warning is
        // logged.
        if(transitionStep.getState() == TransitionStepState.READY_TO_GO){
            performUserAction(transitionId, transitionStepId, TransitionActionType.START);
        }else{
            LOGGER.warn("Failed to perform the next scheduled step (id: {}) for the transition {} because it is in state {}!!", transitionStepId, transitionId, transitionStep.getState());
        }
    }

    /**
     * Only FAILED clears the scheduled steps; other unfinished states, such as one still running,
     * leave the queue untouched.
     */
    private void handleIfCurrentStepFailed(Long transitionId, Long transitionStepId, TransitionStep transitionStep){
        if(transitionStep.getState() == TransitionStepState.FAILED){
            transitionActionQueueService.clear(transitionId);
            LOGGER.info("Cleared the scheduled steps for the transition {} because the current step (id: {}) is failed!", transitionId, transitionStepId);
        }else{
            LOGGER.warn("Failed to perform the next scheduled step for the transition {} because the current step (id: {}) is not completed! state: {} ",
                    transitionId, transitionStepId, transitionStep.getState());
        }
    }


}
