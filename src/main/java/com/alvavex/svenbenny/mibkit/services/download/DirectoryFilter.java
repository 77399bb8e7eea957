/*
 * Accepts only directories, so a File.listFiles call returns just the subfolders of a directory.
 */
package com.alvavex.svenbenny.mibkit.services.download;

import java.io.File;
import java.io.FileFilter;

public final class DirectoryFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        return file.isDirectory();
    }
}
