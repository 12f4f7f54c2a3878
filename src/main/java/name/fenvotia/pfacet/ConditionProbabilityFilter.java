/*
 * Loads a probability vector and a 659 by 659 conditional probability matrix from a text file. It
 * then writes and prints every off-diagonal pair whose value is one of the five largest distinct
 * values. Row and column indexes map to ids by adding one, and DBAgent turns those ids into URIs.
 * load must run before main's loops, since it fills the static arrays they read.
 */
package name.fenvotia.pfacet;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import name.fenvotia.db.DBAgent;

public class ConditionProbabilityFilter {

	public static double conditionProbability[][];
	public static double[] probability;
	public static void main(String[] args) throws Exception
	{
		try {
			load();
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		Set<Double> conditionProbabilitySet = new HashSet<Double>();
		for(int i = 0; i < 659; i++)
		{
			for(int j = 0; j < 659; j++)
			{
				if(i != j)
				{
					conditionProbabilitySet.add(conditionProbability[i][j]);
				}
			}
		}		
		
		List<Double> conditionProbabilitylist = new ArrayList<Double>(conditionProbabilitySet);
		FileWriter fw = new FileWriter("src/filtedResult1.data");
		Collections.sort(conditionProbabilitylist);
		
		// The list is deduplicated and sorted ascending, so its last five entries are the five
		// highest distinct values; fewer than five makes subList throw.
		Set<Double> top5 = new HashSet<Double>(conditionProbabilitylist.subList(conditionProbabilitylist.size() -5, conditionProbabilitylist.size()));
		DBAgent dbAgent = DBAgent.getInstance();
		for(int i = 0; i < 659; i++)
		{
			for(int j = 0; j < 659; j++)
			{
				if(i != j)
				{
					if(top5.contains(conditionProbability[i][j]))
					{
						fw.write(dbAgent.getUri(i + 1)+"  " +dbAgent.getUri(j + 1) +"  " + conditionProbability[i][j]+"\n");
						System.out.println(dbAgent.getUri(i + 1)+"  " +dbAgent.getUri(j + 1) +"  " + conditionProbability[i][j]);
						fw.flush();
					}					
				}
			}
		}
		fw.close();
	}
	
	public static void load() throws Exception
	{
		String line = null;
		try (BufferedReader br = new BufferedReader(new FileReader("src/probability1Similarity.data"))) {
			line = br.readLine();
			probability = readDoubleLine(line);
			// Rows after the first line fill this matrix in order; a row of the wrong length only
			// prints a warning and replaces the preallocated row.
			conditionProbability = new double[659][659];
			int i = 0;
			while((line = br.readLine())!= null)
			{
				conditionProbability[i] = readDoubleLine(line);
				if(conditionProbability[i].length != 659)
				{
					System.err.println("Wrong input");
				}
				i++;
			}
		}
	}
	
	public static double[] readDoubleLine(String line)
	{
		// Drops the first and last characters and splits on comma-space, so "[0.5, 0.25]" gives
		// {0.5, 0.25}.
		String subString = line.substring(1, line.length()-1);
		String[] ss = subString.split(", ");
		double[] result = new double[ss.length];
		for(int i = 0; i < ss.length; i++)
		{
			result[i] = Double.valueOf(ss[i]);
		}
		return result;
	}
}
