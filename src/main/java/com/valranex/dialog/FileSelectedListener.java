/*
 * Callback that receives the full path of the picked file or folder.
 */
package com.valranex.dialog;

public interface FileSelectedListener {
	void onFileSelected(String filename);
}
