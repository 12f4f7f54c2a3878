/*
 * Runs the association finder with the BSC pruning strategy over query groups read from a bundled
 * resource, and writes the resulting trees to a text file as readable URIs. main keeps at most the
 * first two trees that each finder call returns. It hands every kept tree, together with its query
 * entities, to persistence, which resolves ids through the shared DBAgent instance. The writer is
 * flushed after each group, so records already written stay on disk if a later group fails.
 */
package name.fenvotia.evaluation;

import java.io.FileWriter;
import java.util.Iterator;
import java.util.List;

import name.fenvotia.agent.GraphAgent;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.AssociationTree;
import name.fenvotia.alg.CompatibleAssociationFinder;
import name.fenvotia.alg.PruningStrategy;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.beans.IntegerEdge;
import name.fenvotia.db.DBAgent;

import org.jgrapht.graph.DirectedMultigraph;

public class AssociationTreePersistence {
	
	public static void main(String[] args) throws Exception {
		DirectedMultigraph<Integer, IntegerEdge> graph = GraphBuilder.buildFromDataBase();
		GraphAgent graphAgent = new MemoryGraphAgent(graph);
		String filePath = "/DBPediaArtificialQuery2.txt";
		List<int[]> allQueryGroups = FindingExperimentsArtificial.readingQueryGroup(PatternTauTrial.class.getResourceAsStream(filePath));
		CompatibleAssociationFinder finder = new CompatibleAssociationFinder();
		finder.setRuningStrategy(PruningStrategy.BSC);
		FileWriter fw = new FileWriter("src/100AssociationTrees.txt");
		int count = 0;
		for (int[] qes:allQueryGroups){
			// The limit of 100 trees is checked only before a group starts, so the run stops at
			// the first group that begins with count at 100 or more.
			if (count>=100)
				break;
			List<AssociationTree> associations = finder.runAlgScalable(AssociationNode.NodeConstructStrategy.ANVANCED, graphAgent, null, 4, qes);
			if (associations.isEmpty())
				continue;
			fw.write(persistence(associations.get(0), qes));
			count++;
			if (associations.size() > 1) {
				fw.write(persistence(associations.get(1), qes));
				count++;
			}
			fw.flush();
		}
		fw.flush();
		fw.close();
	}
	
	/**
	 * Builds two lines per tree: "queryEntities:" with each entity URI followed by a comma, then
	 * "relationTree:" with one subject__predicate__object triple, ended by ";", for each tree
	 * edge.
	 */
	public static String persistence(AssociationTree tree, int[] qes){
		DBAgent dbAgent = DBAgent.getInstance();
		StringBuffer result = new StringBuffer();
		
		result.append("queryEntities:");
		for (int qe:qes){
			result.append(dbAgent.getUri(qe));
			result.append(",");
		}
		result.append("\n");
		result.append("relationTree:");
		// Walks the tree in DFS order; the root has no father and so no edge, and every other node
		// yields the edge that links it to its father.
		Iterator<AssociationNode> iterator = tree.getDFSIterator();
		while (iterator.hasNext()){
			AssociationNode node = iterator.next();
			if (node.getFather() == null)
				continue;
			String subjectUri;
			String predicateUri;
			String objectUri;
			// a negative relation id marks an edge pointing from the node to its father
			if (node.getRelation()<0){
				subjectUri = dbAgent.getUri(node.getId());
				predicateUri = dbAgent.getUri(-node.getRelation());
				objectUri = dbAgent.getUri(node.getFather().getId());
			}else{
				subjectUri = dbAgent.getUri(node.getFather().getId());
				predicateUri = dbAgent.getUri(node.getRelation());
				objectUri = dbAgent.getUri(node.getId());
			}
			// Example: node 7 with relation -3 under father 5 gives uri(7)__uri(3)__uri(5), while
			// relation 3 gives uri(5)__uri(3)__uri(7).
			result.append(subjectUri);
			result.append("__");
			result.append(predicateUri);
			result.append("__");
			result.append(objectUri);
			result.append(";");
		}
		result.append("\n");
		return result.toString();
	}
	
}
