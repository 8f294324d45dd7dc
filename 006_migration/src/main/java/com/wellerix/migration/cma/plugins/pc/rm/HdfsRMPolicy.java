/*
 * JPA entity for the HDFS kind of policy, stored under discriminator value "hdfs" in the RMPolicy
 * inheritance hierarchy. Lombok generates accessors, a super-builder, and equality that also
 * compares the parent's fields.
 */
package com.wellerix.migration.cma.plugins.pc.rm;

import com.wellerix.migration.cma.plugins.pc.scan.data.hdfs.domain.HdfsLocation;
import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.OneToOne;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

import org.hibernate.annotations.Type;

@Data
@SuperBuilder
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@Entity
@DiscriminatorValue("hdfs")
public class HdfsRMPolicy extends RMPolicy {
    /**
     * Mapped as a large text column, so a long path is not cut to a fixed varchar length.
     */
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String sourceHdfsPath;
    /**
     * This is the writable foreign key. The hdfsLocation association below reads the same column
     * but is not insertable or updatable, so change the link by setting this id.
     */
    private Long hdfsLocationId;
    @JsonIgnore
    @OneToOne
    @JoinColumn(name = "hdfsLocationId", referencedColumnName = "id", insertable = false, updatable = false)
    private HdfsLocation hdfsLocation;
}
