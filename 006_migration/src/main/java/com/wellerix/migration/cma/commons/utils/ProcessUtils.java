/*
 * Starts shell commands as child processes, reads their process ids, kills them by id, and builds
 * a JAVA_HOME export prefix. Every command runs through bash -c, with optional redirection of
 * output and error to files and extra environment variables.
 */
package com.wellerix.migration.cma.commons.utils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessUtils.class);
    public static final String SET_JAVA_HOME = "export JAVA_HOME=%s; ";

    private ProcessUtils() {}

    public static long getPID(Process process) throws IllegalAccessException, NoSuchFieldException {
        Long pid = null;
        // On JVMs whose process class is UNIXProcess, the id is read from its private pid field by
        // reflection; otherwise Process.pid() is used.
        if (process.getClass().getName().equals("java.lang.UNIXProcess")) {
            Field f = process.getClass().getDeclaredField("pid");
            f.setAccessible(true);
            pid = f.getLong(process);
            // Access is switched back off once the value is read.
            f.setAccessible(false);
            return pid;
        } else {
            pid = process.pid();
            return pid;
        }
    }

    public static Process createProcess(String command) throws IOException {
        return createProcess(command, null, null);
    }

    public static Process createProcess(String command, File outputFile, File errorFile) throws IOException {
        // An empty map adds nothing to the inherited environment.
        return createProcess(command, outputFile, errorFile, new HashMap<>());
    }

    /**
     * The environment entries are added to the inherited one, overriding equal keys.
     */
    public static Process createProcess(String command, File outputFile, File errorFile, Map<String, String> environment) throws IOException {
        // Running through bash -c lets the command string use shell syntax such as pipes,
        // semicolons and redirections.
        String[] cmd = {
            "/bin/bash",
            "-c",
            command
        };
        LOGGER.debug("command to execute: {} ", StringUtils.join(cmd, " "));
        ProcessBuilder processBuilder = new ProcessBuilder(cmd);
        processBuilder.environment().putAll(environment);
        // Without a file, output stays on a pipe that the caller reads from the returned Process.
        if (outputFile != null) processBuilder.redirectOutput(outputFile);
        if (errorFile != null) processBuilder.redirectError(errorFile);
        Process p = processBuilder.start();
        return p;
    }

    public static Process killProcess(Long pid) throws IOException {
        // A null pid produces the command text kill -9 null.
        return createProcess(String.format("kill -9 %s", pid));
    }

    public static String createSetJavaHomeCommand() {
        // The trailing semicolon and space let the result be prepended directly to another
        // command.
        return String.format(SET_JAVA_HOME, SystemUtils.getJavaHome());
    }
}
