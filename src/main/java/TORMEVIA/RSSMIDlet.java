/*
 * Starts the application: on first start it builds every screen, loads shared images, font widths
 * and saved data, and on resume it just restores the last screen. It holds the feed list and
 * language state the screens share, and saves data through DataStore on pause and on destroy.
 */
package TORMEVIA;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStoreException;

public class RSSMIDlet extends MIDlet
{
	/**
	 * startApp runs again after pauseApp, and this flag makes that second run restore the screen
	 * instead of rebuilding everything.
	 */
	private boolean is_Paused;

	public RSSMain mainScreen = null;
	public RSSChannelItems itemsScreen = null;
	public RSSItemRead itemsReadScreen = null;
	public RSSFeedSettings FeedsettingScreen = null;
	public RSSsettingScreen updateSettingScreen = null;
	public RSSHelpList helpList = null;
	public RSSAbout aboutScreen = null;
	public waitForm wait = null;
	public  DataStore Store = null;
	
	/**
	 * Holds Feed objects; its indexes must stay aligned with the main screen's list and channels
	 * vector.
	 */
	public Vector Feeds = new Vector();

	public RSSsplash spScreen;
	/**
	 * Used as a folder name in resource paths such as "/res/English/GList/...".
	 */
	public static String curLang = "English";

	public static boolean is_Arabic = false;

	Displayable currentDisp;

	Image main_BG, Header, menu_BG, list_Selection, menu_Selection;


	protected void startApp() throws MIDletStateChangeException
	{
		// Order matters: screens are constructed, then images loaded, then the create() calls that
		// read those images; any exception stops the rest of this setup and is only printed.
		if(!is_Paused)
		{
			try
			{
				
				
				loadFontWidth("Terafik_10.ddf");
				spScreen = new RSSsplash(this, Image.createImage("/res/bayan_Splash.png"));
				Display.getDisplay(this).setCurrent(spScreen);

				Store = new DataStore(this);
				Store.loadLang();

				itemsScreen = new RSSChannelItems(this);
				itemsReadScreen = new RSSItemRead(this);
				FeedsettingScreen = new RSSFeedSettings(this);
				updateSettingScreen = new RSSsettingScreen(this);
				wait = new waitForm(this);
				aboutScreen = new RSSAbout(this);
				main_BG = Image.createImage("/res/background.jpg");
				list_Selection = Image.createImage("/res/English/GList/selection-240x25.png");
				menu_BG = Image.createImage("/res/English/Menu/menu.png");
				menu_Selection = Image.createImage("/res/English/Menu/menu-selection.png");

				mainScreen = new RSSMain(this);
				//load the RMS binary settings
				try
				{
					// Caught on its own so a failed load of saved data does not stop the remaining
					// screens from being set up.
					Store.loadDataRS();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				
				spScreen.expired = true;


				Header = Image.createImage("/res/header.png");
				// Built after itemsScreen, whose footer its constructor reads.
				helpList = new RSSHelpList(this);
				// Loads the entries and sets the title and alignment for the current language.
				helpList.toggleLang();
				

				itemsScreen.create();
				itemsReadScreen.create();
				FeedsettingScreen.create();
				updateSettingScreen.create();
				wait.create();
				aboutScreen.create();
				

			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else
			Display.getDisplay(this).setCurrent(currentDisp);

		is_Paused = false;
	}
	

	public void callBrowser(String url)
	{
		try
		{
			platformRequest(url);
		}
		catch(ConnectionNotFoundException ex)
		{
			ex.printStackTrace();
		}
	}

	protected void pauseApp()
	{
		try
		{
			// Kept so that a later startApp can show the same screen again.
			currentDisp = Display.getDisplay(this).getCurrent();
			Store.saveDataRS();
		}
		catch(RecordStoreException ex)
		{
			ex.printStackTrace();

		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}
		is_Paused = true;
	}

	/**
	 * The file holds an int count followed by that many ints; "Terafik_10.ddf" is read from
	 * "/res/Terafik_10.ddf.jfw".
	 */
	public void loadFontWidth(String fileName) throws IOException
	{
		DataInputStream ds = new DataInputStream(this.getClass().getResourceAsStream("/res/" + fileName  + ".jfw"));
		int iNoAraGlyphs = ds.readInt();
		ArabicUtils.m_intFontWidths = new int[iNoAraGlyphs];
		for(int i = 0;i < iNoAraGlyphs;i++)
			ArabicUtils.m_intFontWidths[i]=ds.readInt();  // FontWidth
		
		ds.close();
		ds = null;
	}

	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{
		try
		{
			// saveDataRS returns false when saving fails, which is only logged here before the
			// MIDlet ends.
			if(!Store.saveDataRS())
				System.out.println("failed to save settings");
		}
		catch(RecordStoreException ex)
		{
			ex.printStackTrace();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		notifyDestroyed();
		Display.getDisplay(this).setCurrent(null);
	}
}
