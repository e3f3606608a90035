/*
 * Turns byte arrays into uppercase hex text, two digits per byte, for reporting tag data.
 */
package com.yn.libsmartroom.reader;

public final class HexUtils {

    /**
     * Description：字节到字符串的转换
     * @param input
     * @return java.lang.String
     */
    public static String toHexString (byte[] input){
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < input.length; i++) {
            // %02x prints a byte as unsigned, so 0xBB gives bb before upper-casing.
            sb.append(String.format("%02x", input[i]));
        }
        return sb.toString().toUpperCase();
    }
}
