package unnamed;

/**
 * Marks a message or its builder, the types whose fields can be read.
 */
public interface ProtoMessageOrBuilder {
}
