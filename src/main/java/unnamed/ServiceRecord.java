package unnamed;

/**
 * A record describing a service. ContextSource only names it as the content of its result boxes.
 */
public interface ServiceRecord {
}
