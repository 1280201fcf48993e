package com.elvanix.marutiaircouriers;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a web service's SOAP response into models. The response element, the first child of the
 * envelope's Body, becomes one model, added to list when it ends. Every element inside it without
 * child elements whose name matches a model setter (Area for setArea) sets that property from its
 * text; a Boolean property takes "true" or "false". Names are matched without any namespace prefix,
 * since the screens' parsers are not namespace-aware.
 */
public class XmlModelHandler<T> extends DefaultHandler {
    public List<T> list = new ArrayList<>();

    private final Class<T> type;
    private final StringBuilder text = new StringBuilder();
    private T model;
    private int depth, bodyDepth = -1, modelDepth = -1;
    private boolean leaf;

    protected XmlModelHandler(Class<T> type) {
        this.type = type;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        depth++;
        if (bodyDepth < 0 && name(qName).equals("Body")) {
            bodyDepth = depth;
        } else if (bodyDepth > 0 && depth == bodyDepth + 1 && model == null) {
            try {
                model = type.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            modelDepth = depth;
        }
        text.setLength(0);
        leaf = true;
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (model != null && depth == modelDepth) {
            list.add(model);
            model = null;
        } else if (model != null && leaf) {
            set(name(qName), text.toString());
        }
        leaf = false;
        text.setLength(0);
        depth--;
    }

    private void set(String property, String value) {
        for (Method m : type.getMethods()) {
            if (m.getName().equals("set" + property) && m.getParameterTypes().length == 1) {
                try {
                    if (m.getParameterTypes()[0] == Boolean.class) {
                        m.invoke(model, Boolean.valueOf(value.trim()));
                    } else if (m.getParameterTypes()[0] == String.class) {
                        m.invoke(model, value);
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
    }

    private static String name(String qName) {
        return qName.substring(qName.indexOf(':') + 1);
    }
}
