/*
 * Holds three id lists, for volume namespaces, bucket namespaces and Ozone locations, in final
 * fields set through Lombok's builder, with value-based equals, hashCode and toString.
 */
package com.wellerix.migration.cma.agent.core.scanner.ozone.domain;

import java.util.List;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@Builder
@EqualsAndHashCode
@ToString
public class OzoneResources {

    private final List<Long> volumeNamespaceIds;
    private final List<Long> bucketNamespaceIds;
    private final List<Long> ozoneLocationIds;
}
