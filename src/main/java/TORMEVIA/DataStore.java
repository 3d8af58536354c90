package TORMEVIA;

import JaltaVia.Channel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Persists feeds, update settings and cached channels in record 1 of "RSSstore". Only one of
 * parent or silentParent is set, depending on the constructor used; the other stays null.
 */
public class DataStore {

    RSSMIDlet parent = null;
    SilentUpdate silentParent = null;
    RecordStore rs;

    public DataStore(RSSMIDlet parent) {
        this.parent = parent;
    }

    public DataStore(SilentUpdate silentParent) {
        this.silentParent = silentParent;
    }

    /**
     * Load Data From the RecordStore
     *
     * @throws java.lang.Exception
     * @return true if the loading is successfull
     */
    public boolean loadDataRS() throws Exception {
        //local variables used for loading data
        int numStrings = 0;
        int strLen = 0;
        int aUpdate = -1;

        String tmpStr = "";
        String title = "";
        String path = "";
        try {
            // Opened with create set to false, so a missing store throws
            // RecordStoreNotFoundException, which is handled below by loading the default feeds.
            rs = RecordStore.openRecordStore("RSSstore", false);
            if (parent != null) {
                //to avoid duplication incase the loadDataRS called more than once!
                parent.Feeds.removeAllElements();
                parent.mainScreen.removeAll();
            } else {
                silentParent.Feeds.removeAllElements();
            }
//Reading Feeds from the RecordStore
            ByteArrayInputStream ba = new ByteArrayInputStream(rs.getRecord(1));
            // The read order must mirror saveDataRS and saveDataSilent field by field. A change on
            // one side needs the same change on the other, and it makes existing records
            // unreadable.
            DataInputStream dis = new DataInputStream(ba);
//skip the stored application language
            dis.readBoolean();

            // Feed strings are an int length followed by that many chars, two bytes each as
            // written by writeChars.
            numStrings = dis.readInt();
            for (int i = 0; i < numStrings; i++) {
                tmpStr = "";
                title = "";
                path = "";
                strLen = dis.readInt();
                for (int j = 0; j < strLen; j++) {
                    title += dis.readChar();
                }
                strLen = dis.readInt();
                for (int j = 0; j < strLen; j++) {
                    path += dis.readChar();
                }
                if (parent != null) {
                    parent.Feeds.addElement(new Feed(title, path));
                    parent.mainScreen.append(title);
                } else {
                    silentParent.Feeds.addElement(new Feed(title, path));
                }
            }
            // A value of 1 turns auto update on and 0 turns it off. Any other value leaves the
            // current setting as it is.
            aUpdate = dis.readInt();
            if (aUpdate == 1) {
                if (parent != null) {
                    parent.updateSettingScreen.aUpdate = true;
                } else {
                    silentParent.aUpdate = true;
                }
            } else if (aUpdate == 0) {
                if (parent != null) {
                    parent.updateSettingScreen.aUpdate = false;
                } else {
                    silentParent.aUpdate = false;
                }
            }
            if (parent != null) {
                parent.updateSettingScreen.curTime = dis.readInt();
            } else {
                silentParent.curTime = dis.readInt();
            }
            //Reading the channels from the RecordStore
            short chNum = dis.readShort();
            // The vector is sized first so setElementAt below has a slot to fill. setElementAt
            // throws for an index at or beyond the size.
            if (parent != null) {
                parent.mainScreen.channels.setSize(chNum);

            } else {
                silentParent.channels.setSize(chNum);
            }

            // chNum counts the slots, but only the non-null ones were written, so reading stops
            // where the record ends.
            for (int i = 0; i < chNum && dis.available() > 0; i++) {
                Channel ch = null;
                String ttl = "";
                String des = "";
                String lnk = "";
                // pos is the channel's index at save time, so each channel goes back to its
                // original slot.
                short pos = dis.readShort();
                short numItems = dis.readShort();
                ch = new Channel("", "", "");
                for (int k = 0; k < numItems; k++) {
                    ttl = "";
                    des = "";
                    lnk = "";
                    // Item strings use a short length, unlike the int length used for feed
                    // strings.
                    short strLength = dis.readShort();
                    for (int j = 0; j < strLength; j++) {
                        ttl += dis.readChar();
                    }
                    strLength = dis.readShort();
                    for (int j = 0; j < strLength; j++) {
                        des += dis.readChar();
                    }
                    strLength = dis.readShort();
                    for (int j = 0; j < strLength; j++) {
                        lnk += dis.readChar();
                    }
                    String src = dis.readUTF();
                    ch.appendItem(ttl, lnk, des, src);
                }
                ch.setItems();
                // A byte of 1 marks Arabic content. Any other byte means the content is not
                // Arabic.
                byte bytearabic = dis.readByte();
                if (bytearabic == (byte) 1) {
                    ch.ArabicContent = true;
                } else {
                    ch.ArabicContent = false;
                }
                ch.encoding = dis.readUTF();
                if (parent != null) {
                    parent.mainScreen.channels.setElementAt(ch, pos);
                } else {
                    silentParent.channels.setElementAt(ch, pos);
                }
            }
            /**
             * Close the opened RecordStore
             */
            rs.closeRecordStore();
            /**
             * if the loading is successful then return true
             */
            return true;
        } catch (RecordStoreFullException ex) {
            ex.printStackTrace();
            return false;
        } catch (RecordStoreNotFoundException ex) {
            /**
             * if the RecordStore doesn't exist just populate the Feed vector
             * with some defaults
             */
            System.out.println("RecordStore doesnt exist");
            // SilentUpdate has no screen to fill, so there is nothing to load.
            if (parent == null) {
                return false;
            }
            // Nothing has been saved yet, so the default feed list is filled in and shown.
            parent.Feeds.addElement(new Feed("IslamOnline.net > Health and Science", "http://www.islamonline.net/feed/HealthE"));
            parent.Feeds.addElement(new Feed("IslamOnline.net > Living Shari`ah", "http://www.islamonline.net/feed/ShariahE/"));
            parent.Feeds.addElement(new Feed("IslamOnline.net > Muslim Affairs", "http://www.islamonline.net/feed/MuslimaffairsE"));
            parent.Feeds.addElement(new Feed("Al Ettihad NewsPaper - Main Page", "http://www.alittihad.ae/rss_feed.php?channel=2"));
            parent.Feeds.addElement(new Feed("Gulfnews:Nation", "http://archive.gulfnews.com/rss/nation.xml"));
            parent.Feeds.addElement(new Feed("Gulfnews:Business", "http://archive.gulfnews.com/rss/business.xml"));
            parent.Feeds.addElement(new Feed("Gulfnews:Region", "http://archive.gulfnews.com/rss/region.xml"));
            parent.Feeds.addElement(new Feed("Khaleej Times : Top Stories", "http://www.khaleejtimes.com/services/rss/topstories/rss.xml"));
            parent.Feeds.addElement(new Feed("Khaleej Times : UAE News", "http://www.khaleejtimes.com/services/rss/uae/rss.xml"));
            parent.Feeds.addElement(new Feed("Khaleej Times : Business News", "http://www.khaleejtimes.com/services/rss/business/rss.xml"));
            parent.Feeds.addElement(new Feed("Khaleej Times : Middle East News", "http://www.khaleejtimes.com/services/rss/mideast/rss.xml"));
            //Now Populate the List with the names of the Feeds
            for (int i = 0; i < parent.Feeds.size(); i++) {
                parent.mainScreen.append(((Feed) parent.Feeds.elementAt(i)).title);
            }
            // One empty channel slot for each of the 11 default feeds.
            parent.mainScreen.channels.setSize(11);
            // Returns false so the caller knows defaults were used instead of stored data.
            return false;
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * deletes the RecordStore
     */
    public boolean deleteRS() {
        try {
            // This removes every saved feed, setting and channel in one step.
            RecordStore.deleteRecordStore("RSSstore");
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * saves the Data to the RecordStore
     *
     * @throws
     * javax.microedition.rms.RecordStoreException,java.io.IOException
     * @return returns true if the saving done successfuly
     */
    public boolean saveDataRS() throws RecordStoreException, IOException {
        int id = 0;
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(ba);
        //Opening or creating the recordstore
        rs = RecordStore.openRecordStore("RSSstore", true, RecordStore.AUTHMODE_ANY, true);
        /**
         * First Write The Application Current Language (is_Arabic)
         */
        dos.writeBoolean(RSSMIDlet.is_Arabic);
        // Returning here writes nothing to the store.
        if (parent.Feeds == null) {
            return false;
        }
        //SAVING FEEDS

        //first write the number of feeds on the mainScreen
        dos.writeInt(parent.Feeds.size());
        for (int i = 0; i < parent.Feeds.size(); i++) {
            Feed feed = (Feed) parent.Feeds.elementAt(i);
            //Write the title
            dos.writeInt(feed.title.length());
            dos.writeChars(feed.title);
            //write the feed path
            dos.writeInt(feed.path.length());
            dos.writeChars(feed.path);
        }
        //Write if the auto Update is active or not!
        if (parent.updateSettingScreen.aUpdate) {
            dos.writeInt(1);
        } else {
            dos.writeInt(0);
        }
        //Write the current time
        dos.writeInt(parent.updateSettingScreen.curTime);
        //Write the Channels to the RecordStore
        /*
         * Per channel: position (short), number of items (short), then for
         * each item the title, description and link (length as short followed
         * by the chars) and the image source (UTF); then the Arabic content
         * flag (byte) and the encoding (UTF)
         */
        dos.writeShort(parent.mainScreen.channels.size());
        for (int i = 0; i < parent.mainScreen.channels.size(); i++) {
            Channel ch = (Channel) parent.mainScreen.channels.elementAt(i);
            if (ch != null) {
                // The slot index i is written instead of a running count, so the loader can put
                // each channel back at its slot.
                dos.writeShort(i);
                dos.writeShort(ch.items.length);
                for (int j = 0; j < ch.items.length; j++) {
                    // The writeShort lengths limit these strings to 32767 chars. writeUTF below
                    // needs a non-null value of at most 65535 encoded bytes. For example, the
                    // title "Hi" takes 2 bytes of length plus 4 bytes of chars.
                    dos.writeShort(ch.items[j].title.length());
                    dos.writeChars(ch.items[j].title);
                    // A null description or image source is stored as "", as in saveDataSilent.
                    String des = ch.items[j].des == null ? "" : ch.items[j].des;
                    dos.writeShort(des.length());
                    dos.writeChars(des);
                    dos.writeShort(ch.items[j].link.length());
                    dos.writeChars(ch.items[j].link);
                    dos.writeUTF(ch.items[j].imgSource == null ? "" : ch.items[j].imgSource);
                }
                dos.writeByte(ch.ArabicContent ? (byte) 1 : 0);
                dos.writeUTF(ch.encoding);
            }
        }
        byte[] toWrite = ba.toByteArray();
        // Record IDs start at 1. A next ID below 2 means record 1 does not exist yet, so addRecord
        // creates it; later saves overwrite record 1.
        if (rs.getNextRecordID() < 2) {
            id = rs.addRecord(toWrite, 0, toWrite.length);
            System.out.println("Record Created with ID " + id);
        } else {
            rs.setRecord(1, toWrite, 0, toWrite.length);
            System.out.println("Record Modified");
        }
        rs.closeRecordStore();
        /**
         * if the saving is successful then return true
         */
        return true;
    }

    /**
     * saves the Data to the RecordStore
     *
     * @throws
     * javax.microedition.rms.RecordStoreException,java.io.IOException
     * @return returns true if the saving done successfuly
     */
    public boolean saveDataSilent() throws RecordStoreException, IOException {
        int id = 0;
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(ba);
        //Opening or creating the recordstore
        rs = RecordStore.openRecordStore("RSSstore", true);

        if (silentParent.Feeds == null) {
            return false;
        }
        //same layout as saveDataRS, starting with the language flag
        dos.writeBoolean(RSSMIDlet.is_Arabic);
        //SAVING FEEDS

        //first write the number of feeds on the mainScreen
        dos.writeInt(silentParent.Feeds.size());
        for (int i = 0; i < silentParent.Feeds.size(); i++) {
            Feed feed = (Feed) silentParent.Feeds.elementAt(i);
            //Write the title
            dos.writeInt(feed.title.length());
            dos.writeChars(feed.title);
            //write the feed path
            dos.writeInt(feed.path.length());
            dos.writeChars(feed.path);
        }
        //Write if the auto Update is active or not!
        if (silentParent.aUpdate) {
            dos.writeInt(1);
        } else {
            dos.writeInt(0);
        }
        //Write the current time
        dos.writeInt(silentParent.curTime);
        //Write the Channels to the RecordStore
        dos.writeShort(silentParent.channels.size());
        for (int i = 0; i < silentParent.channels.size(); i++) {
            Channel ch = (Channel) silentParent.channels.elementAt(i);
            if (ch != null) {
                dos.writeShort(i);
                dos.writeShort(ch.items.length);
                for (int j = 0; j < ch.items.length; j++) {
                    dos.writeShort(ch.items[j].title.length());
                    dos.writeChars(ch.items[j].title);
                    // A null description or image source is stored as "", because length() or
                    // writeUTF on null would throw. A later load then gives "" instead of null.
                    String des = ch.items[j].des == null ? "" : ch.items[j].des;
                    dos.writeShort(des.length());
                    dos.writeChars(des);
                    dos.writeShort(ch.items[j].link.length());
                    dos.writeChars(ch.items[j].link);
                    dos.writeUTF(ch.items[j].imgSource == null ? "" : ch.items[j].imgSource);
                }
                dos.writeByte(ch.ArabicContent ? (byte) 1 : 0);
                dos.writeUTF(ch.encoding);
            }
        }
        byte[] toWrite = ba.toByteArray();
        if (rs.getNextRecordID() < 2) {
            id = rs.addRecord(toWrite, 0, toWrite.length);
            System.out.println("Record Created with ID " + id);
        } else {
            rs.setRecord(1, toWrite, 0, toWrite.length);
            System.out.println("Record Modified");
        }
        rs.closeRecordStore();
        /**
         * if the saving is successful then return true
         */
        return true;
    }

    /**
     * Reads only the leading language flag, so the language can be set before the full load. On
     * any failure, is_Arabic and curLang keep their current values.
     */
    void loadLang() {
        //Opening already existing RecordStore
        try {
            rs = RecordStore.openRecordStore("RSSstore", false);
            //Reading the language flag from the RecordStore
            ByteArrayInputStream ba = new ByteArrayInputStream(rs.getRecord(1));
            DataInputStream dis = new DataInputStream(ba);
            RSSMIDlet.is_Arabic = dis.readBoolean();
            if (RSSMIDlet.is_Arabic) {
                RSSMIDlet.curLang = "Arabic";
            } else {
                RSSMIDlet.curLang = "English";
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
