/*
 * Starts CMMigration in a child JVM built from the current java.home and classpath, in a scratch
 * folder. Stdout and stderr go to one file, and the test checks the exit code and output. One test
 * walks four failing runs: an unknown source version, a missing blueprint, a blueprint that fails
 * pre-upgrade validation, and an upload to a closed port.
 */
package com.wellerix.migration;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the tool in its own JVM, the way its start script does, to see its messages and exit codes.
 */
class CMMigrationErrorsTest {

    @TempDir
    Path dir;

    /**
     * Exit code and the merged console text of one child run.
     */
    private record Run(int exitCode, String output) {
    }

    private Run run(String... args) throws IOException, InterruptedException {
        // Reusing java.home and java.class.path makes the child run the same JDK and the same
        // compiled classes as the test.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), CMMigration.class.getName()));
        command.addAll(List.of(args));
        Path output = dir.resolve("output.txt");
        // redirectErrorStream merges stderr into stdout, so messages printed to either stream show
        // up in output.
        Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(output.toFile()).start();
        // A child that runs past 60 seconds fails the test here, before exitValue is read.
        assertThat(process.waitFor(60, TimeUnit.SECONDS)).isTrue();
        return new Run(process.exitValue(), Files.readString(output, StandardCharsets.UTF_8));
    }

    @Test
    void unknownSourceVersionMissingBlueprintAndFailedValidationHaveTheirOwnExitCodes() throws Exception {
        Path conf = TestFiles.copyConf(dir);
        String blueprint = TestFiles.resource("blueprint.json").toString();

        // "HDP9" is not a known source version, so the tool exits with code 1.
        Run unknownSource = run("-sv", "HDP9", "-s", "-bp", blueprint, "-cp", conf.toString());
        assertThat(unknownSource.exitCode()).isEqualTo(1);
        assertThat(unknownSource.output()).contains("Invalid Source HDP/HDF version.");

        // The blueprint path points to a file that does not exist, which also gives exit code 1.
        Run missingBlueprint = run("-sv", "HDP3", "-s", "-bp", dir.resolve("missing.json").toString(),
                "-dt", dir.resolve("t.json").toString(), "-cp", conf.toString());
        assertThat(missingBlueprint.exitCode()).isEqualTo(1);
        assertThat(missingBlueprint.output()).contains("Exception in reading/parsing blueprint file");

        Path lowMemory = dir.resolve("low-memory.json");
        // Replacing every quoted "8192" with "4096" lowers the values the validator checks.
        // PreUpgradeValidatorTest shows a NodeManager memory of 4096 failing, so with -opu the run
        // exits with code 2.
        Files.writeString(lowMemory, Files.readString(Path.of(blueprint)).replace("\"8192\"", "\"4096\""));
        Run failedValidation = run("-sv", "HDP3", "-s", "-opu", "-bp", lowMemory.toString(), "-cp", conf.toString());
        assertThat(failedValidation.exitCode()).isEqualTo(2);
        assertThat(failedValidation.output()).contains("PreUpgrade Validation Failed");

        int closedPort;
        // Binding port 0 yields a free port, and closing the socket leaves nothing listening
        // there. The upload to localhost on that port then fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Run failedUpload = run("-sv", "HDP3", "-tv", "7.1.7", "-s", "-bp", blueprint, "-dt", dir.resolve("t.json").toString(),
                "-cp", conf.toString(), "-cmsrv", "localhost", "-cmport", String.valueOf(closedPort));
        // The expected code comes from the ExitCodes enum instead of a literal number.
        assertThat(failedUpload.exitCode()).isEqualTo(ExitCodes.ERROR_DURING_DT_FILE_UPLOAD.getCode());
    }
}
