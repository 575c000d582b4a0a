/*
 * Audio formats that players and recorders report through getType().
 */
package com.lorrirex.common.enums;

public enum FileType {
	AMR, MP3
}
