/*
 * Links a GitHub file to a CDE Airflow entry or a CDE resource, and records whether the file
 * serves as a DAG or as a resource. Each row keeps lazy foreign keys in the cde_airflow_git_file
 * table. All three link columns are indexed, so lookups can start from any linked entity.
 */
package com.wellerix.migration.cma.master.commons.domain.mapping;

import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeAirflow;
import com.wellerix.migration.cma.master.commons.domain.scan.data.CdeResource;
import com.wellerix.migration.cma.master.commons.domain.scan.data.GitHubFile;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Index;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Entity
@Table(name = "cde_airflow_git_file", indexes = {
        @Index(name = "idx_cag_airflow", columnList = "cde_airflow_id"),
        @Index(name = "idx_cag_resource", columnList = "cde_resource_id"),
        @Index(name = "idx_cag_github_file", columnList = "github_file_id")
})
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Getter
@Setter
public class CdeAirflowGitFileLink {
    // Constants are stored by name in file_type, so renaming one breaks existing rows. Any new
    // name must fit the 10-character column.
    public enum FileType { DAG, RESOURCE }

    @Id @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "cde_airflow_id")
    private CdeAirflow cdeAirflow;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "cde_resource_id")
    private CdeResource cdeResource;

    // This is the only required link. cdeAirflow and cdeResource are both nullable, so the code
    // allows either, both or neither to be set.
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "github_file_id", nullable = false)
    private GitHubFile gitHubFile;

    @Enumerated(EnumType.STRING)
    @Column(name = "file_type", nullable = false, length = 10)
    private FileType fileType;
}
