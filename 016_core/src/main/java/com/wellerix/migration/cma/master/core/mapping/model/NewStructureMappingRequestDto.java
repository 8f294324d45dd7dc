package com.wellerix.migration.cma.master.core.mapping.model;

import java.util.Set;

/**
 * Groups the original Spark and Hive SQL requests together with the resulting structure mapping requests.
 * @param originalNewSparkRequests captured spark structure mapping requests
 * @param originalNewHiveSqlRequests captured hive sql structure mapping requests
 * @param newStructureMappingRequests new source to target structure mapping requests
 */
public record NewStructureMappingRequestDto(Set<NewSparkStructureMappingRequest> originalNewSparkRequests,
                                            Set<NewHiveSqlStructureMappingRequest> originalNewHiveSqlRequests,
                                            Set<NewStructureMappingRequest> newStructureMappingRequests) {

}
