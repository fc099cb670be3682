/*
 * Collects the result of an upgrade check: the app version text, update notes, time and file size,
 * whether the app and any device need upgrading, and lists of update entries and device entries.
 * addDevEntity replaces any device with the same id, findDevEntity looks one up, and hasDevUpgrade
 * asks each device in turn. isNewerThan both compares two version strings and stores the outcome
 * in appNeedUpgrade. isAppNeedUpgrade therefore reflects the last comparison unless
 * setAppNeedUpgrade is called afterwards.
 */
package com.cymetro.mondeerscale.model;

import java.io.Serializable;
import java.util.ArrayList;

public class UpgradeInfo implements Serializable {

	private String nowAppVersion = "";
	private String appUpdateInfo = "";// 更新内容
	private String appUpdateTime = "";
	private String appFileSize = "";// 文件大小
	private boolean appNeedUpgrade = false;
	/**
	 * Reminding is on by default until setNeedToRemindUpgrade turns it off.
	 */
	private boolean needToRemindUpgrade = true;

	private ArrayList<UpdateEntity> upDateEntities = new ArrayList<>();
	private ArrayList<DeviceInfo> devEntities = new ArrayList<>();


	@Override
	public String toString() {
		return "UpgradeInfoEntity{" +
				"nowAppVersion='" + nowAppVersion + '\'' +
				", app_updateinfo_forWeb='" + appUpdateInfo + '\'' +
				", app_updatatime_forWeb='" + appUpdateTime + '\'' +
				", app_fileSize='" + appFileSize + '\'' +
				", isAppNeedUpgrade=" + appNeedUpgrade +
				", isNeedToRemindUpgrade=" + needToRemindUpgrade +
				", upDateEntities=" + upDateEntities +
				", devEntities=" + devEntities +
				'}';
	}

	public UpgradeInfo() {
	}


	public DeviceInfo findDevEntity(String mac) {
		// Searches the list in order by id, and the first match wins. A null mac returns null
		// without scanning.
		if (mac != null) {
			for (DeviceInfo e : devEntities) {
				if (mac.equals(e.getId())) {
					return e;
				}
			}
		}

		return null;
	}

	public String getNowAppVersion() {
		return nowAppVersion;
	}

	public void addDevEntity(DeviceInfo deviceInfo) {
		// Matching entries are gathered first and removed afterwards, because removing from
		// devEntities while iterating it would throw ConcurrentModificationException. The new
		// device is appended, so a replaced entry moves to the end. Existing entries must have
		// non-null ids.
		ArrayList<DeviceInfo> dups = new ArrayList<>();
		for (DeviceInfo d : devEntities) {
			if (d.getId().equals(deviceInfo.getId())) {
				dups.add(d);
			}
		}
		for (DeviceInfo d : dups) {
			devEntities.remove(d);
		}
		devEntities.add(deviceInfo);
	}

	public  void setAppNeedUpgrade(boolean appNeedUpgrade) {
		this.appNeedUpgrade = appNeedUpgrade;
	}


	// true when the first "x.y.z" version is greater than the second
	public  boolean isNewerThan(String version,String currentVersion) {
		// This also stores the result in appNeedUpgrade. Missing parts count as 0, so "1.0" reads
		// as 1.0.0, and parts after the third are ignored. "1.2.10" against "1.2.9" gives true
		// because parts are compared as numbers.
		String[] vers1=(version+".0.0").split("\\.");
		// For example, "2.0" against "1.9.9": the first parts 2 and 1 differ and 2 is greater, so
		// the result is true. A non-numeric part such as "1a" makes Integer.parseInt throw
		// NumberFormatException.
		String[] vers2=(currentVersion+".0.0").split("\\.");

		appNeedUpgrade= !(Integer.parseInt(vers1[0]) <= Integer.parseInt(vers2[0]) &&
				(Integer.parseInt(vers1[0]) != Integer.parseInt(vers2[0]) ||
						(Integer.parseInt(vers1[1]) <= Integer.parseInt(vers2[1]) &&
								(Integer.parseInt(vers1[1]) != Integer.parseInt(vers2[1]) ||
										Integer.parseInt(vers1[2]) <= Integer.parseInt(vers2[2]))
						)

				));
		return appNeedUpgrade;
	}



	public ArrayList<UpdateEntity> getUpDateEntities() {
		return upDateEntities;
	}

	public void setNowAppVersion(String nowAppVersion) {
		this.nowAppVersion = nowAppVersion;
	}

	public void setNeedToRemindUpgrade(boolean needToRemindUpgrade) {
		this.needToRemindUpgrade = needToRemindUpgrade;
	}


	public ArrayList<DeviceInfo> getDevEntities() {
		return devEntities;
	}

	public String getAppUpdateInfo() {
		return appUpdateInfo;
	}

	public String getAppUpdateTime() {
		return appUpdateTime;
	}

	public String getAppFileSize() {
		return appFileSize;
	}

	public void setAppUpdateInfo(String appUpdateInfo) {
		this.appUpdateInfo = appUpdateInfo;
	}

	public boolean hasDevUpgrade() {
		// True if any device reports needsUpgrade, and false for an empty list. Once r is true, ||
		// skips needsUpgrade for the remaining devices.
		boolean r = false;
		for (DeviceInfo deviceItem : this.devEntities) {
			r = r || deviceItem.needsUpgrade();
		}
		return r;
	}

	public void setAppUpdateTime(String appUpdateTime) {
		this.appUpdateTime = appUpdateTime;
	}

	public boolean isAppNeedUpgrade() {
		return this.appNeedUpgrade;
	}

	public void setAppFileSize(String appFileSize) {
		this.appFileSize = appFileSize;
	}

	public boolean isNeedToRemindUpgrade() {
		return this.needToRemindUpgrade;
	}

}
