/*
 * Checks DataTool's big-endian conversions between bytes and ints or longs, including offsets and
 * negative values. Also checks how it renders byte arrays and byte lists as hex text.
 */
package com.norrifen.sdk.blesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class DataToolTest {

    @Test
    public void intsAndLongsRoundTripBigEndian() {
        byte[] bytes = new byte[6];
        // The int fills bytes 1 to 4, most significant first, and leaves bytes 0 and 5 zero.
        DataTool.int2byteArray(0x12345678, bytes, 1);
        assertArrayEquals(new byte[]{0, 0x12, 0x34, 0x56, 0x78, 0}, bytes);
        assertEquals(0x12345678, DataTool.byteArray2Int(bytes, 1));
        // -2 overwrites bytes 2 to 5 as ff ff ff fe, and reading them back restores the sign.
        DataTool.int2byteArray(-2, bytes, 2);
        assertEquals(-2, DataTool.byteArray2Int(bytes, 2));

        byte[] longBytes = DataTool.long2byteArray(0x0102030405060708L);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, longBytes);
        assertEquals(0x0102030405060708L, DataTool.byteArray2Long(longBytes, 0));
        assertEquals(-123456789012345L, DataTool.byteArray2Long(DataTool.long2byteArray(-123456789012345L), 0));
    }

    @Test
    public void bytesAndByteListsAsHexText() {
        assertEquals("[0a,ff]", DataTool.byteArray2HexString(new byte[]{0x0a, (byte) 0xff}));
        // Empty input gives empty brackets, while null gives the text NULL rather than an
        // exception.
        assertEquals("[]", DataTool.byteArray2HexString(new byte[0]));
        assertEquals("NULL", DataTool.byteArray2HexString(null));
        assertEquals("[0a,ff]", DataTool.byteList2HexString(DataTool.byteArray2byteList(new byte[]{0x0a, (byte) 0xff})));
        assertEquals("NULL", DataTool.byteList2HexString(null));
        assertArrayEquals(new byte[]{1, 2}, DataTool.byteList2byteArray(Arrays.asList((byte) 1, (byte) 2)));
    }
}
