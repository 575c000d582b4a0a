/*
 * Carries one upload packet as plain bean properties, which Jackson turns into JSON through the
 * getters in HttpClient.send. Nearly every value is a string, sizes and packet counters included,
 * so callers format numbers themselves. The cipher type is written as its enum name.
 */
package com.lorrirex.common.data;

import com.lorrirex.common.enums.CipherType;

/**
 * One packet of a file upload, sent to the server as JSON, a property for each setter.
 */
public class FileDataParam {
	private String deviceToken;
	private String guid;
	private String compressType;
	private String moduleCode;
	private String fileType;
	/**
	 * A string, so the size goes out as decimal text, for example "3000".
	 */
	private String fileSize;
	private String fileSecurityLevel;
	/**
	 * Both counters are text, and nothing here relates the current packet to the count.
	 */
	private String dataPacketCount;
	private String dataPacketCurrent;
	/**
	 * Jackson names the property from the isDefault() getter, so the JSON key is default, not
	 * isDefault.
	 */
	private boolean isDefault;
	/**
	 * Serialized by name; None is the only constant.
	 */
	private CipherType cipherType;
	private String userId;
	/**
	 * The packet's data as text. This class applies no encoding to it.
	 */
	private String content;

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getCompressType() {
		return compressType;
	}

	public void setCompressType(String compressType) {
		this.compressType = compressType;
	}

	public String getModuleCode() {
		return moduleCode;
	}

	public void setModuleCode(String moduleCode) {
		this.moduleCode = moduleCode;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileSecurityLevel() {
		return fileSecurityLevel;
	}

	public void setFileSecurityLevel(String fileSecurityLevel) {
		this.fileSecurityLevel = fileSecurityLevel;
	}

	public String getDataPacketCount() {
		return dataPacketCount;
	}

	public void setDataPacketCount(String dataPacketCount) {
		this.dataPacketCount = dataPacketCount;
	}

	public String getDataPacketCurrent() {
		return dataPacketCurrent;
	}

	public void setDataPacketCurrent(String dataPacketCurrent) {
		this.dataPacketCurrent = dataPacketCurrent;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public CipherType getCipherType() {
		return cipherType;
	}

	public void setCipherType(CipherType cipherType) {
		this.cipherType = cipherType;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
