/*
 * Cipher types a packet can name; None is the only one.
 */
package com.lorrirex.common.enums;

public enum CipherType {
	None
}
