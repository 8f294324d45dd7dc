package com.wellerix.migration.am2cm.server.utils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProcessUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProcessUtils.class);

    private ProcessUtils() {
    }

    /**
     * Returns the Process ID of the given Process.
     */
    public static long getPID(Process process)
            throws IllegalAccessException, NoSuchFieldException {

        Long pid = null;
        // java.lang.UNIXProcess is handled by reading its private pid field; other classes use Process.pid().
        if (process.getClass().getName().equals("java.lang.UNIXProcess")) {
            Field f = process.getClass().getDeclaredField("pid");
            // Access to the private field must be opened for the read, and it is closed again
            // right after.
            f.setAccessible(true);
            pid = f.getLong(process);
            f.setAccessible(false);
            return pid;
        }

        return process.pid();
    }

    public static Process createProcess(String command) throws IOException {

        return createProcess(command, null, null);
    }

    /**
     * Creates a process using the given command. Allows to optionally redirect the output and error streams of the
     * process.
     */
    public static Process createProcess(String command, File outputFile, File errorFile) throws IOException {

        // Running through bash -c means pipes, redirections and variable expansion in the command
        // are interpreted by the shell.
        String[] cmd = {"/bin/bash", "-c", command};

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("command to execute: {} ", StringUtils.join(cmd, " "));
        }

        ProcessBuilder processBuilder = new ProcessBuilder(cmd);

        // Without a file, output stays piped to this JVM. The caller must drain it, or the child
        // can block once the pipe buffer fills.
        if (outputFile != null) {
            processBuilder.redirectOutput(outputFile);
        }

        if (errorFile != null) {
            processBuilder.redirectError(errorFile);
        }

        return processBuilder.start();
    }
}
