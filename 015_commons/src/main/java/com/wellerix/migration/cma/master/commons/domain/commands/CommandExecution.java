/*
 * Columns shared by every persisted command run: the id, the process id, the exit code, and the
 * output and error file paths with their captured text. As a mapped superclass it has no table of
 * its own; subclasses such as ClusterCommandExecution carry these columns.
 */
package com.wellerix.migration.cma.master.commons.domain.commands;

import jakarta.persistence.Column;
import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

@SuperBuilder
@NoArgsConstructor
@Getter
@Setter
@MappedSuperclass
@AllArgsConstructor
public abstract class CommandExecution {

  /**
   * Assigned by the services from the id generator (cma_id_generator), not by the database.
   */
  @Id
  protected Long id;

  private Long pid;

  private Integer exitCode;

  private String outputFile;

  /**
   * Declared as TEXT, so captured output is not held to the default string column length.
   */
  @Column(columnDefinition="TEXT")
  private String outputContent;

  private String errorFile;

  @Column(columnDefinition="TEXT")
  private String errorContent;
}
