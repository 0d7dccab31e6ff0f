package unnamed;

/**
 * Component lookup that contains nothing: hasComponent is always false, and getComponent always
 * throws.
 */
public final class NoOpProvider implements ComponentLookup {
  @Override
  public final Component getComponent(Class<?> cls) {
    throw new IllegalStateException("This should never be called.");
  }

  @Override
  public final boolean hasComponent(Class<?> cls) {
    return false;
  }
}
