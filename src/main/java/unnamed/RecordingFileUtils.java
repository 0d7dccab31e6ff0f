/*
 * Strips the folder and the last extension from a path; a name whose only dot is its first
 * character, such as ".m4a", is kept whole.
 */
package unnamed;

/**
 * File name helpers for saved recordings.
 */
public class RecordingFileUtils {

    /**
     * @return the file name without folder and extension, "/a/rec_01.m4a" gives "rec_01"
     */
    public static String getTitle(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
