/*
 * Entity storing a long free-text description linked to a transition id and an sre code, built
 * through Lombok's builder.
 */
package com.wellerix.migration.cma.plugins.pc.scan.data.hive.domain;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Type;

@Entity
@NoArgsConstructor
@AllArgsConstructor
@ToString
@Builder
@Getter
@Setter
public class HiveSreDescription {
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    @Lob
    @Type(type = "org.hibernate.type.TextType")
    private String description;
    /**
     * Both links are plain values, not JPA relations, so no foreign key is enforced.
     */
    private Long transitionId;
    private Long sreCode;
}
