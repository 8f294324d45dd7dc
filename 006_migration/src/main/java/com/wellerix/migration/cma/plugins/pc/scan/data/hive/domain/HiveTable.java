/*
 * JPA entity describing one Hive table of a source cluster, with its partitioning, type,
 * locations, attached labels and linked HiveRMPolicy. Lombok supplies getters, setters, a builder
 * and both constructors, and HiveTableMapper reads these getters to build a view.
 */
package com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain;

import com.wellerix.migration.cma.commons.domain.sources.SourceClusterPK;
import com.wellerix.migration.cma.plugins.pc.label.domain.MasterTableLabel;
import com.wellerix.migration.cma.plugins.pc.rm.HiveRMPolicy;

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

@Getter
@Setter
@Entity
@NoArgsConstructor
@Builder
@AllArgsConstructor
@Table(indexes = {@Index(columnList = "name, tblName, tblType, id")})
@ToString
public class HiveTable {
    // The database assigns the id on insert, so it stays null on built instances until they are
    // saved.
    @Id
    @GeneratedValue(strategy= GenerationType.IDENTITY)
    private Long id;

    // Source server and cluster ids are stored as columns of this table rather than as a separate
    // entity.
    @Embedded
    private SourceClusterPK sourceClusterId;

    private String name;
    private String tblName;
    private Boolean isPartitioned;
    private String pkeyName;
    private Long partitionCount;
    private String tblType;
    // All SRE codes for the table are held in this single string.
    private String sreCodes;

    // TextType maps this Lob string to a text column rather than a large-object reference.
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String dbLocationUri;

    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String location;

    // MasterTableLabel owns this link through its hiveTables field, and labels load eagerly with
    // the table.
    @JsonIgnore
    @ManyToMany(mappedBy = "hiveTables", fetch = FetchType.EAGER)
    Set<MasterTableLabel> labels;

    private Long rmPolicyId;

    // HiveRMPolicy owns this mapping through its hiveTable field; rmPolicyId is stored separately
    // as a plain column.
    @JsonIgnore
    @OneToOne(mappedBy = "hiveTable")
    private HiveRMPolicy rmPolicy;

}
