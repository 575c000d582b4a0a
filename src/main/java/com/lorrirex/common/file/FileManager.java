/*
 * Holds the compression setting shared by file transfers. It is always None.
 */
package com.lorrirex.common.file;

import com.lorrirex.common.enums.CompressType;

public class FileManager {
	/**
	 * Files go to the server as they are, without compression.
	 */
	public static final CompressType COMPRESS_TYPE = CompressType.None;
}
