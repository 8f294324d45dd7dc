/*
 * Turns an agent's gRPC Policy message into a RangerPolicy entity graph that is ready to save. It
 * builds the policy with the given cluster as its source. It then adds one resource entity per
 * resource value, and one policy item per condition across the four condition lists, each item
 * tagged with its item type. Every item has user, group and role grants. Each child entity holds a
 * back-reference to its parent, and children go into LinkedHashSets so their insertion order is
 * kept.
 */
package com.wellerix.migration.cma.master.grpc.scanner.ranger;

import com.wellerix.migration.cma.master.commons.domain.clusters.ClusterPK;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerGranteeType;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerPolicy;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerPolicyItem;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerPolicyItemGrant;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerPolicyItemType;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerPolicyResource;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerPolicyType;
import com.wellerix.migration.cma.master.commons.domain.ranger.RangerServiceType;
import com.wellerix.migration.cma.master_agent.v1.ManagedClusterId;
import com.wellerix.migration.cma.master_agent.v1.Policy;
import com.wellerix.migration.cma.master_agent.v1.PolicyCondition;
import com.wellerix.migration.cma.master_agent.v1.PolicyDetail;
import com.wellerix.migration.cma.master_agent.v1.PolicyResource;

import java.time.LocalDateTime;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Utility class to map gRPC v1 PolicyDetail to the Ranger policy model.
 */
public class RangerPolicyGrpcMapper {

    private RangerPolicyGrpcMapper() {}

    /**
     * Convert gRPC Policy (with PolicyDetail) to RangerPolicy entity.
     * 
     * @param grpcPolicy The gRPC Policy containing PolicyDetail
     * @param managedClusterId The cluster identifier
     * @return RangerPolicy entity ready for persistence
     */
    public static RangerPolicy toEntity(Policy grpcPolicy, ManagedClusterId managedClusterId) {
        // The agent's ManagedClusterId becomes the composite ClusterPK that the entity uses as its
        // source cluster.
        ClusterPK sourceClusterId = ClusterPK.builder()
                .serverId(managedClusterId.getServerId())
                .clusterId(managedClusterId.getClusterId())
                .build();

        PolicyDetail policyDetail = grpcPolicy.getPolicyDetail();
        
        // Empty JSON strings become null, and a policyId of 0 becomes null. createdAt is the
        // master's clock when the mapping runs, not a value sent by the agent. The child sets
        // start empty and are filled by the loops and by mapPolicyConditions.
        RangerPolicy policy = RangerPolicy.builder()
                .sourceClusterId(sourceClusterId)
                .serviceName(policyDetail.getServiceName())
                .serviceType(RangerServiceType.fromString(policyDetail.getServiceType()))
                .policyName(policyDetail.getPolicyName())
                .policyType(RangerPolicyType.fromRangerCode(policyDetail.getPolicyType()))
                .isEnabled(policyDetail.getIsEnabled())
                .description(policyDetail.getDescription())
                .labels(policyDetail.getLabelsJson().isEmpty() ? null : policyDetail.getLabelsJson())
                .policyId(grpcPolicy.getPolicyId() != 0 ? grpcPolicy.getPolicyId() : null)
                .createdAt(LocalDateTime.now())
                .policyItems(new LinkedHashSet<>())
                .resources(new LinkedHashSet<>())
                .build();

        // Map resources
        for (PolicyResource grpcResource : grpcPolicy.getResourcesList()) {
            // Each value becomes its own resource row, and all of them share the resource type and
            // the exclude and recursive flags. For example, one resource with values ["db1",
            // "db2"] adds two RangerPolicyResource entities.
            for (String value : grpcResource.getValuesList()) {
                RangerPolicyResource resource = RangerPolicyResource.builder()
                        .policy(policy)
                        .resourceType(grpcResource.getResourceType())
                        .resourceValue(value)
                        .isExcludes(grpcResource.getIsExcludes())
                        .isRecursive(grpcResource.getIsRecursive())
                        .build();
                // The resource holds a reference to the policy, and the policy's set holds the
                // resource, so both sides of the relation are filled.
                policy.getResources().add(resource);
            }
        }

        // Map ALLOW conditions
        mapPolicyConditions(grpcPolicy.getAllowConditionsList(), RangerPolicyItemType.ALLOW, policy);
        
        // Map DENY conditions
        mapPolicyConditions(grpcPolicy.getDenyConditionsList(), RangerPolicyItemType.DENY, policy);
        
        // Map ALLOW_EXCLUDES conditions
        mapPolicyConditions(grpcPolicy.getAllowExcludesList(), RangerPolicyItemType.ALLOW_EXCLUDES, policy);
        
        // Map DENY_EXCLUDES conditions
        mapPolicyConditions(grpcPolicy.getDenyExcludesList(), RangerPolicyItemType.DENY_EXCLUDES, policy);

        return policy;
    }
    
    /**
     * Helper method to map PolicyCondition objects to RangerPolicyItem entities.
     */
    private static void mapPolicyConditions(List<PolicyCondition> conditions, 
                                           RangerPolicyItemType itemType, 
                                           RangerPolicy policy) {
        // Each condition becomes exactly one item, even if it has no grantees. An empty list of
        // conditions adds nothing.
        for (PolicyCondition condition : conditions) {
            // Empty accesses or conditions JSON is stored as null, the same rule used for labels
            // in toEntity.
            RangerPolicyItem item = RangerPolicyItem.builder()
                    .policy(policy)
                    .itemType(itemType)
                    .grants(new LinkedHashSet<>())
                    .accessesJson(condition.getAccessesJson().isEmpty() ? null : condition.getAccessesJson())
                    .delegateAdmin(condition.getDelegateAdmin())
                    .conditionsJson(condition.getConditionsJson().isEmpty() ? null : condition.getConditionsJson())
                    .build();

            // Create grants for users
            for (String userName : condition.getUsersList()) {
                // Blank names are skipped. For example, users ["u1", ""] with groups ["g1"] give
                // the item two grants: one USER grant and one GROUP grant.
                if (!userName.isEmpty()) {
                    RangerPolicyItemGrant userGrant = RangerPolicyItemGrant.builder()
                            .policyItem(item)
                            .granteeType(RangerGranteeType.USER)
                            .granteeName(userName)
                            .build();
                    item.getGrants().add(userGrant);
                }
            }

            // Create grants for groups
            for (String groupName : condition.getGroupsList()) {
                if (!groupName.isEmpty()) {
                    RangerPolicyItemGrant groupGrant = RangerPolicyItemGrant.builder()
                            .policyItem(item)
                            .granteeType(RangerGranteeType.GROUP)
                            .granteeName(groupName)
                            .build();
                    item.getGrants().add(groupGrant);
                }
            }

            // Create grants for roles
            for (String roleName : condition.getRolesList()) {
                if (!roleName.isEmpty()) {
                    RangerPolicyItemGrant roleGrant = RangerPolicyItemGrant.builder()
                            .policyItem(item)
                            .granteeType(RangerGranteeType.ROLE)
                            .granteeName(roleName)
                            .build();
                    item.getGrants().add(roleGrant);
                }
            }

            // The item is added to the policy only after all its grants are built. Items from the
            // four calls in toEntity are added in that order: ALLOW, DENY, ALLOW_EXCLUDES,
            // DENY_EXCLUDES.
            policy.getPolicyItems().add(item);
        }
    }
}
