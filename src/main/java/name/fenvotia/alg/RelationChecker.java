package name.fenvotia.alg;

/**
 * Tells whether an id (signed or not) stands for a relation of the data set.
 */
public interface RelationChecker {

	boolean isIdRelation(int id);

	boolean isIdRelation(String id);
}
