package com.valranex;

/**
 * Hooks that the netplay code calls: translate maps each relayed byte, and showMessage reports
 * status text.
 */
public interface NetplayCallback {
	byte translate(byte b);
	void showMessage(String str);
}
