package name.fenvotia.oracle;

/**
 * Answers the distance between two entity ids, as a byte.
 */
public interface Oracle {
    /**
     *
     * @param e1
     * @param e2
     * @return the hop distance between e1 and e2; DefaultOracle gives 100 when they are not
     *         connected.
     */
    byte Query(int e1, int e2);
}
