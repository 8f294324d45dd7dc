package com.wellerix.migration.cma.ssl.commands;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.jline.terminal.Terminal;
import org.jline.terminal.TerminalBuilder;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Primary;

/**
 * The shell's terminal for the tests: what the commands print (results and handled error messages) is kept in memory.
 */
@TestConfiguration
class ShellOutput {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @Bean
    @Primary
    Terminal testTerminal() throws IOException {
        return TerminalBuilder.builder().system(false).dumb(true).type("dumb")
                .streams(InputStream.nullInputStream(), out).build();
    }

    String text() {
        return out.toString(StandardCharsets.UTF_8);
    }
}
