/*
 * Carries an Ozone location in API payloads: the inherited file-system location fields plus the
 * parent bucket namespace id, that namespace's view and the mapped locations.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.ozone;

import com.wellerix.migration.cma.master.core.mapping.ozone.OzoneLocationMapView;
import com.wellerix.migration.cma.master.core.sources.scan.data.FSLocationView;
import com.wellerix.migration.cma.master.core.sources.scan.data.ozone.bucketnamespace.BucketNamespaceView;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * Because callSuper is false, equals and hashCode use only the three fields declared here and
 * ignore the inherited ones.
 */
@Data
@EqualsAndHashCode(callSuper=false)
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
public class OzoneLocationView extends FSLocationView {

    /**
     * Marked required in the API schema, and a null value fails bean validation when the view is
     * validated.
     */
    @Schema(description = "Parent bucket namespace ID", requiredMode = Schema.RequiredMode.REQUIRED)
    @NotNull(message="bucketNamespaceId must not be null")
    private Long bucketNamespaceId;

    private BucketNamespaceView bucketNamespaceView;
    private Set<OzoneLocationMapView> mappedLocations;
}
