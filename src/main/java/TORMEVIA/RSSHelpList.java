/*
 * Lists help topics read from a per-language helpList.txt resource and opens the chosen one in an
 * RSSHelpForm. Entry n is shown from file help<n>.txt, so the line order of helpList.txt must
 * match the numbering of the help files. toggleLang rebuilds the entries and title for the current
 * language and passes the change on to the form.
 */
package TORMEVIA;

import MeltaNia.GList;
import MeltaNia.GListener;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class RSSHelpList extends GList implements GListener
{
	RSSMIDlet parent;
	RSSHelpForm dispForm = null;

	private String Helptitle = "";
	

	public RSSHelpList(RSSMIDlet midlet) throws Exception
	{
		// Reads the items screen's footer, so the items screen must be built before this list, as
		// startApp does.
		super(midlet.main_BG, midlet.list_Selection, midlet.Header, midlet.itemsScreen.getFooter()); //same footer as the items screen
		parent = midlet;
		
		setGListener(this);

		dispForm = new RSSHelpForm(this);
	}

	public void create()
	{
		DataInputStream dis = null;

		// Clearing first lets toggleLang call create() again without doubling the entries.
		removeAll();

		try
		{
			dis = new DataInputStream(this.getClass().getResourceAsStream("/res/" + RSSMIDlet.curLang + "/Help/helpList.txt"));
			int available = dis.available();
			String toAppend = "";
			char c;

			for(int i = 0; i < available; i++)
			{
				//we give it a byte, we get back the windows-1256 correct char
				c = Windows1256.resolve(dis.readByte());

				// Only text followed by '\n' becomes an entry, trimmed so a '\r' before the
				// newline is dropped.
				if(c == '\n')
				{
					append(toAppend.trim());
					toAppend ="";
				}
				else
					toAppend += c;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				dis.close();
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}
		}
	}

	public void GFKeyPressed(int key)
	{
		//select key
		if(key == Canvas.FIRE)
		{
			// The selected entry's text becomes the form title.
			if(dispForm.show("help" + getSelectedIndex() + ".txt", (String)Element.elementAt(getSelectedIndex())))
				Display.getDisplay(parent).setCurrent(dispForm);
		}

		if(isRightKey(key))
		{
			resetSelectedIndex();
			Display.getDisplay(parent).setCurrent(parent.mainScreen);
		}

		else if(isLeftKey(key))
		{
			// The left key opens the topic exactly as the select key does.
			if(dispForm.show("help" + getSelectedIndex() + ".txt", (String)Element.elementAt(getSelectedIndex())))
				Display.getDisplay(parent).setCurrent(dispForm);
		}
	}

	protected void paint(Graphics g)
	{
		super.paint(g);

		g.setColor(0xFFFFFF);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		// The title is centred inside the header band, drawn over the list after it paints.
		g.drawString(ArabicUtils.ArabicString(Helptitle), getWidth()/2, getHeader().getHeight()/2-g.getFont().getHeight()/2, Graphics.TOP|Graphics.HCENTER);
	}

	public void toggleLang()
	{
		// Rebuilds the entries from the file for the new language before changing the title.
		create();
		if(RSSMIDlet.is_Arabic)
			Helptitle = "تعليمات بيان RSS";
		else
			Helptitle = "Bayan RSS Help";

		rightAllign = RSSMIDlet.is_Arabic;
		setFooter(parent.itemsScreen.getFooter());
		dispForm.toggleLang();
	}
}
