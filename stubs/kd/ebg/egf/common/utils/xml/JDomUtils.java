/*
 * Stand-in for the host platform's XML helpers, on jdom2: add child elements, and turn a root
 * element into text and back in a given charset, the XML declaration naming that charset.
 */
package kd.ebg.egf.common.utils.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class JDomUtils {

    public static Element addChild(Element parent, String name) {
        Element child = new Element(name);
        parent.addContent(child);
        return child;
    }

    // A null text gives an empty element.
    public static Element addChild(Element parent, String name, String text) {
        Element child = addChild(parent, name);
        if (text != null) {
            child.setText(text);
        }
        return child;
    }

    public static String root2String(Element root, String charset) {
        return new XMLOutputter(Format.getCompactFormat().setEncoding(charset)).outputString(new Document(root));
    }

    public static Element string2Root(String text, String charset) {
        try {
            return new SAXBuilder().build(new ByteArrayInputStream(text.getBytes(charset))).getRootElement();
        } catch (JDOMException | IOException e) {
            throw new IllegalArgumentException("Unreadable XML: " + e.getMessage(), e);
        }
    }
}
