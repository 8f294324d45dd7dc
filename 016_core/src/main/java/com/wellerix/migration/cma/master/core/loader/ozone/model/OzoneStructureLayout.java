/*
 * Holds the root of an Ozone migration layout as a list of volumes, which nest buckets and then
 * folders.
 */
package com.wellerix.migration.cma.master.core.loader.ozone.model;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotEmpty;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Root structure for Ozone migration layout.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class OzoneStructureLayout {

    @NotEmpty(message = "At least one volume must be specified")
    @Valid
    private List<OzoneVolume> volumes;
}
