/*
 * Has no fields, so Gson keeps no values when it reads "properties_attributes" into it.
 */
package com.wellerix.migration.blueprints;

public class PropertiesAttributes {

}
