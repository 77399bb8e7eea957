/*
 * A FileFilter whose accept delegates by kind: kind 0 goes to ProgressiveMigrator.acceptDirectory,
 * and every other kind goes to LibraryTabLayout.acceptFile.
 */
package ui;

import com.alvavex.svenbenny.whitelabelapplication.ProgressiveMigrator;
import com.alvavex.svenbenny.whitelabelapplication.tabLayouts.LibraryTabLayout;

import java.io.File;
import java.io.FileFilter;

public final class FileFilterDispatcher implements FileFilter {
    /**
     * These are shared instances; a filter holds no state besides kind, so one instance serves
     * every call.
     */
    public static final FileFilterDispatcher MIGRATION_FILTER = new FileFilterDispatcher(0);
    public static final FileFilterDispatcher LIBRARY_FILTER = new FileFilterDispatcher(1);

    public final int kind;

    public FileFilterDispatcher(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean accept(File file) {
        switch (kind) {
            case 0:
                return ProgressiveMigrator.acceptDirectory(file);
            default:
                return LibraryTabLayout.acceptFile(file);
        }
    }
}
