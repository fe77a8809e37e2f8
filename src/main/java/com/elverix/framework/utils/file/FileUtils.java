package com.elverix.framework.utils.file;

import java.io.File;

public final class FileUtils {

    /**
     * Deletes a file, or a folder with everything in it. Returns whether it is gone.
     */
    public static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * Whether the folder at the path holds nothing (a missing folder counts as empty).
     */
    public static boolean isEmptyDir(String path) {
        String[] names = new File(path).list();
        return names == null || names.length == 0;
    }

    /**
     * Deletes everything inside a folder and keeps the folder.
     */
    public static void clearDirectory(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
    }
}
