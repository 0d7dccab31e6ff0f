/*
 * Base for iterators whose next() delegates to nextElement() and which never support removal.
 */
package unnamed;

public abstract class BaseIterator implements ElementIterator {
  @Override
  public final void remove() {
    throw new UnsupportedOperationException();
  }

  @Override
  public final Object next() {
    return nextElement();
  }
}
