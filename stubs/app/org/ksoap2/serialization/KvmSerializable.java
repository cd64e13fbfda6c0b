/*
 * Stand-in for ksoap2-android (no registry serves it): only the members this app calls. It writes a
 * real SOAP envelope with kxml2, posts it with its action and parses the answer.
 */
package org.ksoap2.serialization;

import java.util.Hashtable;

public interface KvmSerializable {
    Object getProperty(int index);

    int getPropertyCount();

    void setProperty(int index, Object value);

    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
