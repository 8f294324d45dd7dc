/*
 * Builds a Kerberos identity list from the first cluster of a deployment template and writes it as
 * pretty-printed JSON to a file. generatePrinciplesAndKeytabFiles walks each service twice: first
 * the items of every role config group, then the service's own config items. Each matching item
 * value is paired with each role's hostname to form a principal of the form value/hostname. One
 * set of principal strings is shared across both passes and all services, so each principal is
 * kept once, and the first pass to produce it decides its service and keytab. The finished list
 * goes to generateKerberosSummary, which does the file writing.
 */
package com.wellerix.migration;

import com.wellerix.migration.cmtemplate.model.CMDeploymentTemplate;
import com.wellerix.migration.cmtemplate.model.Identities;
import com.wellerix.migration.cmtemplate.model.Item;
import com.wellerix.migration.cmtemplate.model.Kerberos;
import com.wellerix.migration.cmtemplate.model.Role;
import com.wellerix.migration.cmtemplate.model.RoleConfigGroup;
import com.wellerix.migration.cmtemplate.model.Service;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class KerberosSummaryService {

    private static final Logger LOGGER = LogManager.getLogger(KerberosSummaryService.class.getName());

    /**
     * Item name looked up among role config group items; its value becomes the part of the
     * principal before the slash.
     */
    public static String KERBEROS_ROLE_PRINC = "kerberos_role_princ_name";
    /**
     * Item name looked up among service-level config items; a match also yields an HTTP principal
     * for each role host.
     */
    public static String KERBEROS_PRINC = "kerberos_princ_name";

    /**
     * A relative path, so the summary lands in the process's working directory.
     */
    public static String KERBEROS_SUMMARY_FILE = "kerberos_summary.json";

    /**
     * Needs a template whose first cluster has services, each with a non-null config and roles
     * with host references. Any exception on the way, including a failed write, surfaces as a
     * ToolException carrying only the fixed message, with no cause attached. A null template is
     * not an error and writes a summary with an empty identity list.
     */
    public void generatePrinciplesAndKeytabFiles(CMDeploymentTemplate cmDeploymentTemplate) throws ToolException {

        // map of the serviceNames with the keytab name
        Map<String, String> keytabMapping = new HashMap<>();
        // Keys are service names as they appear in the template. hive and hive_on_tez share one
        // keytab, and a service absent from this map gets a null keytab, which Gson leaves out of
        // the JSON.
        keytabMapping.put("hdfs", "hdfs.keytab");
        keytabMapping.put("atlas", "atlas.keytab");
        keytabMapping.put("hive_on_tez", "hive.keytab");
        keytabMapping.put("hive", "hive.keytab");
        keytabMapping.put("yarn", "yarn.keytab");
        keytabMapping.put("oozie", "oozie.keytab");
        keytabMapping.put("ranger", "ranger.keytab");
        keytabMapping.put("kms", "kms.keytab");
        keytabMapping.put("zookeeper", "zookeeper.keytab");
        keytabMapping.put("knox", "knox.keytab");
        keytabMapping.put("spark_on_yarn", "spark_on_yarn.keytab");
        keytabMapping.put("hbase", "hbase.keytab");
        keytabMapping.put("livy", "livy.keytab");

        Kerberos kerberos = null;
        Identities identities = null;
        // Identities in discovery order: services in template order, with a service's role-level
        // entries before its service-level ones.
        List<Identities> IdentList = new ArrayList<Identities>();
        String hostname = null;
        String principal = null;
        // Exact-string dedup across all services and both passes; for example, if a role config
        // group and the service config both yield "hdfs/h1", only the role-level entry is kept.
        Set<String> princSet = new HashSet<>();

        try {
            List<Service> services = null;
            if (cmDeploymentTemplate != null) {
                // Only the first cluster is read; an empty cluster list throws here and ends as
                // the ToolException below.
                services = cmDeploymentTemplate.getClusters().get(0).getServices();

                for (Service service : services) {
                    List<RoleConfigGroup> roleConfigGroups = service.getRoleConfigGroups();
                    List<Role> roles = service.getRoles();
                    List<Item> items = null;

                    if (roleConfigGroups != null) {
                        for (RoleConfigGroup roleConfigGroup : roleConfigGroups) {
                            // Every role config group must carry a config; a null one throws and
                            // aborts the whole summary.
                            items = roleConfigGroup.getConfig().getItems();
                            for (Item item : items) {
                                // each princ add the name of the serivce under config tag with key as serviceName and value as princName
                                // role level config customer princName
                                if (StringUtils.equals(item.getName(), KERBEROS_ROLE_PRINC)) {
                                    // A matching group item is paired with every role of the
                                    // service, not only the roles of that group; for example,
                                    // value "hive" with roles on h1 and h2 gives "hive/h1" and
                                    // "hive/h2".
                                    for (Role role : roles) {
                                        hostname = role.getHostRef().getHostname();
                                        principal = item.getValue() + "/" + hostname;

                                        if (!princSet.contains(principal)) {
                                            identities = new Identities();
                                            identities.setPrincipal(principal);
                                            identities.setService(service.getName());
                                            identities.setKeytab(keytabMapping.get(service.getName()));
                                            IdentList.add(identities);
                                            princSet.add(principal);
                                        }
                                    }
                                }

                            }
                        }
                    }

                    // service level config customer princName
                    items = service.getConfig().getItems();
                    // The service config must be non-null here even when the service has no role
                    // config groups.
                    for (Item item : items) {
                        if (StringUtils.equals(item.getName(), KERBEROS_PRINC)) {
                            for (Role role : roles) {
                                // Null roles are skipped in this pass only.
                                if (role != null) {
                                    hostname = role.getHostRef().getHostname();
                                    principal = item.getValue() + "/" + hostname;

                                    if (!princSet.contains(principal)) {
                                        identities = new Identities();
                                        identities.setPrincipal(principal);
                                        identities.setService(service.getName());
                                        identities.setKeytab(keytabMapping.get(service.getName()));
                                        IdentList.add(identities);
                                        princSet.add(principal);
                                    }
                                    // One HTTP principal per distinct hostname across the whole
                                    // cluster, with no service or keytab set, so those fields are
                                    // absent from its JSON entry; a second service on the same
                                    // host adds nothing.
                                    String httpPrincipal = "HTTP/" + hostname;
                                    if (!princSet.contains(httpPrincipal)) {
                                        identities = new Identities();
                                        identities.setPrincipal(httpPrincipal);
                                        IdentList.add(identities);
                                        princSet.add(httpPrincipal);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Also reached when the template is null, so the file is still written with an empty
            // identity list.
            kerberos = new Kerberos();
            kerberos.setIdentities(IdentList);

            generateKerberosSummary(kerberos, KERBEROS_SUMMARY_FILE);
        } catch (Exception e) {
            // Replaces the caught exception, including the more specific ToolException from the
            // write step.
            throw new ToolException("Failed to generate Keberos summary");
        }
    }

    /**
     * Serializes kerberos to the given path, replacing any existing file, with FileWriter's
     * platform default charset. HTML escaping is off, so characters such as '=' or '<' in values
     * are written literally rather than as unicode escapes.
     */
    public void generateKerberosSummary(Kerberos kerberos, String kerberos_summary) throws ToolException {
        Gson gson = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();

        File file = new File(kerberos_summary);

        try(FileWriter fileWriter = new FileWriter(file))  {
            // Logged before the JSON is written, so the message appears even when serialization
            // then fails.
            Utils.logToConsole("Kerberos summary file is generated at : " + file.getAbsolutePath());

            // The try-with-resources close flushes the writer; without it the file could be left
            // empty or partial.
            gson.toJson(kerberos, fileWriter);
        } catch (Exception e) {
            LOGGER.error("Exception in writing the file", e);
            throw new ToolException("Exception in writing Template file file" + e.getMessage());
        }
    }

    public static void main(String[] args) {
    }
}
