/*
 * Benchmarks two frequent-pattern routines of AssociationFinder on stored query entity sets. main
 * loads per-instance type lists from a file and groups query entity id strings by association
 * number from a database table. It then builds an in-memory graph and, for each group in ascending
 * association number, runs getExperimentTimeCost on every entity set and prints the averages of
 * the three timings. getExperimentTimeCost enumerates associations once with runAlg, derives tau
 * from their count, and times five runs each of frequentAssociationPatternV2 and
 * frequentAssociationPatternPrime.
 */
package name.fenvotia.alg;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import name.fenvotia.agent.DatabaseOracleAgent;
import name.fenvotia.agent.GraphAgent;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.db.DbUtils;

public class ExperimentMain3{
    /**
     * Support threshold shared across calls; getExperimentTimeCost replaces it for every query
     * set, so the initial 2 only stands until the first run.
     */
    public static int tau = 2;
    
    public static void main(String[] args) throws Exception {
        // args[0] is the data directory and must contain typeInfos.txt as well as whatever
        // GraphBuilder.build reads.
        Map<Integer, ArrayList<Integer>> typeInfos = getInstanceTypeMap(new FileInputStream(args[0]+"/typeInfos.txt"));
        HashMap<Integer, List<String>> queryEntityIdMap = getQueryEntities();
        GraphAgent graphAgent = new MemoryGraphAgent(GraphBuilder.build(args[0], true));
        OracleAgent oracleAgent = new DatabaseOracleAgent();
        
        AssociationFinder finder = new AssociationFinder();
        finder.setRuningStrategy(PruningStrategy.PRN_1);
        
        RelationChecker checker = null;
        // An exact string match on one fixed directory selects the LinkedMDB relation id range and
        // thing id; any other directory falls back to the DBpedia checker and thing id.
        if(args[0].equals("C:\\Users\\someuser\\Desktop\\LinkedDBM"))
        {
            checker = new LinkedMDBRelationChecker();
            finder.thingId = 1327071;
        }else{
            checker = new DBPediaRelationChecker();
            finder.thingId = 4338777;
        }
        
        HashMap<Integer, double[]> timeCostMap = new HashMap<Integer, double[]>();
        List<Entry<Integer, List<String>>> entryList = new ArrayList<Entry<Integer, List<String>>>();
        entryList.addAll(queryEntityIdMap.entrySet());
        // HashMap iteration order is arbitrary, so entries are sorted by association number to
        // print groups in ascending order.
        Collections.sort(entryList,new Comparator<Entry<Integer, List<String>>>(){
            @Override
            public int compare(Entry<Integer, List<String>> o1, Entry<Integer, List<String>> o2) {
                return o1.getKey() - o2.getKey();
            }
            
        });
        
        System.out.println("size:"+entryList.size());
        for(Entry<Integer, List<String>> entry : entryList){
            int associationNumber = entry.getKey();
            List<String> queryEntityIdList = entry.getValue();
            
            // Slots hold, in order, the median V2 time, the median subgroup-key time and the
            // median Prime time, summed over the group's query sets before being averaged.
            double[] avgTimeCost = new double[]{0,0,0};
            for(String ids : queryEntityIdList){
                int[] queryEntityIds = transformQueryEntityIds(ids);
                
                long[] timeCost = getExperimentTimeCost(finder, graphAgent, oracleAgent, queryEntityIds, typeInfos, checker);
                avgTimeCost[0] += timeCost[0];
                avgTimeCost[1] += timeCost[1];
                avgTimeCost[2] += timeCost[2];
            }                
            
            // Each list holds at least one entry, because getQueryEntities only creates a list
            // when adding to it, so the division is by one or more.
            avgTimeCost[0] =avgTimeCost[0]/queryEntityIdList.size();
            avgTimeCost[1]=avgTimeCost[1]/queryEntityIdList.size();
            avgTimeCost[2]=avgTimeCost[2]/queryEntityIdList.size();
            
            timeCostMap.put(associationNumber, avgTimeCost);
            System.out.println(associationNumber+","+ avgTimeCost[0]+","+avgTimeCost[1]+","+avgTimeCost[2]);
        }
        
        System.out.println("end");
    }
    
    private static long[] getExperimentTimeCost(AssociationFinder finder, GraphAgent graphAgent, OracleAgent oracleAgent,
            int[] queryEntityIds, Map<Integer, ArrayList<Integer>> typeInfos, RelationChecker checker) {
        ArrayList<Integer> queryEntityIdsList = new ArrayList<Integer>();
        for(int id : queryEntityIds) queryEntityIdsList.add(id);
        
        // Associations are enumerated once with the literal 4, which matches the delta=4 filter in
        // getQueryEntities, and are reused by all ten timed calls through a fresh iterator each
        // time.
        Set<ValidAssociationTree> associations = finder.runAlg(graphAgent, oracleAgent, 4, queryEntityIds);
        // Threshold is a tenth of the association count, floored and raised to at least 1: 37
        // associations give 3, and 5 give 0, which becomes 1.
        tau = (int) Math.floor(associations.size()*0.1);
        tau = tau<1?1:tau;
        
        ArrayList<Long> timeCostListPartition = new ArrayList<Long>(); 
        ArrayList<Long> timeCostListSubGroupKey = new ArrayList<Long>(); 
        ArrayList<Long> timeCostListAll = new ArrayList<Long>(); 
        // Each repetition runs V2 and then Prime back to back, so the Prime time is the gap
        // between the second and third timestamps.
        for(int i=0;i<5;i++){
            long startStub = System.currentTimeMillis();
            finder.frequentAssociationPatternV2(associations.iterator(), tau, typeInfos,queryEntityIdsList,checker);
            long partitionStub = System.currentTimeMillis();
            
            finder.frequentAssociationPatternPrime(associations.iterator(), tau, typeInfos,queryEntityIdsList,checker);
            long allStub = System.currentTimeMillis();
            
            timeCostListPartition.add(partitionStub-startStub);
            // The subgroup-key cost is read from AssociationFinder's static field after both
            // calls, so it reflects whatever those calls last stored there.
            timeCostListSubGroupKey.add(AssociationFinder.subgroupKeyTimeCostFinal);
            timeCostListAll.add(allStub-partitionStub);
        }
        
        Collections.sort(timeCostListPartition);
        Collections.sort(timeCostListSubGroupKey);
        Collections.sort(timeCostListAll);
        
        // median of the five runs
        long[] result = new long[3];
        result[0] = timeCostListPartition.get(2);
        result[1] = timeCostListSubGroupKey.get(2);
        result[2] = timeCostListAll.get(2);
        
        return result;
    }

    /**
     * Reads lines of the form "instance type" split on a single space, collecting every type of an
     * instance in file order; a repeated pair is kept twice, and a line with fewer than two fields
     * or non-integer fields throws.
     */
    public static Map<Integer, ArrayList<Integer>> getInstanceTypeMap(InputStream is)throws Exception{
        Map<Integer, ArrayList<Integer>> map = new HashMap<Integer, ArrayList<Integer>>();
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line = "";
        while((line=br.readLine())!=null){
             String[] ss = line.split(" ");
             Integer instance = Integer.valueOf(ss[0]);
             Integer type = Integer.valueOf(ss[1]);
             ArrayList<Integer> als = map.get(instance);
             if(als==null){
                als = new ArrayList<Integer>();
             }
             als.add(type);
             map.put(instance, als);
        }
        br.close();
        return map;
    }
    
    /**
     * Keeps only rows with association number above 1 and delta 4; the SQL ordering is lost in the
     * HashMap, which is why main sorts again.
     */
    public static HashMap<Integer,List<String>> getQueryEntities() throws Exception{
        HashMap<Integer,List<String>> result = new HashMap<Integer,List<String>>();
        
        Connection conn = DbUtils.newInstance().getConnectin();
        PreparedStatement pstmt = conn.prepareStatement("SELECT `query_entity_ids`,`association_number` FROM `experiment1` "
                                                        + "where `association_number`>1 and `delta`=4 ORDER BY `association_number` asc;");
        
        ResultSet rs = pstmt.executeQuery();
        while(rs.next()){
            String queryEntityIds = rs.getString(1);
            Integer associationNumber = rs.getInt(2);
            List<String> queryEntityIdList = result.get(associationNumber);
            if(queryEntityIdList == null){
                queryEntityIdList = new ArrayList<String>();
            }
            
            queryEntityIdList.add(queryEntityIds);
            result.put(associationNumber, queryEntityIdList);
        }
        
        rs.close();
        pstmt.close();
        conn.close();
        
        return result;
    }
    
    /**
     * Parses a comma-separated list such as "12,7,30" into {12, 7, 30}; spaces or empty fields
     * make parseInt throw.
     */
    public static int[] transformQueryEntityIds(String ids){
        String[] ss = ids.split(",");
        int[] result = new int[ss.length];
        for(int i=0;i<ss.length;i++){
            result[i] = Integer.parseInt(ss[i]);
        }
        return result;
    }
    
}
