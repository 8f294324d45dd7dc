package com.wellerix.migration.cma.master.core.sources.scan.data.ozone.location;

import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.OzoneLocationView;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.bucketnamespace.BucketNamespaceView;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.volumenamespace.VolumeNamespaceView;

import java.util.List;

/**
 * View for pending (incomplete change event) Ozone items grouped by type,
 * with parent context.
 */
public record OzonePendingChangesView(
    List<VolumeNamespaceView> volumes,
    List<BucketNamespaceView> buckets,
    List<OzoneLocationView> folders) {
}
