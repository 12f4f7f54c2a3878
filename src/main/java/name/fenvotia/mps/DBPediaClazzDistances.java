/*
 * Loads a square class-similarity matrix from a classpath resource and reports distance as one
 * minus similarity, or -1 for an id outside the matrix.
 */
package name.fenvotia.mps;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * 利用DBPedia概念间数据关联矩阵加载的类间相关系数
 * */
public class DBPediaClazzDistances extends ClazzDistances {

	private HashMap<Integer, Integer> clazzIndex = new HashMap<Integer, Integer>();
	private double[][] similarityMatrix = null;
	
	DBPediaClazzDistances() {
		BufferedReader br = new BufferedReader(new InputStreamReader(getClass()
				.getResourceAsStream("/DBPediaClazzSimilarity.data")));
		try {
			String line = br.readLine();
			
			// The first line lists the class ids in column order; each later line is one matrix
			// row in the same order.
			String[] clazzes = line.split(",");
			int len = clazzes.length;
			
			similarityMatrix = new double[len][len];
			
			for(int i = 0; i < len; i++) {
				clazzIndex.put(Integer.valueOf(clazzes[i]), i);
			}
			
			int i = 0;
			while((line = br.readLine()) != null) {
				String[] doubles = line.split(",");
				for(int j = 0; j < len; j++) {
					similarityMatrix[i][j] = Double.valueOf(doubles[j]);
				}
				i++;
			}
			
		} catch(Exception e) {
			// A failed read is only printed, so the matrix can be left partly filled; unread cells
			// stay 0.0 and give distance 1.
			e.printStackTrace();
		} finally {
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		
	}
	
	@Override
	public double getDistance(int clazzId1, int clazzId2) {
		Integer index1 = clazzIndex.get(clazzId1);
		Integer index2 = clazzIndex.get(clazzId2);
		if(index1 != null && index2 != null)
			return 1 - similarityMatrix[index1][index2];
		
		return -1;
	}
}
