/*
 * Turns one Ranger policy, given as a loosely typed map such as a parsed JSON object, into a
 * Policy gRPC message. toProto fills in the policy detail, the id and the resources directly. It
 * then calls mapPolicyConditions once for each of the four item lists, and that method uses
 * addStringList for the grantees. Small getter helpers read map values with fixed defaults instead
 * of failing on missing or mistyped keys. toJson passes nested structures such as labels, accesses
 * and conditions on as JSON strings.
 */
package com.wellerix.migration.cma.agent.core.scanner.ranger;

import com.wellerix.migration.cma.master_agent.v1.Policy;
import com.wellerix.migration.cma.master_agent.v1.PolicyCondition;
import com.wellerix.migration.cma.master_agent.v1.PolicyDetail;
import com.wellerix.migration.cma.master_agent.v1.PolicyResource;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * Converter to map Ranger policies into Policy gRPC messages
 */
@Slf4j
@RequiredArgsConstructor
public class RangerPolicyGrpcMapper {

  /**
   * Used only by toJson, to serialize nested values that are passed on as raw JSON strings.
   */
  private final ObjectMapper objectMapper;

  @SuppressWarnings("unchecked")
  public Policy toProto(Map<String, Object> policyData) {
    // Missing string keys become empty strings, and a missing or non-numeric policyType becomes 0.
    // isEnabled defaults to true when it is absent or not a Boolean.
    PolicyDetail.Builder detailBuilder = PolicyDetail.newBuilder()
        .setServiceName(getString(policyData, "service"))
        .setServiceType(getString(policyData, "serviceType"))
        .setPolicyName(getString(policyData, "name"))
        .setPolicyType(getInt(policyData, "policyType"))
        .setIsEnabled(getBoolean(policyData, "isEnabled", true))
        .setDescription(getString(policyData, "description"));

    // Labels are set only when present and serializable, because a null from toJson cannot be
    // passed to a protobuf setter.
    String labelsJson = toJson(policyData.get("policyLabels"));
    if (labelsJson != null) {
      detailBuilder.setLabelsJson(labelsJson);
    }

    Policy.Builder builder = Policy.newBuilder()
        .setPolicyDetail(detailBuilder);

    // The id is optional: a missing or non-numeric id leaves policyId unset, unlike the detail
    // fields, which always receive a default.
    Long policyId = getLong(policyData, "id");
    if (policyId != null) {
      builder.setPolicyId(policyId);
    }

    // Resources
    Object resourcesObj = policyData.get("resources");
    // Resources are a map keyed by resource type. For example, {"path": {"values": ["/data"],
    // "isRecursive": true}} yields one PolicyResource of type path, with value /data, recursive
    // true and excludes false. Entries whose value is not a map are skipped.
    if (resourcesObj instanceof Map<?, ?> resourcesMap) {
      for (Map.Entry<?, ?> entry : resourcesMap.entrySet()) {
        String resourceType = entry.getKey().toString();
        if (entry.getValue() instanceof Map<?, ?> resourceDetail) {
          Map<String, Object> resourceMap = (Map<String, Object>) resourceDetail;
          PolicyResource.Builder resourceBuilder = PolicyResource.newBuilder()
              .setResourceType(resourceType)
              .setIsExcludes(getBooleanFromItem(resourceMap, "isExcludes"))
              .setIsRecursive(getBooleanFromItem(resourceMap, "isRecursive"));

          Object valuesObj = resourceMap.get("values");
          if (valuesObj instanceof List<?> valuesList) {
            for (Object value : valuesList) {
              // Each value is converted with toString, so numbers come through as text.
              resourceBuilder.addValues(value.toString());
            }
          }
          builder.addResources(resourceBuilder.build());
        }
      }
    }

    // Policy items, deny items, exceptions
    mapPolicyConditions(policyData, "policyItems", builder, ConditionField.ALLOW_CONDITIONS);
    mapPolicyConditions(policyData, "denyPolicyItems", builder, ConditionField.DENY_CONDITIONS);
    mapPolicyConditions(policyData, "allowExceptions", builder, ConditionField.ALLOW_EXCLUDES);
    mapPolicyConditions(policyData, "denyExceptions", builder, ConditionField.DENY_EXCLUDES);

    return builder.build();
  }

  /**
   * Selects which repeated Policy field mapPolicyConditions appends to, so that one routine serves
   * all four item lists.
   */
  private enum ConditionField {
    ALLOW_CONDITIONS, DENY_CONDITIONS, ALLOW_EXCLUDES, DENY_EXCLUDES
  }

  /**
   * Selects which grantee list on a PolicyCondition addStringList fills.
   */
  private enum GranteeField {
    USERS, GROUPS, ROLES
  }

  /**
   * Does nothing when the field is absent or is not a list. Each element is cast to a map, so
   * every item is expected to be a JSON object.
   */
  @SuppressWarnings("unchecked")
  private void mapPolicyConditions(Map<String, Object> policyData, String fieldName,
                                   Policy.Builder builder, ConditionField conditionField) {
    Object items = policyData.get(fieldName);
    if (items instanceof List<?> itemList) {
      for (Object item : itemList) {
        Map<String, Object> itemData = (Map<String, Object>) item;
        PolicyCondition.Builder conditionBuilder = PolicyCondition.newBuilder()
            .setDelegateAdmin(getBooleanFromItem(itemData, "delegateAdmin"));

        // Accesses and conditions are forwarded as JSON strings rather than modelled field by
        // field, and each is set only when present and serializable.
        String accessesJson = toJson(itemData.get("accesses"));
        if (accessesJson != null) {
          conditionBuilder.setAccessesJson(accessesJson);
        }
        String conditionsJson = toJson(itemData.get("conditions"));
        if (conditionsJson != null) {
          conditionBuilder.setConditionsJson(conditionsJson);
        }

        addStringList(itemData, "users", conditionBuilder, GranteeField.USERS);
        addStringList(itemData, "groups", conditionBuilder, GranteeField.GROUPS);
        addStringList(itemData, "roles", conditionBuilder, GranteeField.ROLES);

        // The switch covers every ConditionField constant, so each item lands in exactly one list.
        switch (conditionField) {
          case ALLOW_CONDITIONS -> builder.addAllowConditions(conditionBuilder.build());
          case DENY_CONDITIONS -> builder.addDenyConditions(conditionBuilder.build());
          case ALLOW_EXCLUDES -> builder.addAllowExcludes(conditionBuilder.build());
          case DENY_EXCLUDES -> builder.addDenyExcludes(conditionBuilder.build());
        }
      }
    }
  }

  /**
   * Reads a named list field from itemData and adds each non-empty string element
   * to the corresponding field (users, groups, or roles) on the builder.
   */
  private void addStringList(Map<String, Object> itemData, String fieldName, PolicyCondition.Builder builder, GranteeField granteeField) {
    Object listObj = itemData.get(fieldName);
    if (listObj instanceof List<?> list) {
      for (Object element : list) {
        String name = element.toString();
        if (!name.isEmpty()) {
          switch (granteeField) {
            case USERS -> builder.addUsers(name);
            case GROUPS -> builder.addGroups(name);
            case ROLES -> builder.addRoles(name);
          }
        }
      }
    }
  }

  // --- Helpers ---

  private String getString(Map<String, Object> map, String key) {
    // A null value or a missing key yields an empty string, which protobuf string setters accept
    // where they would reject null.
    Object value = map.get(key);
    return value != null ? value.toString() : "";
  }

  private int getInt(Map<String, Object> map, String key) {
    Object value = map.get(key);
    // Accepts any Number and narrows it with intValue, so a Double such as 1.9 becomes 1; anything
    // else yields 0.
    if (value instanceof Number number) {
      return number.intValue();
    }
    return 0;
  }

  /**
   * Returns null rather than a default, so the caller can tell a missing id apart from an id of 0.
   */
  private Long getLong(Map<String, Object> map, String key) {
    Object value = map.get(key);
    if (value instanceof Number number) {
      return number.longValue();
    }
    return null;
  }

  private boolean getBoolean(Map<String, Object> map, String key, boolean defaultValue) {
    Object value = map.get(key);
    if (value instanceof Boolean bool) {
      return bool;
    }
    return defaultValue;
  }

  /**
   * Behaves like getBoolean with a default of false; it is used for the per-item and per-resource
   * flags.
   */
  private boolean getBooleanFromItem(Map<String, Object> map, String key) {
    Object value = map.get(key);
    if (value instanceof Boolean bool) {
      return bool;
    }
    return false;
  }

  /**
   * Returns null both for null input and for a serialization failure, which is logged; callers
   * then leave the field unset.
   */
  private String toJson(Object obj) {
    if (obj == null) {
      return null;
    }
    try {
      return objectMapper.writeValueAsString(obj);
    } catch (JsonProcessingException e) {
      log.warn("Failed to serialize object to JSON", e);
      return null;
    }
  }
}
