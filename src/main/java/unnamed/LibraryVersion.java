package unnamed;

import java.util.Objects;

import javax.annotation.Nonnull;

/**
 * Immutable name and version pair whose equality and hash are defined by those two strings.
 */
public final class LibraryVersion extends LibraryVersionInfo {
  public final String libraryName;
  public final String version;

  /**
   * Both arguments are required; a null throws NullPointerException with the given message.
   */
  public LibraryVersion(String libraryName, String version) {
    Objects.requireNonNull(libraryName, "Null libraryName");
    this.libraryName = libraryName;
    Objects.requireNonNull(version, "Null version");
    this.version = version;
  }

  /**
   * Returns the library name.
   */
  @Override
  @Nonnull
  public String getLibraryName() {
    return libraryName;
  }

  /**
   * Returns the library version.
   */
  @Override
  @Nonnull
  public String getVersion() {
    return version;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Equality accepts any LibraryVersionInfo and compares it through its getters, so another
    // subclass with the same name and version is equal.
    if (o instanceof LibraryVersionInfo) {
      LibraryVersionInfo other = (LibraryVersionInfo) o;
      return libraryName.equals(other.getLibraryName()) && version.equals(other.getVersion());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Combines both field hashes, consistent with equals comparing the same two fields.
    return (libraryName.hashCode() ^ 0xf4243) * 1000003 ^ version.hashCode();
  }

  @Override
  public String toString() {
    return "LibraryVersion{libraryName=" + libraryName + ", version=" + version + "}";
  }
}
