/*
 * Extends MessageDTO with a current version number held as an int and a download URL string, with
 * plain getters and setters.
 */
package com.selviro.small.dto;

public class UpdateAppDTO extends MessageDTO {
	private int curVersion;
	private String downloadUrl;

	public int getCurVersion() {
		return curVersion;
	}

	public void setCurVersion(int curVersion) {
		this.curVersion = curVersion;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

}
