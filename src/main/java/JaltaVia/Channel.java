/*
 * Holds one feed's title, link and description together with its items. appendItem collects each
 * new ChannelItem in a Vector, and setItems copies them in order into the items array, which
 * length() reads. setItems must run before length(), because items starts null and reading its
 * length then throws NullPointerException.
 */
package JaltaVia;

import java.util.Vector;

public class Channel
{		
	public String title;
	public String link;
	public String des;
	public ChannelItem[] items = null;
	private Vector appendedItems = new Vector();
	public String encoding;
	
	public Channel(String title, String link, String description)
	{
		this.title = title;
		this.link = link;
		des = description;
	}
	
	public void appendItem(String title,String link,String description, String img)
	{
		appendedItems.addElement(new ChannelItem(title, link, description, img));
	}
	
	public void setItems()
	{
		// Copies only once: items appended after the first successful call never reach the array.
		// With no appended items, items stays null.
		if(items!=null||appendedItems.size()<1)
			return;
		items=new ChannelItem[appendedItems.size()];
		for(int i=0;i<items.length;i++)
		{
			items[i]=(ChannelItem)appendedItems.elementAt(i);
		}
	}
	
	public int length()
	{
		return items.length;
	}
	public boolean ArabicContent = false;
	public class ChannelItem
	{
		public String title;
		public String link;
		public String des;
		public String imgSource = "";
		public ChannelItem(String title, String link, String description)
		{
		
			this.title = title;
			this.link = link;
			des = description;	
		}
		public ChannelItem(String title, String link, String description, String imgSource)
		{
		
			this.title = title;
			this.link = link;
			des = description;
			this.imgSource = imgSource;	
		}
	}
}
