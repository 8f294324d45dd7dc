/*
 * Links one job definition, identified by its three key parts, to one version of a label. All five
 * fields form the key, so the same label in two versions gives two rows.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.workload;

import com.wellerix.migration.cma.master.commons.domain.label.Label;

import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Builder
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@Entity
@IdClass(OozieJobDefinitionLabelsPK.class)
@Table(name="oozie_job_definition_labels")
public class OozieJobDefinitionLabels {
  @Id
  private Long labelId;
  @Id
  private Integer labelVersionNo;

  @Id
  private Long oozieJobDefinitionServerId;
  @Id
  private String oozieJobDefinitionClusterId;
  @Id
  private String oozieJobDefinitionHashedPath;

  /**
   * Lazy, read-only view of the Label whose id equals labelId. To change the link, change the
   * labelId field.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "labelId", referencedColumnName = "id", insertable = false, updatable = false)
  private Label label;
}
