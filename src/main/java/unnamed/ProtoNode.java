/*
 * Protobuf-lite style message with child nodes, an enum type, name, description, score and a flag.
 * Presence of name, score and description is tracked as bits in bitField0. The runtime reaches the
 * default instance, builder and schema through dynamicMethod.
 */
package unnamed;

import java.util.List;

public final class ProtoNode
        extends ProtoMessage<ProtoNode, ProtoBuilder>
        implements ProtoMessageOrBuilder {
    private static final ProtoNode DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new ProtoNode();
        ProtoNode.registerDefaultInstance(ProtoNode.class, DEFAULT_INSTANCE);
    }

    /**
     * Starts as the shared empty list, so a fresh node has no children without allocating.
     */
    private ProtoList<ProtoNode> children = ProtoNode.emptyProtobufList();
    private int type;
    private String name = "";
    private String description = "";
    private double score;
    private boolean flag;
    private int bitField0;

    @Override
    public final Object dynamicMethod(int n, Object object, Object object2) {
        // Dispatches on n minus 1: 0 gives byte 1, 1 gives null, 2 builds the message info, 3 a
        // new node, 4 a new builder and 5 the default instance; any other n returns null.
        switch (n - 1) {
            case 0: {
                return (byte) 1;
            }
            case 1: {
                return null;
            }
            case 2: {
                Object[] objectArray = new Object[]{"", "", TypeVerifier.INSTANCE, "", ProtoNode.class, "", "", "", ""};
                return ProtoNode.newMessageInfo(DEFAULT_INSTANCE, "", objectArray);
            }
            case 3: {
                return new ProtoNode();
            }
            case 4: {
                return new ProtoBuilder(null);
            }
            case 5: {
                return DEFAULT_INSTANCE;
            }
        }
        return null;
    }

    public static ProtoNode getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public final double getScore() {
        return this.score;
    }

    public final String getName() {
        return this.name;
    }

    public final String getDescription() {
        return this.description;
    }

    public final List<ProtoNode> getChildrenList() {
        return this.children;
    }

    public final boolean getFlag() {
        return this.flag;
    }

    /**
     * Each has-method tests its own bit: name 4, score 8, description 0x10.
     */
    public final boolean hasScore() {
        return (this.bitField0 & 8) != 0;
    }

    public final boolean hasDescription() {
        return (this.bitField0 & 0x10) != 0;
    }

    public final boolean hasName() {
        return (this.bitField0 & 4) != 0;
    }

    public final int getType() {
        // Looks up the raw type number through ProtoEnumHelper; a result of 0 is reported as 1, so
        // getType never returns 0.
        int n = ProtoEnumHelper.getValue(this.type);
        return n == 0 ? 1 : n;
    }
}
