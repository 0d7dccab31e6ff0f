package unnamed;

/**
 * Holds one result of type T. ContextSource only names it as what its value provider supplies.
 */
public interface ResultBox<T> {
}
