package TORMEVIA;

import MeltaNia.GForm;
import MeltaNia.GListener;

import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Shows one help text under a title drawn over the header. It backs out to the help list.
 */
public class RSSHelpForm extends GForm implements GListener
{
	RSSHelpList parent;
	String title = "";
	public RSSHelpForm(RSSHelpList Parent) throws Exception
	{
		// Borrows the list's background and header and the about screen's footer, so the about
		// screen must already exist.
		super(Parent.getBackGround(), Parent.getHeader(), Parent.parent.aboutScreen.footer, null, null);
		parent = Parent;
		setGListener(this);
		rightAllign = RSSMIDlet.is_Arabic;
	}

	public void GFKeyPressed(int key)
	{
		if(isRightKey(key))
			Display.getDisplay(parent.parent).setCurrent(parent);
	}

	public void toggleLang()
	{
		rightAllign = RSSMIDlet.is_Arabic;
		setFooter(parent.parent.aboutScreen.footer);
	}


	protected void paint(Graphics g)
	{
		super.paint(g);

		// Drops any offset left by super.paint so the title is placed in screen coordinates.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		g.setColor(0xFFFFFF);
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
		// Centres the text in the header. A 40 px header and a 16 px font give y = 12.
		g.drawString(ArabicUtils.ArabicString(title), getWidth()/2, getHeader().getHeight()/2-g.getFont().getHeight()/2, Graphics.TOP|Graphics.HCENTER);

	}

	//always returns true, even if the help file could not be read
	public boolean show(String fileName, String title)
	{
		DataInputStream dis = null;
		this.title = title;

		try
		{
			dis = new DataInputStream(this.getClass().getResourceAsStream("/res/" + RSSMIDlet.curLang + "" + "/Help/" + fileName));

			//write each Help file to  a string, then append that string in a single item
			//read char by char
			String toAppend = "";
			// available() is taken as the whole file length. Each byte becomes one character.
			int avail = dis.available();
			for(int i = 0; i < avail; i++)
			{
				toAppend += Windows1256.resolve(dis.readByte());
			}

			append(toAppend, null, null);

			return true;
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
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}

		return true; //just failed to read help file from text
	}
	
}
