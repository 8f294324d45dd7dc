/*
 * Holds one HDFS path record: its file attributes, quota fields, owner and permission, attached
 * labels and the state of a related policy. Lombok generates accessors, equality, a builder and
 * both constructors.
 */
package com.wellerix.migration.cma.plugins.pc.scan.data.hdfs.domain;

import com.wellerix.migration.cma.plugins.pc.label.domain.MasterTableLabel;
import com.wellerix.migration.cma.plugins.pc.rm.RMPolicyState;

import java.time.LocalDateTime;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-args constructor takes the fields in declaration order, so reordering or inserting
 * fields changes its parameter order.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class HdfsLocationView {

  /**
   * Wrapper types let any field stay null when the builder or no-arg constructor leaves it unset.
   */
  private Long id;
  private Long sourceServerId;
  private String clusterId;
  private String path;
  private Long replication;
  private LocalDateTime modificationTime;
  private LocalDateTime accessTime;
  private Long preferredBlockSize;
  private Long blocksCount;
  private Long fileSize;
  private Long nsquota;
  private Long dsquota;
  private String permission;
  private String userName;
  private String groupName;
  private List<MasterTableLabel> labels;
  private String policyName;
  private String policyStatusMsg;
  private RMPolicyState policyState;
}
