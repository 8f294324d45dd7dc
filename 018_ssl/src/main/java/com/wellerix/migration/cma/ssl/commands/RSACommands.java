/*
 * Offers a top-level rsa shell command that reads a private key from a PEM file, using --passin as
 * its passphrase, and writes it out again through SSLUtils. The --traditional flag, logged as
 * PKCS1 against the default PKCS8, is passed to the converter together with the output passphrase.
 */
package com.wellerix.migration.cma.ssl.commands;

import com.wellerix.migration.cma.commons.security.ssl.PEMException;
import com.wellerix.migration.cma.commons.security.ssl.SSLUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.PrivateKey;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.shell.command.CommandHandlingResult;
import org.springframework.shell.command.CommandRegistration;
import org.springframework.shell.command.annotation.Command;
import org.springframework.shell.command.annotation.ExceptionResolver;
import org.springframework.shell.command.annotation.Option;

/**
 * No command prefix is set at class level, so the method registers as plain rsa.
 */
@Command(group = "SSL Commands")
public class RSACommands {

    private static final Logger LOGGER = LoggerFactory.getLogger(RSACommands.class);


    @Command(
            command = "rsa")
    public void rsa(
            @Option(longNames = "key", required = true)
            String inKeyFile,
            @Option(longNames = "passin")
            String passIn,
            @Option(longNames = "out", required = true)
            String outKeyFile,
            @Option(longNames = "passout")
            String passOut,
            @Option(longNames = "traditional", defaultValue = "false",
                    arity = CommandRegistration.OptionArity.ZERO)
            boolean traditional) {
        try {
            LOGGER.info("Converting RSA private key {} to {} format", inKeyFile,  traditional ? "PKCS1" : "PKCS8");
            // Read the key and write it in the target format
            PrivateKey privateKey = SSLUtils.readPrivateKey(new File(inKeyFile), passIn);
            String pemString = SSLUtils.convertToPEMFormat(
                    privateKey,
                    Optional.ofNullable(passOut).orElse(passIn) ,
                    traditional
            );
            Files.writeString(Paths.get(outKeyFile), pemString);
            // Log on success
            LOGGER.info("The output file {}", outKeyFile);
        } catch (IOException e) {
            throw new PEMException("An error occurred while converting", e);
        }
    }

    @ExceptionResolver(PEMException.class)
    CommandHandlingResult errorHandler(Exception e) {
        LOGGER.error(e.getMessage(), e);
        return CommandHandlingResult.of(e.getMessage(), 42);
    }
}
