package name.fenvotia.oracle;

/**
 * Answers whether two entity ids are connected, as a byte flag.
 */
public interface Oracle {
    /**
     *
     * @param e1
     * @param e2
     * @return 0:not connected, 1 connected.
     */
    byte Query(int e1, int e2);
}
