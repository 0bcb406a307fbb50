/*
 * Builds GameUpgradeInfo from a download directory and a server answer, and checks how it treats a
 * local apk, a patch and the .upgrade_meta file. A local apk counts only when its MD5 and version
 * code match the answer. If they don't match and the meta file's text differs from the expected
 * MD5, the apk, the patch and the meta file are deleted. If the meta text matches, the files are
 * kept but no local apk is reported.
 */
package cn.m4399.operate.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.checksum.FileMd5;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameUpgradeInfoTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String dir;
	private File apk;
	private String apkMd5;

	@Before
	public void setUp() throws Exception {
		// Lets OperateCenterConfig.getConfig() return a config holding the Robolectric
		// application.
		OperateCenterConfig.init(RuntimeEnvironment.getApplication());
		dir = folder.getRoot().getPath();
		// game.apk: package com.example.game, versionCode 3
		apk = new File(dir, "com.example.game.apk");
		// REPLACE_EXISTING lets setUp run again after a test has deleted or kept the apk.
		Files.copy(getClass().getResourceAsStream("/game.apk"), apk.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		apkMd5 = FileMd5.computeMd5(apk);
	}

	/**
	 * The answer JSON with the keys GameUpgradeInfo reads; only the version code and md5_file
	 * change between tests.
	 */
	private JSONObject answer(int versionCode, String md5) throws Exception {
		return new JSONObject().put("id", "7").put("packag", "com.example.game")
				.put("version", "1.3").put("versioncode", versionCode)
				.put("dateline", 1700049600).put("is_compel", 1)
				.put("update_info", "fixes").put("md5_file", md5)
				.put("size", "466B").put("size_byte", 466)
				.put("downurl", "http://upgrade.example/game.apk");
	}

	private void writeMeta(String text) throws Exception {
		FileOutputStream out = new FileOutputStream(new File(dir, ".upgrade_meta"));
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	@Test
	public void findsValidLocalApk() throws Exception {
		// Version code 3 and the apk's own MD5 match, and no meta file exists, so the apk is kept
		// and type 0 is used.
		GameUpgradeInfo info = new GameUpgradeInfo(dir, answer(3, apkMd5));

		assertTrue(info.isHaveLocalApk());
		assertEquals(0, info.getUpgradeType());
		assertEquals(apk.getPath(), info.getLocalApkPath());
		assertEquals("1.3", info.getVersion());
		assertEquals(3, info.getVersionCode());
		// The dateline seconds come back as a yyyy-MM-dd string.
		assertEquals("2023-11-15", info.getReleaseDate());
		assertTrue(info.isCompel());
		assertEquals("fixes", info.getUpdateInfo());
		assertEquals(466, info.getApkSizeBytes());
		assertEquals("http://upgrade.example/game.apk", info.getDownloadUrl());
		assertTrue(apk.exists());
	}

	@Test
	public void wrongMd5OrVersionCodeDeletesStaleDownload() throws Exception {
		// First an MD5 that differs from the apk's, then the right MD5 with version code 4 against
		// the apk's 3.
		JSONObject[] answers = { answer(3, "0123456789abcdef0123456789abcdef"), answer(4, apkMd5) };
		for (JSONObject answer : answers) {
			// Called again so that each case starts with a fresh copy of the apk.
			setUp();
			writeMeta("another download");
			GameUpgradeInfo info = new GameUpgradeInfo(dir, answer);

			assertFalse(info.isHaveLocalApk());
			assertFalse(apk.exists());
			assertFalse(new File(dir, ".upgrade_meta").exists());
		}
	}

	@Test
	public void matchingMetaKeepsDownloadInProgress() throws Exception {
		String expected = "0123456789abcdef0123456789abcdef";
		writeMeta(expected);
		// The meta text equals md5_file, so the apk and meta stay, yet the apk isn't reported as
		// local because its MD5 differs.
		GameUpgradeInfo info = new GameUpgradeInfo(dir, answer(3, expected));

		assertFalse(info.isHaveLocalApk());
		assertTrue(apk.exists());
		assertTrue(new File(dir, ".upgrade_meta").exists());
	}

	@Test
	public void patchUpgradeUsesPatchPathAndPatchMd5() throws Exception {
		File patch = new File(dir, "com.example.game.apk.patch");
		assertTrue(patch.createNewFile());
		writeMeta("fedcba9876543210fedcba9876543210");
		// A patch with its own MD5 gives type 1, and the local path points at the patch file, not
		// the apk.
		JSONObject answer = answer(4, apkMd5).put("patch", "http://upgrade.example/game.patch")
				.put("patchMd5", "fedcba9876543210fedcba9876543210");

		GameUpgradeInfo info = new GameUpgradeInfo(dir, answer);
		assertEquals(1, info.getUpgradeType());
		assertEquals(patch.getPath(), info.getLocalApkPath());
		assertTrue(patch.exists());

		// Once the meta no longer matches patchMd5, a new GameUpgradeInfo removes the patch, the
		// apk and the meta.
		writeMeta("another download");
		new GameUpgradeInfo(dir, answer);
		assertFalse(patch.exists());
		assertFalse(apk.exists());
		assertFalse(new File(dir, ".upgrade_meta").exists());
	}

}
