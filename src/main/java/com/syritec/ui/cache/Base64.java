/*
 * Encodes bytes to standard Base64 characters with '=' padding and decodes them back. Encoding
 * uses a character table, and decoding uses a 256-entry reverse table built once when the class
 * loads.
 */
package com.syritec.ui.cache;

/**
 * A utility class for encoding and decoding of base64 data.
 */
public class Base64 {
    private static char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();
    /**
     * Maps each character code to its 6-bit value, or -1 for anything outside the alphabet,
     * including '=', so decode skips padding.
     */
    private static byte[] codes = new byte[256];

    static {
        for (int i = 0; i < 256; i++) {
            codes[i] = -1;
        }
        for (int i = 'A'; i <= 'Z'; i++) {
            codes[i] = (byte) (i - 'A');
        }
        for (int i = 'a'; i <= 'z'; i++) {
            codes[i] = (byte) (26 + i - 'a');
        }
        for (int i = '0'; i <= '9'; i++) {
            codes[i] = (byte) (52 + i - '0');
        }
        codes['+'] = 62;
        codes['/'] = 63;
    }

    /**
     * Base64-decode a base-64 encoded array of characters.
     * 
     * @param data
     *            The characters to decode inplace
     * @return The decoded byte array.
     */
    public static byte[] decode(char[] data) {
        // Output size is 3 bytes per 4 characters, less one per trailing '='; e.g. "QUI=" gives
        // 3-1 = 2 bytes and "QQ==" gives 1.
        int len = ((data.length + 3) / 4) * 3;
        if ((data.length > 0) && data[data.length - 1] == '=') {
            --len;
        }

        if ((data.length > 1) && data[data.length - 2] == '=') {
            --len;
        }

        byte[] out = new byte[len];
        int shift = 0;
        int accum = 0;
        int index = 0;
        for (int ix = 0; ix < data.length; ix++) {
            // Indexes by the character's low 8 bits so the table lookup stays in range.
            int value = codes[data[ix] & 0xff];
            if (value >= 0) {
                accum <<= 6;
                shift += 6;
                accum |= value;
                // Each 6 bits appended raise the pending count; once 8 or more are pending, the
                // top 8 form the next byte and the rest stay in accum.
                if (shift >= 8) {
                    shift -= 8;
                    out[index++] = (byte) ((accum >> shift) & 0xff);
                }
            }
        }

        if (index != out.length) {
            // Thrown when the bytes produced do not match the size computed from length and
            // padding, e.g. for input whose length is not a multiple of four.
            throw new Error("miscalculated data length!");
        }

        return out;
    }

    /**
     * Encode an array of bytes.
     * 
     * @param data
     *            The bytes to encode
     * @return The base64-encoded characters.
     */
    public static char[] encode(byte[] data) {
        int len = ((data.length + 2) / 3) * 4;
        char[] out = new char[len];
        for (int ix = 0, ox = 0; ix < data.length; ix += 3, ox += 4) {
            boolean quad = false;
            boolean trip = false;
            int val = (0xFF & data[ix]);
            val <<= 8;
            if ((ix + 1) < data.length) {
                val |= (0xFF & data[ix + 1]);
                trip = true;
            }
            val <<= 8;
            if ((ix + 2) < data.length) {
                val |= (0xFF & data[ix + 2]);
                quad = true;
            }

            // A missing second or third input byte becomes index 64, the '=' in alphabet; e.g. the
            // single byte 0x4D yields 'T','Q','=','='.
            out[ox + 3] = alphabet[(quad ? (val & 0x3F) : 64)];
            val >>= 6;
            out[ox + 2] = alphabet[(trip ? (val & 0x3F) : 64)];
            val >>= 6;
            out[ox + 1] = alphabet[val & 0x3F];
            val >>= 6;
            out[ox + 0] = alphabet[val & 0x3F];
        }
        return out;
    }

    /**
     * Quick test of class.
     */
    public static void main(String[] args) throws Exception {
        String str = "\ufffd?";
        String str2 = new String(Base64.encode(str.getBytes("UTF-8")));
        System.out.println(str2);
        str2 = new String(Base64.decode(str2.toCharArray()), "UTF-8");
        System.out.println(str2);
    }
}
