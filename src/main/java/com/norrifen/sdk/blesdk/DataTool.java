/*
 * Static helpers that pack and unpack big-endian integers in byte arrays, render bytes as
 * bracketed hex text for logging, and copy between byte[] and List<Byte>. No method checks bounds;
 * an index past the array end throws ArrayIndexOutOfBoundsException.
 */
package com.norrifen.sdk.blesdk;

import java.util.ArrayList;
import java.util.List;

public class DataTool {
	/**
	 * int转字节数组。字节顺序：从左至右，大端模式（big-endian）。
	 * 
	 * @param integer
	 *            要转的int
	 * @param byteArray
	 *            接收数据的byte数组
	 * @param startIndex
	 *            从byte数组的哪个下标开始存
	 */
	public static void int2byteArray(int integer, byte[] byteArray,
			int startIndex) {
		// startIndex through startIndex+3 must lie inside the array. Example: 0x12345678 at index
		// 0 gives 12 34 56 78, since the cast keeps only the low byte after each shift.
		byteArray[startIndex + 0] = (byte) (integer >>> 24);
		byteArray[startIndex + 1] = (byte) (integer >>> 16);
		byteArray[startIndex + 2] = (byte) (integer >>> 8);
		byteArray[startIndex + 3] = (byte) integer;
	}

	/**
	 * byte数组转int。字节顺序：从左至右，大端模式（big-endian）。
	 * 
	 * @param byteArray
	 *            要转的byte数组
	 * @param startIndex
	 *            从byte数组的下标几开始转
	 */
	public static int byteArray2Int(byte[] byteArray, int startIndex) {
		// The & 0xFF mask stops each byte from being sign-extended. Example: FF 00 00 01 gives
		// 0xFF000001, a negative int (-16777215), because bit 31 comes from the first byte.
		int integer = ((byteArray[startIndex + 0] & 0xFF) << 24)
				+ ((byteArray[startIndex + 1] & 0xFF) << 16)
				+ ((byteArray[startIndex + 2] & 0xFF) << 8)
				+ (byteArray[startIndex + 3] & 0xFF);
		return integer;
	}

	public static byte[] long2byteArray(long longData) {
		// Always returns a new 8-byte array, most significant byte first; for example, 1L gives
		// seven zero bytes and then 01.
		byte[] byteArray = new byte[8];
		
		byteArray[0] = (byte) (longData >>>56);
		byteArray[1] = (byte) (longData >>> 48);
		byteArray[2] = (byte) (longData >>> 40);
		byteArray[3] = (byte) (longData >>> 32);
		byteArray[4] = (byte) (longData >>> 24);
		byteArray[5] = (byte) (longData >>> 16);
		byteArray[6] = (byte) (longData >>> 8);
		byteArray[7] = (byte) longData;

		return byteArray;
	}

	public static long byteArray2Long(byte[] byteArray, int startIndex) {
		long integer = ((byteArray[startIndex + 0] & 0xFFL) << 56)
				+ ((byteArray[startIndex + 1] & 0xFFL) << 48)
				+ ((byteArray[startIndex + 2] & 0xFFL) << 40)
				+ ((byteArray[startIndex + 3] & 0xFFL) << 32)
				+ ((byteArray[startIndex + 4] & 0xFFL) << 24)
				+ ((byteArray[startIndex + 5] & 0xFFL) << 16)
				+ ((byteArray[startIndex + 6] & 0xFFL) << 8)
				+ (byteArray[startIndex + 7] & 0xFFL);
		return integer;
	}

	/**
	 * 字节数组转十六进制字符串，并且每个16进制前不足两位，补零。
	 * 
	 * @param data
	 *            字节数组
	 */
	public static String byteArray2HexString(byte[] data) {
		// A null array gives the text NULL rather than an exception; an empty array gives [].
		if (data == null) {
			return "NULL";
		}
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		for (byte temp : data) {
			// Masking turns negative bytes positive before formatting, and single digits get a
			// leading zero, so {0x0A, (byte)0xFF} becomes [0a,ff].
			String string = Integer.toHexString(temp & 0xFF);
			sb.append(string.length() == 1 ? ("0" + string) : string);
			sb.append(",");
		}
		// Removes the trailing comma; the length check stops an empty array from deleting the
		// opening bracket instead.
		if (data.length > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * 字节列表转十六进制字符串，并且每个16进制前不足两位，补零。
	 * 
	 * @param list
	 *            字节列表
	 */
	public static String byteList2HexString(List<Byte> list) {
		if (list == null) {
			return "NULL";
		}
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		// Unboxing throws NullPointerException if the list holds a null element.
		for (byte temp : list) {
			String string = Integer.toHexString(temp & 0xFF);
			sb.append(string.length() == 1 ? ("0" + string) : string);
			sb.append(",");
		}
		if (list.size() > 0) {
			sb.deleteCharAt(sb.length() - 1);
		}
		sb.append("]");
		return sb.toString();
	}

	public static List<Byte> byteArray2byteList(byte[] byteArray) {
		// A null array throws NullPointerException; each byte is boxed into a new, growable list.
		List<Byte> list = new ArrayList<Byte>();
		for (byte b : byteArray) {
			list.add(b);
		}
		return list;
	}

	public static byte[] byteList2byteArray(List<Byte> list) {
		byte[] byteArray = new byte[list.size()];
		for (int i = 0; i < list.size(); i++) {
			byteArray[i] = list.get(i);
		}
		return byteArray;
	}
}
