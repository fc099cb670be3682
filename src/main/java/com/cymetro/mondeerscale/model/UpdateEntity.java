/*
 * Holds one update package description read from a JSON object: its type code, file name,
 * description, download URL, publish time and version strings. Values are read once in the
 * constructor and exposed through getters. Equality and hashCode depend only on tag.
 */
package com.cymetro.mondeerscale.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateEntity implements Serializable {
	private String platformName, url, version,appVersion;
	private int platformCode;
	private int productCode;
	private int tag;

	private String versionDescrib, productName;
	private String publishDate;

	public UpdateEntity() {
	}

	/**
	 * Required keys are read with get* inside the try, so the first missing one leaves it and
	 * every later field at null or 0. appVersion uses optString and throws nothing when the key is
	 * absent. productCode, productName and tag are not set here.
	 */
	public UpdateEntity(final JSONObject newVersionJson, int fragmentId) {
		try {
			this.platformCode = newVersionJson.getInt("type");
			this.platformName =
					newVersionJson.getString("fileName");
			this.versionDescrib = newVersionJson.getString("updateDesc");//更新描述
			this.url = newVersionJson.getString("downloadURL");//下载路径
			this.publishDate = newVersionJson.getString("pubTime");
			this.version = newVersionJson.getString("version");

			this.appVersion = newVersionJson.optString("appVersion");

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public int getPlatform() {
		return getPlatformCode();
	}

	/**
	 * url must not be null, or calling contains on it throws NullPointerException.
	 */
	public boolean containsInUrl(String str) {
		return url.contains(str);
	}

	@Deprecated
	public int getPlatformCode() {
		return platformCode;
	}


	public String getVersionDescrib() {
		return versionDescrib;
	}

	public String getProductName() {
		return productName;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UpdateEntity other = (UpdateEntity) obj;
		// Compares tag only, matching hashCode.
		if (tag != other.tag)
			return false;
		return true;
	}


	public String getPublishDate() {
		return publishDate;
	}


	public String getVersion() {
		return version;
	}

	public String getAppVersion() {
		return appVersion;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + tag;
		return result;
	}


	@Override
	public String toString() {
		return "UpDateEntity [platformCode=" + platformCode + ", platformName=" + platformName
				+ ", productCode=" + productCode
				+ ", tag=" + tag + ", versionDescrib=" + versionDescrib
				+ ", productName=" + productName
				+ ", url=" + url + ", publishDate=" + publishDate
				+ ", version=" + version + "]";
	}


}
