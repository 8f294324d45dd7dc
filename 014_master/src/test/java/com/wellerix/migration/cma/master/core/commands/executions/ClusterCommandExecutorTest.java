/*
 * Drives ClusterCommandExecutor and ClusterCommandExecutionService with mocked collaborators,
 * covering three outcomes. The first is a command whose Ansible sandbox cannot be made, which must
 * end FAILED and log the cause. The second is a command interrupted through its job before it
 * runs, which must end CANCELED and never COMPLETED. The third runs the real execution service
 * over a mocked repository: a second thread queues log chunks while a first chunk is being
 * written. Both executor tests use command execution 7, built by the executor helper at the end of
 * the file.
 */
package com.wellerix.migration.cma.master.core.commands.executions;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.wellerix.migration.cma.master.commons.ApplicationProperties;
import com.wellerix.migration.cma.master.commons.context.SourceContextManager;
import com.wellerix.migration.cma.master.commons.domain.ExecutorType;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommand;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecution;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandExecutionState;
import com.wellerix.migration.cma.master.commons.domain.commands.ClusterCommandType;
import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.transitions.commands.CommandExecutionException;
import com.wellerix.migration.cma.master.core.commands.ClusterCommandService;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * A command that fails before its process starts (here: its Ansible sandbox can't be made) ends FAILED with the
 * cause in its log, instead of staying IN_PROGRESS; a cancelled command keeps the CANCELED its job's interrupt wrote;
 * a log chunk that can't be written leaves the other commands' chunks written.
 */
class ClusterCommandExecutorTest {

    @Test
    void aCommandWhoseAnsibleDataCannotBeMadeEndsFailed() {
        ClusterCommandExecutionService executions = mock(ClusterCommandExecutionService.class);
        ClusterCommandService commands = mock(ClusterCommandService.class);
        // Reporting the execution as valid lets the executor go on to look up the command.
        when(executions.checkClusterCommandExecution(7L)).thenReturn(true);
        when(executions.getCommandExecution(7L)).thenReturn(ClusterCommandExecution.builder().id(7L)
                .commandType("COMPONENT_VERSION_SCAN").build());
        // The ANSIBLE executor type sends the command down the path that calls
        // generateCommandAnsible.
        when(commands.getClusterCommand(any(), eq("COMPONENT_VERSION_SCAN"), anyString())).thenReturn(ClusterCommand.builder()
                .clusterCommandType(ClusterCommandType.builder().executor(ExecutorType.ANSIBLE).build()).build());
        // Fails before any process starts, which is the case the test covers.
        when(executions.generateCommandAnsible(7L)).thenThrow(new ApiException("An error occurred while creating the ansible sandbox"));

        ClusterCommandExecutor executor = executor(executions, commands);

        // The ApiException reaches the caller wrapped in CommandExecutionException.
        assertThatThrownBy(executor::performClusterCommand).isInstanceOf(CommandExecutionException.class);
        // formatted() turns each %n into the platform line separator, so the expected text matches
        // on any OS.
        verify(executions).appendLogContents(eq(7L), eq("%nERROR: ApiException: An error occurred while creating the ansible sandbox%n".formatted()), anyString());
        verify(executions).updateClusterCommandExecution(7L, ClusterCommandExecutionState.FAILED, null, null);
    }

    @Test
    void aCancelledCommandStaysCanceled() throws Exception {
        ClusterCommandExecutionService executions = mock(ClusterCommandExecutionService.class);
        ClusterCommandService commands = mock(ClusterCommandService.class);
        when(executions.checkClusterCommandExecution(7L)).thenReturn(true);
        when(executions.getCommandExecution(7L)).thenReturn(ClusterCommandExecution.builder().id(7L)
                .commandType("HDFS_DATA_SCAN_WITH_JAVA").build());
        // The update returns an execution, so code that uses the updated execution gets a value
        // instead of null.
        when(executions.updateClusterCommandExecution(eq(7L), any(), any(), any())).thenReturn(ClusterCommandExecution.builder().id(7L).build());
        // A JAVA command with an empty item list: nothing runs, so the outcome depends only on the
        // cancel.
        when(commands.getClusterCommand(any(), eq("HDFS_DATA_SCAN_WITH_JAVA"), anyString())).thenReturn(ClusterCommand.builder()
                .clusterCommandType(ClusterCommandType.builder().executor(ExecutorType.JAVA).build()).clusterCommandItems(List.of()).build());
        ClusterCommandExecutor executor = executor(executions, commands);
        ClusterCommandExecutorFactory factory = mock(ClusterCommandExecutorFactory.class);
        when(factory.createClusterCommandExecutor(any())).thenReturn(executor);
        ClusterCommandExecutorJob job = new ClusterCommandExecutorJob();
        // Same folder and id as the helper's executor, so the job and the executor both refer to
        // execution 7.
        job.setClusterCommandExecutionKey(new ClusterCommandExecutionKey("/tmp", 7L));
        // Sets the job's factory field by reflection, so the job is tied to this same executor
        // instance.
        ReflectionTestUtils.setField(job, "clusterCommandExecutorFactory", factory);

        // The interrupt comes before the run, so the executor starts already cancelled.
        job.interrupt();
        executor.performClusterCommand();

        verify(executions).appendLogContents(7L, "Operation aborted!%n".formatted(), "Operation aborted!%n".formatted());
        // The state written is CANCELED with the two counts 0 and 1.
        verify(executions).updateClusterCommandExecution(7L, ClusterCommandExecutionState.CANCELED, 0, 1);
        // A COMPLETED update after the cancel would overwrite CANCELED, so the test forbids it.
        verify(executions, never()).updateClusterCommandExecution(eq(7L), eq(ClusterCommandExecutionState.COMPLETED), any(), any());
    }

    @Test
    void aLogChunkOfARemovedExecutionLeavesTheChunksPolledWithItWritten() throws Exception {
        ClusterCommandExecutionRepository repository = mock(ClusterCommandExecutionRepository.class);
        // A real service over a mocked repository. Only the repository, the event publisher and
        // the properties are supplied; the other collaborators are null.
        ClusterCommandExecutionService executions = new ClusterCommandExecutionService(repository, null, null, null, null,
                mock(ApplicationEventPublisher.class), null, null, null, new ApplicationProperties(), null);
        ClusterCommandExecution five = ClusterCommandExecution.builder().id(5L).build();
        // Execution 5 is a real object, so the test can read its log afterwards.
        when(repository.findByIdWithLock(5L)).thenReturn(Optional.of(five));
        // while execution 1's chunk is written, another thread queues a chunk of removed execution 3 and one of execution 5
        when(repository.findByIdWithLock(1L)).thenAnswer(call -> {
            // The thread is started and joined inside execution 1's locked lookup, so chunks 3 and
            // 5 are queued while chunk 1 is being written.
            Thread other = new Thread(() -> {
                // findByIdWithLock(3L) has no stub, and Mockito returns an empty Optional for it,
                // so execution 3 looks removed.
                executions.appendLogContents(3L, "three", null);
                executions.appendLogContents(5L, "five", null);
            });
            other.start();
            other.join();
            return Optional.of(ClusterCommandExecution.builder().id(1L).build());
        });

        // Writing execution 1's chunk triggers the stubbed lookup above, which starts the other
        // thread.
        executions.appendLogContents(1L, "one", null);

        // Execution 5's chunk is written even though execution 3's chunk, queued just before it,
        // had no execution to go to.
        assertThat(five.getOutputContent()).isEqualTo("five");
    }

    /** The executor of command execution 7, as the factory builds it. */
    private static ClusterCommandExecutor executor(ClusterCommandExecutionService executions, ClusterCommandService commands) {
        // The same mock serves as both the execution provider and the execution service, so stubs
        // and verifications apply to every call the executor makes.
        return ClusterCommandExecutor.builder()
                .clusterCommandExecutionKey(new ClusterCommandExecutionKey("/tmp", 7L))
                .clusterCommandExecutionProvider(executions).commandExecutionService(executions)
                .ansibleProperties(new ApplicationProperties().getAnsible()).clusterCommandService(commands)
                .sourceContextManager(mock(SourceContextManager.class))
                .build();
    }
}
