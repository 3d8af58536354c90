package TORMEVIA;

/**
 * Decodes UTF-8 bytes that were read one char per byte.
 */
public class UTF8 {

    /**
     * Decodes the first length bytes: one- to three-byte sequences, and U+FFFD for a malformed
     * byte.
     */
    public static String decode(byte[] bytes, int length) {
        StringBuffer out = new StringBuffer(length);
        int i = 0;
        while (i < length) {
            int b = bytes[i++] & 0xFF;
            int extra;
            int c;
            if (b < 0x80) {
                out.append((char) b);
                continue;
            } else if ((b & 0xE0) == 0xC0) {
                extra = 1;
                c = b & 0x1F;
            } else if ((b & 0xF0) == 0xE0) {
                extra = 2;
                c = b & 0x0F;
            } else {
                out.append('\uFFFD');
                continue;
            }
            int k = 0;
            while (k < extra && i < length && (bytes[i] & 0xC0) == 0x80) {
                c = (c << 6) | (bytes[i++] & 0x3F);
                k++;
            }
            out.append(k == extra ? (char) c : '\uFFFD');
        }
        return out.toString();
    }
}
