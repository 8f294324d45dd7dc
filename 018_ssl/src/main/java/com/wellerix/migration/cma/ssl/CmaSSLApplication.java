/*
 * Starts the SSL tool as a Spring Shell application. main boots Spring, and the three classes
 * listed in EnableCommand become the shell's commands. The class also supplies the interactive
 * prompt.
 */
package com.wellerix.migration.cma.ssl;

import com.wellerix.migration.cma.ssl.commands.CertCommands;
import com.wellerix.migration.cma.ssl.commands.PKCS12Commands;
import com.wellerix.migration.cma.ssl.commands.RSACommands;

import org.jline.utils.AttributedString;
import org.jline.utils.AttributedStyle;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.shell.command.annotation.EnableCommand;
import org.springframework.shell.jline.PromptProvider;

@EnableCommand({RSACommands.class, PKCS12Commands.class, CertCommands.class})
@SpringBootApplication
public class CmaSSLApplication implements PromptProvider {

  public static void main(String[] args) {
    SpringApplication.run(CmaSSLApplication.class, args);
  }

  @Override
  public final AttributedString getPrompt() {
    // Shown before every input line in yellow, with a trailing space that separates it from what
    // the user types.
    return new AttributedString(
            "cma-ssl:> ",
            AttributedStyle.DEFAULT.foreground(AttributedStyle.YELLOW)
    );
  }
}
