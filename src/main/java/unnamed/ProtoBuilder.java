/*
 * Holds the default instance it was built from in a public final field; nothing else is stored.
 */
package unnamed;

/**
 * Builder of a ProtoMessage, made from the default instance of the message it builds (ProtoNode
 * passes null).
 */
public class ProtoBuilder {
    public final ProtoMessage<?, ?> defaultInstance;

    public ProtoBuilder(ProtoMessage<?, ?> defaultInstance) {
        this.defaultInstance = defaultInstance;
    }
}
