package unnamed;

/**
 * Supplies results of type T. ContextSource only names it as the type of its value provider.
 */
public interface ResultProvider<T> {
}
