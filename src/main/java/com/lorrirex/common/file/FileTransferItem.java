/*
 * Describes one transfer as a mutable bean filled through setters. download has a setter but no
 * getter, so this class never hands it back. The block counters and the file size are plain values
 * with no checks between them.
 */
package com.lorrirex.common.file;

import com.lorrirex.common.enums.FileSecurityLevel;

/**
 * One file's transfer: where it lies, where it goes and how it is cut into blocks.
 */
public class FileTransferItem {
	private String guid;
	private boolean download;
	private String moduleCode;
	private String filePath;
	private FileSecurityLevel securityLevel;
	private String url;
	/**
	 * Plain ints. Nothing here keeps blockCurrentSize within blockTotalSize.
	 */
	private int blockTotalSize;
	private int blockCurrentSize;
	/**
	 * A long, so byte counts past the int range fit, unlike the packet's string size.
	 */
	private long fileSize;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * Write-only here: there is no getter for this flag.
	 */
	public void setDownload(boolean download) {
		this.download = download;
	}

	public String getModuleCode() {
		return moduleCode;
	}

	public void setModuleCode(String moduleCode) {
		this.moduleCode = moduleCode;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public FileSecurityLevel getSecurityLevel() {
		return securityLevel;
	}

	public void setSecurityLevel(FileSecurityLevel securityLevel) {
		this.securityLevel = securityLevel;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getBlockTotalSize() {
		return blockTotalSize;
	}

	public void setBlockTotalSize(int blockTotalSize) {
		this.blockTotalSize = blockTotalSize;
	}

	public int getBlockCurrentSize() {
		return blockCurrentSize;
	}

	public void setBlockCurrentSize(int blockCurrentSize) {
		this.blockCurrentSize = blockCurrentSize;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
}
