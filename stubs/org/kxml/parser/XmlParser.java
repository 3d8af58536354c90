/*
 * Stand-in for kXML 1's XmlParser, which no registry serves: the members that JaltaVia.XMLParse
 * calls, handing the tokenizing on to kXML 2 (org.kxml2.io.KXmlParser).
 */
package org.kxml.parser;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParser {

    /** The XML declaration; its text is the declaration's content. */
    public static final int XML_DECL = 1;
    public static final int END_TAG = 16;
    public static final int START_TAG = 64;
    public static final int TEXT = 128;

    private final KXmlParser pull = new KXmlParser();
    private ParseEvent next;

    public XmlParser(Reader reader) throws IOException {
        StringBuffer doc = new StringBuffer();
        char[] buf = new char[4096];
        for (int n; (n = reader.read(buf)) != -1;) {
            doc.append(buf, 0, n);
        }
        String text = doc.toString();
        int start = 0;
        while (start < text.length() && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        // kXML 2 keeps the declaration to itself, so it is taken off here and given as the first
        // event.
        int end = text.indexOf("?>", start);
        if (text.startsWith("<?xml", start) && end != -1) {
            next = new ParseEvent(XML_DECL, null, text.substring(start + 2, end).trim());
            text = text.substring(end + 2);
        }
        try {
            pull.setInput(new StringReader(text));
        } catch (XmlPullParserException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    /** Reads the next event; past the end of the document it throws. */
    public ParseEvent read() throws IOException {
        ParseEvent pe = peek();
        next = null;
        return pe;
    }

    /**
     * Reads the next event and throws unless it has the given type and, where name is not null,
     * that name.
     */
    public ParseEvent read(int type, String namespace, String name) throws IOException {
        ParseEvent pe = read();
        if (pe.getType() != type || name != null && !name.equals(pe.getName())) {
            throw new IOException("Expected " + name + " but found " + pe.getName() + " (type " + pe.getType() + ")");
        }
        return pe;
    }

    /**
     * Passes over whitespace-only text; kXML 2 already drops comments, processing instructions
     * and the doctype.
     */
    public void skip() throws IOException {
        while (peek().getType() == TEXT && peek().getText().trim().length() == 0) {
            next = null;
        }
    }

    /** Returns the next event without reading it; past the end of the document it throws. */
    public ParseEvent peek() throws IOException {
        if (next != null) {
            return next;
        }
        try {
            switch (pull.next()) {
                case XmlPullParser.START_TAG:
                    next = new ParseEvent(START_TAG, pull.getName(), null);
                    break;
                case XmlPullParser.END_TAG:
                    next = new ParseEvent(END_TAG, pull.getName(), null);
                    break;
                case XmlPullParser.TEXT:
                    next = new ParseEvent(TEXT, null, pull.getText());
                    break;
                default:
                    throw new IOException("Unexpected end of document");
            }
        } catch (XmlPullParserException ex) {
            throw new IOException(ex.getMessage());
        }
        return next;
    }
}
