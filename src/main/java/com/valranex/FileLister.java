package com.valranex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Lists the files of one folder whose names match a simple pattern: '*' stands for any text and
 * every other character is literal, e.g. "game_*.state3". Used by SaveDataManager to find the
 * existing file of a numbered state slot.
 */
public class FileLister {
    public FileLister(SaveDataManager manager) {
    }

    /**
     * Returns the matching files sorted by name, or an empty array when none matches or the folder
     * cannot be read; never null.
     */
    public File[] findFiles(String dirPath, String pattern) {
        // Each literal part is quoted, so dots and brackets in ROM names match only themselves.
        StringBuilder regex = new StringBuilder();
        String[] parts = pattern.split("\\*", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                regex.append(".*");
            }
            regex.append(Pattern.quote(parts[i]));
        }
        Pattern matcher = Pattern.compile(regex.toString(), Pattern.DOTALL);

        List<File> found = new ArrayList<File>();
        File[] files = new File(dirPath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && matcher.matcher(file.getName()).matches()) {
                    found.add(file);
                }
            }
        }
        Collections.sort(found);
        return found.toArray(new File[0]);
    }
}
