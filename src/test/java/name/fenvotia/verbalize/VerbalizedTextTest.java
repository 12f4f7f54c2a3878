/*
 * Finds associations of two fixed entities within distance 2 on the graph GraphBuilder loads from
 * ./DBPedia2015-10, using BSC pruning and no oracle. It then checks the exact set of sentences
 * VerbalizedText produces for the trees found.
 */
package name.fenvotia.verbalize;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.AssociationTree;
import name.fenvotia.alg.CompatibleAssociationFinder;
import name.fenvotia.alg.PruningStrategy;
import name.fenvotia.beans.GraphBuilder;

import org.junit.Test;

/**
 * Needs the sample database of db/setup.sh.
 */
public class VerbalizedTextTest {

	@Test
	public void associationsOfMitterrandAndChiracInWords() {
		CompatibleAssociationFinder finder = new CompatibleAssociationFinder();
		finder.setRuningStrategy(PruningStrategy.BSC);
		// This is a set, so trees that verbalize to the same text count once and the order of the
		// finder's results does not matter.
		Set<String> texts = new HashSet<String>();
		// After the null oracle come the distance limit 2 and the two entity ids.
		for (AssociationTree tree : finder.runAlgScalable(AssociationNode.NodeConstructStrategy.ANVANCED,
				new MemoryGraphAgent(GraphBuilder.build("./DBPedia2015-10", true)), null, 2, 858030, 1126469))
			texts.add(new VerbalizedText().generateText(tree));
		// birthPlace and deathPlace are sub properties of hasLocation; nationality and almaMater have none
		assertEquals(new HashSet<String>(Arrays.asList(
				"The nationality of François Mitterrand is France. Jacques Chirac is in France. ",
				"François Mitterrand is in France. Jacques Chirac is in France. ",
				"The almaMater of François Mitterrand is Sciences Po. The almaMater of Jacques Chirac is Sciences Po. ")),
				texts);
	}
}
