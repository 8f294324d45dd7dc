package com.wellerix.migration.cma.ssl.commands;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.wellerix.migration.cma.ssl.CmaSSLApplication;

import java.nio.file.Path;

import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ExitCodeGenerator;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.shell.jline.NonInteractiveShellRunner;

/**
 * Runs commands as the program does with command-line arguments; a test that ends with a handled error must be
 * marked @DirtiesContext, because the shell keeps that exit status for every later non-interactive run.
 */
@SpringBootTest(classes = {CmaSSLApplication.class, ShellOutput.class},
        properties = {"spring.shell.interactive.enabled=false", "spring.shell.history.enabled=false"})
abstract class ShellCommandTest {

    @Autowired
    NonInteractiveShellRunner shell;

    @Autowired
    ShellOutput output;

    @TempDir
    Path dir;

    void run(String... args) throws Exception {
        shell.run(args);
    }

    /** Runs the command, expects exit status 42 and returns what the shell printed. */
    String runFailing(String... args) {
        assertThatThrownBy(() -> shell.run(args))
                .isInstanceOfSatisfying(ExitCodeGenerator.class, e -> assertThat(e.getExitCode()).isEqualTo(42));
        return output.text();
    }
}
