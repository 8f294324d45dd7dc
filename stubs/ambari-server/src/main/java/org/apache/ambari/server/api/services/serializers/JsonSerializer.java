// Stand-in for the Ambari server's JsonSerializer: writes a result tree as pretty JSON.
package org.apache.ambari.server.api.services.serializers;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.apache.ambari.server.api.services.Result;
import org.apache.ambari.server.api.util.TreeNode;
import org.apache.ambari.server.controller.spi.Resource;

import java.util.Map;

public class JsonSerializer implements ResultSerializer {
  private static final String IS_COLLECTION = "isCollection";
  private final ObjectMapper mapper = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT)
      .enable(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS);

  /**
   * A collection root becomes {"items": [...]}; a root holding one plain node becomes that node.
   */
  @Override
  public Object serialize(Result result) {
    TreeNode<Resource> root = result.getResultTree();
    Object json;
    if (isCollection(root)) {
      ObjectNode items = mapper.createObjectNode();
      root.getChildren().forEach(child -> items.withArrayProperty("items").add(toJson(child)));
      json = items;
    } else if (root.getObject() == null && root.getChildren().size() == 1) {
      json = toJson(root.getChildren().iterator().next());
    } else {
      json = toJson(root);
    }
    try {
      return mapper.writeValueAsString(json);
    } catch (JsonProcessingException e) {
      throw new IllegalStateException("Result can't be written as JSON", e);
    }
  }

  /**
   * Writes only resource properties and children; a node's own properties such as href are left
   * out, where Ambari's serializer writes each node's href.
   */
  private ObjectNode toJson(TreeNode<Resource> node) {
    ObjectNode json = mapper.createObjectNode();
    if (node.getObject() != null) {
      for (Map.Entry<String, Map<String, Object>> category : node.getObject().getPropertiesMap().entrySet()) {
        ObjectNode target = json;
        for (String part : category.getKey().split("/")) {
          target = part.isEmpty() ? target : target.withObjectProperty(part);
        }
        for (Map.Entry<String, Object> property : category.getValue().entrySet()) {
          target.set(property.getKey(), mapper.valueToTree(property.getValue()));
        }
      }
    }
    for (TreeNode<Resource> child : node.getChildren()) {
      if (isCollection(child)) {
        ArrayNode array = json.putArray(child.getName());
        child.getChildren().forEach(grandChild -> array.add(toJson(grandChild)));
      } else {
        json.set(child.getName(), toJson(child));
      }
    }
    return json;
  }

  private static boolean isCollection(TreeNode<Resource> node) {
    return Boolean.TRUE.equals(node.getProperty(IS_COLLECTION));
  }
}
