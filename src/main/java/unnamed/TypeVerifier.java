/*
 * Declares one constant, INSTANCE, and no behaviour of its own.
 */
package unnamed;

/**
 * Verifier of ProtoNode's type enum, listed in ProtoNode's message info. Its single instance is
 * all ProtoNode refers to.
 */
public enum TypeVerifier {
    INSTANCE
}
