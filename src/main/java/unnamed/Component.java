package unnamed;

/**
 * A component that a ComponentLookup hands out for a requested class.
 */
public interface Component {
}
