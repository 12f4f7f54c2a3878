/*
 * Reads an id-to-entropy table from entropy.txt in the configured directory, one space-separated
 * id and value per line, and scores a pattern's canonical code with it. The configured
 * RelationChecker splits ids into relations and classes, and the score adds the mean entropy of
 * each group. Ids absent from the table are ignored.
 */
package name.fenvotia.mps;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.List;

import name.fenvotia.alg.Configuration;
import name.fenvotia.alg.RelationChecker;
import name.fenvotia.alg.ValidAssociationNode;

public class InformativenessCaculator {
	private HashMap<Integer, Double> entropyMap = new HashMap<Integer,Double>();
	
	InformativenessCaculator(){
		BufferedReader br;
		try {
			br = new BufferedReader(
					new FileReader(
					Configuration.getInstance().getDirPath() + "/entropy.txt"));
			String line = null;
			while((line = br.readLine()) != null){
				String[] ss = line.split(" ");
				entropyMap.put(Integer.valueOf(ss[0]), Double.valueOf(ss[1]));
			}
			br.close();	
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		
	}
	
	public HashMap<Integer, Double> getEntropyMap(){
		return entropyMap;
		
	}
	
	public double getInfomativeness(ValidAssociationNode root){
		return getInfomativeness(root.getCanonicalCode() );
	}
	
	public double getInfomativeness(List<Integer> codes){
		double xigemaClass = 0;
		double xigemaProperty = 0;
		int classCount = 0;
		int propertyCount = 0;
		RelationChecker checker = Configuration.getInstance().getRelationChecker();
		for(Integer id : codes){
			if(!entropyMap.containsKey(id)){
				continue;
			}
			if(checker.isIdRelation(id.intValue()) ){
				xigemaProperty += this.entropyMap.get(id);
				propertyCount ++;
			}else{
				xigemaClass += this.entropyMap.get(id);
				classCount ++;
			}	
		}
		// With no class id or no relation id, the warning is printed but the division still runs.
		// That group's 0.0/0 term is NaN, which makes the whole score NaN.
		if(classCount == 0 || propertyCount == 0){
			
			System.err.println("Illegal Pattern");
		}
		return xigemaClass / classCount + xigemaProperty / propertyCount;
	}
	
}
