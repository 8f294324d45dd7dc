/*
 * Loads the details of every cluster host from Ambari's hosts API as one JSON file per host and
 * parses the files into a list that is cached for the object's lifetime. Host names come from the
 * shared HostsParser. When the hosts directory is missing or empty, it is created and each host's
 * response is fetched through readApiResponse. Every file in the directory is then parsed, and
 * unreadable files are logged and skipped.
 */
package com.wellerix.migration.am2cm.upgrade.parsers;

import com.wellerix.migration.am2cm.upgrade.CommandLineManager;
import com.wellerix.migration.am2cm.upgrade.UpgradeException;
import com.wellerix.migration.am2cm.upgrade.utils.Utils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HostParser implements AmbariApiParser {

    private static final Logger LOGGER = LoggerFactory.getLogger(HostParser.class);
    /**
     * The config directory is resolved once, when the class is initialized.
     */
    private static final String CONFIG_DIR = Utils.getConfigDir();
    public static final String HOST_FILE_DIR = CONFIG_DIR + "/hosts";
    /**
     * %1$s takes the cluster name and %2$s the host name, so cluster "c1" and host "h1" give
     * "api/v1/clusters/c1/hosts/h1".
     */
    public static final String HOST_API = "api/v1/clusters/%1$s/hosts/%2$s";

    private final ObjectMapper mapper = new ObjectMapper();
    private List<HostResponse> hostResponses;
    private final HostsParser hostsParser;
    private final boolean enableCaching;

    public HostParser(final HostsParser hostsParser) {
        // The caching flag is read from the command-line settings at construction time.
        this(hostsParser, CommandLineManager.getCommandLineManager().isCachingEnabled());
    }

    public HostParser(final HostsParser hostsParser, final boolean enableCaching) {
        this.hostsParser = hostsParser;
        this.enableCaching = enableCaching;
    }

    @Override
    public String getApiEndpoint() {
        // The interface's no-argument form has no host to fill in, so a literal placeholder is
        // used. parse() passes real host names instead.
        return getApiEndpoint("<hostname>");
    }

    public String getApiEndpoint(final String hostName) {
        return String.format(HOST_API, CommandLineManager.getCommandLineManager().getClusterName(), hostName);
    }

    @Override
    public boolean isCachingEnabled() {
        return enableCaching;
    }

    /**
     * The list is built only on the first successful call; later calls return the same list
     * without touching the disk.
     */
    public List<HostResponse> parse() throws UpgradeException {
        if (hostResponses == null) {
            try {
                final Path hostDir = Paths.get(HOST_FILE_DIR);
                // Downloads happen only when there are no host files yet. A non-empty directory is
                // read as it stands, whatever the caching flag says.
                if (!Files.exists(hostDir) || Utils.isDirectoryEmpty(hostDir)) {
                    Files.createDirectories(hostDir);
                    final List<String> hostNames = hostsParser.parse();

                    for (final String hostName : hostNames) {
                        final Path hostFile = Paths.get(HOST_FILE_DIR, String.format("%s.json", hostName));
                        // The downloaded text is parsed once here, but the returned value is
                        // discarded, because the list is built by re-reading the directory below.
                        readApiResponse(hostFile.toAbsolutePath().toString(), HostResponse.class, getApiEndpoint(hostName));
                    }
                }
                // Every entry in the directory is parsed, including files that were not downloaded
                // for a current host. The try-with-resources closes the directory stream.
                try (final Stream<Path> stream = Files.list(hostDir)) {
                    hostResponses = stream
                            .map(Path::toAbsolutePath)
                            .map(absolutePath -> {
                                try {
                                    return parse(absolutePath);
                                } catch (final IOException ioException) {
                                    LOGGER.error(String.format("Exception in reading/parsing %s file. ", absolutePath), ioException);
                                    // Returning null lets the filter drop one bad file without
                                    // failing the whole list.
                                    return null;
                                }
                            })
                            .filter(Objects::nonNull)
                            .collect(Collectors.toList());
                }
            } catch (final IOException e) {
                // Failures in creating, checking or listing the directory are wrapped here.
                // Download failures already arrive as an UpgradeException.
                throw new UpgradeException(String.format("Exception in reading/parsing files in %s dir. ", HOST_FILE_DIR), e);
            }
        }

        return hostResponses;
    }

    private HostResponse parse(final Path path) throws IOException {
        try (final FileReader reader = new FileReader(path.toFile())) {
            return mapper.readValue(reader, HostResponse.class);
        }
    }

    /**
     * This returns null until parse() has completed successfully.
     */
    public List<HostResponse> getHostResponses() {
        return hostResponses;
    }
}
