/*
 * Holds the reply that Jackson maps in HttpClient.send. Both properties are filled through the
 * setters, and toString prints both.
 */
package com.lorrirex.common.data;

/**
 * The server's answer: an error code, "0000" on success, and a result that is itself JSON text.
 */
public class DataResult {
	private String errorCode;
	private String result;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "DataResult{errorCode=" + errorCode + ", result=" + result + "}";
	}
}
