/*
 * Immutable record of one folder scan's outcome in a bucket namespace: the parent path, the
 * scanned locations, the principal and the scanning mode.
 */
package com.wellerix.migration.cma.master.commons.sources.scan.data.ozone;

import com.wellerix.migration.cma.master.commons.domain.scan.data.OzoneLocation;
import com.wellerix.migration.cma.master.commons.sources.scan.data.FSScanningModeType;

import java.util.List;

import lombok.Builder;

/**
 * Components left unset on the Lombok builder stay null.
 */
@Builder
public record OzoneScanFolderResult(Long bucketNamespaceId, String parentPath,
        List<OzoneLocation> scannedOzoneLocations,
        String kerberosPrincipal, FSScanningModeType fsScanningModeType) {

}
