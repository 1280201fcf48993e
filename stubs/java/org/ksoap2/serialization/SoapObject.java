// Stand-in for ksoap2 (not served here): the request element, written as
// <name xmlns="namespace"><param>value</param>...</name>; a null value goes out as i:nil.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * toString here writes the request element as XML with escaped values, unlike ksoap2, where
 * toString gives a name{property=value; } summary.
 */
public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder xml = new StringBuilder("<").append(name).append(" xmlns=\"").append(namespace).append("\">");
        for (PropertyInfo p : properties) {
            if (p.getValue() == null) {
                xml.append('<').append(p.getName()).append(" i:nil=\"true\" />");
            } else {
                xml.append('<').append(p.getName()).append('>').append(escape(p.getValue().toString()))
                        .append("</").append(p.getName()).append('>');
            }
        }
        return xml.append("</").append(name).append('>').toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
