/*
 * Holds one upgrade description parsed from JSON and decides, when built, whether a full APK or a
 * patch is used and whether a usable APK already sits in baseDir. A non-empty patch URL selects a
 * patch upgrade, and the local file is named after the package with .apk or .apk.patch appended. A
 * local APK counts as present only if its archive versionCode and MD5 both match the server data.
 * When it does not match, the local files and the .upgrade_meta marker are deleted, unless the
 * marker holds the expected MD5.
 */
package cn.m4399.operate.model;

import android.content.Context;
import android.content.pm.PackageInfo;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.checksum.FileMd5;
import cn.m4399.recharge.utils.common.FtnnIOUtils;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnTimeUtils;
import cn.m4399.recharge.utils.common.StringUtils;

import java.io.File;
import java.io.Serializable;

import org.json.JSONObject;

public class GameUpgradeInfo implements Serializable {

	private String id;
	private String packageName;
	private String version;
	private int versionCode;
	private String releaseDate;
	private int compel;
	private String updateInfo;
	private String apkMd5;
	private String apkSize;
	private long apkSizeBytes;
	private String downloadUrl;
	private String patchUrl;
	private String patchSize;
	private String patchMd5;

	private String baseDir;
	private boolean haveLocalApk;
	private int upgradeType;
	private String localApkPath;

	/**
	 * Order matters: resolveUpgradeType must run before buildApkPath, which picks the suffix from
	 * it, and both must run before the local checks that read localApkPath. Missing JSON keys
	 * become empty strings or 0 through the opt methods.
	 */
	public GameUpgradeInfo(String baseDir, JSONObject jo) {
		id = jo.optString("id");
		packageName = jo.optString("packag");
		version = jo.optString("version");
		versionCode = jo.optInt("versioncode");
		releaseDate = FtnnTimeUtils.formatDate(jo.optInt("dateline"));
		compel = jo.optInt("is_compel");
		updateInfo = jo.optString("update_info");
		apkMd5 = jo.optString("md5_file");
		apkSize = jo.optString("size");
		apkSizeBytes = jo.optInt("size_byte");
		downloadUrl = jo.optString("downurl");
		patchUrl = jo.optString("patch");
		patchSize = jo.optString("patchSize");
		patchMd5 = jo.optString("patchMd5");

		this.baseDir = baseDir;
		resolveUpgradeType();
		buildApkPath(baseDir);
		if (isPatchUpgrade()) {
			checkPatchFile(localApkPath);
		} else {
			haveLocalApk = isLocalApkValid(localApkPath);
			// Files are deleted only when the APK fails validation and .upgrade_meta does not hold
			// the server's APK MD5.
			if (!haveLocalApk && !isMetaMd5Matched(apkMd5)) {
				deleteApk(localApkPath);
			}
		}
	}

	public int getUpgradeType() {
		return upgradeType;
	}

	public boolean isPatchUpgrade() {
		return upgradeType == 1;
	}

	public long getApkSizeBytes() {
		return apkSizeBytes;
	}

	public boolean isHaveLocalApk() {
		return haveLocalApk;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public final String getApkMd5() {
		return apkMd5;
	}

	public final String getPatchMd5() {
		return patchMd5;
	}

	public final String getDownloadUrl() {
		return downloadUrl;
	}

	public final String getPatchUrl() {
		return patchUrl;
	}

	public final String getLocalApkPath() {
		return localApkPath;
	}

	public String getBaseDir() {
		return baseDir;
	}

	public final String getVersion() {
		return version;
	}

	public final String getReleaseDate() {
		return releaseDate;
	}

	public boolean isCompel() {
		return compel == 1;
	}

	public final String getUpdateInfo() {
		return updateInfo;
	}

	public final String getPatchSize() {
		return patchSize;
	}

	public final String getApkSize() {
		return apkSize;
	}

	private void resolveUpgradeType() {
		upgradeType = StringUtils.isEmpty(patchUrl) ? 0 : 1;
	}

	private void buildApkPath(String baseDir) {
		String suffix = isPatchUpgrade() ? ".apk.patch" : ".apk";
		// getName drops any directory part of the built name, so the file lands directly in
		// baseDir; for example, com.x.game becomes baseDir/com.x.game.apk.
		String fileName = new File(packageName + suffix).getName();
		localApkPath = baseDir + "/" + fileName;
	}

	/**
	 * Checks existence first, then the archive's versionCode against the server's, then the MD5.
	 * An archive the package manager cannot parse gives null and counts as invalid. A failed hash
	 * is also null, and apkMd5.equals(null) is false.
	 */
	private boolean isLocalApkValid(String localApkPath) {
		File localApkFile = new File(localApkPath);
		if (!localApkFile.exists()) {
			return false;
		}
		Context context = OperateCenterConfig.getConfig().getAppContext();
		PackageInfo packageInfo = context.getPackageManager()
				.getPackageArchiveInfo(localApkPath, 0);
		// Check versionCode first.
		if ((packageInfo == null) || (packageInfo.versionCode != versionCode)) {
			return false;
		}
		// Second. check md5.
		String localApkMd5 = FileMd5.computeMd5(localApkFile);
		FtnnLog.v("GameUpgradeInfo", "localApkMd5: " + localApkMd5
				+ ", onlineApkMd5: " + apkMd5);

		return apkMd5.equals(localApkMd5);
	}

	private void checkPatchFile(String localPatchPath) {
		// Removes every ".patch" to reach the full APK path, so baseDir/com.x.game.apk.patch
		// becomes baseDir/com.x.game.apk; haveLocalApk then describes that full APK.
		String localApkPath = localPatchPath.replace(".patch", "");

		haveLocalApk = isLocalApkValid(localApkPath);
		// Here the marker is compared with patchMd5, not apkMd5. On a mismatch, both the patch and
		// the APK are removed.
		if (!haveLocalApk && !isMetaMd5Matched(patchMd5)) {
			deleteApk(localPatchPath);
			deleteApk(localApkPath);
		}
	}

	private void deleteApk(String localApkPath) {
		deleteFile(new File(localApkPath));
	}

	/**
	 * Also removes .upgrade_meta even when apkFile does not exist, so in checkPatchFile the second
	 * call finds the marker already gone.
	 */
	private void deleteFile(File apkFile) {
		if (apkFile != null && apkFile.exists()) {
			apkFile.delete();
		}

		File metaFile = new File(baseDir + "/.upgrade_meta");
		if (metaFile.exists()) {
			metaFile.delete();
		}
	}

	/**
	 * A null argument counts as no match. Otherwise the MD5 must equal exactly the text
	 * FtnnIOUtils.readFile returns for the marker.
	 */
	private boolean isMetaMd5Matched(String localMd5) {
		if (localMd5 == null) {
			return false;
		}
		String metaMd5 = FtnnIOUtils.readFile(new File(baseDir
				+ "/.upgrade_meta"));
		FtnnLog.v("GameUpgradeInfo", "md5: localMd5 = " + localMd5 + ": "
				+ metaMd5);

		return localMd5.equals(metaMd5);
	}

	@Override
	public String toString() {
		return "GameUpgradeInfo: ["
		/* id */+ id + ", "
		/* packag */+ packageName + ", "
		/* version */+ version + ", "
		/* versionCode */+ versionCode + ", "
		/* releaseDate */+ releaseDate + ", "
		/* updateInfo */+ "(update info)" + updateInfo + ", "
		/* isCompel */+ "(isCompel)" + compel + ", "
		/* md5 */+ apkMd5 + ","
		/* downloadUrl */+ downloadUrl + ","
		/* apkSize */+ apkSize + ","
		/* apkSizeBytes */+ apkSizeBytes + ", "
		// patch
		/* haveLocalApk */+ "(haveLocalApk)" + haveLocalApk + ", "
		/* patchMd5 */+ patchMd5 + ","
		/* patchSize */+ patchSize + ", "
		/* patchUrl */+ patchUrl + ", "
		// end patch
		/* localApkPath */+ localApkPath + "]";
	}

}
