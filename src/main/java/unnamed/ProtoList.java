package unnamed;

import java.util.ArrayList;

/**
 * The list behind a repeated message field.
 */
public class ProtoList<E> extends ArrayList<E> {
}
