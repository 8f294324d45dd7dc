/*
 * Data holder that extends the shared file-system location view with a snapshottable flag, the id
 * of a snapshottable parent and a set of mapped locations; Lombok generates accessors, equality,
 * both constructors and a builder chained to the parent's builder.
 */
package com.wellerix.migration.cma.master.core.sources.scan.data.hdfs;

import com.wellerix.migration.cma.master.core.mapping.hdfs.HdfsLocationMapView;
import com.wellerix.migration.cma.master.core.sources.scan.data.FSLocationView;

import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

@Data
@NoArgsConstructor
@AllArgsConstructor
@SuperBuilder(builderMethodName = "builder")
public class HdfsLocationView  extends FSLocationView {

    private Boolean snapshottable;

    private Long snapshottableParentId;
 
    private Set<HdfsLocationMapView> mappedLocations;
}
