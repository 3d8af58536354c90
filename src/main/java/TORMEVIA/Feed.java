/*
 * Pairs a feed's title with its path in two public, mutable fields.
 */
package TORMEVIA;

public class Feed{
    public String title;
    public String path;
    public Feed(String title,String path){
        this.title = title;
        this.path = path;
    }
}
