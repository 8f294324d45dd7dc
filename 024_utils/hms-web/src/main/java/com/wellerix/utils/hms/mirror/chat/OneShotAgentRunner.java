/*
 * Starts one CLI process for each call to run, writes the prompt to its standard input and reads
 * its merged standard output and error as the answer. The command path, model, working directory
 * and API key all come from ClaudeCliManager on every call. The only state kept between calls is
 * the manager and the timeout; each call gets its own process and reader thread. I/O failures,
 * read failures, timeouts and interrupts are returned as "Error:" text instead of being thrown.
 */
package com.wellerix.utils.hms.mirror.chat;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * Runs the agent CLI once in print mode: the prompt goes to its standard input and its text output
 * is the answer. Failures come back as text starting with "Error:".
 */
@Slf4j
@Component
@ConditionalOnProperty(name = "hms-mirror.features.llm.enabled", havingValue = "true")
public class OneShotAgentRunner {

    private final ClaudeCliManager cliManager;
    /**
     * Upper bound in seconds on how long run waits for the process to exit; it is 300 when the
     * property is unset.
     */
    private final int timeoutSeconds;

    public OneShotAgentRunner(ClaudeCliManager cliManager,
                              @Value("${hms-mirror.llm.one-shot-timeout-seconds:300}") int timeoutSeconds) {
        this.cliManager = cliManager;
        this.timeoutSeconds = timeoutSeconds;
    }

    public boolean isAvailable() {
        return cliManager.isCliAvailable();
    }

    /**
     * @param model the model to use, or null for the configured one
     */
    public String run(String prompt, String model) {
        // Print mode with plain text output; the prompt is not passed as an argument but written
        // to standard input below.
        List<String> cmd = new ArrayList<>(List.of(cliManager.getCliPath(), "-p", "--output-format", "text"));
        // A null model falls back to the manager's model; if the result is null or blank, --model
        // is left off the command.
        String effectiveModel = model != null ? model : cliManager.getModel();
        if (effectiveModel != null && !effectiveModel.isBlank()) {
            cmd.add("--model");
            cmd.add(effectiveModel);
        }
        // Merging standard error into standard output leaves one stream to drain, and error text
        // is read with the answer, so it shows up in the "exited with" message.
        ProcessBuilder builder = new ProcessBuilder(cmd).directory(cliManager.getContextDir().toFile())
                .redirectErrorStream(true);
        // The key is set only when the manager has one; otherwise the child keeps whatever the
        // copied parent environment holds.
        if (cliManager.getApiKey() != null) {
            builder.environment().put("ANTHROPIC_API_KEY", cliManager.getApiKey());
        }
        try {
            Process process = builder.start();
            // Closing the stream after writing marks the end of the prompt for a CLI that reads to
            // end of input.
            try (OutputStream in = process.getOutputStream()) {
                in.write(prompt.getBytes(StandardCharsets.UTF_8));
            }
            // read on another thread, so the timeout holds while the agent keeps its output open
            FutureTask<byte[]> output = new FutureTask<>(process.getInputStream()::readAllBytes);
            new Thread(output).start();
            // On timeout the process is killed and any output read so far is dropped.
            if (!process.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                return "Error: the agent did not answer within " + timeoutSeconds + " s";
            }
            // get() waits until the reader reaches end of stream, so out holds everything the
            // process wrote to either stream.
            String out = new String(output.get(), StandardCharsets.UTF_8);
            // A non-zero exit is still returned as text, for example "Error: the agent exited with
            // 1: " followed by the trimmed output.
            if (process.exitValue() != 0) {
                return "Error: the agent exited with " + process.exitValue() + ": " + out.trim();
            }
            return out;
        } catch (IOException e) {
            return "Error: " + e.getMessage();
        } catch (ExecutionException e) {
            // This wraps whatever readAllBytes threw on the reader thread.
            return "Error: " + e.getCause().getMessage();
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets the caller's thread still see the interrupt after
            // the error text is returned.
            Thread.currentThread().interrupt();
            return "Error: interrupted";
        }
    }
}
