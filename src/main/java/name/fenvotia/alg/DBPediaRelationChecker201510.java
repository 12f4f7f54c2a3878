/*
 * Treats an id as a relation id when its absolute value lies in 0..660 inclusive; the string
 * overload parses first and answers false for anything that is not a valid int.
 */
package name.fenvotia.alg;

/**
 * 数据库pp路径谓词判断器
 */
public class DBPediaRelationChecker201510 implements RelationChecker {
    /* (non-Javadoc)
     * @see name.fenvotia.alg.RelationChecker#isIdRelation(int)
     */
    @Override
    public boolean isIdRelation(int id) {
        // Negative ids are folded onto positive ones, so -660 is accepted. `Integer.MIN_VALUE`
        // stays negative and is rejected.
        id = id > 0 ? id : -id;
        if (id >= 0 && id <= 660) {
            return true;
        } else {
            return false;
        }
    }

    /* (non-Javadoc)
     * @see name.fenvotia.alg.RelationChecker#isIdRelation(java.lang.String)
     */
    @Override
    public boolean isIdRelation(String id) {
        try {
            // Null or non-numeric text throws `NumberFormatException` and is answered false below.
            int i = Integer.parseInt(id);
            return this.isIdRelation(i);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
