/*
 * Stand-in for ksoap2-android (no registry serves it): only the members this app calls. It writes a
 * real SOAP envelope with kxml2, posts it with its action and parses the answer.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlSerializer;

/**
 * Turns the outgoing SoapObject into envelope XML and, once the transport has parsed the answer,
 * keeps the operation's result for getResponse; addMapping decides which result structures become
 * KvmSerializable instances rather than SoapObjects.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;
    private final Map<String, Class<?>> mappings = new HashMap<String, Class<?>>();

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void addMapping(String namespace, String name, Class<?> clazz) {
        mappings.put(namespace + ":" + name, clazz);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The value of the answer's result element: its text, or a SoapObject (or mapped class) for a structure. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        return bodyIn;
    }

    public void write(XmlSerializer xml) throws IOException {
        xml.setPrefix("i", XSI);
        xml.setPrefix("v", env);
        xml.startTag(env, "Envelope");
        xml.startTag(env, "Header");
        if (headerOut != null) {
            for (Element header : headerOut) {
                if (header != null) {
                    header.write(xml);
                }
            }
        }
        xml.endTag(env, "Header");
        xml.startTag(env, "Body");
        SoapObject body = (SoapObject) bodyOut;
        xml.startTag(body.namespace, body.name);
        for (Map.Entry<String, Object> property : body.properties) {
            writeProperty(xml, dotNet ? body.namespace : "", property.getKey(), property.getValue());
        }
        xml.endTag(body.namespace, body.name);
        xml.endTag(env, "Body");
        xml.endTag(env, "Envelope");
    }

    private void writeProperty(XmlSerializer xml, String namespace, String name, Object value) throws IOException {
        xml.startTag(namespace, name);
        if (value == null) {
            xml.attribute(XSI, "nil", "true");
        } else if (value instanceof KvmSerializable) {
            KvmSerializable object = (KvmSerializable) value;
            for (int i = 0; i < object.getPropertyCount(); i++) {
                PropertyInfo info = new PropertyInfo();
                object.getPropertyInfo(i, null, info);
                writeProperty(xml, info.namespace, info.name, object.getProperty(i));
            }
        } else {
            // Leaf values are written as plain text with no xsi:type attribute, whereas
            // ksoap2-android by default adds one for each typed value.
            xml.text(value.toString());
        }
        xml.endTag(namespace, name);
    }

    /** Reads the parsed answer: Envelope, Body, the operation's response, its result. */
    public void read(Element envelope) {
        Element body = child(envelope, "Body");
        Element response = body == null ? null : child(body, null);
        if (response == null || "Fault".equals(response.getName())) {
            bodyIn = new SoapFault(response == null ? "no SOAP body" : text(response));
            return;
        }
        Element result = child(response, null);
        bodyIn = result == null ? null : value(result);
    }

    private Object value(Element element) {
        List<Element> children = children(element);
        if (children.isEmpty()) {
            return text(element);
        }
        Class<?> mapped = mappings.get(element.getNamespace() + ":" + element.getName());
        if (mapped != null) {
            try {
                KvmSerializable object = (KvmSerializable) mapped.getDeclaredConstructor().newInstance();
                // Children fill the object's properties by position, and extras on either side are
                // dropped; ksoap2-android instead matches each child to a property by its name.
                for (int i = 0; i < children.size() && i < object.getPropertyCount(); i++) {
                    object.setProperty(i, value(children.get(i)));
                }
                return object;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        SoapObject object = new SoapObject(element.getNamespace(), element.getName());
        for (Element child : children) {
            object.addProperty(child.getName(), value(child));
        }
        return object;
    }

    private static List<Element> children(Element element) {
        List<Element> children = new java.util.ArrayList<Element>();
        for (int i = 0; i < element.getChildCount(); i++) {
            if (element.getType(i) == Node.ELEMENT) {
                children.add(element.getElement(i));
            }
        }
        return children;
    }

    private static Element child(Element element, String name) {
        for (Element child : children(element)) {
            if (name == null || name.equals(child.getName())) {
                return child;
            }
        }
        return null;
    }

    private static String text(Element element) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < element.getChildCount(); i++) {
            if (element.getType(i) == Node.TEXT) {
                text.append(element.getText(i));
            } else if (element.getType(i) == Node.ELEMENT) {
                text.append(text(element.getElement(i)));
            }
        }
        return text.toString();
    }
}
