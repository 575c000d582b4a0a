/*
 * Compression types with an int from value(); None is 0.
 */
package com.lorrirex.common.enums;

public enum CompressType {
	None(0);

	private final int mValue;

	CompressType(int value) {
		mValue = value;
	}

	public int value() {
		return mValue;
	}
}
