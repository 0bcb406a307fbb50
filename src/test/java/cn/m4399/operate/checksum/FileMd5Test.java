/*
 * Checks that FileMd5.computeMd5 returns the lowercase hex MD5 of a file's bytes, and null for a
 * file that doesn't exist.
 */
package cn.m4399.operate.checksum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileMd5Test {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void computesMd5OfFileAndNullForMissingFile() throws Exception {
		File file = folder.newFile("data.txt");
		FileOutputStream fos = new FileOutputStream(file);
		fos.write("hello".getBytes("UTF-8"));
		fos.close();

		// The expected value is the MD5 of the five UTF-8 bytes of hello written just above.
		assertEquals("5d41402abc4b2a76b9719d911017c592", FileMd5.computeMd5(file));
		assertNull(FileMd5.computeMd5(new File(folder.getRoot(), "missing.txt")));
	}

}
