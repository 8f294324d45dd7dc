/*
 * Builds the Ansible inventory for a transition by filling an INI template from the classpath with
 * host lists. The first generate collects hosts per role. These are the CM cluster's hosts other
 * than the CM server, plus hosts fetched from AmbariClient for each service present in the Ambari
 * service set. Roles of absent services stay empty strings. Every host becomes one line with the
 * shared SSH settings appended, and the lists go into a map keyed by template variable names. The
 * second generate streams the template through a StringSubstitutor into the inventory file,
 * creating its parent directory first.
 */
package com.wellerix.migration.am2cm.server.ansible;

import com.wellerix.migration.am2cm.server.ambari.AmbariServices;
import com.wellerix.migration.am2cm.server.ambari.client.AmbariClient;
import com.wellerix.migration.am2cm.server.ambari.client.NameNodeNotFoundException;
import com.wellerix.migration.am2cm.server.ambari.clusters.domain.AmbariCluster;
import com.wellerix.migration.am2cm.server.ambari.servers.AmbariServer;
import com.wellerix.migration.am2cm.server.cm.clusters.domain.CmCluster;
import com.wellerix.migration.am2cm.server.cm.clusters.domain.CmClusterHost;
import com.wellerix.migration.am2cm.server.cm.servers.CmServer;
import com.wellerix.migration.am2cm.server.core.exceptions.ApiException;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringSubstitutor;
import org.apache.commons.text.io.StringSubstitutorReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class InventoryGenerator {

  private static final Logger LOGGER = LoggerFactory.getLogger(InventoryGenerator.class);

  /**
   * Classpath location of the INI template whose placeholders are named by the keys put into the
   * values map.
   */
  private static final String INVENTORY_TEMPLATE_YML = "transitions/am2cm-inventory-template.ini";
  private final AmbariClient ambariClient;

  public InventoryGenerator(AmbariClient ambariClient) {
    this.ambariClient = ambariClient;
  }

  /**
   * Each role string is empty unless its service appears in clusterServices, so Ambari is queried
   * only for installed services.
   */
  @Transactional
  public void generate(
      String inventoryFile,
      AmbariCluster ambariCluster,
      CmCluster cmCluster,
      String sshKeyFile,
      Set<String> clusterServices) {
    CmServer cmServer = cmCluster.getCmServer();
    String cmServerHost = cmServer.getHost();
    // Computed once and appended to every host line, so all inventory entries share the same key
    // file, user and port.
    String sshSettings = getSshSettings(cmServer, sshKeyFile);

    // The CM server host is left out of this list and listed separately as cm_server_host. The
    // comparison happens before trimming, so only an exact match is removed.
    List<String> hostsWithoutCmServer =
        cmCluster.getHosts().stream()
            .map(CmClusterHost::getHostName)
            .filter(host -> !Objects.equals(cmServerHost, host))
            .map(String::trim)
            .collect(Collectors.toList());
    String hostsWithoutCmServerWithSsh = getHostsWithSsh(hostsWithoutCmServer, sshSettings);
    AmbariServer ambariServer = ambariCluster.getAmbariServer();
    String ambariClusterId = ambariCluster.getClusterId();

    // The defaults stay empty when a service is missing, so its template placeholder resolves to
    // nothing instead of remaining as a literal variable.
    String kdcHostsWithSsh = "";
    if (clusterServices.contains(AmbariServices.KERBEROS.name())) {
      kdcHostsWithSsh = getHostsWithSsh(ambariClient.getKDCHosts(ambariServer, ambariClusterId),
          sshSettings);
    }

    String hbaseMasterHostsWithSsh = "";
    if (clusterServices.contains(AmbariServices.HBASE.name())) {
      hbaseMasterHostsWithSsh = getHostsWithSsh(
          ambariClient.getHBaseMasterHosts(ambariServer, ambariClusterId), sshSettings);
    }

    String activeNameNodeHostWithSsh = "";
    String allHdfsHostsWithSsh = "";
    String nameNodeHostsWithSsh = "";
    String journalNodeHostsWithSsh = "";
    String dataNodeHostsWithSsh = "";
    if (clusterServices.contains(AmbariServices.HDFS.name())) {
      // A missing active NameNode is only logged: active_namenode_host stays empty and the other
      // HDFS groups are still filled.
      try {
        activeNameNodeHostWithSsh = getHostWithSsh(
            ambariClient.getActiveNameNodeHost(ambariServer, ambariClusterId), sshSettings);
      } catch (NameNodeNotFoundException e) {
        LOGGER.error("An error occurred while getting the active Namenode!", e);
      }
      allHdfsHostsWithSsh = getHostsWithSsh(
          ambariClient.getAllHdfsHosts(ambariServer, ambariClusterId), sshSettings);
      nameNodeHostsWithSsh = getHostsWithSsh(
          ambariClient.getNameNodeHosts(ambariServer, ambariClusterId), sshSettings);
      journalNodeHostsWithSsh = getHostsWithSsh(
          ambariClient.getJournalNodeHosts(ambariServer, ambariClusterId), sshSettings);
      dataNodeHostsWithSsh = getHostsWithSsh(
          ambariClient.getDataNodeHosts(ambariServer, ambariClusterId), sshSettings);
    }

    String zookeeperServerHostsWithSsh = "";
    if (clusterServices.contains(AmbariServices.ZOOKEEPER.name())) {
      zookeeperServerHostsWithSsh = getHostsWithSsh(
          ambariClient.getZookeeperServerHosts(ambariServer, ambariClusterId), sshSettings);
    }

    String atlasServerHostsWithSsh = "";
    if (clusterServices.contains(AmbariServices.ATLAS.name())) {
      atlasServerHostsWithSsh = getHostsWithSsh(
          ambariClient.getAtlasServerHosts(ambariServer, ambariClusterId), sshSettings);
    }

    String rangerDbServerHostWithSsh = "";
    if (clusterServices.contains(AmbariServices.RANGER.name())) {
      rangerDbServerHostWithSsh = getHostWithSsh(
          ambariClient.getRangerDbHost(ambariServer, ambariClusterId), sshSettings);
    }

    String rangerKmsDbServerHostWithSsh = "";
    if (clusterServices.contains(AmbariServices.RANGER_KMS.name())) {
      rangerKmsDbServerHostWithSsh = getHostWithSsh(
          ambariClient.getRangerKmsDbHost(ambariServer, ambariClusterId), sshSettings);
    }

    String oozieDbHost = "";
    if (clusterServices.contains(AmbariServices.OOZIE.name())) {
      oozieDbHost = getHostWithSsh(
          ambariClient.getOozieDbHost(ambariServer, ambariClusterId), sshSettings);
    }

    // AMBARI_INFRA_SOLR takes precedence; the AMBARI_INFRA host lookup is consulted only when that
    // service is absent. Both fill the same placeholder.
    String infraSolrServerHostsWithSsh = "";
    if (clusterServices.contains(AmbariServices.AMBARI_INFRA_SOLR.name())) {
      infraSolrServerHostsWithSsh = getHostsWithSsh(
          ambariClient.getAmbariInfraSolrServerHosts(ambariServer, ambariClusterId), sshSettings);
    } else if (clusterServices.contains(AmbariServices.AMBARI_INFRA.name())) {
      infraSolrServerHostsWithSsh = getHostsWithSsh(
          ambariClient.getAmbariInfraHosts(ambariServer, ambariClusterId), sshSettings);
    }

    String hiveServerHostsWithSsh = "";
    if (clusterServices.contains(AmbariServices.HIVE.name())) {
      hiveServerHostsWithSsh = getHostsWithSsh(
          ambariClient.getHiveServerHosts(ambariServer, ambariClusterId), sshSettings);
    }

    String kafkaBrokerHostsWithSsh = "";
    if (clusterServices.contains(AmbariServices.KAFKA.name())) {
      kafkaBrokerHostsWithSsh = getHostsWithSsh(
          ambariClient.getKafkaBrokerHosts(ambariServer, ambariClusterId), sshSettings);
    }

    String yarnTimeLineHostsWithSsh = "";
    if (clusterServices.contains(AmbariServices.YARN.name())) {
      yarnTimeLineHostsWithSsh = getHostsWithSsh(
          ambariClient.getYarnTimeLineHosts(ambariServer, ambariClusterId), sshSettings);
    }

    // The CM and Ambari server hosts are always included, whatever the installed services are.
    String cmServerHostWithSsh = getHostWithSsh(cmServerHost, sshSettings);
    String ambariServerHostWithSsh = getHostWithSsh(ambariServer.getHost(), sshSettings);

    Map<String, String> values = new HashMap<>();
    values.put("cm_server_host", cmServerHostWithSsh);
    values.put("ambari_server_host", ambariServerHostWithSsh);
    values.put("hosts_without_cm_server_host", hostsWithoutCmServerWithSsh);
    values.put("kdc_host", kdcHostsWithSsh);
    values.put("active_namenode_host", activeNameNodeHostWithSsh);

    values.put("hdfs_all_hosts", allHdfsHostsWithSsh);
    values.put("hdfs_namenode_hosts", nameNodeHostsWithSsh);
    values.put("hdfs_journalnode_hosts", journalNodeHostsWithSsh);
    values.put("hdfs_datanode_hosts", dataNodeHostsWithSsh);

    values.put("yarn_timeline_hosts", yarnTimeLineHostsWithSsh);
    values.put("hbase_master_host", hbaseMasterHostsWithSsh);
    values.put("zookeeper_server_hosts", zookeeperServerHostsWithSsh);
    values.put("atlas_server_hosts", atlasServerHostsWithSsh);
    values.put("infra_solr_server_hosts", infraSolrServerHostsWithSsh);
    values.put("ranger_db_server_host", rangerDbServerHostWithSsh);
    values.put("ranger_kms_db_server_host", rangerKmsDbServerHostWithSsh);
    // The Oozie value also carries the SSH settings, just like the other single-host entries.
    values.put("oozie_db_server_host", oozieDbHost);
    values.put("hive_server_hosts", hiveServerHostsWithSsh);
    values.put("kafka_broker_hosts", kafkaBrokerHostsWithSsh);

    // Writes the collected values into the template at the given path.
    generate(inventoryFile, values);
  }

  /**
   * Yields an empty string when auto-configure SSH is off, which leaves bare host names. Otherwise
   * it yields, for example, " ansible_ssh_private_key_file=/k ansible_user=root ansible_port=22"
   * with a leading space that separates it from the host name.
   */
  private String getSshSettings(CmServer cmServer, String sshKeyFile) {
    String sshSettings = "";
    if (cmServer.isAutoConfigureSsh()) {
      sshSettings =
          String.format(
              " ansible_ssh_private_key_file=%1s ansible_user=%2s ansible_port=%d",
              sshKeyFile, cmServer.getSshUser(), cmServer.getSshPort());
    }
    return sshSettings;
  }

  /**
   * Wraps one host so that single-host roles get the same trimming and blank filtering; a blank
   * host yields an empty string.
   */
  private String getHostWithSsh(String hostComponent, String sshSettings) {
    return getHostsWithSsh(Collections.singleton(hostComponent), sshSettings);
  }

  /**
   * Trims each name, drops blank ones, appends the settings and joins with newlines. For example,
   * ["n1", " ", "n2 "] with settings S gives "n1S\nn2S", and an empty collection gives "".
   */
  private String getHostsWithSsh(Collection<String> hostComponents, String sshSettings) {
    return hostComponents.stream()
        .map(String::trim)
        .filter(StringUtils::isNotBlank)
        .map(hostName -> hostName + sshSettings)
        .collect(Collectors.joining("\n"));
  }

  /**
   * Public so that a caller can supply its own map. The template is read from the classpath and
   * written over the target file.
   */
  public void generate(String inventoryFile, Map<String, String> values) {
    try {
      Path inventoryFilePath = Paths.get(inventoryFile);
      // The parent directory is created first because FileWriter does not create missing
      // directories.
      FileUtils.forceMkdir(inventoryFilePath.getParent().toFile());
      if (!Files.exists(inventoryFilePath)) {
        Files.createFile(inventoryFilePath);
      }
      // Placeholders without a key in values stay as they are in the output.
      StringSubstitutor stringSubstitutor = new StringSubstitutor(values);

      // StringSubstitutorReader resolves placeholders while the template streams, so the whole
      // template is never held as one string. try-with-resources closes all four streams, which
      // also flushes the writer.
      try (InputStream inputStream =
              InventoryGenerator.class
                  .getClassLoader()
                  .getResourceAsStream(INVENTORY_TEMPLATE_YML);
          StringSubstitutorReader reader =
              new StringSubstitutorReader(
                  new InputStreamReader(inputStream, StandardCharsets.UTF_8), stringSubstitutor);
          BufferedReader br = new BufferedReader(reader);
          FileWriter fw = new FileWriter(inventoryFilePath.toFile()); ) {
        // FileWriter truncates the file, so the inventory is replaced completely, not appended to.
        IOUtils.copy(br, fw);
        LOGGER.debug("inventoryFilePath:{}", inventoryFilePath);
      }
    } catch (IOException e) {
      // The IOException is logged with the file name and rethrown as an ApiException carrying the
      // same message.
      LOGGER.error("An error occurred while generating the {} inventory file!", inventoryFile, e);
      throw new ApiException(
          String.format("An error occurred while generating the %s inventory file!", inventoryFile),
          e);
    }
  }
}
