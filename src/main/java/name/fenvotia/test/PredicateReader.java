/*
 * Counts, for each graph vertex, how many distinct edge labels touch it, then picks the instance
 * with the highest count from each of three classes read from the database. The graph is built
 * from the directory in the loaded Configuration, and the counts go into entityPredicateTypes.
 * Each instance list comes from getPerticularTypeInstances. The three winners' edges are written
 * to src/PredicateReader.txt as "entity label" lines.
 */
package name.fenvotia.test;

import java.io.FileWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import name.fenvotia.alg.Configuration;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.beans.IntegerEdge;
import name.fenvotia.db.DbUtils;

import org.jgrapht.graph.DirectedMultigraph;

public class PredicateReader {

	public static void main(String[] args) throws Exception {
		Configuration conf=Configuration.loadConf();
		
		DirectedMultigraph<Integer, IntegerEdge> graph=GraphBuilder.build(conf.getDirPath());
		Map<Integer, int[]> entityPredicateTypes=new HashMap<Integer, int[]>();
		// edgesOf returns edges in both directions, and the BitSet keeps each label once: labels
		// 7, 7 and 12 set two bits, so cardinality gives 2.
		for (Integer vertex : graph.vertexSet()) {
			Set<IntegerEdge> edgeSet=graph.edgesOf(vertex);
			BitSet predicteTypeNumber=new BitSet();
			for (IntegerEdge edge : edgeSet) {
				predicteTypeNumber.set(edge.getEdge());
			}
			int[] count=entityPredicateTypes.get(vertex);
			// Debug output listing the distinct labels of three fixed vertices.
			if(vertex.equals(4210670)||vertex.equals(1434277)||vertex.equals(652505)){
				for (int i = predicteTypeNumber.nextSetBit(0); i >= 0 ; i = predicteTypeNumber.nextSetBit(i+1)) {
					System.out.println(vertex+" "+i);
				}
			}
			// vertexSet yields each vertex once, so the map has no entry yet; the count is created
			// here, wrapped in a one-element array.
			if(count==null){
				count=new int[]{predicteTypeNumber.cardinality()};
			}
			entityPredicateTypes.put(vertex, count);
		}
		List<Integer> persons=getPerticularTypeInstances(5357309);
		int maxTypeNumberPerson=0;
		int count=0;
		// Keeps the first instance with the strictly largest count and skips ids not in the graph;
		// if none qualifies, the chosen id stays 0.
		for (Integer person : persons) {
			int[] temp=entityPredicateTypes.get(person);
			if(temp==null)continue;
			if(temp[0]>count){
				count=entityPredicateTypes.get(person)[0];
				maxTypeNumberPerson=person;
			}
		}
		
		List<Integer> events=getPerticularTypeInstances(5357164);
		int maxTypeNumberEvents=0;
		count=0;
		for (Integer event : events) {
			int[] temp=entityPredicateTypes.get(event);
			if(temp==null)continue;
			if(temp[0]>count){
				count=entityPredicateTypes.get(event)[0];
				maxTypeNumberEvents=event;
			}
		}
		
		List<Integer> places=getPerticularTypeInstances(5357313);
		int maxTypeNumberPlaces=0;
		count=0;
		for (Integer place : places) {
			int[] temp=entityPredicateTypes.get(place);
			if(temp==null)continue;
			if(temp[0]>count){
				count=entityPredicateTypes.get(place)[0];
				maxTypeNumberPlaces=place;
			}
		}
		
		System.out.println(maxTypeNumberPerson+" "+maxTypeNumberEvents+" "+maxTypeNumberPlaces);
		System.out.println(maxTypeNumberPerson+":"+entityPredicateTypes.get(maxTypeNumberPerson)[0]);
		System.out.println(maxTypeNumberEvents+":"+entityPredicateTypes.get(maxTypeNumberEvents)[0]);
		System.out.println(maxTypeNumberPlaces+":"+entityPredicateTypes.get(maxTypeNumberPlaces)[0]);
		
		int[] PEP={maxTypeNumberPerson,maxTypeNumberEvents,maxTypeNumberPlaces};
		
		
		FileWriter fw=new FileWriter("src/PredicateReader.txt");
		// Unlike the counts, this writes one line per edge, so a label repeated on several edges
		// appears several times.
		for (int entity : PEP) {
			Set<IntegerEdge> edgeSet=graph.edgesOf(entity);
			for (IntegerEdge edge : edgeSet) {
				fw.write(entity+" "+edge.getEdge()+"\n");
			}
			fw.flush();
		}
		fw.close();
		
	}

	
	
	/**
	 * Opens and closes its own connection on each call and returns every instance id stored for
	 * the given class, in result-set order, or an empty list when there are none.
	 */
	public static List<Integer> getPerticularTypeInstances(int type) throws Exception{
		List<Integer> result=new ArrayList<Integer>();
		Connection conn=DbUtils.newInstance().getConnectin();
		
		PreparedStatement pstmt=conn.prepareStatement("SELECT `instance` FROM `instance_type_ids` where `class`=?;");
		pstmt.setInt(1, type);
		
		ResultSet rs=pstmt.executeQuery();
		while (rs.next()) {
			result.add(rs.getInt(1));
		}
		rs.close();
		pstmt.close();
		conn.close();
		
		return result;
	}
	
}
