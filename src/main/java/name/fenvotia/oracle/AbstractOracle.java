/*
 * Abstract base that leaves the byte-valued Query for subclasses to implement.
 */
package name.fenvotia.oracle;

public abstract class AbstractOracle implements Oracle{

    @Override
    public abstract byte Query(int e1, int e2);



}
