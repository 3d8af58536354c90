package JaltaVia;

import TORMEVIA.ArabicUtils;
import TORMEVIA.UTF8;
import TORMEVIA.Windows1256;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;

/**
 * Strips HTML markup from text such as item descriptions.
 */
public class ParseText  {
    /**
     * screen width
     */
    int screenWidth;

    /**
     * screen height
     */
    int screenHeight;

    /**
     * font info
     */
    int fontHeight;
    int screenLines;
    int nLines;
    int[] linePos;
    char prevPageChar;
    

    Font font;
    int spaceWidth;
    int hyphenWidth;

    byte[] text;
    int textLength;


    /**
     * linked list of links
     */
    Tag currTag;
    Tag tags;

    int currPagePos;
    int currPageEnd;

    /**
     * label index
     */
    Hashtable index;

    /**
     * label to look for
     */
    String label;

    /**
     * current URL string
     */
    String url = "";
	
	static final int BACKGROUND_COLOR = 0xFFFFFF;
	static final int FOREGROUND_COLOR = 0;
	static final int SLIDER_COLOR = 0x8080FF;
	static final int SLIDER_POS_COLOR = 0xFF0000;
	static final int VISITED_LINK_COLOR = 0x800040;
	static final int LINK_COLOR = 0x0000FF;
	static final int CURRENT_LINK_BACKGROUND_COLOR = 0;
	static final int CURRENT_LINK_FOREGROUND_COLOR = 0xFFFFFF;

	static final int MIN_SLIDER_LENGTH = 3;

	static final int REPEAT_DELAY = 1000;
	static final int REPEAT_PERIOD = 100;

	public static final char HYPHEN = '-';
	
	static final int OVERLAP = 1;
    static final int INDENTATION = 2;

    /**
     * tags which cause insertion '\n' after them
     */
    static final String[] breakTags = 
	{ 
		"li", "br", "tr", "p", "h1", "h2", "h3", "hr", "/p", "/h1", "/h2", "/h3" 
	};

    /**
     * tags under which text is skipped
     */
    static final String[] skipTags = 
	{ 
		"form", "script", "style"
	};

    /**
     * Tag info
     */
    static class Tag 
	{
        Tag next;
        Tag prev;

        String url;

        int pos;
        int beg;
        int end;

        /**
         * Inserts tag just before this node. On the sentinel "tags" this appends at the tail, so
         * tags.prev is always the newest link.
         */
        void link(Tag tag) 
		{ 
			prev.next = tag; 
			tag.next = this; 
			tag.prev = prev; 
			prev = tag; 
		}
        void unlink() { next.prev = prev; prev.next = next; }

        /**
         * end stays -1 until the matching </a> is seen.
         */
        Tag(String url, int beg) 
		{ 
			this.url = url; 
			this.beg = beg; 
			this.end = -1; 
		}
        /**
         * Sentinel node: a ring that points to itself when the list is empty.
         */
        Tag() { prev = next = this; end = beg = -1; }
    }

    public ParseText()
	{ 					
		label = ""; 

        screenHeight = 200;

        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

        fontHeight = font.getHeight() - 1;

        // For example, a font height of 13 gives fontHeight 12, so 200 / 12 = 16 lines and linePos
        // has 17 entries.
        screenLines = screenHeight / fontHeight;
        spaceWidth = font.charWidth(' ');
        hyphenWidth = font.charWidth('-');
		linePos = new int[screenLines + 1];
		 prevPageChar = '\n';

        index = new Hashtable();
        tags = new Tag();

    }
	
	/**
	 * Empty input returns "". Otherwise the text is stripped in place and then decoded according
	 * to XMLParse.encoding, which must be set first.
	 */
	public String parseText(String in)
	{
		if(in.length()<1)
			return "";
		
		try
		{
			text = in.getBytes();
		}catch(Exception e){}
		// Counts bytes, not characters: a default encoding of more than one byte per character
		// gives more bytes than in.length().
		textLength = text.length;
		convertText();
		//finalize a return string
		
		String atr = "";
		for(int i=0;i<textLength;i++)
		{
			atr += this.getChar(text[i]);
		}
		
		if(XMLParse.encoding.equalsIgnoreCase("utf-8"))
		{
		atr=UTF8.decode(text, textLength);
		// Arabic in a UTF-8 feed is drawn right-aligned, as a windows-1256 feed is.
		if(ArabicUtils.hasArabic(atr))
			XMLParse.rightAllign = true;
		}
		
		if(XMLParse.encoding.equalsIgnoreCase("windows-1256"))
		{
			atr = Windows1256.resolve(text).substring(0,textLength).trim();
		}
		
		if(atr.startsWith(" "))
			atr = atr.substring(1);
		return atr;
	}

    /**
     * convert text so it has all formatting removed
     * (but '\n' are inserted when <li>, <br>, <p>, </p>, <h1>, </h1>, etc. tags are encountered).
     * HTML comments are dropped and all '\r' are deleted. Any sequence of '\n', '\t', ' '
     * characters is replaced with ' ' until <pre> tag is encountered (after that each
     * whitespace char is kept, '\n' becoming '\r').
     * All &symbol; sequences are replaced with corresponding chars (&amp with &, &nbsp with ' ', ...).
     */
    void convertText()
	{
        // Output is written back into the same array. Each tag is at least as long as what it
        // emits ("<p>" is three bytes and emits two spaces plus '\n'), so dst never passes src.
        byte[] bytes = text;
        int length = textLength;
        int skipLevel = 0;
        int nPreTags = 0;
        int dst = 0;

        for (int src = 0; src < length; src++) 
		{
			byte current = bytes[src];
            if (current == '<') 
			{
				// Drops an HTML comment and resumes after its "-->". An unterminated comment
				// consumes to near the end of the text.
				if (src + 3 < length 
					&& bytes[src+1] == '!' 
					&& bytes[src+2] == '-' 
					&& bytes[src+3] == '-') 
				{
					src += 3;
					while (++src + 3 < length 
						&& (bytes[src] != '-' || bytes[src + 1] != '-' || bytes[src + 2] != '>'));
					src += 2;
					continue;
				}

				// A stray '<' restarts the tag name, so element is the text between the last '<'
				// and the next '>'.
				int start = src + 1;
				while (++src < length && bytes[src] != '>') 
				{
					if (bytes[src] == '<') 
					{
						start = src + 1;
					}
				}

				String element = new String(bytes, start, src - start);
				String tagName = element.toLowerCase();

				// A tag matches a name exactly or when that name is followed by a space before
				// attributes. "scripts" does not match "script".
				for (int i = 0; i < skipTags.length; i++) 
				{
					String st = skipTags[i];
					if (tagName.equals(st) || tagName.startsWith(st) 
						&& tagName.charAt(st.length()) == ' ') 
					{
						skipLevel += 1;
						break;
					}
				}
				// Skip tags may nest. Only a closing skip tag lowers the level.
				if (skipLevel > 0 && tagName.startsWith("/")) 
				{
					String suf = tagName.substring(1);
					for (int i = 0; i < skipTags.length; i++) 
					{
						if (suf.equals(skipTags[i])) 
						{
							skipLevel -= 1;
							break;
						}
					}
				}
				if (skipLevel > 0) 
				{
					continue;
				}
				if (tagName.startsWith("pre")) 
				{
					nPreTags += 1;
					continue;
				} 
				else if (tagName.startsWith("/pre")) 
				{
					nPreTags -= 1;
					continue;
				} 
				else if (tagName.startsWith("a href")) 
				{
					String url = getUrl(element);
					// Empty and "#" targets are not recorded. The start offset is in
					// converted-text positions.
					if (url.length() > 0 && !url.equals("#")) 
					{
						tags.link(new Tag(url, dst));
					}
					continue;
				} 
				else if (tagName.startsWith("a name")) 
				{
					int qs = tagName.indexOf('"');
					int qe = tagName.lastIndexOf('"');
					// A named anchor equal to label moves currPagePos there. Every anchor name is
					// indexed to its offset.
					// An unquoted or single-quoted name has no double quotes and matches no label.
					if (qs < qe && tagName.substring(qs+1, qe).equals(label)) 
					{
						currPagePos = dst;
					}
					index.put(getUrl(element), new Integer(dst));
					continue;
				} 
				else if (tagName.equals("/a")) 
				{
					// Closes the newest open link. A link that enclosed no text (beg == dst) is
					// removed from the list.
					if (tags.prev.end < 0) 
					{
						if (tags.prev.beg == dst) 
						{
							tags.prev.unlink();
						} 
						else 
						{
							tags.prev.end = dst;
						}
					}
					continue;
				}
				for (int i = 0; i < breakTags.length; i++) 
				{
					String bt = breakTags[i];
					if (tagName.equals(bt) 
						|| tagName.startsWith(bt) 
						&& tagName.charAt(bt.length()) == ' ') 
					{
						// "p" emits two spaces and a newline. Other break tags emit a newline only
						// if output is non-empty and does not already end in one.
						if (bt.equals("p")) 
						{
							for (int j = 0; j < 2; j++) 
							{
								bytes[dst++] = ' ';
							}
						} 
						else if (dst == 0 || bytes[dst-1] == '\n') 
						{
							continue;
						}
						bytes[dst++] = '\n';
						break;
					}
				}
            } 
			else if (skipLevel == 0) 
			{
                if (current == '&') 
				{
                    // Looks for ';' at most seven bytes after '&'. For "&amp;", j = src + 4.
                    int n = src + 8 < length ? src + 8 : length;
                    int j;
                    for (j = src + 1; j < n && bytes[j] != ';'; j++)
                    {}

					if (j < n && bytes[j] == ';') 
					{
						String symbol = new String(bytes, src+1, j-src-1).toLowerCase();
						src = j;
						char ch;
						try {
							if (symbol.equals("amp")) {
								ch = '&';
							} else if (symbol.equals("quot")) {
								ch = '"';
							} else if (symbol.equals("lt")) {
								ch = '<';
							} else if (symbol.equals("gt")) {
								ch = '>';
							} else if (symbol.equals("nbsp")) {
								ch = ' ';
							} else if (symbol.startsWith("#x")) {
								ch = (char)Integer.parseInt(symbol.substring(2),16);
							} else if (symbol.startsWith("#")) {
								ch = (char)Integer.parseInt(symbol.substring(1));
							} else {
								// An unknown entity is dropped entirely because src already points
								// at its ';'.
								continue;
							}
						} catch (NumberFormatException ex) {
							// A numeric entity without a valid number, such as "&#;", is dropped
							// the same way.
							continue;
						}
						// UTF-8 text gets the character's own two or three bytes, e.g. "&#233;"
						// gives 0xC3 0xA9. Otherwise only the low 8 bits survive, e.g. 0xE9.
						if (ch > 127 && XMLParse.encoding.equalsIgnoreCase("utf-8")) {
							if (ch > 0x7FF) {
								bytes[dst++] = (byte)(0xE0 | ch >> 12);
								bytes[dst++] = (byte)(0x80 | ch >> 6 & 0x3F);
							} else {
								bytes[dst++] = (byte)(0xC0 | ch >> 6);
							}
							bytes[dst++] = (byte)(0x80 | ch & 0x3F);
						} else {
							bytes[dst++] = (byte)ch;
						}
					} else {
						// With no ';' in range the '&' is kept literally and the following bytes
						// are copied as normal text.
						bytes[dst++] = '&';
					}
                } else if (current == '\n' || current == ' ' || current == '\t') {
					// Inside pre, each whitespace byte is kept ('\n' becomes '\r'). Outside, a run
					// collapses to one space, with none at the start or after a newline.
					if (nPreTags != 0) {
						bytes[dst++] = (byte)(current == '\n' ? '\r' : ' ');
					} else if (dst == 0 || bytes[dst-1] == ' ' || bytes[dst-1] == '\n') {
						continue;
					} else {
						bytes[dst++] = ' ';
					}
                } else if (current != '\r') {
                    bytes[dst++] = current;
                }
            }
        }
        // From here on textLength is the converted length.
        textLength = dst;
    }

    /**
     * get URL from html tag (a href=, img src=) by extracting string between
     * '=' and terminator ('>' or ' '). '?' can be redirector. In that case
     * the code past '?' is considered as URL.
     */
    private static String getUrl(String tag) 
	{
        String url = tag.substring(tag.indexOf('=') + 1).trim();
		if (url.startsWith("\"")) 
		{
			// A target cut off before its closing quote runs to the end.
			int end = url.indexOf('"', 1);
			url = end < 0 ? url.substring(1) : url.substring(1, end);
		} 
		else 
		{
			int sep = url.indexOf(' ');
			if (sep >= 0) 
			{
				url = url.substring(0, sep);
			}
		}
		int q = url.indexOf('?');
		if (q >= 0) 
		{
			String redirect = url.substring(q+1);
			if (redirect.startsWith("http://")) 
			{
				url = redirect;
			}
		}
		return url;
    }


    /**
     * Characters after which a line may break without a hyphen.
     */
    private static boolean isSeparator(char ch) 
	{
        return ch == ' ' || 
	   		  ch == '!' || 
			  ch == '.' || 
			  ch == ',' || 
			  ch == ';' || 
			  ch == '?' || 
			  ch == '-' || 
			  ch == '+'  || 
			  ch == '=' || 
			  ch == ')' || 
			  ch == '}' || 
			  ch == ']' || 
			  ch == '\\' || 
			  ch == '/' || 
			  ch == ':' || 
			  ch == '>';
    }

    /**
     * fetch one character of the converted text at the given offset.
     * Return 0 if offset points after the end of the text.
     */
    final char getChar(int i) 
	{
        if (i >= textLength) 
		{
            return (char)0;
        }
        return getChar(text[i]);
    }

    /**
     * split word by possible splitting positions
     * @param buf line text buffer (last word in this buffer has to be splitted)
     * @param n beginning of the splitted world in this buffer
     * @param width width of the line
     * @param align whether text is aligned
     * @return number of chars taken from line by a word
     */
    int splitWord(StringBuffer buf, int n, int width, boolean align) 
	{
        char c1 = buf.charAt(n-1);
        char c2 = buf.charAt(n-2);
        if (isSeparator(c2)) 
		{
            // word end is separator
            if (c2 == ' ') 
			{
                buf.delete(n-2, buf.length());
                width -= spaceWidth + font.charWidth(c1);
            } 
			else 
			{
                buf.delete(n-1, buf.length());
                width -= font.charWidth(c1);
            }
            if (align) 
			{
                insertSpaces(buf, (screenWidth - width) / spaceWidth);
            }
            return 1;
        }
		
        int i = split(buf, n);
        if (i <= 0) 
		{    // line start is filled with word parts
            // split always gives -1, so the last two characters move down (rest = 2) behind a
            // hyphen, unless a separator allows a plain break.
            i = n - 2;
        }
        int rest = n-i;
        boolean insertHyphen = true;
        if (i >= 1 && isSeparator(buf.charAt(i-1)))
		{
            if (buf.charAt(i-1) == ' ') 
				i -= 1;
            insertHyphen = false;
        } 
		else if (i >= 2 && isSeparator(buf.charAt(i-2))) 
		{
			i -= buf.charAt(i-2) == ' ' ? 2 : 1;
			rest += 1;
            insertHyphen = false;
        }
		
        for (int j = i; j < n; j++) 
		{
            width -= font.charWidth(buf.charAt(j));
        }
        buf.delete(i, buf.length());
		
        if (insertHyphen) 
		{
            buf.insert(i, HYPHEN);
            width += hyphenWidth;
        }
        if (align) 
		{
            insertSpaces(buf, (screenWidth - width) / spaceWidth);
        }
        return rest;
    }


    /**
     * find a division point in the last word of the buffer.
     * No division points are known, so this always returns -1.
     * @param buf line text buffer (last word in this buffer has to be splitted)
     * @param n beginning of the splitted world in this buffer
     * @return -1
     */
    public static int split(StringBuffer buf, int n) 
	{
		return -1;
    }

    /**
     * convert character code
     */
    public static char getChar(byte b) 
	{
        return (char)(b & 0xFF);
    }

    /**
     * insert spaces between words in the buffer
     * @param buf text buffer of the line
     * @param nSpaces number of space chars to be inserted
     */
    static void insertSpaces(StringBuffer buf, int nSpaces) {
        if (nSpaces > 0) 
		{
            int i = 0;
            int n = buf.length();
            while (buf.charAt(i) == ' ') 
			{
                i += 1; // skip leading spaces
            }
            // count number of separators
            int nSeparators = 0;
            while (++i < n) 
			{
                if (buf.charAt(i) == ' ') 
				{
                    nSeparators += 1;
                }
            }
            // Walking backwards keeps insertions from shifting unvisited positions. For example, 5
            // spaces over 2 gaps gives ns1 = 2 and ns2 = 1: the rightmost gap gets 3 and the other
            // gets 2.
            if (nSeparators != 0) 
			{
                int ns1 = nSpaces / nSeparators;
                int ns2 = nSpaces % nSeparators;
                do 
				{
                    if (buf.charAt(--i) == ' ') 
					{
                        for (int j = 0; j < ns1; j++) 
						{
                            buf.insert(i, ' ');
                        }
                        if (ns2 != 0) 
						{
                            buf.insert(i, ' ');
                            ns2 -= 1;
                        }
                        nSeparators -= 1;
                    }
                } while (nSeparators != 0);
            }
        }
    }
   
}
