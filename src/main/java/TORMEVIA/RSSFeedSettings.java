/*
 * Lists the user's feeds and lets them add, delete or edit a feed URL through a pop-up menu drawn
 * over the list and an LCDUI form. The feeds live in the parent's Feeds vector, which is kept
 * index-aligned with the main screen's list and its channels vector, so every change here touches
 * all of them at the same index. Saving a URL takes two passes: Done sets flags, the worker thread
 * started by create() polls them, fixes the URL scheme, fetches and parses the channel, then posts
 * commandAction back onto the UI thread to write the feed. toggleLang loads the header, footer,
 * menu entries and form texts for the current language.
 */
package TORMEVIA;

import MeltaNia.GList;
import MeltaNia.GListener;
import MeltaNia.GSubMenu;

import JaltaVia.Channel;
import JaltaVia.XMLParse;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class RSSFeedSettings extends GList implements GListener, CommandListener, Runnable
{
	RSSMIDlet parent = null;

	final int COMMAND_BACK = -22;
	final int COMMAND_OPTION = -21;
	/**
	 * These values match the order in which toggleLang adds the menu entries, so
	 * menu.getSelectedIndex() maps straight onto them.
	 */
	final int COMMAND_ADD = 0;
	final int COMMAND_DELETE = 1;
	final int COMMAND_EDIT = 2;

	/**
	 * Set before the form is shown and read after the fetch to choose between appending a new feed
	 * and rewriting the selected one.
	 */
	final int FORM_MODE_ADD = 20;
	final int FORM_MODE_EDIT = 21;


	GSubMenu menu = null;
	
	Form fForm = null;
	int Form_Mode = -1;
	int strItemIndex = -1;

	TextField formTF = new TextField("URL:", "", 300, TextField.URL);
	StringItem strItem = new StringItem("", "");

	
	boolean isMenuShown = false;

	/**
	 * Written by the worker thread and read on the UI thread, which is why it and the flags below
	 * are volatile.
	 */
	volatile Channel ch = null;
	private volatile boolean run_Once = false;

	XMLParse parser = new XMLParse();
	private volatile boolean b_Running = false;
	/**
	 * commandAction tells these two apart only by priority, 0 for Back and 1 for Done, so the
	 * labels can change language freely.
	 */
	Command done = new Command("Done", Command.OK, 1), back = new Command("Back", Command.EXIT, 0);

	public RSSFeedSettings(RSSMIDlet midlet) throws Exception 
	{
		parent = midlet;
		menu = new GSubMenu();
		fForm = new Form("Form");
		
		setGListener(this);

	}

	public void create()
	{	
		setBackGround(parent.main_BG);
		setSelection(parent.list_Selection);
		
		menu.setBG(parent.menu_BG);
		menu.setSelectionImage(parent.menu_Selection);

		fForm.addCommand(back);
		fForm.addCommand(done);
		fForm.append(formTF);
		fForm.append(strItem);
		fForm.setCommandListener(this);

		// The thread never ends; it wakes every 100 ms to check run_Once.
		Thread t = new Thread(this);
		t.start();
		
	}

	public void toggleLang()
	{
		try
		{
			setHeader(Image.createImage("/res/" + RSSMIDlet.curLang + "/GList/header-my-feeds.png"));
			setFooter(Image.createImage("/res/" + RSSMIDlet.curLang + "/GList/options+back.png"));
		
		
			menu.removeAllCommands();
			menu.addCommand(Image.createImage("/res/" + RSSMIDlet.curLang + "/Menu/add.png"));
			menu.addCommand(Image.createImage("/res/" + RSSMIDlet.curLang + "/Menu/delete.png"));
			menu.addCommand(Image.createImage("/res/" + RSSMIDlet.curLang + "/Menu/edit.png"));
			menu.img_Footer = Image.createImage("/res/" + RSSMIDlet.curLang + "/Menu/select+back.png");

		
			// The old Command objects are removed before the fields are replaced, otherwise the
			// form would keep both the old and new language commands.
			fForm.removeCommand(done);
			fForm.removeCommand(back);
			
			if(RSSMIDlet.curLang.equalsIgnoreCase("Arabic"))
			{
				fForm.setTitle("إضافة تغذية");
				done = new Command("تم", Command.OK, 1);
				back = new Command("رجوع", Command.EXIT, 0);
			}
			else
			{
				fForm.setTitle("Add Feed");
				done = new Command("Done", Command.OK, 1);
				back = new Command("Back", Command.EXIT, 0);
			}
			
			fForm.addCommand(back);
			fForm.addCommand(done);
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}
		repaint();
	}

	public void Show()
	{
		// Rebuilds the visible list from Feeds each time, so it always matches the stored order.
		removeAll();

		for(int i = 0; i < parent.Feeds.size(); i++)
		{
			Feed f = (Feed)parent.Feeds.elementAt(i);
			append(f.title);
		}

		Display.getDisplay(parent).setCurrent(this);

	}

	protected void paint(Graphics g)
	{
		// Clears the shared static alignment flag before the list draws; the menu is then drawn
		// over the list when it is open.
		XMLParse.rightAllign = false;
		super.paint(g);
		if(isMenuShown)
			menu.paint(g, getWidth(), getHeight());
	}

	
	/**
	 * Only the two form modes do anything; for the add mode feed may be null since it is not read.
	 */
	private void showForm(int FormMode, Feed feed)
	{
		if(FormMode == FORM_MODE_EDIT)
		{
			formTF.setString(feed.path);

			if(parent.is_Arabic)
				fForm.setTitle("تحرير تغذية");
			else
				fForm.setTitle("Edit Feed");

			Display.getDisplay(parent).setCurrent(fForm);
		}
		
		else if(FormMode == FORM_MODE_ADD)
		{
			formTF.setString("");

			if(parent.is_Arabic)
				fForm.setTitle("إضافة تغذية");
			else
				fForm.setTitle("Add Feed");

			Display.getDisplay(parent).setCurrent(fForm);
		}
	}	

	/**
	 * Touching a menu entry only highlights it; the action happens on release.
	 */
	protected void pointerPressed(int x, int y)
	{
		if(isMenuShown)
		{
			for(int i=0; i < menu.MenuScreenLocations.size(); i++)
			{
				Rectangle r_Temp = (Rectangle)menu.MenuScreenLocations.elementAt(i);
				if(r_Temp.contains(x, y))
				{
					menu.setSelectedIndex(i);
					repaint();
					return;
				}
			}
		}	
	}

	protected void pointerReleased(int x, int y)
	{
		if(isMenuShown)
		{
			for(int i=0; i < menu.MenuScreenLocations.size(); i++)
			{
				Rectangle r_Temp = (Rectangle)menu.MenuScreenLocations.elementAt(i);
				if(r_Temp.contains(x, y))
				{
					menu.setSelectedIndex(i);
					//act as a select key press
					GFKeyPressed(Canvas.FIRE);
					return;
				}
			}
		}

		// A release that does not hit a menu entry goes to the list as usual.
		super.pointerReleased(x, y);
	}
	public void GFKeyPressed(int key)
	{
		//up/down keys move the selection inside the menu
		if( (isMenuShown) && (key == Canvas.UP || key == Canvas.DOWN))
		{
			menu.keyPressed(key);
			repaint();
			return;
		}
		
		// With the menu open, the right key only closes it and resets its selection to the first
		// entry.
		if((isMenuShown) && isRightKey(key))
		{
			isMenuShown = false;
			GSubMenu.SUBMENU_STATUS = false;
			menu.setSelectedIndex(0);
			repaint();
			return;
		}
		
		//menu is shown and member was selected
		if((isMenuShown && isLeftKey(key)))
			key = Canvas.FIRE;
			

		if(key == Canvas.FIRE)
		{
			// With the menu hidden, selection stays -1, which falls to default and so opens the
			// edit form for the selected feed.
			int selection = -1;
			if(isMenuShown)
				selection = menu.getSelectedIndex(); //get the option.

			switch(selection)
			{
				case COMMAND_ADD:
					Form_Mode = FORM_MODE_ADD;
					strItem.setText("");
					showForm(Form_Mode, null);
					break;
					
				case COMMAND_DELETE:
					if(parent.Feeds.size() > 0)
					{
						// Every index below is read from this list's selection, so this list's
						// entry is removed last; removing it first would shift the index used for
						// the other three.
						parent.Feeds.removeElementAt(getSelectedIndex());
						parent.mainScreen.channels.removeElementAt(getSelectedIndex());
						parent.mainScreen.remove(getSelectedIndex());


						remove(getSelectedIndex());
					}
					repaint();
					break;

				case COMMAND_EDIT:
				// Edit on an empty feed list shows no form, but the menu is still closed below.
				default:
					Form_Mode = FORM_MODE_EDIT;
					strItem.setText("");
					if(!parent.Feeds.isEmpty())
						showForm(Form_Mode, (Feed)parent.Feeds.elementAt(getSelectedIndex()));
					break;
			}

			//need to hide the menu and display the form
			isMenuShown = false;
			GSubMenu.SUBMENU_STATUS = false;
			menu.setSelectedIndex(0);
			repaint();

			return;
		}

		// Without the menu open, the right key returns to the main screen with its selection
		// reset.
		if(isRightKey(key))
		{
			isMenuShown = false;
			GSubMenu.SUBMENU_STATUS = false;
			parent.mainScreen.resetSelectedIndex();
			Display.getDisplay(parent).setCurrent(parent.mainScreen);
		}
	
		else if(isLeftKey(key))
		{
			// Without the menu open, the left key opens it; SUBMENU_STATUS is a static flag kept
			// equal to isMenuShown.
			isMenuShown = !isMenuShown;
			GSubMenu.SUBMENU_STATUS = !GSubMenu.SUBMENU_STATUS;
			repaint();
		}
	}

	public void commandAction(Command cmd, Displayable disp)
	{
		
		// Priority 0 is Back: it returns to the feed list and clears any status text.
		if(cmd.getPriority() == 0)
		{
			Display.getDisplay(parent).setCurrent(this);
			strItem.setText("");
		}

		else if(cmd.getPriority() == 1)
		{
			// Done hands the fetch to the worker thread and returns, so the wait text shows; run()
			// calls this again once ch is set. A press during the fetch starts no other.
			if(ch == null)
			{
				// run_Once is set only when no fetch is running, so a second Done press during a
				// fetch just rewrites the wait text.
				if(!b_Running)
					run_Once = true;
				b_Running = true;

				if(parent.is_Arabic)
					strItem.setText("رجاء الانتظار...");
				else
					strItem.setText("Please Wait...");
				return;
			}

			// Waits, checking every 50 ms, in case ch was set just before run() clears b_Running.
			while(b_Running )
				
			{
				try
				{
					Thread.sleep(50);
				}
				catch(InterruptedException ex)
				{
					ex.printStackTrace();
				}
			}
					
			//worker thread finished retrieving the channel info

			if(ch == null)
			{
				// ch can still be null if the fetch failed; the form stays up showing the error
				// text from run().
				return;
			}
			
			if(Form_Mode == FORM_MODE_EDIT)
			{
				// Edit overwrites the feed at the list's selected index, which is the one the form
				// was opened for.
				Feed f = (Feed)parent.Feeds.elementAt(getSelectedIndex());

				f.title = ch.title;
				f.path = formTF.getString();

				
				//REPLACE the existing item in the list
				setTextAt(ch.title, getSelectedIndex());
				parent.mainScreen.setTextAt(ch.title, getSelectedIndex());
				parent.Feeds.setElementAt(f, getSelectedIndex());
				//ALSO since we changed feed, reset the stored ch
				parent.mainScreen.channels.setElementAt(null, getSelectedIndex());

			}
			else if(Form_Mode == FORM_MODE_ADD)
			{
				Feed f = new Feed(ch.title, formTF.getString());
				parent.Feeds.addElement(f);
				
				//ADD a NEW item to the end of the list
				append(f.title);
				parent.mainScreen.append(f.title);
				// Growing channels to Feeds.size() adds one null slot at the end, keeping it
				// parallel to Feeds and the lists.
				parent.mainScreen.channels.setSize(parent.Feeds.size());
			}
			
			strItem.setText("");
			// Clearing ch makes the next Done press start a fresh fetch instead of reusing this
			// channel.
			ch = null;
			Display.getDisplay(parent).setCurrent(this);


		}
	}
	
	public void run()
	{
		while(true)
		{
			try
			{

				if(run_Once)
				{
					run_Once = false;
	
					try
					{
						

						// An http or https scheme in any case is kept, in lower case as Connector
						// needs it; an address without one gets http://.
						String url = formTF.getString();
						if(url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"))
						{
							formTF.setString(url.substring(0, url.indexOf(':')).toLowerCase() + url.substring(url.indexOf(':')));
						}
						else
						{
							formTF.setString("http://"+formTF.getString());
						}

						// The parsed channel is used only for its title; the stored path is the
						// fixed-up URL text.
						ch = parser.parseChannelInfo(Connector.openInputStream(formTF.getString()));
					}
					catch (Exception ex)
					{
						ch = null;
						ex.printStackTrace();


						if(parent.is_Arabic)
							strItem.setText("فشل الاتصال أو عنوان URL غير صحيح.");
						else
							strItem.setText("Connection Error or Invalid URL!");
					}
					// Cleared on both paths so that Done starts the next fetch. A fetched channel
					// goes to commandAction on the UI thread, which adds or edits the feed.
					b_Running = false;
					if(ch != null)
						Display.getDisplay(parent).callSerially(new Runnable()
						{
							public void run()
							{
								commandAction(done, fForm);
							}
						});
				}
	
				Thread.sleep(100);
			}
			catch(InterruptedException ex)
			{
				ex.printStackTrace();
			}
		}
	} //end of RUN
}
