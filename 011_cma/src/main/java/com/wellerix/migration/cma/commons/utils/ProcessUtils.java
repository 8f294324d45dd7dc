package com.wellerix.migration.cma.commons.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command execution utils based on ProcessBuilder.
 */
public class ProcessUtils {

  private static final Logger LOGGER = LoggerFactory.getLogger(ProcessUtils.class);

  public static final String SET_JAVA_HOME = "export JAVA_HOME=%s; ";

  /****************************************************************
   * PRIVATE CONSTRUCTOR
   ****************************************************************/

  private ProcessUtils() {
  }

  /****************************************************************
   * PUBLIC METHODS
   ****************************************************************/
  
  /**
   * Gets the process ID of the specified process.
   *
   * @param process the process to be identified
   * @return process id
   * @throws IllegalAccessException if an error occurred
   * @throws NoSuchFieldException if an error occurred
   */
  public static long getPID(Process process) throws IllegalAccessException, NoSuchFieldException {
    Long pid = null;
    // A java.lang.UNIXProcess has its private pid field read by reflection, and access is reset
    // afterwards. Any other implementation uses Process.pid().
    if (process.getClass().getName().equals("java.lang.UNIXProcess")) {
      Field f = process.getClass().getDeclaredField("pid");
      f.setAccessible(true);
      pid = f.getLong(process);
      f.setAccessible(false);
      return pid;
    } else {
      pid = process.pid();
    }
    return pid;
  }

  /**
   * Creates a process builder based on the specified command using bash.
   *
   * @param command the command to be executed
   * @return created process
   * @throws IOException if an error occurred
   */
  public static Process createProcess(String command) throws IOException {
    return createProcess(command, null, null);
  }

  /**
   * Creates a process builder based on the specified command using bash.
   *
   * @param command the command to be executed
   * @param outputFile the output file where the process output needs to be redirected
   * @param errorFile the error output file where the process error output needs to be redirected
   * @return created process
   * @throws IOException if an error occurred
   */
  public static Process createProcess(String command, File outputFile, File errorFile) throws IOException {
    return createProcess(command, outputFile, errorFile, new HashMap<>());
  }

  /**
   * Creates a process builder based on the specified command using bash.
   *
   * @param command the command to be executed
   * @param outputFile the output file where the process output needs to be redirected
   * @param errorFile the error output file where the process error output needs to be redirected
   * @param environment the environment variables needed by the process
   * @return created process
   * @throws IOException if an error occurred
   */
  public static Process createProcess(String command, File outputFile, File errorFile, Map<String, String> environment) throws IOException {
    // The whole command goes to bash as one -c string, so shell syntax such as ";", pipes, export
    // and source works. Values inside it are taken as written.
    final String[] cmd = new String[]{"/bin/bash", "-c", command};

    LOGGER.debug("command to execute: {}", StringUtils.join(cmd, " "));

    ProcessBuilder processBuilder = new ProcessBuilder(cmd);

    // A null environment becomes an empty map. A map given by the caller is changed in place when
    // the macOS entry is added.
    var env = Optional.ofNullable(environment).orElseGet(HashMap::new);
    if (OSUtils.isMacOS()) {
      // Set only on macOS. It turns off the Objective-C runtime's fork-safety check in the child.
      env.put("OBJC_DISABLE_INITIALIZE_FORK_SAFETY", "yes");
    }

    // These entries are added on top of the inherited JVM environment and override equal keys.
    processBuilder.environment().putAll(env);

    // Without a file, output stays on a pipe. The caller must drain that pipe, or the child can
    // block once it fills.
    if (outputFile != null) {
      processBuilder.redirectOutput(outputFile);
    }

    if (errorFile != null) {
      processBuilder.redirectError(errorFile);
    }

    return processBuilder.start();
  }

  /**
   * Kills the process with the specified PID.
   *
   * @param pid the PID of the process
   * @return created process
   * @throws IOException if an error occurred
   */
  public static Process killProcess(Long pid) throws IOException {
    // SIGKILL cannot be caught by the target. The returned process is the kill command itself, not
    // the killed process.
    return createProcess("kill -9 %s".formatted(pid));
  }

  /**
   * Creates a command to set the JAVA_HOME env variable.
   * @return created command string
   */
  public static String createSetJavaHomeCommand() {
    // Yields "export JAVA_HOME=<path>; ", ending in a space so it can be prefixed to another
    // command.
    return SET_JAVA_HOME.formatted(SystemUtils.getJavaHome());
  }

  public static void runCommandChecked(String command, File outputFile, File errorFile) throws IOException, InterruptedException {
    Process process = createProcess(command, outputFile,
        errorFile != null ? errorFile : ProcessBuilder.Redirect.DISCARD.file());

    StringBuilder output = new StringBuilder();

    // Stdout is read to EOF before waitFor, so the child cannot block on a full pipe. When
    // outputFile is set, this reader sees no data and the exception carries no output. Stderr is
    // never read here; without errorFile it is discarded.
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
      String line;
      while ((line = reader.readLine()) != null) {
        output.append(line).append(System.lineSeparator());
      }
    }

    int exitCode = process.waitFor();
    // Any non-zero exit becomes an unchecked RuntimeException.
    if (exitCode != 0) {
      throw new RuntimeException("Process exited with code: " + exitCode + "\nOutput:\n" + output);
    }
  }

}
