/*
 * Starts external processes, either from an argument list or through bash -c, and collects or
 * checks their results. Before starting, each create method adds the given environment over the
 * inherited one and can redirect stdout and stderr to files. The caller then passes the returned
 * Process to waitFor, which drains both streams, or reads it directly. runCommandChecked starts a
 * command, reads its stdout and checks the exit code, while killProcess and getPID let callers
 * stop a process by its id.
 */
package com.wellerix.migration.cma.master.commons.utils;

import com.wellerix.migration.cma.master.commons.exceptions.ApiException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessUtils {

    // Logger for ProcessUtils
    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessUtils.class);

    /**
     * Formatting this with a directory gives a shell prefix such as "export
     * JAVA_HOME=/usr/lib/jvm; " to put before a command.
     */
    public static final String SET_JAVA_HOME = "export JAVA_HOME=%s; ";

    /**
     * Holds the exit code and the full text of stdout and stderr; isSuccess is true only for exit
     * code 0.
     */
    public record ProcessResult(int exitCode, String stdout, String stderr) {
        public boolean isSuccess() { return exitCode == 0; }
    }

    private ProcessUtils() {
    }

    /**
     * Get the PID of the process. On "java.lang.UNIXProcess" instances this method uses reflection to read the
     * private field "pid"; otherwise it uses {@link Process#pid()}.
     * @param process process to get the PID of
     * @return PID of the process
     * @throws IllegalAccessException if the field is not accessible
     * @throws NoSuchFieldException if the field is not found
     */
    public static long getPID(Process process) throws IllegalAccessException, NoSuchFieldException {
        Long pid = null;
        if (process.getClass().getName().equals("java.lang.UNIXProcess")) {
            Field f = process.getClass().getDeclaredField("pid");
            f.setAccessible(true);
            pid = f.getLong(process);
            // Resets the flag so the field does not stay accessible after the read.
            f.setAccessible(false);
        } else {
            pid = process.pid();
        }
        return pid;
    }

    public static Process createProcess(List<String> command) throws IOException {
        return createProcess(command, null, null);
    }

    public static Process createProcess(List<String> command, File outputFile, File errorFile) throws IOException {
        return createProcess(command, outputFile, errorFile, new HashMap<>());
    }

    public static Process createProcess(List<String> command, File outputFile, File errorFile,
                                        Map<String, String> environment) throws IOException {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("command to execute: {}", StringUtils.join(command, " "));
        }
        ProcessBuilder processBuilder = new ProcessBuilder(command);
        applyEnvironment(processBuilder, environment);
        redirectOutput(processBuilder, outputFile, errorFile);
        return processBuilder.start();
    }

    public static Process createShellProcess(String command) throws IOException {
        return createShellProcess(command, null, null);
    }

    public static Process createShellProcess(String command, File outputFile, File errorFile) throws IOException {
        return createShellProcess(command, outputFile, errorFile, new HashMap<>());
    }

    public static Process createShellProcess(String command, File outputFile, File errorFile,
                                             Map<String, String> environment) throws IOException {
        // The whole command string is a single argument to bash -c, so bash handles any pipes, ';'
        // separators and variables inside it.
        String[] cmd = new String[]{"/bin/bash", "-c", command};
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("command to execute: {}", StringUtils.join(cmd, " "));
        }
        ProcessBuilder processBuilder = new ProcessBuilder(cmd);
        applyEnvironment(processBuilder, environment);
        redirectOutput(processBuilder, outputFile, errorFile);
        return processBuilder.start();
    }

    public static ProcessResult waitFor(Process process) throws InterruptedException {
        // Both streams are read on separate tasks before waiting, because a child that fills an
        // unread pipe blocks and waitFor would then never return. The tasks run on the common
        // fork-join pool.
        CompletableFuture<String> stdoutFuture = CompletableFuture.supplyAsync(
                () -> drainStream(process.getInputStream()));
        CompletableFuture<String> stderrFuture = CompletableFuture.supplyAsync(
                () -> drainStream(process.getErrorStream()));
        int exitCode = process.waitFor();
        // Each join waits until its reader reaches end of stream, which happens once the process
        // closes that output.
        return new ProcessResult(exitCode, stdoutFuture.join(), stderrFuture.join());
    }

    /**
     * Decodes with the platform default charset. On a read error it logs and returns an empty
     * string, so waitFor still returns a result.
     */
    private static String drainStream(InputStream stream) {
        try {
            return new String(stream.readAllBytes());
        } catch (IOException e) {
            LOGGER.warn("Failed to read process stream", e);
            return "";
        }
    }

    /**
     * Sends SIGKILL to the pid and returns the kill process without waiting for it; pid must not
     * be null.
     */
    public static Process killProcess(Long pid) throws IOException {
        return createProcess(List.of("kill", "-9", pid.toString()));
    }

    public static String createSetJavaHomeCommand() {
        return SET_JAVA_HOME.formatted(SystemUtils.getJavaHome());
    }

    public static void runCommandChecked(String command, File outputFile, File errorFile)
            throws IOException, InterruptedException {
        // A null errorFile becomes the discard target, so stderr is not left in a pipe that nobody
        // reads.
        Process process = createShellProcess(command, outputFile,
                errorFile != null ? errorFile : ProcessBuilder.Redirect.DISCARD.file());
        StringBuilder output = new StringBuilder();
        // Only stdout is collected, and it is read to end of stream before waiting. With an
        // outputFile, stdout goes to the file, and the exception text holds no output. Without
        // errorFile, stderr is discarded.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            // Reading stdout to end of stream before waitFor keeps a command with a lot of output
            // from blocking on a full pipe.
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append(System.lineSeparator());
            }
        }

        int exitCode = process.waitFor();
        // Any non-zero exit code becomes an ApiException that carries the collected stdout.
        if (exitCode != 0) {
            throw new ApiException("Process exited with code: " + exitCode + "\nOutput:\n" + output);
        }
    }

    /**
     * A null environment counts as empty. The entries are added over the variables the child
     * inherits, so a given key replaces the inherited value. On macOS one fixed variable is always
     * added as well.
     */
    private static void applyEnvironment(ProcessBuilder processBuilder, Map<String, String> environment) {
        Map<String, String> env = Optional.ofNullable(environment)
                .orElseGet(HashMap::new);
        if (OSUtils.isMacOS()) {
            env.put("OBJC_DISABLE_INITIALIZE_FORK_SAFETY", "yes");
        }
        processBuilder.environment().putAll(env);
    }

    /**
     * A null file leaves that stream as a pipe the caller can read.
     */
    private static void redirectOutput(ProcessBuilder processBuilder, File outputFile, File errorFile) {
        if (outputFile != null) {
            processBuilder.redirectOutput(outputFile);
        }
        if (errorFile != null) {
            processBuilder.redirectError(errorFile);
        }
    }
}
