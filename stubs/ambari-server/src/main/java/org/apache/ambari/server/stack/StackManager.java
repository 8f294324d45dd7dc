// Stand-in for the Ambari server's StackManager: reads stack definitions from
// <root>/<NAME>/<VERSION>/metainfo.json (+ kerberos.json, upgrades/config-upgrade.json and
// upgrades/<pack>.json for each pack metainfo.json lists), where <root> is a folder given or else
// the "stacks" folder on the classpath.
package org.apache.ambari.server.stack;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;

import org.apache.ambari.server.state.StackInfo;
import org.apache.ambari.server.state.stack.ConfigUpgradePack;
import org.apache.ambari.server.state.stack.UpgradePack;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class StackManager {
  private final Path stacksDir;
  private final Map<String, StackInfo> stacks = new HashMap<>();
  private final ObjectMapper mapper = new ObjectMapper()
      .setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE)
      .enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);

  /**
   * @param stacksDir folder of stack definitions; null or missing means the classpath's "stacks".
   */
  public StackManager(Path stacksDir) {
    // A missing folder falls back to the classpath here, where Ambari's StackManager rejects a
    // stack root that is not a directory.
    this.stacksDir = stacksDir != null && Files.isDirectory(stacksDir) ? stacksDir : null;
  }

  /**
   * The stack, read on first use; null when no definition exists for it.
   */
  public StackInfo getStack(String stackName, String stackVersion) {
    String stackPath = stackName + "/" + stackVersion + "/";
    // A stack with no definition is cached as null too; Ambari's manager instead parses every
    // stack when it is built.
    if (!stacks.containsKey(stackPath)) {
      stacks.put(stackPath, readStack(stackName, stackVersion, stackPath));
    }
    return stacks.get(stackPath);
  }

  private StackInfo readStack(String stackName, String stackVersion, String stackPath) {
    try (InputStream metainfo = open(stackPath + "metainfo.json")) {
      if (metainfo == null) {
        return null;
      }
      StackInfo stack = mapper.readValue(metainfo, StackInfo.class);
      stack.setNameAndVersion(stackName, stackVersion);
      stack.setKerberosDescriptor(read(stackPath + "kerberos.json", new TypeReference<Map<String, Object>>() {}));
      stack.setConfigUpgradePack(read(stackPath + "upgrades/config-upgrade.json", new TypeReference<ConfigUpgradePack>() {}));
      for (String packName : stack.getUpgradePackNames()) {
        UpgradePack pack = read(stackPath + "upgrades/" + packName + ".json", new TypeReference<UpgradePack>() {});
        if (pack == null) {
          throw new IOException("Upgrade pack " + packName + " listed by stack " + stackPath + " is missing");
        }
        stack.getUpgradePacks().put(packName, pack);
      }
      return stack;
    } catch (IOException e) {
      throw new UncheckedIOException("Error reading stack definition " + stackPath, e);
    }
  }

  private <T> T read(String file, TypeReference<T> type) throws IOException {
    try (InputStream in = open(file)) {
      return in == null ? null : mapper.readValue(in, type);
    }
  }

  private InputStream open(String file) throws IOException {
    if (stacksDir == null) {
      return StackManager.class.getClassLoader().getResourceAsStream("stacks/" + file);
    }
    Path path = stacksDir.resolve(file);
    return Files.exists(path) ? Files.newInputStream(path) : null;
  }
}
