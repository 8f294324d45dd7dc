/*
 * Persists one scanned HDFS path of a source cluster as a JPA entity, holding its file-system
 * metadata together with the labels and RM policy linked to it, which the mapper in this package
 * flattens into a view.
 */
package com.wellerix.migration.cma.plugins.pc.scan.data.hdfs.domain;

import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.plugins.pc.label.domain.MasterTableLabel;
import com.wellerix.migration.cma.plugins.pc.rm.HdfsRMPolicy;

import java.time.LocalDateTime;
import java.util.Set;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Index;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import net.minidev.json.annotate.JsonIgnore;

import org.hibernate.annotations.Type;

@Entity
@Builder
@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
@Table(indexes = @Index(columnList="path"))
public class HdfsLocation {

    /**
     * The primary key comes from the database identity column on insert, so it stays null on a
     * newly built object until it is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Embedded
    private SourceClusterPK sourceClusterId;

    /**
     * Stored as unbounded text rather than a length-limited column, and indexed through the table
     * annotation above.
     */
    @Lob
    @Type(type="org.hibernate.type.TextType")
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

    /**
     * The label side owns this link through its hdfsLocations field, so the link is changed on the
     * labels; eager fetching loads the labels together with the location.
     */
    @JsonIgnore
    @ManyToMany(mappedBy = "hdfsLocations", fetch = FetchType.EAGER)
    Set<MasterTableLabel> labels;

    /**
     * Kept as a plain column, apart from rmPolicy, which is mapped by the policy's hdfsLocation
     * field and is null when no policy refers to this location.
     */
    private Long rmPolicyId;

    @JsonIgnore
    @OneToOne(mappedBy = "hdfsLocation")
    private HdfsRMPolicy rmPolicy;
}
