/*
 * Turns the printed results of LocalWeightQRelTest into a map from "delta group" to the printed
 * weight, and checks each answer with RelaxAnswers.check along the way. The output of main and of
 * runData for four strategies, with and without themes, is compared. Every strategy must match the
 * first one run for the same theme setting within 1e-9, and a few weights are fixed.
 */
package name.garsalor.test;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import name.fenvotia.test.MainOutput;

public class LocalWeightQRelTestTest {

	/** delta and group -> the printed salience of the relaxed query, each one checked */
	static Map<String, Double> answers(String output, List<String> lines, boolean withThemes) {
		Map<String, Double> answers = new HashMap<String, Double>();
		String[] out = output.split("\n");
		int delta = 0;
		for (int i = 0; i < out.length; i++) {
			if (out[i].startsWith("----------------diameter="))
				delta = Integer.parseInt(out[i].replaceAll("[^0-9]", ""));
			if (!out[i].startsWith("**************group "))
				continue;
			int group = Integer.parseInt(out[i].replaceAll("[^0-9]", ""));
			// The answer line holds ids and weight separated by a space. "noassociation" skips the
			// check, but its weight is still recorded.
			String[] answer = out[i + 2].split(" ");
			if (!answer[0].equals("noassociation"))
				RelaxAnswers.check(lines.get(group - 1), withThemes, delta, RelaxAnswers.ids(answer[0]));
			// Keys join delta and group, so delta 3 and group 6 give "3 6".
			answers.put(delta + " " + group, Double.parseDouble(answer[1]));
		}
		return answers;
	}

	@Test
	public void everyFinderAnswersWithTheHeaviestGroupThatKeepsTheThemesAndAssociates() throws Exception {
		RelaxAnswers.load();
		String[] files = { "/qrel/NewsIRQuery5.txt" };
		List<String> lines = RelaxAnswers.lines(files[0]);
		Map<String, Double> main = answers(MainOutput.of(() -> LocalWeightQRelTest.main(new String[0])), lines, true);
		// the main starts at group 6 for delta 3: its themes Atlantis and Mitterrand cannot associate
		assertEquals(0.0, main.get("3 6"), 0);
		// Five entries fewer than two deltas times the groups, because delta 3 has no entries for
		// groups 1 to 5.
		assertEquals(2 * lines.size() - 5, main.size());
		Map<Boolean, Map<String, Double>> basic = new HashMap<Boolean, Map<String, Double>>();
		for (boolean withThemes : new boolean[] { true, false }) {
			for (String strategy : new String[] { "BASIC", "OPT", "EXP", "BSCF" }) {
				Map<String, Double> answers = answers(MainOutput.of(() -> LocalWeightQRelTest.runData(files, 3, 0, 0,
						RelaxAnswers.graphAgent, RelaxAnswers.oracleAgent, strategy, withThemes)), lines, withThemes);
				assertEquals(2 * lines.size(), answers.size());
				// putIfAbsent keeps the first strategy, BASIC, as the reference that each later
				// strategy with the same theme setting is compared to.
				basic.putIfAbsent(withThemes, answers);
				for (Map.Entry<String, Double> answer : answers.entrySet())
					assertEquals(strategy + " " + withThemes + " " + answer.getKey(),
							basic.get(withThemes).get(answer.getKey()), answer.getValue(), 1e-9);
			}
		}
		// group 8: 2100011,2100005,2100003 (0.6) associates too, 2100011,2100003,5845824 (0.9) is heavier
		assertEquals(0.9, basic.get(true).get("3 8"), 1e-9);
		// group 1: the themes 858030,3653830 (0.5) with 1126469, else the heavier pair 709881,792248
		assertEquals(0.6, basic.get(true).get("4 1"), 1e-9);
		assertEquals(0.8, basic.get(false).get("4 1"), 1e-9);
		assertEquals(0.0, basic.get(true).get("4 6"), 0);
		assertEquals(0.4, basic.get(false).get("4 6"), 1e-9);
	}
}
