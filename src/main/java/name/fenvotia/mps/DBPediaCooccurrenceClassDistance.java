/*
 * Loads a square class-similarity table from the classpath resource cooccurrenceClassDistance.data
 * and turns it into distances. The first line lists class ids in column order, and each later line
 * is one row of similarities, so row i and column i refer to the same class. getDistance looks
 * both ids up in that index and returns one minus the stored similarity.
 */
package name.fenvotia.mps;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

public class DBPediaCooccurrenceClassDistance extends ClazzDistances {
	private HashMap<Integer, Integer> clazzIndex = new HashMap<Integer, Integer>();
	//First index is the row of the data file, second index is the column
	private double[][] similarityMatrix = null; 
	DBPediaCooccurrenceClassDistance(){
		BufferedReader br = new BufferedReader(
				new InputStreamReader(
						this.getClass().getResourceAsStream("/cooccurrenceClassDistance.data")
						)
				);
		try {
			String line = br.readLine();
			String[] clazzes = line.split(",");
			int len = clazzes.length;
			similarityMatrix = new double[len][len];
			for(int i = 0; i < len; i++){
				clazzIndex.put(Integer.valueOf(clazzes[i]), i);
			}
			int i = 0;
			while((line = br.readLine()) != null){
				String[] doubles = line.split(",");				
				for(int j = 0; j < len; j++){
					similarityMatrix[i][j] = Double.valueOf(doubles[j]);
				}
				i++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	@Override
	public double getDistance(int clazzId1, int clazzId2){
		Integer index1 = clazzIndex.get(clazzId1);
		Integer index2 = clazzIndex.get(clazzId2);
		if(index1 == null 
				|| index2 == null){
			return -1;
		}else{
			// A stored similarity of 0.25 gives a distance of 0.75; an id missing from the header
			// line gives -1 instead.
			return 1d - similarityMatrix[index1][index2];
		}
	}	
}
