/*
 * Carries one replication policy's settings and state as a plain Lombok bean with a builder,
 * accessors and both constructors. Nothing here reads or checks the values.
 */
package com.wellerix.migration.cma.plugins.pc.rm;

import com.wellerix.migration.cma.commons.domain.rm.RMPolicyState;
import com.wellerix.migration.cma.commons.domain.rm.RMPolicySubmitType;

import java.time.ZonedDateTime;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * Flat policy view without transition, source-cluster key or type-specific fields. It does include
 * the S3 access and secret keys.
 */
@Data
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class RMPolicyView {

    private String name;
    private String description;
    private String s3BucketPath;
    private String s3BucketAccessKey;
    private String s3BucketSecretKey;
    private String s3CredentialName;
    private String crn;
    private String sourceCrn;
    private String targetCrn;
    /**
     * The type is abstract, so any value is a subclass such as AwsCredential or
     * AzureClientCredential, each building its own access string and export lines.
     */
    private CloudCredential cloudCredential;
    private String clusterPlatform;
    private String cloudStoragePath;
    private Long frequencyInSec;
    /**
     * ZonedDateTime keeps the zone along with the start time.
     */
    private ZonedDateTime startTime;
    private String serviceName;
    private String mapreduceServiceName;
    private RMPolicySubmitType rmPolicySubmitType;
    private String sourceClusterIdentifier;
    private RMPolicyState rmPolicyState;
}
