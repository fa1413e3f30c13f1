package com.cydero.io;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * Deletes a file, or a directory with everything in it. A missing file is not an error.
     */
    public static void delete(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (file.exists() && !file.delete()) {
            throw new IOException("Could not delete " + file);
        }
    }
}
