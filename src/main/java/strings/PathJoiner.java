package strings;

import java.io.File;

/**
 * Joins a folder and a name below it into one path, with one separator between them.
 */
public final class PathJoiner {
    private PathJoiner() {
    }

    /** For example ("/a/issue", "/thumbnails") and ("/a/issue/", "thumbnails") give "/a/issue/thumbnails". */
    public static String join(String folder, String name) {
        // java.io.File collapses the separator between the parts; a null folder gives the name
        // alone.
        return new File(folder, name).getPath();
    }
}
