/*
 * Computes the MD5 of a file's contents as a lowercase hex string by streaming the file through a
 * DigestInputStream in 1 KB reads, then formatting each digest byte as two hex digits. A null,
 * missing or non-regular file, or any failure while reading, yields null.
 */
package cn.m4399.operate.checksum;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileMd5 {

	/**
	 * Returns null for a null digest. Each byte is masked to 0..255 and padded to two digits, so
	 * 0x0A gives "0a" and -1 gives "ff", and the 16 MD5 bytes always make 32 characters.
	 */
	private static String toHex(MessageDigest digest) {
		if (digest == null) {
			return null;
		}
		byte[] bytes = digest.digest();
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			int i = b & 0xFF;
			if (Integer.toHexString(i).length() == 1) {
				hex.append("0" + Integer.toHexString(i));
			} else {
				hex.append(Integer.toHexString(i));
			}
		}

		return hex.toString();
	}

	public static String computeMd5(File file) {
		MessageDigest digest = null;
		DigestInputStream dis = null;
		if (file != null && file.exists() && file.isFile()) {
			try {
				digest = MessageDigest.getInstance("MD5");
				dis = new DigestInputStream(new FileInputStream(file), digest);
				byte[] buff = new byte[1024];
				// Reading through the stream feeds the digest
				while (dis.read(buff) != -1) {
				}
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				// Clearing the digest on every failure makes toHex return null rather than a hash
				// of partly read data.
				digest = null;
			} catch (IOException e) {
				e.printStackTrace();
				digest = null;
			} catch (Exception e) {
				e.printStackTrace();
				digest = null;
			} finally {
				if (dis != null) {
					try {
						dis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return toHex(digest);
	}

}
