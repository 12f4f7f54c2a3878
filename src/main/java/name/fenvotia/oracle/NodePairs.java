/*
 * Holds a source-side and a target-side node as a package-visible pair.
 */
package name.fenvotia.oracle;

public class NodePairs {
    Node source_side;
    Node target_side;
    public NodePairs(Node source_side, Node target_side){
        this.source_side = source_side;
        this.target_side = target_side;
    }
}
