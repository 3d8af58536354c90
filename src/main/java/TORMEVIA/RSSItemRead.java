/*
 * Shows one channel item's description in a full-screen form; the right key returns to the items
 * screen and the left key opens the item's link in the platform browser.
 */
package TORMEVIA;

import MeltaNia.GForm;
import MeltaNia.GListener;

import JaltaVia.Channel;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RSSItemRead extends GForm implements GListener
{
	RSSMIDlet parent =  null;

	final int COMMAND_BACK = -22;


	public RSSItemRead(RSSMIDlet midlet) throws Exception
	{
		super(); 
		parent = midlet;
		setGListener(this);
	}

	/**
	 * Reads the parent's background and header images, so it must run after startApp loads them.
	 */
	public void create()
	{
		setBackGround(parent.main_BG);
		setHeader(parent.Header);
	}

	public void GFKeyPressed(int key)
	{
		
		if(isRightKey(key))
		{
			Display.getDisplay(parent).setCurrent(parent.itemsScreen);
			
			System.gc();


		}

		else if(isLeftKey(key))
		{
			parent.callBrowser(curLink);
		}
	}

	public void toggleLang()
	{
		try
		{
			setFooter(Image.createImage("/res/" + RSSMIDlet.curLang + "/GForm/read-more+back.png"));
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}
		repaint();				
	}

	public void Show(Channel.ChannelItem item)
	{

		// The previous item's text is dropped before the new one is appended, so only one item is
		// ever shown.
		removeString();

		// An empty description gets a fixed placeholder with empty link and image values.
		if(item.des.length() < 1)
			append("Description not available", "", "");
		else
			append(item.des.trim(), item.link, item.imgSource);
	
		Display.getDisplay(parent).setCurrent(this);
		System.gc();
	}

	protected void paint(Graphics g)
	{
		super.paint(g);
	}

}
