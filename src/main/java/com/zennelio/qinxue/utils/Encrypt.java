/*
 * Reversible string encoding: each byte is XORed with a repeating key, then Base64-encoded, and
 * decode undoes both steps. Either method builds the key lazily on first use.
 */
package com.zennelio.qinxue.utils;

import android.util.Base64;

public class Encrypt {

	private static int key_length = 0;
	private static byte[] key;
	
	public static void initKey() {
		if(key == null) {
			String rawKey = "YOUR_URL_KEY";//密钥明文
			int length = rawKey.length();
			key = rawKey.getBytes();
			for(int i=0;i<length;i++){
				// Shifts each key byte by its index, keeping the low 8 bits.
				key[i] = (byte) ((key[i] + i) & 0xff);
			}
			key_length = key.length;
		}
	}
	
	public static String encode(String content) {
		initKey();
		String encode_data = "";
		int length = content.length();
		byte[] data = content.getBytes();
		for(int i=0;i<length;i++){
			// The key index wraps, e.g. with a 4-byte key, byte 5 uses key[1].
			char c = (char) (data[i] ^ key[i % key_length]);
			encode_data += c;
		}
		encode_data = Base64.encodeToString(encode_data.getBytes(),Base64.DEFAULT);
		return encode_data;
	}
	public static String decode(String content) {
		initKey();
		String decode_data = "";
		byte[] data = Base64.decode(content, Base64.DEFAULT);
		int length = data.length;
		for(int i=0;i<length;i++){
			char c = (char) (data[i] ^ key[i % key_length]);
			decode_data += c;
		}
		return decode_data;
	}
}
