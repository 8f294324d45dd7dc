/*
 * Gson adapter for an interface type: it writes a value according to its runtime class and reads
 * JSON into one fixed implementation class, which is chosen through the interfaceSerializer
 * factory.
 */
package com.wellerix.migration.diff;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public final class InterfaceSerializer<T>
        implements JsonSerializer<T>, JsonDeserializer<T> {
  private final Class<T> implementationClass;

  private InterfaceSerializer(Class<T> implementationClass) {
    this.implementationClass = implementationClass;
  }

  static <T> InterfaceSerializer<T> interfaceSerializer(Class<T> implementationClass) {
    return new InterfaceSerializer<>(implementationClass);
  }

  @Override
  public JsonElement serialize(T value, Type type, JsonSerializationContext context) {
    // Delegating with the concrete class does not come back here, since Gson matches
    // registerTypeAdapter by exact type; a null value keeps the declared type.
    final Type targetType = value != null ? value.getClass() : type;
    return context.serialize(value, targetType);
  }

  @Override
  public T deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) {
    return context.deserialize(jsonElement, implementationClass);
  }
}
