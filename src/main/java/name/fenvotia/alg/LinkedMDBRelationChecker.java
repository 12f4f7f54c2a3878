/*
 * Classifies an id as a relation when its absolute value lies in 1327002 to 1327070 inclusive, so
 * -1327010 counts too; unparsable strings are never relations.
 */
package name.fenvotia.alg;

public class LinkedMDBRelationChecker implements RelationChecker{

    @Override
    public boolean isIdRelation(int id) {
        id = id>0? id:-id;
        if(1327002<=id && id<=1327070){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public boolean isIdRelation(String id) {
        try {
            int i = Integer.parseInt(id);
            return isIdRelation(i);
        } catch (NumberFormatException e) {
            return false;
        }
    }
    
    
}
