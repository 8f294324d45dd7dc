/*
 * Converts Label entities into LabelView objects, either one at a time or a whole page. The page
 * variant passes each element through toLabelView. It then builds a new PageImpl with the source
 * page's pageable and total count, so paging metadata is unchanged after conversion.
 */
package com.wellerix.migration.cma.core.sources.label.domain;

import com.wellerix.migration.cma.commons.domain.label.Label;

import java.util.Collections;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

public class LabelMapper {

  public static Page<LabelView> toLabelViews(Page<Label> labels) {
    return new PageImpl<>(labels.stream()
        .map(label ->
            LabelMapper.toLabelView(label))
        .collect(Collectors.toList()), labels.getPageable(), labels.getTotalElements());
  }

  public static LabelView toLabelView(Label label) {

    // A label is deletable only when its policy collection is null or empty. Each null association
    // becomes an empty list rather than null. For example, a label with two Hive tables and null
    // HDFS locations yields two hiveTableIds and an empty hdfsLocationIds. checkResult is always
    // empty here.
    return LabelView.builder().id(label.getId()).sourcePK(label.getSourceId())
        .name(label.getName()).color(label.getColor())
        .deletable(!CollectionUtils.isNotEmpty(label.getPolicies()))
        .hiveTableIds(Optional.ofNullable(label.getHiveTables()).orElse(Collections.emptySet())
            .stream().map(t -> t.getId()).collect(Collectors.toList()))
        .hdfsLocationIds(Optional.ofNullable(label.getHdfsLocations()).orElse(Collections.emptySet())
            .stream().map(l -> l.getId()).collect(Collectors.toList()))
        .hbaseTableIds(Optional.ofNullable(label.getHBaseTables()).orElse(Collections.emptySet())
            .stream().map(t -> t.getId()).collect(Collectors.toList()))
        .hiveSQLFiles(Optional.ofNullable(label.getHiveSQLFiles()).orElse(Collections.emptySet())
            .stream().map(sql -> sql.getPath()).collect(Collectors.toList()))
        .oozieJobDefinitionPaths(Optional.ofNullable(label.getOozieJobDefinitions()).orElse(Collections.emptySet())
            .stream().map(job -> job.getPath()).collect(Collectors.toList()))
        .sparkExecutionIds(Optional.ofNullable(label.getSparkAppExecutions()).orElse(Collections.emptySet())
            .stream().map(e -> e.getExecutionId()).collect(Collectors.toList()))
        .checkResult(Collections.emptyList())
        .build();
  }
}
