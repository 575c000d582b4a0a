/*
 * Security levels for transfers, each with an int from value().
 */
package com.lorrirex.common.enums;

public enum FileSecurityLevel {
	Lowest(0), Normal(1);

	private final int mValue;

	FileSecurityLevel(int value) {
		mValue = value;
	}

	public int value() {
		return mValue;
	}
}
