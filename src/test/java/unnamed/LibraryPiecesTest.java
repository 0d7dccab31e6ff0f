/*
 * Plain JUnit checks, with no Robolectric runner: LibraryVersion equality, BaseIterator's next and
 * remove, and ProtoNode's default type.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class LibraryPiecesTest {
    @Test
    public void libraryVersionsAreEqualByNameAndVersion() {
        LibraryVersion version = new LibraryVersion("core", "1.1.0");

        assertEquals(version, new LibraryVersion("core", "1.1.0"));
        // Equal objects need equal hash codes, or hash-based collections would not find them.
        assertEquals(version.hashCode(), new LibraryVersion("core", "1.1.0").hashCode());
        // A change in either the version or the name alone must break equality.
        assertNotEquals(version, new LibraryVersion("core", "1.2.0"));
        assertNotEquals(version, new LibraryVersion("appcompat", "1.1.0"));
    }

    @Test
    public void baseIteratorNextDelegatesAndRemoveThrows() {
        // Only hasNext and nextElement are supplied; next() and remove() come from BaseIterator
        // itself.
        BaseIterator iterator = new BaseIterator() {
            @Override
            public boolean hasNext() {
                return true;
            }

            @Override
            public Object nextElement() {
                return "element";
            }
        };

        assertEquals("element", iterator.next());
        assertThrows(UnsupportedOperationException.class, iterator::remove);
    }

    @Test
    public void unsetProtoNodeTypeReadsAsOne() {
        // The default instance sets no type, yet getType must report 1.
        assertEquals(1, ProtoNode.getDefaultInstance().getType());
    }
}
