/*
 * Builds Kerberos identities, each a principal with its service and keytab file name, from the
 * services of the template's first cluster and passes them to Utils.generateKerberosSummary with
 * the summary file name. Principals come from config items with two fixed names: role config group
 * items give value/host for each role's host, and service config items give the same plus an
 * HTTP/host principal per host. A set of principals already seen keeps each principal once across
 * all services.
 */
package com.wellerix.migration;

import com.wellerix.migration.cmtemplate.CMDeploymentTemplate;
import com.wellerix.migration.cmtemplate.Cluster;
import com.wellerix.migration.cmtemplate.Identities;
import com.wellerix.migration.cmtemplate.Item;
import com.wellerix.migration.cmtemplate.Kerberos;
import com.wellerix.migration.cmtemplate.Role;
import com.wellerix.migration.cmtemplate.RoleConfigGroup;
import com.wellerix.migration.cmtemplate.Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class KerberosSummary {

	public static String KERBEROS_ROLE_PRINC = "kerberos_role_princ_name";
	public static String KERBEROS_PRINC = "kerberos_princ_name";
	public static String KERBEROS_SUMMARY_FILE = "kerberos_summary.json";

	public void generatePrinciplesAndKeytabFiles(
			CMDeploymentTemplate cmDeploymentTemplate) throws ToolException {

		// Keytab file names keyed by service name; hive and hive_on_tez share hive.keytab, and any
		// service name not listed gets a null keytab.
		Map<String, String> keytabMapping = new HashMap<>();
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

		List<Identities> IdentList = new ArrayList<Identities>();
		String hostname = null;
		String principal = null;

		// Checked before every add, so the first service to produce a principal owns it and later
		// duplicates are dropped.
		Set<String> princSet = new HashSet<String>();

		try {

			List<Service> services = null;
			// A null template skips the scan, so an empty identity list is still written.
			if (cmDeploymentTemplate != null) {
				// Only the first cluster is read; an empty cluster list throws and surfaces as
				// ToolException.
				services = cmDeploymentTemplate.getClusters().get(0)
						.getServices();

				for (Service service : services) {

					List<RoleConfigGroup> roleConfigGroups = service
							.getRoleConfigGroups();

					List<Role> roles = service.getRoles();

					// 1) For Role config group
					if (roleConfigGroups != null) {
						for (RoleConfigGroup roleConfigGroup : roleConfigGroups) {
							List<Item> items = roleConfigGroup.getConfig()
									.getItems();
							for (Item item : items) {
								if (StringUtils.equals(item.getName(),
										KERBEROS_ROLE_PRINC)) {
									// The group's principal is paired with every role of the
									// service, whatever the role's type; for example, item value
									// "hdfs" with role hosts h1, h1, h2 yields "hdfs/h1" and
									// "hdfs/h2".
									for (Role role : roles) {

										hostname = role.getHostRef()
												.getHostname();
										principal = item.getValue() + "/"
												+ hostname;
										if (!princSet.contains(principal)) {
											identities = new Identities();
											identities.setPrincipal(principal);
											identities.setService(service
													.getName());
											identities
													.setKeytab(keytabMapping
															.get(service
																	.getName()));
											IdentList.add(identities);
											princSet.add(principal);
										}

									}

								}
							}
						}
					}

					// 2) For Service Config: service and HTTP principals
					List<Item> items = service.getConfig().getItems();
					for (Item item : items) {

						if (StringUtils.equals(item.getName(), KERBEROS_PRINC)) {
							for (Role role : roles) {
								// Null roles are skipped in this pass.
								if (role != null) {
									hostname = role.getHostRef().getHostname();

									principal = item.getValue() + "/"
											+ hostname;

									if (!princSet.contains(principal)) {
										identities = new Identities();
										identities.setPrincipal(principal);
										identities.setService(service
												.getName());
										identities.setKeytab(keytabMapping
												.get(service.getName()));
										IdentList.add(identities);
										princSet.add(principal);
									}

									// One HTTP principal per distinct host, with no service or
									// keytab set on that identity.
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

			kerberos = new Kerberos();
			kerberos.setIdentities(IdentList);

			// Write Kerberos summary file.
			Utils.generateKerberosSummary(kerberos, KERBEROS_SUMMARY_FILE);

		} catch (Exception e) {
			// Every failure, including a NullPointerException from a missing config, item list or
			// host reference, is reported with this single message.
			throw new ToolException("Failed to generate Keberos summary");
		}

	}

	public static void main(String[] args) {

	}
}
