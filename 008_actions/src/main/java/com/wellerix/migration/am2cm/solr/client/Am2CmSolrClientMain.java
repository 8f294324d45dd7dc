/*
 * Command-line entry point. run() parses and checks the options with commons-cli, splits the
 * ZooKeeper string into hosts and an optional chroot, and builds a CloudSolrClient. It then picks
 * DumpDocumentsAction or UploadDocumentsAction, executes it, and maps the outcome to an exit
 * status. main only passes that status to System.exit, so run itself returns without ending the
 * JVM.
 */
package com.wellerix.migration.am2cm.solr.client;

import com.wellerix.migration.am2cm.solr.client.actions.DumpDocumentsAction;
import com.wellerix.migration.am2cm.solr.client.actions.SolrAction;
import com.wellerix.migration.am2cm.solr.client.actions.UploadDocumentsAction;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.solr.client.solrj.impl.CloudSolrClient;

/**
 * Start of am2cm-solr-client: parses the options, connects to the SolrCloud named by its ZooKeeper
 * connection string and runs one action (dump or upload) on one collection.
 */
public final class Am2CmSolrClientMain {
    private static final String PROGRAM = "am2cm-solr-client";
    private static final String DUMP = "dump";
    private static final String UPLOAD = "upload";

    private Am2CmSolrClientMain() {
    }

    public static void main(String[] args) {
        System.exit(run(args));
    }

    /**
     * Returns the exit status: 0 when the action succeeded, 1 when it failed, 2 on bad options.
     */
    static int run(String[] args) {
        final Options options = getOptions();
        final CommandLine cmd;
        // These are assigned inside the try, which is allowed because the catch returns.
        final int readBlockSize;
        final int writeBlockSize;
        try {
            cmd = new DefaultParser().parse(options, args);
            // Option values and defaults go through the same positive-number check.
            readBlockSize = parsePositive(cmd, "r", "1000");
            writeBlockSize = parsePositive(cmd, "w", "100000");
            // The action is a required option, but its value is checked here. The comparison is
            // case-sensitive, so "Dump" is rejected.
            if (!DUMP.equals(cmd.getOptionValue("a")) && !UPLOAD.equals(cmd.getOptionValue("a"))) {
                throw new ParseException("Unknown action: " + cmd.getOptionValue("a"));
            }
            // --input is needed only for upload. Dump never reads it.
            if (UPLOAD.equals(cmd.getOptionValue("a")) && !cmd.hasOption("i")) {
                throw new ParseException("The upload action needs --input");
            }
        } catch (ParseException e) {
            // Missing required options or arguments also arrive here as ParseException from the
            // parser, so each bad command line ends with the message, the usage text and status 2.
            System.err.println(PROGRAM + ": " + e.getMessage());
            new HelpFormatter().printHelp(PROGRAM, options, true);
            return 2;
        }

        final String collection = cmd.getOptionValue("c");
        // host1:2181,host2:2181/chroot -> hosts [host1:2181, host2:2181] and chroot /chroot
        final String zkHost = cmd.getOptionValue("z");
        // The first '/' starts the chroot. With no '/', for example "h:2181", the whole string is
        // the host list [h:2181] and there is no chroot.
        final int chrootStart = zkHost.indexOf('/');
        final List<String> zkHosts = Arrays.asList((chrootStart < 0 ? zkHost : zkHost.substring(0, chrootStart)).split(","));
        final Optional<String> zkChroot = chrootStart < 0 ? Optional.empty() : Optional.of(zkHost.substring(chrootStart));

        // try-with-resources closes the client whether the action succeeds or throws.
        try (CloudSolrClient client = new CloudSolrClient.Builder(zkHosts, zkChroot).build()) {
            final SolrAction<Boolean> action;
            if (DUMP.equals(cmd.getOptionValue("a"))) {
                final String outputDir = cmd.getOptionValue("o", ".");
                // Succeeds if the directory already exists. If the path is a regular file, the
                // IOException leads to status 1.
                Files.createDirectories(Paths.get(outputDir));
                // Dump sorts its cursor on the unique key, which is "id" unless -k is given.
                action = new DumpDocumentsAction(client, collection, cmd.getOptionValue("k", "id"), readBlockSize,
                    writeBlockSize, outputDir);
            } else {
                // Upload uses only the read block size. -w, -o and -k are ignored.
                action = new UploadDocumentsAction(client, collection, readBlockSize, cmd.getOptionValue("i"));
            }
            action.execute();
            return 0;
        } catch (Am2CmSolrClientException | IOException | RuntimeException e) {
            System.err.println(PROGRAM + ": " + cmd.getOptionValue("a") + " of collection " + collection + " failed: "
                + ExceptionUtils.getRootCauseMessage(e));
            return 1;
        }
    }

    /**
     * Uses the default when the option is absent. "0", "-5", "abc" and values beyond int range
     * such as "3000000000" all end in the ParseException below, which run turns into status 2.
     */
    private static int parsePositive(CommandLine cmd, String option, String defaultValue) throws ParseException {
        final String value = cmd.getOptionValue(option, defaultValue);
        try {
            final int number = Integer.parseInt(value);
            if (number > 0) {
                return number;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new ParseException("-" + option + " needs a positive number: " + value);
    }

    private static Options getOptions() {
        // -a, -z and -c are required. The rest are optional, each with the default its description
        // gives or that run applies.
        return new Options()
            .addOption(Option.builder("a").longOpt("action").hasArg().required()
                .desc("dump: write the collection's documents as JSON lines into numbered tar.gz files; "
                    + "upload: add the documents of a .json/.tar.gz file, or of every such file in a directory")
                .build())
            .addOption(Option.builder("z").longOpt("zk-host").hasArg().required()
                .desc("ZooKeeper connection string of the SolrCloud, e.g. host1:2181,host2:2181/infra-solr").build())
            .addOption(Option.builder("c").longOpt("collection").hasArg().required().desc("Collection name").build())
            .addOption(Option.builder("k").longOpt("unique-key").hasArg()
                .desc("dump: unique key field the cursor sorts on. Default: id").build())
            .addOption(Option.builder("r").longOpt("read-block-size").hasArg()
                .desc("Documents read (dump) or added and committed (upload) at a time. Default: 1000").build())
            .addOption(Option.builder("w").longOpt("write-block-size").hasArg()
                .desc("dump: documents per tar.gz file. Default: 100000").build())
            .addOption(Option.builder("o").longOpt("output-dir").hasArg()
                .desc("dump: directory of the tar.gz files. Default: current directory").build())
            .addOption(Option.builder("i").longOpt("input").hasArg()
                .desc("upload: a .json or .tar.gz file, or a directory of them").build());
    }
}
