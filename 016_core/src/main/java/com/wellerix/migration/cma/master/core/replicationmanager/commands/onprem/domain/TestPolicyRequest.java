/*
 * Holds a test-policy request as a Jackson-mapped bean, with Lombok generating accessors, equals,
 * hashCode and toString for it and for each nested class.
 */
package com.wellerix.migration.cma.master.core.replicationmanager.commands.onprem.domain;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import lombok.Data;

@Data
public class TestPolicyRequest {

    private String type;

    private String policyName;

    private String cloudCred;

    private String sourceCluster;

    private String sourceDataset;

    private String targetDataset;

    private String targetCluster;

    /**
     * Jackson binds the dotted JSON key as one literal name to this flat field, not to a nested
     * "cloud" object; the two properties below work the same way.
     */
    @JsonProperty("cloud.encryptionAlgorithm")
    private String cloudEncryptionAlgorithm;

    @JsonProperty("cloud.encryptionKey")
    private String cloudEncryptionKey;

    @JsonProperty("hive.externalTable.baseDirectory")
    private String hiveExternalTableBaseDirectory;


    /**
     * Iceberg settings sit two levels down, under arguments.icebergArguments in the JSON.
     */
    private Arguments arguments;

    @Data
    public static class Arguments {
        private IcebergArguments icebergArguments;
    }

    @Data
    public static class IcebergArguments {
        private Boolean distCpOnSource;
        private String altStagingLocation;
        /**
         * Each mapping entry is one key/value pair.
         */
        private List<LocationMapping> locationMapping;
    }

    @Data
    public static class LocationMapping {
        private String key;
        private String value;
    }

}
