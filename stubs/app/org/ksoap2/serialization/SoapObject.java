/*
 * Stand-in for ksoap2-android (no registry serves it): only the members this app calls. It writes a
 * real SOAP envelope with kxml2, posts it with its action and parses the answer.
 */
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoapObject {
    final String namespace;
    final String name;
    final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        properties.put(name, value);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append('{');
        for (Map.Entry<String, Object> property : properties.entrySet()) {
            text.append(property.getKey()).append('=').append(property.getValue()).append("; ");
        }
        return text.append('}').toString();
    }
}
