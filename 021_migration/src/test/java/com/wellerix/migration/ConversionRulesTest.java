/*
 * Unit-tests the conversion rules: ConfigHelper's value translation and default checks, the
 * converters ServiceFactory hands out, the safety valve formats, host group parsing and KMS
 * detection. The shared Cache is filled once before all tests with a conf folder, source and
 * target versions, host groups, an empty blueprint config map and one user property. The tests
 * then depend on that state.
 */
package com.wellerix.migration;

import static org.assertj.core.api.Assertions.assertThat;

import com.wellerix.migration.blueprints.Component;
import com.wellerix.migration.blueprints.HostGroup;
import com.wellerix.migration.cmtemplate.ConfigHelper;
import com.wellerix.migration.cmtemplate.HostGroupHelper;
import com.wellerix.migration.common.Cache;
import com.wellerix.migration.common.TargetRelease;
import com.wellerix.migration.services.ServiceConverter;
import com.wellerix.migration.services.ServiceFactory;
import com.google.gson.Gson;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules that turn blueprint keys and values into template configs.
 */
class ConversionRulesTest {

    /**
     * Static because the BeforeAll method, which is static, needs the folder.
     */
    @TempDir
    static Path dir;

    private final ConfigHelper configHelper = new ConfigHelper();

    @BeforeAll
    static void loadConf() throws Exception {
        // These static Cache fields are set before Cache.getInstance() is first called in this
        // class.
        Cache.CONFIG_PATH = TestFiles.copyConf(dir).toString();
        Cache.sourceVersion = "HDP3";
        Cache.targetRelease = TargetRelease.CDP_717;
        Cache cache = Cache.getInstance();
        // Host group mappings that the HOSTGROUP tokens below resolve to: master has one host,
        // worker has two.
        cache.getGrpHostMapping().put("master", List.of("m1"));
        cache.getGrpHostMapping().put("worker", List.of("w1", "w2"));
        cache.setBpConfigsTypeMap(Map.of());
        // Read back through "INPUT::database_host" for HIVE below. The property name combines the
        // prefix, the service and the input name.
        cache.getUserProp().setProperty("SERVICE_HIVE_database_host", "db1");
    }

    @Test
    void hostGroupTokensBecomeHostnames() {
        assertThat(configHelper.translateToCMVal("fs.defaultFS", "hdfs://%HOSTGROUP::master%:8020", "HDFS", null, Map.of()))
                .isEqualTo("hdfs://m1:8020");
        // proxy-user settings list every host of the group
        assertThat(configHelper.translateToCMVal("hadoop.proxyuser.hive.hosts", "%HOSTGROUP::worker%", "HDFS", null, Map.of()))
                .isEqualTo("w1,w2,");
        // Boolean text is lowercased: "TRUE" gives "true".
        assertThat(configHelper.translateToCMVal("dfs.webhdfs.enabled", "TRUE", "HDFS", null, Map.of())).isEqualTo("true");
    }

    @Test
    void serviceConvertersApplyIgnoreListsAndPrincipalRules() {
        ServiceConverter converter = ServiceFactory.getService("HDFS");
        // The key is on the ignore list, so the value is dropped and null comes back.
        assertThat(converter.convertToCMValue("dfs.domain.socket.path", "/x", List.of("dfs.domain.socket.path"), Map.of())).isNull();
        assertThat(converter.convertToCMValue("kerberos_princ_name", "hdfs-cl1@EXAMPLE.COM", List.of(), Map.of())).isEqualTo("hdfs-cl1");
        // Traced through ServiceConverter: the text before "@" is "nn/_HOST", and the text before
        // "/" of that is "nn". A null ignore list is allowed.
        assertThat(converter.convertToCMValue("kerberos_role_princ_name", "nn/_HOST@EXAMPLE.COM", null, Map.of())).isEqualTo("nn");
        assertThat(converter.convertToCMKey("dfs.replication")).isEqualTo("dfs.replication");
    }

    @Test
    void safetyValveEntriesKeepTheFormatOfTheirFile() {
        // An empty name still gets the default converter.
        ServiceConverter converter = ServiceFactory.getService("");
        // The valve name has no .properties, .conf or .cfg and no env_safety_valve, so its entries
        // use the XML format.
        String xml = converter.getUpdatedSafetyEntries("hdfs_service_config_safety_valve",
                "<property><name>b</name><value>2</value></property>", "a", "1");
        assertThat(xml).isEqualTo("<property><name>a</name><value>1</value></property><property><name>b</name><value>2</value></property>");
        // Whitespace between the tags is not kept, while an escaped "&amp;" in a value stays
        // escaped.
        assertThat(converter.getUpdatedSafetyEntries("hdfs_service_config_safety_valve",
                "<property>\n <name>b</name>\n <value>x&amp;y</value>\n</property>", "a", "1"))
                .isEqualTo("<property><name>a</name><value>1</value></property><property><name>b</name><value>x&amp;y</value></property>");
        // A null current text is treated as empty, giving just the one new property.
        assertThat(converter.getUpdatedSafetyEntries("hdfs_service_config_safety_valve", null, "a", "1"))
                .isEqualTo("<property><name>a</name><value>1</value></property>");
        // ".properties" in the valve name selects the line format. The old "a=0" is replaced by
        // "a=1", and the TreeMap sorts the keys, giving "a=1\nb=2".
        String lines = converter.getUpdatedSafetyEntries("kafka.properties_role_safety_valve", "b=2\na=0", "a", "1");
        assertThat(lines).isEqualTo("a=1\nb=2");
    }

    @Test
    void hostGroupComponentsAreNamedByTheirNameEntryAndConfigurationsMayBeMissing() throws Exception {
        // Components carry a name and a provision_action, and the host group has no configurations
        // key at all.
        Map<String, Object> blueprint = new Gson().fromJson("{\"host_groups\": [{\"name\": \"master\", \"components\":"
                + " [{\"name\": \"NAMENODE\", \"provision_action\": \"INSTALL_AND_START\"}],"
                + " \"hosts\": [{\"hostname\": \"m1.example.com\"}]}]}", Map.class);
        HostGroup master = HostGroupHelper.parseAndGetHostGroupsObj(blueprint).get(0);
        assertThat(master.getComponents()).extracting(Component::getName).containsExactly("NAMENODE");
        // A host group without configurations yields an empty collection, not null.
        assertThat(master.getConfigurations()).isEmpty();
    }

    @Test
    void kmsIsHaWithSeveralProviderHostsAndKerberosWithKerberosAuthentication() {
        ServiceConverter kms = ServiceFactory.getService("RANGER_KMS");
        // Traced through RangerKmsServiceConverter: the text between "@" and the next "/" is
        // "%HOSTGROUP::master%;%HOSTGROUP::worker%". Split on ";" that gives two hosts, so HA is
        // on.
        Map<String, Map<String, String>> ha = Map.of(
                "core-site", Map.of("hadoop.security.key.provider.path", "kms://http@%HOSTGROUP::master%;%HOSTGROUP::worker%:9292/kms"),
                "kms-site", Map.of("hadoop.kms.authentication.type", "kerberos"));
        // core-site is absent here, so the hdfs-site URI is used. "h1:9292" is one host, so HA is
        // off, and "simple" is not kerberos.
        Map<String, Map<String, String>> single = Map.of(
                "hdfs-site", Map.of("dfs.encryption.key.provider.uri", "kms://http@h1:9292/kms"),
                "kms-site", Map.of("hadoop.kms.authentication.type", "simple"));
        assertThat(kms.isKMSHAEnabled(ha)).isTrue();
        assertThat(kms.isKerberosEnabledKMS(ha)).isTrue();
        assertThat(kms.isKMSHAEnabled(single)).isFalse();
        assertThat(kms.isKerberosEnabledKMS(single)).isFalse();
        // The default converter answers false whatever the configs hold.
        assertThat(ServiceFactory.getService("HDFS").isKMSHAEnabled(ha)).isFalse();
    }

    @Test
    void mappingValuesAreResolvedFromInputsAndBlueprint() {
        Map<String, Map<String, String>> bp = Map.of("zoo.cfg", Map.of("clientPort", "2181"));
        // The FIXED_INPUT prefix returns the text after it as the value.
        assertThat(configHelper.getCMTranslatedValue("k", "FIXED_INPUT::true", "ZOOKEEPER", bp)).isEqualTo("true");
        // "BP::type::key" reads clientPort from the zoo.cfg entry of the blueprint map.
        assertThat(configHelper.getCMTranslatedValue("k", "BP::zoo.cfg::clientPort", "ZOOKEEPER", bp)).isEqualTo("2181");
        // A config type that is missing from the blueprint map gives null.
        assertThat(configHelper.getCMTranslatedValue("k", "BP::missing-type::x", "ZOOKEEPER", bp)).isNull();
        assertThat(configHelper.getCMTranslatedValue("k", "INPUT::database_host", "HIVE", bp)).isEqualTo("db1");
        // A value with no known prefix comes back unchanged.
        assertThat(configHelper.getCMTranslatedValue("k", "plain", "HIVE", bp)).isEqualTo("plain");
    }

    @Test
    void defaultValuesAreRecognisedWithAlternatives() {
        // "3" is the default for dfs.replication and "2" is not.
        assertThat(configHelper.isDefaultValue("dfs.replication", null, "3", "HDFS")).isTrue();
        assertThat(configHelper.isDefaultValue("dfs.replication", null, "2", "HDFS")).isFalse();
        // "2000" is a ZooKeeper value, and asking with service HDFS does not count it as a
        // default.
        assertThat(configHelper.isDefaultValue("tickTime", null, "2000", "HDFS")).isFalse();
    }
}
