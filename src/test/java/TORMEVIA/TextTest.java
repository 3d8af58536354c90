/*
 * Tests cover the UTF8 and Windows1256 byte decoders, the shaping and measuring done by
 * ArabicUtils, and RSS parsing through JaltaVia.XMLParse. The width and parser tests call
 * Phone.fresh() first because they read static state, ArabicUtils.m_intFontWidths and
 * XMLParse.encoding.
 */
package TORMEVIA;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Font;

import org.junit.Test;

import JaltaVia.Channel;
import JaltaVia.XMLParse;

/**
 * Parsing and decoding of feeds, and shaping of Arabic for display.
 */
public class TextTest {

    @Test
    public void utf8DecodesTwoAndThreeByteSequencesAndMarksMalformedBytes() throws Exception {
        // The four characters take 1, 2, 2 and 3 bytes, 8 in all, so a length of 3 covers exactly
        // 'a' and the two bytes of e-acute.
        byte[] bytes = "a\u00e9\u0628\u20ac".getBytes("UTF-8");
        assertEquals("a\u00e9\u0628\u20ac", UTF8.decode(bytes, bytes.length));
        assertEquals("a\u00e9", UTF8.decode(bytes, 3));
        // A stray continuation byte 0x80 and a lead byte 0xC3 cut off at the end each decode to
        // U+FFFD, while 'b' between them survives.
        assertEquals("\ufffdb\ufffd", UTF8.decode(new byte[] {(byte) 0x80, 'b', (byte) 0xC3}, 3));
    }

    @Test
    public void windows1256ResolvesArabicAndTheUpperHalf() throws Exception {
        byte[] word = "\u0645\u0631\u062d\u0628\u0627 ok".getBytes("windows-1256");
        assertEquals("\u0645\u0631\u062d\u0628\u0627 ok", Windows1256.resolve(word));
        // All 128 upper-half bytes 0x80..0xFF are checked against the JDK's own windows-1256
        // charset.
        byte[] high = new byte[128];
        for (int i = 0; i < 128; i++) {
            high[i] = (byte) (0x80 + i);
        }
        assertEquals(new String(high, "windows-1256"), Windows1256.resolve(high));
    }

    @Test
    public void arabicStringShapesJoinsAndReverses() {
        // ain initial, yeh medial, noon final, then an isolated ain
        assertEquals("\ufec9 \ufee6\ufef4\ufecb", ArabicUtils.ArabicString("\u0639\u064a\u0646 \u0639"));
        // seen initial, lam-alef final, meem isolated after the non-joining alef
        assertEquals("\ufee1\ufefc\ufeb3", ArabicUtils.ArabicString("\u0633\u0644\u0627\u0645"));
        // a fatha, in its isolated form, between beh and teh does not break their joining
        assertEquals("\ufe96\ufe76\ufe91", ArabicUtils.ArabicString("\u0628\u064e\u062a"));
        // ain initial, alef final, meem isolated; the number and the Latin word keep their own order
        assertEquals("news 2026 \ufee1\ufe8e\ufecb", ArabicUtils.ArabicString("\u0639\u0627\u0645 2026 news"));
        // assertSame requires text without Arabic to come back as the very same instance.
        assertSame("Top news", ArabicUtils.ArabicString("Top news"));
    }

    @Test
    public void stringWidthMeasuresShapedGlyphsWithTheLoadedWidths() throws Exception {
        Phone.fresh();
        int[] w = ArabicUtils.m_intFontWidths;
        // 144 widths span U+FE70..U+FEFF, indexed by code point minus 0xFE70.
        assertEquals(144, w.length);
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Beh, yeh and teh shape to initial, medial and final forms measured from the table, while
        // the digit is measured by the font.
        assertEquals(w[0xfe96 - 0xfe70] + w[0xfef4 - 0xfe70] + w[0xfe91 - 0xfe70] + f.charWidth('1'),
                ArabicUtils.stringWidth("\u0628\u064a\u062a1", f));
    }

    @Test
    public void parserReadsOddDeclarationsHeadersAndDescriptions() throws Exception {
        Phone.fresh();
        String rss = "<?xml version='1.0' encoding='utf-8'?><rss><channel><title>News</title><link>http://n/</link>"
                + "<item><title>A</title><description>&lt;a name=top&gt;Top&lt;/a&gt; at &amp;#; noon</description></item>"
                + "<item><title>B</title><description>&lt;img src='b.png'&gt;Caf&amp;#233; &lt;a href=\"http://cut</description></item>"
                + "<item><title>C</title><description>&lt;img src=c.png</description></item></channel></rss>";
        // All the text is ASCII, so encoding it as ISO-8859-1 gives the same bytes as the declared
        // utf-8.
        Channel ch = new XMLParse().getParse(new ByteArrayInputStream(rss.getBytes("ISO-8859-1")));
        assertEquals("utf-8", XMLParse.encoding);
        assertEquals("News", ch.title);
        assertEquals(3, ch.items.length);
        assertEquals("Top at noon", ch.items[0].des);
        assertEquals("b.png", ch.items[1].imgSource);
        // The entity &#233; becomes e-acute and the unfinished anchor is dropped, so only stray
        // whitespace needs trimming.
        assertEquals("Caf\u00e9", ch.items[1].des.trim());
        // An img src with no closing quote or '>' still yields its value.
        assertEquals("c.png", ch.items[2].imgSource);
    }
}
