/*
 * Contract for resolving a registered component by the class it serves.
 */
package unnamed;

/**
 * Finds the component registered for a class. Callers ask hasComponent first, because
 * getComponent may refuse classes that have none (NoOpProvider throws for every class).
 */
public interface ComponentLookup {
    Component getComponent(Class<?> cls);

    boolean hasComponent(Class<?> cls);
}
