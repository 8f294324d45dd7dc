/*
 * Runs an external Java tool, found as a single hive3-parser-tool jar under a configured
 * directory, as a child process on one input SQL file, and returns the child's exit code.
 * executeHive3Parser checks the input, creates the result directory, locates the jar, builds the
 * argument list and prepares the child environment before starting the process. Two threads copy
 * the child's stdout and stderr into the log while the caller waits, and both threads are joined
 * before the method returns. The exit code is handed back unchecked, so callers decide what a
 * non-zero code means.
 */
package com.wellerix.migration.cma.master.core.sources.scan.workload.hive;

import com.wellerix.migration.cma.master.commons.exceptions.ApiException;
import com.wellerix.migration.cma.master.commons.scan.ScanProperties;
import com.wellerix.migration.cma.master.commons.utils.PathUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.commons.text.StringSubstitutor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class Hive3ParserExecutor {

    private static final Logger LOGGER = LoggerFactory.getLogger(Hive3ParserExecutor.class);
    /**
     * The java launcher reads these options from the JDK_JAVA_OPTIONS variable. They open java.net
     * to unnamed-module code and set the jline.terminal system property in the child JVM.
     */
    private static final String JDK_JAVA_OPTIONS =
            String.join(
                    " "
                    , "--add-opens=java.base/java.net=ALL-UNNAMED"
                    , "-Djline.terminal=jline.UnsupportedTerminal"
            );
    public static final String JDK_JAVA_OPTIONS_ENV_VARIABLE = "JDK_JAVA_OPTIONS";

    private final ScanProperties scanProperties;

    /**
     * Base directory given to the path substitutor when the configured tool path is resolved.
     */
    @Value("${cma.home}")
    private String cmaRootDir;

    public Hive3ParserExecutor(ScanProperties scanProperties) {
        this.scanProperties = scanProperties;
    }

    /**
     * Executes the hive3parser tool with specified parameters.
     *
     * @param inputFile Path to the input SQL file to convert
     * @param resultDir Directory where results will be stored
     * @param resultFileName Name of the file with the results
     * @return Exit code of the process
     * @throws IOException          If an I/O error occurs
     * @throws InterruptedException If the process is interrupted
     */
    public int executeHive3Parser(Path inputFile, Path resultDir, String resultFileName) throws IOException, InterruptedException {
        // Both input checks run before any directory is created or any jar is searched for, so a
        // bad input leaves no side effects on disk.
        if (!Files.exists(inputFile)) {
            throw new ApiException("Input file does not exist: " + inputFile);
        }

        if (!Files.isRegularFile(inputFile)) {
            throw new ApiException("Input path is not a file: " + inputFile);
        }

        // Also creates missing parent directories and does nothing if resultDir already exists;
        // the same directory becomes the child's working directory below.
        Files.createDirectories(resultDir);

        Path jarPath = findHive3ParserJar();

        List<String> command = buildCommand(jarPath, inputFile, resultDir, resultFileName);

        if (LOGGER.isInfoEnabled()) {
            LOGGER.info("Executing hive3parser: {}", String.join(" ", command));
        }

        ProcessBuilder processBuilder = new ProcessBuilder(command);
        processBuilder.directory(resultDir.toFile());
        // The environment starts as a copy of this JVM's own, so putIfAbsent keeps any TERM that
        // is already set and forces a dumb terminal only otherwise.
        processBuilder.environment().putIfAbsent("TERM", "dumb");

        Map<String, String> env = processBuilder.environment();
        String existingJvmOpts = env.get(JDK_JAVA_OPTIONS_ENV_VARIABLE);
        String requiredJvmOpts = JDK_JAVA_OPTIONS;

        // Only the add-opens flag is tested. An unset or blank value gets both options, and a
        // value without the flag gets both appended, so '-Xmx1g' becomes '-Xmx1g --add-opens=...
        // -Djline.terminal=...'. A value that already holds the flag is kept as is, even if it
        // lacks the jline option.
        if (existingJvmOpts == null || existingJvmOpts.isBlank()) {
            env.put(JDK_JAVA_OPTIONS_ENV_VARIABLE, requiredJvmOpts);
            LOGGER.info("Set {}={}", JDK_JAVA_OPTIONS_ENV_VARIABLE, requiredJvmOpts);
        } else if (!existingJvmOpts.contains("--add-opens=java.base/java.net=ALL-UNNAMED")) {
            String combined = existingJvmOpts + " " + requiredJvmOpts;
            env.put(JDK_JAVA_OPTIONS_ENV_VARIABLE, combined);
            LOGGER.info(
                    "Appended required JVM opts to {}. Original='{}' Final='{}'",
                    JDK_JAVA_OPTIONS_ENV_VARIABLE,
                    existingJvmOpts,
                    combined
            );
        } else {
            LOGGER.info(
                    "{} already contains required opens; keeping existing='{}'",
                    JDK_JAVA_OPTIONS_ENV_VARIABLE,
                    existingJvmOpts
            );
        }

        Process process = processBuilder.start();

        // The two pipes are read concurrently. If either were left unread, the child could block
        // once that pipe's buffer filled, and waitFor would never return.
        Thread outputThread = new Thread(() -> logProcessOutput(process, "OUTPUT"));
        Thread errorThread = new Thread(() -> logProcessOutput(process, "ERROR"));

        outputThread.start();
        errorThread.start();

        int exitCode = process.waitFor();

        // Joining after waitFor makes sure every remaining output line is logged before the exit
        // code is returned.
        outputThread.join();
        errorThread.join();

        LOGGER.info("Hive3Parser execution completed with exit code: {}", exitCode);

        return exitCode;
    }

    /**
     * Finds the hive3parser jar in the configured tool directory.
     */
    private Path findHive3ParserJar() {
        StringSubstitutor strSub = PathUtils.getPathVariableSubstitutor(cmaRootDir);
        // Placeholders in the configured tool path are replaced by the substitutor built from
        // cmaRootDir before the string becomes a Path.
        Path toolDir = Paths.get(strSub.replace(scanProperties.getHiveParser().getHive3parserToolPath()));

        LOGGER.info("Looking for hive3parser jar in: {}", toolDir);

        if (!Files.exists(toolDir)) {
            throw new ApiException("Hive3parser tool directory does not exist: " + toolDir);
        }

        // Depth 2 covers the tool directory, its direct children and one level below them. The
        // name pattern accepts hive3-parser-tool-1.jar but not hive3-parser-tool.jar, because a
        // dash must follow "tool".
        try (Stream<Path> paths = Files.walk(toolDir, 2)) {
            List<Path> jars = paths
                    .filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().matches("hive3-parser-tool-.*\\.jar"))
                    .toList();

            // Exactly one jar is accepted. Finding none, or several, ends the call with an
            // ApiException before any process is started.
            if (jars.isEmpty()) {
                throw new ApiException("No hive3parser jar found in: " + toolDir + ". Please ensure hive3-parser-tool-*.jar is present.");
            }

            if (jars.size() > 1) {
                throw new ApiException("Multiple hive3parser jars found in: " + toolDir + ". Only a single jar should be present. Found: " + jars);
            }

            Path jarPath = jars.get(0);
            LOGGER.info("Found hive3parser jar: {}", jarPath);
            return jarPath;
        } catch (IOException e) {
            // An I/O failure during the directory walk is rethrown as an ApiException naming the
            // tool directory.
            throw new ApiException("Error searching for hive3parser jar in: " + toolDir, e);
        }
    }

    /**
     * Builds the command-line arguments for the hive3parser execution.
     */
    private List<String> buildCommand(Path jarPath, Path inputFile, Path resultDir, String resultFileName) {
        // The argument order is fixed: the jar, -t HIVE, -c with the result file inside resultDir,
        // the bare -p flag, -r resultDir and -f inputFile. With resultDir /tmp/out and
        // resultFileName x.sql, -c receives /tmp/out/x.sql.
        List<String> command = new ArrayList<>();
        command.add("java");
        command.add("-jar");
        command.add(jarPath.toString());

        // Short form: -t HIVE
        command.add("-t");
        command.add("HIVE");

        // Short form: -c /path/to/hive-script.sql
        command.add("-c");
        command.add(resultDir.resolve(resultFileName).toString());

        // Short form: -p
        command.add("-p");

        // Short form: -r /path/to/results
        command.add("-r");
        command.add(resultDir.toString());

        // Short form: -f /path/to/input.sql
        command.add("-f");
        command.add(inputFile.toString());

        return command;    }

    /**
     * Logs output from the process stream.
     */
    private void logProcessOutput(Process process, String streamType) {
        // Exactly "ERROR" selects stderr and error-level logging; any other value reads stdout at
        // info level. Closing the reader also closes the chosen stream.
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader("ERROR".equals(streamType) ? process.getErrorStream() : process.getInputStream()))) {
            String line;
            // readLine returns null once the child closes its end of the stream, which ends the
            // loop.
            while ((line = reader.readLine()) != null) {
                if ("ERROR".equals(streamType)) {
                    LOGGER.error("Hive3Parser stderr: {}", line);
                } else {
                    LOGGER.info("Hive3Parser stdout: {}", line);
                }
            }
        } catch (IOException e) {
            // Read failures are logged and not rethrown, so the thread ends normally and the join
            // in executeHive3Parser still completes.
            LOGGER.error("Error reading process {} stream", streamType, e);
        }
    }

}
