package MeltaNia;

/**
 * Receives the keys of a GList or GForm. Element 0 of each soft key array is the code that the
 * touch handlers send.
 */
public interface GListener {

    /**
     * Left soft key: -6 on MicroEmulator, -21 (options) on the target phones.
     */
    public static final int[] LEFT_KEY = {-6, -21};

    /**
     * Right soft key: -7 on MicroEmulator, -22 (back/exit) on the target phones.
     */
    public static final int[] RIGHT_KEY = {-7, -22};

    public void GFKeyPressed(int key);
}
