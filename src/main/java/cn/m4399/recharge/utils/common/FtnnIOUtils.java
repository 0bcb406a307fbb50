/*
 * Reads a whole file through a 1 KB buffer and decodes it as UTF-8 once at the end, so multibyte
 * characters split across reads stay intact; a file that can't be opened also falls into the catch
 * and gives null.
 */
package cn.m4399.recharge.utils.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FtnnIOUtils {

	/**
	 * Returns the file's text, or null when it can't be read.
	 */
	public static String readFile(File file) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int len;
			while ((len = fis.read(buff)) != -1) {
				bos.write(buff, 0, len);
			}
			return bos.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
