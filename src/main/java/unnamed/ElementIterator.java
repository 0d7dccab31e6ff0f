/*
 * Iterator over plain Objects that adds one more accessor, nextElement, for implementers to fill.
 */
package unnamed;

import java.util.Iterator;

/**
 * An iterator that produces its elements through nextElement(), so an implementation such as
 * BaseIterator can route next() there.
 */
public interface ElementIterator extends Iterator<Object> {
    Object nextElement();
}
