package com.wellerix.migration.cma.master.commons.sources.scan.data.ozone.bucketnamespace;

/**
 * Light representation of ozone bucket namespace
 * @param bucketName name of the bucket
 * @param volumeName name of the volume
 */
public record BucketNamespaceLight(String bucketName, String volumeName) {

}
