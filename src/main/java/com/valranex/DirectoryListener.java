/*
 * Callback for a folder choice; directory is null when selectDefault is true.
 */
package com.valranex;

import java.io.File;

public interface DirectoryListener {

    void onDirectorySelected(File directory, boolean selectDefault);
}
