/*
 * JPA entity identified by two key fields, a numeric server id and a string cluster id, mapped
 * through the SourcePK id class. Its transitions list is the inverse side of a relation owned by
 * the source field of Transition.
 */
package com.wellerix.migration.cma.commons.domain.sources;

import com.wellerix.migration.cma.commons.domain.transitions.Transition;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.IdClass;
import javax.persistence.OneToMany;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Source object, keyed by source server and source cluster
 */
@Entity
@Data
@NoArgsConstructor
@IdClass(SourcePK.class)
@AllArgsConstructor
@Builder
public class Source {

    @Id
    private Long sourceServerId;

    @Id
    private String sourceClusterId;

    private String name;

    @OneToMany( mappedBy = "source")
    private List<Transition> transitions;

}
