package com.wellerix.migration.cma.commons.utils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessUtils.class);

    public static final String SET_JAVA_HOME = "export JAVA_HOME=%s; ";

    private ProcessUtils() {
    }

    public static long getPID(Process process) throws IllegalAccessException, NoSuchFieldException {
        Long pid = null;

        // Only the java.lang.UNIXProcess implementation is read, through its private "pid" field.
        // Any other Process class gives Process.pid().
        if (process.getClass().getName().equals("java.lang.UNIXProcess")) {
            Field f = process.getClass().getDeclaredField("pid");
            f.setAccessible(true);
            pid = f.getLong(process);
            // The field's accessible flag is put back once the value has been read.
            f.setAccessible(false);
        }

        return pid != null ? pid : process.pid();
    }

    /**
     * Creates a new child process of the current process with the command that is passed.
     * @param command command to execute in the process
     * @return new child process
     * @throws IOException
     */
    public static Process createProcess(String command) throws IOException {
        return createProcess(command, null, null);
    }

    /**
     * Creates a new child process of the current process with the command that is passed, and
     * redirects standard output {@code outputFile} and standard error {@code errorFile}.
     *
     * @param command command to execute in the process
     * @param outputFile subprocess standard output is redirected to this file. If {@code null},
     *                   no redirect and same as parent.
     * @param errorFile subprocess standard error is redirected to this file. If {@code null},
     *                   no redirect and same as parent.
     * @return new child process
     * @throws IOException
     */
    public static Process createProcess(String command, File outputFile, File errorFile) throws IOException {
        // The command runs through "bash -c", so shell syntax such as ";", pipes and "export" is
        // interpreted. That is why SET_JAVA_HOME ends in "; " and can prefix another command.
        String[] cmd = {
                "/bin/bash",
                "-c",
                command
        };

        LOGGER.debug("command to execute: {} ", StringUtils.join(cmd, " "));
        ProcessBuilder processBuilder = new ProcessBuilder(cmd);

        // A null file keeps the ProcessBuilder default, a pipe read through the returned Process.
        // A given file is overwritten.
        if (outputFile != null) {
            processBuilder.redirectOutput(outputFile);
        }

        if (errorFile != null) {
            processBuilder.redirectError(errorFile);
        }

        return processBuilder.start();
    }

    public static Process killProcess(Long pid) throws IOException {
        // SIGKILL cannot be caught by the target. The returned Process is the kill command itself,
        // not the killed process.
        return createProcess(String.format("kill -9 %s", pid));
    }

    /**
     * @return a shell command that sets JAVA_HOME to the java home of the running JVM.
     */
    public static String createSetJavaHomeCommand() {
        // The result is "export JAVA_HOME=" followed by the running JVM's home and "; ".
        return String.format(ProcessUtils.SET_JAVA_HOME, SystemUtils.getJavaHome());
    }

}
