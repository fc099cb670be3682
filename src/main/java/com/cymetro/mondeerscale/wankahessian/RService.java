/*
 * Declares the record-service methods that the Hessian proxy forwards to the server; each returns
 * the server's reply as a string.
 */
package com.cymetro.mondeerscale.wankahessian;

public interface RService {
	/**
	 * 添加上传的数据
	 */
	public String addLoadData(int uploadType, String fileData, String msg,
			String imei);

	/**
	 * 从云端根据时间段下载数据
	 */
	public String getData(String msg);

	/**
	 * 获取云端各时间段数据的最新上传时间
	 */
	public String getDataMaxUploadTime(int uploadType, String msg,
			String imei);
}
