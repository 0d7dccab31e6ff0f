/*
 * Holds a process-wide, thread-safe map from message class to default instance, filled by
 * registerDefaultInstance. Subclasses build their field metadata with newMessageInfo and create a
 * fresh list for each repeated field with emptyProtobufList. Every generic operation goes through
 * the one abstract dynamicMethod, chosen by its int code. The type parameters tie each message to
 * its own class and to a ProtoBuilder subtype.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the generated message classes such as ProtoNode. M is the message class itself, B its
 * builder. Each message registers its default instance from its static initializer, and answers
 * the generic operations (initialization check, message info, new instance, new builder, default
 * instance) through dynamicMethod.
 */
public abstract class ProtoMessage<M extends ProtoMessage<M, B>, B extends ProtoBuilder> {
    /** Default instances by message class, filled by registerDefaultInstance. */
    static final Map<Class<?>, ProtoMessage<?, ?>> defaultInstances = new ConcurrentHashMap<>();

    /**
     * A second call for the same class replaces the earlier instance in the map.
     */
    protected static <T extends ProtoMessage<?, ?>> void registerDefaultInstance(Class<T> cls,
            T defaultInstance) {
        defaultInstances.put(cls, defaultInstance);
    }

    /** A new empty list for a repeated field; each message gets its own. */
    protected static <E> ProtoList<E> emptyProtobufList() {
        return new ProtoList<>();
    }

    /**
     * Wraps its arguments without changing them; the returned MessageInfo holds the same
     * references.
     */
    protected static MessageInfo newMessageInfo(ProtoMessage<?, ?> defaultInstance, String info,
            Object[] objects) {
        return new MessageInfo(defaultInstance, info, objects);
    }

    /**
     * Answers operation n (1 = is initialized, 2 = set memoized, 3 = message info, 4 = new
     * instance, 5 = new builder, 6 = default instance); the two objects are its arguments.
     */
    protected abstract Object dynamicMethod(int n, Object arg0, Object arg1);

    /** What newMessageInfo was given: the default instance, the encoded info and its objects. */
    public static final class MessageInfo {
        public final ProtoMessage<?, ?> defaultInstance;
        public final String info;
        public final Object[] objects;

        /**
         * Stores the objects array as given, so later changes to it are visible through the field.
         */
        MessageInfo(ProtoMessage<?, ?> defaultInstance, String info, Object[] objects) {
            this.defaultInstance = defaultInstance;
            this.info = info;
            this.objects = objects;
        }
    }
}
