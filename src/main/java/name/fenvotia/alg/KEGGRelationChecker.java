/*
 * Treats an id as a relation id when its absolute value lies in 1 to 75, so -40 counts; the string
 * form returns false for non-numeric text.
 */
package name.fenvotia.alg;

public class KEGGRelationChecker implements RelationChecker {

    public boolean isIdRelation(int id) {
        id = id>0? id:-id;
        if(1<=id && id<=75){
            return true;
        }else{
            return false;
        }
    }

    public boolean isIdRelation(String id) {
        try {
            int i = Integer.parseInt(id);
            return isIdRelation(i);
        } catch (NumberFormatException e) {
            return false;
        }
    }

}
