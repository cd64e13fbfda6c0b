/*
 * Stand-in for ksoap2-android (no registry serves it): only the members this app calls. It writes a
 * real SOAP envelope with kxml2, posts it with its action and parses the answer.
 */
package org.ksoap2.serialization;

/**
 * Carries one property's name and namespace to the envelope's writer.
 */
public class PropertyInfo {
    public static final Class<?> STRING_CLASS = String.class;

    public String name;
    public String namespace;
    public Object type;
    public Object value;

    public String getName() {
        return name;
    }

    public String getNamespace() {
        return namespace;
    }

    public Object getValue() {
        return value;
    }
}
