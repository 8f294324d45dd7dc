package com.wellerix.migration.am2cm.upgrade;

import com.wellerix.migration.am2cm.upgrade.utils.Utils;
import com.wellerix.migration.stubs.ambari.AmbariModel;
import com.wellerix.migration.stubs.ambari.AmbariRestServer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.cli.ParseException;
import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

/**
 * Test support (@RegisterExtension): for each test, the Ambari REST stand-in holding the example
 * cluster (cl1: HDFS, YARN, ZOOKEEPER) on a free port, and the tool's command line pointed at it.
 * All tests share one data dir, because HostParser fixes its folder when its class loads.
 */
public final class AmbariStandIn implements BeforeEachCallback, AfterEachCallback {
  public static final Path DATA_DIR = Path.of("target", "test-data").toAbsolutePath();

  public AmbariModel model;
  private AmbariRestServer server;

  @Override
  public void beforeEach(ExtensionContext context) throws IOException {
    try (InputStream in = AmbariStandIn.class.getClassLoader().getResourceAsStream("ambari-model-example.json")) {
      model = AmbariModel.read(in);
      server = AmbariRestServer.start(model, 0);
    }
  }

  /**
   * The tool's arguments for this stand-in, the shipped config files and the shared data dir, then
   * the given ones.
   */
  public String[] args(String... more) {
    List<String> args = new ArrayList<>(Arrays.asList("-a", "localhost", "-P", String.valueOf(server.getPort()),
        "-dd", DATA_DIR.toString(), "-ld", DATA_DIR.resolve("logs").toString(),
        "-conf", Path.of("src", "main", "resources", "conf", "upgrade_config.json").toString(),
        "-svc", Path.of("src", "main", "resources", "conf", "service_config.json").toString()));
    args.addAll(Arrays.asList(more));
    return args.toArray(new String[0]);
  }

  /**
   * Parses the arguments and empties the cache of an earlier test.
   */
  public CommandLineManager parse(String... more) throws ParseException {
    CommandLineManager commandLineManager = CommandLineManager.getCommandLineManager();
    commandLineManager.parseArgs(args(more));
    Utils.clearConfigDir();
    return commandLineManager;
  }

  @Override
  public void afterEach(ExtensionContext context) {
    server.stop();
    CommandLineManager.cleanup();
    Utils.cleanup();
  }
}
