/*
 * JPA entity for change events of the NODE_LOCATION kind within the FsChangeEvent hierarchy,
 * linking each event to a NodeLocation by id.
 */
package com.wellerix.migration.cma.master.commons.domain.scan.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.experimental.SuperBuilder;

@Getter
@Setter
@SuperBuilder
@NoArgsConstructor
@AllArgsConstructor
@Entity
@DiscriminatorValue("NODE_LOCATION")
public class NodeLocationChangeEvent extends FsChangeEvent  {

    /**
     * This column is what JPA writes for the link, because the join below is read-only.
     */
    private Long locationId;

    /**
     * Lazily loaded through locationId. Setting this object persists nothing, and it is kept out
     * of JSON.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "locationId", referencedColumnName = "id", insertable = false, updatable = false)
    @JsonIgnore
    private NodeLocation nodeLocation;
}
