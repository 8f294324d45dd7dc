package com.wellerix.migration.cma.authorization.server.authorization;

import com.fasterxml.jackson.databind.introspect.Annotated;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;

/**
 * Customized class to configure the default view for the object mapper when serializing public entities
 */
public class DefaultViewIntrospector extends JacksonAnnotationIntrospector {

    @Override
    public Class<?>[] findViews(Annotated annotated) {
        Class<?>[] views = super.findViews(annotated);
        // Members without a @JsonView fall back to Public, so they are written under both the
        // Public and Admin views.
        if (views == null || views.length == 0) {
            return new Class<?>[]{AuthorizedView.Public.class}; // fallback
        }
        return views;
    }

}
