package rs.lib.mp.file;

import java.io.File;

/** A folder: a path under a storage root. */
public class Directory {
    private final File file;

    public Directory(String root, String dirPath) {
        // With a null root, dirPath is taken as it stands.
        file = new File(root, dirPath);
    }

    public String getPath() {
        return file.getPath();
    }
}
