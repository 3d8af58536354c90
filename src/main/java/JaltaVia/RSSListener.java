/*
 * Callback for each parsed feed entry, with type TYPE_CHANNEL for the channel header or TYPE_ITEM
 * for an item.
 */
package JaltaVia;

public interface RSSListener 
{
	public static int TYPE_CHANNEL = 0;
	public static int TYPE_ITEM = 1;
	
	public void itemParsed(int type, String title,String link, String description );

}
