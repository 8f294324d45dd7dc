/*
 * Maps a target keyed by server id and cluster id together, as TargetPK declares, with a name and
 * the transitions that point to it.
 */
package com.wellerix.migration.cma.commons.domain.targets;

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

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Entity
@IdClass(TargetPK.class)
public class Target {
    @Id
    private Long targetServerId;
    @Id
    private String targetClusterId;

    private String name;
    /**
     * Each Transition's target field holds the link, so changing only this list is not persisted.
     */
    @OneToMany(mappedBy = "target")
    private List<Transition> transitions;
}
