package JaltaVia;

import TORMEVIA.UTF8;
import TORMEVIA.Windows1256;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.kxml.parser.ParseEvent;
import org.kxml.parser.XmlParser;

public class XMLParse implements RSSListener {

	private Channel curChannel;
	/**
	 * Static, so it is shared by all parsers. Set from the XML declaration and read by
	 * ParseText.parseText.
	 */
	public static String encoding = "";
	public static boolean rightAllign;

	/**
	 * Skeleton for a customized des parser, it add nothing to the origianl des
	 * i.e. take it as it is
	 */
	public String[] parseDes(String in) {
		String[] out = { "", "" };

		return out;
	}

	/**
	 * Parse only the Channel information, only valid xml can be accepted, at
	 * least has the following format
	 * <xml ....>
	 * <rss>
	 * <channel>
	 * <title>
	 * </title>
	 * <link>
	 * </link>
	 * <description>
	 * </description>
	 * </channel>
	 * </rss
	 */
	public Channel parseChannelInfo(InputStream in) throws IOException {
		Reader reader = new InputStreamReader(in);
		XmlParser parser = new XmlParser(reader);
		ParseEvent pe = null;

		int fieldCount = 0;

		String name = null;
		try {
			// The first event must be the XML declaration, because getEncoding reads its text.
			pe = parser.read(); // xml version
			getEncoding(pe);

			parser.skip();
			parser.read(XmlParser.START_TAG, null, "rss");
			parser.skip();
			pe = parser.read(XmlParser.START_TAG, null, "channel");

			name = pe.getName();
			String description, link, title;
			description = "";
			link = "";
			title = "";
			// Reading channel info
			while (fieldCount < 3) {
				// A header that lacks a field ends at the first item or at the end of the channel.
				if (isHeaderEnd(parser.peek()))
					break;
				pe = parser.read();

				if (pe.getType() == XmlParser.START_TAG
						&& pe.getName().equals("title")) {
					pe = parser.read();
					title = pe.getText();
					fieldCount++;
				} else if (pe.getType() == XmlParser.START_TAG
						&& pe.getName().equals("link")) {
					pe = parser.read();
					link = pe.getText();
					fieldCount++;
				} else if (pe.getType() == XmlParser.START_TAG
						&& pe.getName().equals("description")) {
					pe = parser.read();
					description = pe.getText();
					fieldCount++;
				}
			}

			// Text may be null for an empty element.
			if (description == null)
				description = "";
			if (link == null)
				link = "";
			if (title == null)
				title = "";

			// Only the title is decoded. Link and description are just trimmed.
			if (encoding.equalsIgnoreCase("windows-1256")) {
				title = Windows1256.resolve(title.trim().getBytes());
			} else if (encoding.equalsIgnoreCase("utf-8")) {
				byte[] bytes = title.trim().getBytes();
				title = UTF8.decode(bytes, bytes.length);
			} else {
				title = title.trim();
			}

			itemParsed(TYPE_CHANNEL, title, link.trim(), description.trim());

		} finally {
			// The stream is closed even when parsing fails.
			in.close();
		}

		return curChannel;
	}

	/**
	 * To parse any valid RSS XML, at leat it must be in the form <rss
	 * version="2.0"> <channel>
	 * <title></title>       
	 * <link></link>       
	 * <description></description>
	 * 
	 * <item>             
	 * <title></title>       
	 * <link></link>         
	 * <description></description> 
	 * </item>                   
	 * </channel> </rss>
	 * 
	 * Under this format we can parse the stream after every 'item' event
	 */
	public void parse(InputStream in) throws IOException {
		Reader reader = new InputStreamReader(in);
		XmlParser parser = new XmlParser(reader);
		ParseEvent pe = null;

		int fieldCount = 0;

		pe = parser.read(); // xml version
		getEncoding(pe);

		parser.skip();
		parser.read(XmlParser.START_TAG, null, "rss");
		parser.skip();
		pe = parser.read(XmlParser.START_TAG, null, "channel");

		String name = null;
		name = pe.getName();
		String description, link, title;
		description = "";
		link = "";
		title = "";
		// Reading channel info
		while (fieldCount < 3) {
			// A header that lacks a field ends at the first item, which the loop below reads, or
			// at the end of the channel.
			if (isHeaderEnd(parser.peek()))
				break;
			pe = parser.read();

			if (pe.getType() == XmlParser.START_TAG && pe.getName().equals("title")) {
				pe = parser.read();
				title = pe.getText();
				fieldCount++;
			} else if (pe.getType() == XmlParser.START_TAG
					&& pe.getName().equals("link")) {
				pe = parser.read();
				link = pe.getText();
				fieldCount++;
			} else if (pe.getType() == XmlParser.START_TAG
					&& pe.getName().equals("description")) {
				pe = parser.read();
				description = pe.getText();
				fieldCount++;
			}
		}

		if (description == null)
			description = "";
		if (link == null)
			link = "";
		if (title == null)
			title = "";

		itemParsed(TYPE_CHANNEL, title.trim(), link.trim(), description.trim());

		// parse items now
		boolean trucking = true;
		boolean first = true;
		while (trucking) {
			pe = parser.read();

			if (pe.getType() == XmlParser.START_TAG) {

				name = pe.getName();
				// item begins after this
				if (name.equals("item")) {
					// Reset to null so that fields missing from this item become "".
					description = null;
					link = null;
					title = null;
					while (true) {
						if (pe.getType() == XmlParser.END_TAG && pe.getName().equals(name))
							break;
						pe = parser.read();
						if (pe.getType() == XmlParser.START_TAG
								&& pe.getName().equals("title")) {
							pe = parser.read();
							title = pe.getText();
						} else if (pe.getType() == XmlParser.START_TAG
								&& pe.getName().equals("link")) {
							pe = parser.read();
							link = pe.getText();
						} else if (pe.getType() == XmlParser.START_TAG
								&& pe.getName().equals("description")) {
							pe = parser.read();
							description = pe.getText();
						}
					}
					if (description == null)
						description = "";
					if (link == null)
						link = "";
					if (title == null)
						title = "";

					itemParsed(TYPE_ITEM, title.trim(), link.trim(), description
							.trim());
				}else
				{
					//Ignoring any other events by skipping everything until 
					//the closing element
					while(true)
					{
						if (pe.getType() == XmlParser.END_TAG && pe.getName().equals(name))
							break;
						pe = parser.read();
					}
				}
			}
			if (pe.getType() == XmlParser.END_TAG && pe.getName().equals("rss"))
				trucking = false;
		}// while(trucking)	finished getting the rss items
	}

	/**
	 * Returns null for a null stream or an IOException. Any other failure returns the channel
	 * parsed so far, without setItems, so its items stay null.
	 */
	public Channel getParse(InputStream in) {
		try {
			if (in != null)
				parse(in);
			else
				return null;
			if (curChannel != null)
				curChannel.setItems();
			else
				return null;
		} catch (IOException ex) {
			ex.printStackTrace();
			curChannel = null;
			return null;
		} catch (Throwable e) {
			// any other failure returns whatever has been parsed so far
		}
		finally
		{
			if (in != null) {
				try {
					in.close();
				} catch (IOException ex1) {
					ex1.printStackTrace();
				}
			}
		}

		return curChannel;
	}
	/**
	 * One instance serves every item, and each parseText call overwrites its buffer.
	 */
	ParseText desParser = new ParseText();

	/**
	 * Tells whether the next event ends the channel header: the first item's start tag or the
	 * channel's end tag.
	 */
	private boolean isHeaderEnd(ParseEvent pe) {
		return pe.getType() == XmlParser.START_TAG && pe.getName().equals("item")
				|| pe.getType() == XmlParser.END_TAG && pe.getName().equals("channel");
	}

	/**
	 * The channel event must come first, since items are appended to curChannel.
	 */
	public void itemParsed(int type, String title, String link,
			String description) {
		if (type == TYPE_CHANNEL)
			curChannel = new Channel(title, link, description);
		else 
		{
			String img = getImgSource(description);
			curChannel.appendItem(title, link, desParser.parseText(description), img);
		}
	}

	/**
	 * Uses only the first exact "img src=". Example: <img src="a.png" /> or <img src='a.png' />
	 * gives "a.png". An unquoted value ends at the first space before '>'. A value cut off before
	 * its closing quote or '>' runs to the end.
	 */
	private String getImgSource(String des) {
		boolean hasQuote = false;
		int index = des.indexOf("img src=");
		if(index==-1)
			return "";
		char quote = des.charAt(8 + index);
		if (quote == '"' || quote == '\'') {
			index += 9;
			hasQuote = true;
		} else
			index += 8;
		des = des.substring(index);
		if (hasQuote) 
		{
			index = des.indexOf(quote);
			if (index != -1)
				des = des.substring(0, index);
		}else
		{
			index = des.indexOf('>');
			String tmp = index == -1 ? des : des.substring(0, index);
			index = tmp.indexOf(" ");
			if(index==-1)
				des=tmp;
			else
				des = tmp.substring(0,index);
		}

		return des;
	}

	/**
	 * Takes the last quoted value of the declaration, in double or single quotes. For example,
	 * version="1.0" encoding="utf-8" gives "utf-8". windows-1256 also sets rightAllign; ParseText
	 * sets it for Arabic in a UTF-8 feed.
	 */
	private void getEncoding(ParseEvent pe) {
		String text = pe.getText();
		String endPart = "";

		char[] chars = text.toCharArray();
		char quote = text.lastIndexOf('\'') > text.lastIndexOf('"') ? '\'' : '"';
		int index = text.lastIndexOf(quote);

		while(chars[index-1] != quote)
		{
			index--;
		}

		while(chars[index] != quote)
		{
			endPart += chars[index];
			index++;
		}

		System.out.println(endPart);
		encoding = endPart;
		if (endPart.equalsIgnoreCase("windows-1256")) {
			rightAllign = true;
		} else {
			rightAllign = false;
		}

	}
}
