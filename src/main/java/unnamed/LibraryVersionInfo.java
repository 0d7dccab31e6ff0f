/*
 * Abstract pair of getters with no state; subclasses supply the name and the version strings.
 */
package unnamed;

/**
 * The name and version of a library. Two infos are equal when both values match, which is what
 * LibraryVersion.equals compares through these getters.
 */
public abstract class LibraryVersionInfo {
    public abstract String getLibraryName();

    public abstract String getVersion();
}
