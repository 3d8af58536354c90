/*
 * Stand-in for kXML 1's ParseEvent, which no registry serves: one event of XmlParser, with only
 * the members that JaltaVia.XMLParse calls.
 */
package org.kxml.parser;

public class ParseEvent {

    private final int type;
    private final String name;
    private final String text;

    ParseEvent(int type, String name, String text) {
        this.type = type;
        this.name = name;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    /** The tag name as written, prefix kept; null for other events. */
    public String getName() {
        return name;
    }

    /**
     * The text of a text event or of the XML declaration; null for tags.
     */
    public String getText() {
        return text;
    }
}
