/*
 * Stores one Hive SQL statement found in a scanned file, keyed by the file's five key values plus
 * the statement text. A lifecycle callback fills the hashed path from the path, and the same five
 * columns link read-only to the owning PlanHiveSqlFile row. Equality looks past Hibernate proxies
 * and then compares all six key values.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.workload;

import com.wellerix.migration.cma.master.commons.utils.PathUtils;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.IdClass;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.PrePersist;
import jakarta.persistence.PreUpdate;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.proxy.HibernateProxy;

@Data
@Entity
@AllArgsConstructor
@NoArgsConstructor
@ToString
@Builder
@IdClass(PlanHiveStatementPK.class)
public class PlanHiveStatement {

     @Id
     private Long planId;
     @Id
     private Integer planVersionNo;
     @Id
     private Long serverId;
     @Id
     private String clusterId;
     /**
      * Any value set here directly is overwritten by computeHashedPath before each insert and
      * update.
      */
     @Id
     @Column(length = 64)
     private String hashedPath;
     @Column(length = 4096)
     private String path;

     /**
      * Because the statement text is part of the key, the same statement repeated in one file
      * version maps to a single row.
      */
     @Id
     @Column
     private String statement;

     @Column(columnDefinition="TEXT")
     private String errorMessage;

     /**
      * The join columns reuse the key columns with insertable and updatable false, so the key
      * fields own those values and setting hiveSQLFile alone writes nothing; it is kept out of
      * toString.
      */
     @ManyToOne
     @JoinColumns({
             @JoinColumn(name = "planId",referencedColumnName = "planId",insertable = false,updatable = false),
             @JoinColumn(name = "planVersionNo", referencedColumnName = "planVersionNo",insertable = false,updatable = false),
             @JoinColumn(name = "serverId", referencedColumnName = "serverId",insertable = false,updatable = false),
             @JoinColumn(name = "clusterId", referencedColumnName = "clusterId",insertable = false,updatable = false),
             @JoinColumn(name = "hashedPath", referencedColumnName = "hashedPath",insertable = false,updatable = false)
     })
     @ToString.Exclude
     private PlanHiveSqlFile hiveSQLFile;

     @Override
     public final boolean equals(Object o) {
          if (this == o) return true;
          if (o == null) return false;

          // Resolving each side to its persistent class lets a lazy proxy and a loaded instance of
          // the same row compare equal.
          Class<?> oEffectiveClass = o instanceof HibernateProxy ? ((HibernateProxy) o).getHibernateLazyInitializer().getPersistentClass() : o.getClass();
          Class<?> thisEffectiveClass = this instanceof HibernateProxy ? ((HibernateProxy) this).getHibernateLazyInitializer().getPersistentClass() : this.getClass();
          if (thisEffectiveClass != oEffectiveClass) return false;
          PlanHiveStatement that = (PlanHiveStatement) o;
          // Any null key value makes this false, so an entity with unset keys equals only itself
          // through the reference check.
          return getPlanId() != null &&
                  Objects.equals(getPlanId(), that.getPlanId()) &&
                  getPlanVersionNo() != null &&
                  Objects.equals(getPlanVersionNo(), that.getPlanVersionNo()) &&
                  getServerId() != null &&
                  Objects.equals(getServerId(), that.getServerId()) &&
                  getClusterId() !=null &&
                  Objects.equals(getClusterId(), that.getClusterId()) &&
                  getHashedPath() !=null &&
                  Objects.equals(getHashedPath(), that.getHashedPath()) &&
                  getStatement() !=null &&
                  Objects.equals(getStatement(), that.getStatement());

     }

     @Override
     public final int hashCode() {
          return Objects.hash(planId,planVersionNo,serverId,clusterId,hashedPath,statement);
     }

     /**
      * Running before both insert and update keeps the stored hash in step with the stored path.
      */
     @PrePersist
     @PreUpdate
     void computeHashedPath(){
          this.hashedPath = PathUtils.hashPath(this.path);
     }
}
