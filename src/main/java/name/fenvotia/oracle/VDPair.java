package name.fenvotia.oracle;

/**
 * Vertex_Distance pair: a hub vertex (internal number) and the distance to it.
 */
public class VDPair {
    public int first;
    public byte second;

    VDPair(int first, byte second) {
        this.first = first;
        this.second = second;
    }

    public static VDPair getVDPair(int first, byte second) {
        return new VDPair(first, second);
    }
}
