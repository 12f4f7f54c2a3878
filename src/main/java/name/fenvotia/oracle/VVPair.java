/*
 * Mutable pair of two vertex ints with package-private constructors.
 */
package name.fenvotia.oracle;

/**
 * Vertex_Vertex pair
 */
public class VVPair {
    public int first;
    public int second;

    VVPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    VVPair() {
    }
}
