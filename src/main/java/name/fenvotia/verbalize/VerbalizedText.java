/*
 * Walks an association tree depth-first and emits one sentence per parent-child edge, resolving
 * node and relation ids to URIs through DBAgent and verbalizing each triple with
 * VerbalizedSentence. The root adds no sentence, and each sentence is followed by ". ", so a
 * root-only tree yields an empty string.
 */
package name.fenvotia.verbalize;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.AssociationTree;
import name.fenvotia.db.DBAgent;

public class VerbalizedText implements AssociationTreeVerbalizer{
	public String generateText(AssociationTree tree) {
		Map<Integer, String> IdURIMap = new HashMap<Integer, String>();
		DBAgent dbAgent = DBAgent.getInstance();
		
		Iterator<AssociationNode> iterator = tree.getDFSIterator();
		String text = "";
		while (iterator.hasNext()){
			AssociationNode node = iterator.next();
			if (node.getFather() == null){
				continue;
			}
			String subjectUri;
			String predicateUri;
			String objectUri;
			// A negative relation means the edge runs from this node to its father: the node is
			// the subject, and the negated value (for example -5 becomes 5) is the predicate id.
			if (node.getRelation() < 0){
				subjectUri = dbAgent.getUri(node.getId());
				predicateUri = dbAgent.getUri(- node.getRelation());
				objectUri = dbAgent.getUri(node.getFather().getId());
				
				IdURIMap.put(node.getId(), subjectUri);
				IdURIMap.put(- node.getRelation(), predicateUri);
				IdURIMap.put(node.getFather().getId(), objectUri);
			}else{
				subjectUri = dbAgent.getUri(node.getFather().getId());
				predicateUri = dbAgent.getUri(node.getRelation());
				objectUri = dbAgent.getUri(node.getId());
				
				IdURIMap.put(node.getFather().getId(), subjectUri);
				IdURIMap.put(node.getRelation(), predicateUri);
				IdURIMap.put(node.getId(), objectUri);
			}
			VerbalizedSentence verbalizedSentence = new VerbalizedSentence();
			text += verbalizedSentence.generateSentence(subjectUri, predicateUri, objectUri) + ". ";
		}
		return text;
	}

}
