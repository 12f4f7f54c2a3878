/*
 * Finds valid association trees linking a set of query entities in a graph, then mines type-level
 * patterns that occur in at least tau of those trees. runAlg builds per-entity node maps with the
 * chosen pruning strategy and keeps the IDs that all entities share. For each shared ID it
 * combines the nodes, rebuilds their father chains as a small undirected graph, and keeps each
 * valid tree once per canonical code. The frequentAssociationPattern methods then replace
 * non-query instance IDs in each tree's code with their types and count the resulting codes. main
 * wires these steps together, and the static thingId it sets is the fallback type used when an
 * instance has no type entry.
 */
package name.fenvotia.backup;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import name.fenvotia.agent.DatabaseGraphAgent;
import name.fenvotia.agent.DatabaseOracleAgent;
import name.fenvotia.agent.GraphAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.alg.Arguments;
import name.fenvotia.alg.DBPediaRelationChecker;
import name.fenvotia.alg.ExperimentMain1;
import name.fenvotia.alg.LinkedMDBRelationChecker;
import name.fenvotia.alg.PruningStrategy;
import name.fenvotia.alg.RelationChecker;
import name.fenvotia.alg.SemiPathInitializer;
import name.fenvotia.alg.ValidAssociationNode;
import name.fenvotia.alg.ValidAssociationTree;
import name.fenvotia.beans.AlgLoggerBean;
import name.fenvotia.beans.IntegerEdge;
import name.fenvotia.oracle.Node;
import name.fenvotia.util.CombinationUtil;

import org.jgrapht.UndirectedGraph;
import org.jgrapht.graph.SimpleGraph;

public class AssociationFinder2{

	/**
	 * Fallback type code for instances missing from the type map; main sets it before mining, and
	 * until then the fallback adds null.
	 */
	public static String thingId=null;
	public static Logger logger = Logger.getLogger("RunningLog");
	/**
	 * Statistics for the latest run only, because runAlg replaces this bean on every call.
	 */
	public AlgLoggerBean recorder = new AlgLoggerBean();
	/**
	 * Milliseconds spent grouping trees by subgroup key in the last frequentAssociationPatternV2
	 * call; it is overwritten each time.
	 */
	public static long subgroupKeyTimeCostFinal=0;
	private PruningStrategy runingStrategy = PruningStrategy.PRN_1;
	public PruningStrategy getRuningStrategy() {
		return runingStrategy;
	}
	public void setRuningStrategy(PruningStrategy runingStrategy) {
		this.runingStrategy = runingStrategy;
	}
	public void resetRecorder(){
		recorder = new AlgLoggerBean();
	}
	/**
	 * delta is passed to both the initializer and the tree builder, and each query entity gets its
	 * own node map. Exits the JVM with status 3 on an unhandled strategy, and with status 2 after
	 * persisting a -2 marker when combination throws IllegalArgumentException. recorder.runingTime
	 * covers initialization, combination and tree building.
	 */
	public Set<ValidAssociationTree> runAlg(GraphAgent graphAgent,OracleAgent oracleAgent,int delta , int ... queryEntities){
		resetRecorder();
		recorder.runingStrategy = this.runingStrategy;
		recorder.delta=delta;
		recorder.queryEntityNumber=queryEntities.length;
		for (int queryEntityID : queryEntities) {
			// Builds a comma-terminated ID list, e.g. entities 10 and 20 give "10,20,".
			recorder.queryEntityIDs+=queryEntityID+",";
		}
		Set<ValidAssociationTree> result = new HashSet<ValidAssociationTree>();
		List<List<Node>> allCombinationResult = new ArrayList<List<Node>>();
		ArrayList<HashMap<Integer,ArrayList<Node>>> totalQEEntryMap = new ArrayList<HashMap<Integer,ArrayList<Node>>>();	
		HashMap<Integer,ArrayList<Node>> queryEntityNodeMap;
		long startTimeStub = System.currentTimeMillis();
		for (int queryEntity : queryEntities) {
			queryEntityNodeMap = new HashMap<Integer, ArrayList<Node>>();
			if(runingStrategy.equals(PruningStrategy.PRN)){
				queryEntityNodeMap= SemiPathInitializer.getQueryEntitySemiPathsCoverNodesMapPRN(recorder,queryEntity, graphAgent, oracleAgent, delta, queryEntities);
			}else if(runingStrategy.equals(PruningStrategy.PRN_1)){
				queryEntityNodeMap= SemiPathInitializer.getQueryEntitySemiPathsCoverNodesMapPRN_1(recorder,queryEntity, graphAgent, oracleAgent, delta, queryEntities);
			}else if(runingStrategy.equals(PruningStrategy.BSC)){
				queryEntityNodeMap= SemiPathInitializer.getQueryEntitySemiPathsCoverNodesMapBSC(recorder,queryEntity, graphAgent, oracleAgent, delta, queryEntities);
			}else{
				ExperimentMain1.log.info("Illegal Runing State setting");
				System.exit(3);
			}
			// Maps are added in query-entity order, which later lines up each entity with its node
			// lists.
			totalQEEntryMap.add(queryEntityNodeMap);
		}
		
		try {
			allCombinationResult = FilteredCombinationResult(totalQEEntryMap);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			try {
				ExperimentMain1.persist(delta, queryEntities.length, ExperimentMain1.arrayToString(queryEntities), -2);
				System.out.println("Persisted Over! Exit now\n");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			System.exit(2);
		}
		
		Set<String> canonicalCodeSet = new HashSet<String>();
		/*Now we get all combination results.Time to get the real result*/
		for (List<Node> resultInstance : allCombinationResult) {
			// Each combination gets a fresh graph, so vertices and edges from one candidate never
			// leak into another.
			UndirectedGraph<Integer, IntegerEdge> graphX = new SimpleGraph<Integer, IntegerEdge>(IntegerEdge.class);
			for (Node indexNode : resultInstance) {
				if(!graphX.containsVertex(indexNode.id))
					graphX.addVertex(indexNode.id);
				// Walks from each node up through its fathers; a chain must end at a node whose id
				// is -1, which is never added as a vertex.
				Node nextNode = indexNode.father;
				while(nextNode.id!=-1){
					if(!graphX.containsVertex(indexNode.id))
						graphX.addVertex(indexNode.id);
					if(!graphX.containsVertex(nextNode.id))
						graphX.addVertex(nextNode.id);
					// The sign of the relation picks the direction: positive relation 4 from child
					// 7 to father 3 records IntegerEdge(3, 7, 4), while -4 records IntegerEdge(7,
					// 3, 4).
					if(indexNode.relation>0){
						graphX.addEdge(nextNode.id,indexNode.id,new IntegerEdge(nextNode.id, indexNode.id, indexNode.relation));
					}else{
						graphX.addEdge(nextNode.id,indexNode.id,new IntegerEdge(indexNode.id, nextNode.id, -indexNode.relation));
					}
					indexNode=nextNode;
					nextNode=nextNode.father;
				}
			}
			/*Validity is checked by building the VA Tree*/
			ValidAssociationTree treeX = ValidAssociationTree.newInstance(graphX,delta,queryEntities);
			if(treeX!=null){
				// Two combinations that produce the same tree shape and IDs share a canonical
				// code, so only the first is kept.
				if(!canonicalCodeSet.contains(treeX.getCanonicalCode())){// skip trees whose canonical code was already seen
					canonicalCodeSet.add(treeX.getCanonicalCode());
					result.add(treeX);
				}
			}
		}		
		// statistic part
		recorder.runingTime=System.currentTimeMillis()-startTimeStub;
		recorder.validAssociationNumber=result.size();
		// statistic part
		return result;
	}

	/*Combines the nodes of the IDs shared by all query entities*/
	private List<List<Node>> FilteredCombinationResult(
			ArrayList<HashMap<Integer, ArrayList<Node>>> totalQEEntryMap) throws IllegalArgumentException {
		/*First Get all possible IDs and check their common IDs*/
		HashSet<Integer> finalCommonIds=null;// the IDs can do combinations
		// Intersects the key sets of all entity maps, e.g. keys {5,7,9} and {7,9,11} leave {7,9};
		// at least one map is needed, since finalCommonIds otherwise stays null.
		for (HashMap<Integer, ArrayList<Node>> queryEntityEntryMap : totalQEEntryMap) {
			// Copying the keys keeps retainAll from removing entries in the entity maps
			// themselves.
			HashSet<Integer> idSetCopy = new HashSet<Integer>();
			for (Integer noId : queryEntityEntryMap.keySet()) {
				idSetCopy.add(noId);
			}
			// statistic part
			recorder.queryPathesNumber+=idSetCopy.size()+",";
			// statistic part
			if(finalCommonIds==null)// if is first element
				finalCommonIds=idSetCopy;
			else
				finalCommonIds.retainAll(idSetCopy);
		}
		// anding Over
		
		List<List<Node>> finalCombinationResult = new ArrayList<List<Node>>();
		// For each shared ID, the lists are gathered in entity order and passed to
		// CombinationUtil; its results for all IDs are appended into one list.
		for (Integer instanceId : finalCommonIds) {
			List<List<Node>> currentCommonIdQENodes = new ArrayList<List<Node>>();
			for (HashMap<Integer, ArrayList<Node>> qeNodeMap : totalQEEntryMap) {
				currentCommonIdQENodes.add(qeNodeMap.get(instanceId));
			}
			try {
				List<List<Node>> currentCommonIdCombinationResult=CombinationUtil.getCombinateResult(currentCommonIdQENodes);
				finalCombinationResult.addAll(currentCommonIdCombinationResult);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				// Rethrown so runAlg can persist the failure and exit.
				throw e;
			}
		}
		//Now finalCombinationResult is a list of List<Node> which stands a value of common KEY's instances 
		return finalCombinationResult;
	}
	/**
	 * Counts type-level patterns over all trees and returns the codes seen at least tau times.
	 * Tokens "$", query entity IDs and IDs the checker reports as relations are kept verbatim. Any
	 * other ID is replaced by its types, or by thingId if it has none. Every token other than "$"
	 * must parse as an integer. Returned order follows the HashMap and is not fixed.
	 */
	public ArrayList<String> frequentAssociationPattern(
			Iterator<ValidAssociationTree> iterator, int tau, Map<String, ArrayList<String>> map,ArrayList<Integer> queryEntities,RelationChecker checker) {
		Map<String,Integer> statasticMap =  new HashMap<String, Integer>();
		while(iterator.hasNext()){
			ValidAssociationTree tree = iterator.next();// this structure is based on instanceID
			// Works on the shifted minimal code of the tree's start nodes rather than on its
			// canonical code.
			String treeShiftedCode =ValidAssociationNode.getSchemaMinimalCodeViaShifting(tree.getStartNodes());
			String []canonicalCode = treeShiftedCode.split(" ");
			/*Deal per canonicalCode, the instanceID->typeID*/
			List<List<String>> instanceTypeList = new ArrayList<List<String>>();
			for (String s : canonicalCode) {
				List<String> types = new ArrayList<String>();
				if(s.equals("$")){
					types.add(s);
				}else{
					Integer is = Integer.valueOf(s);
					if(queryEntities.contains(is)||checker.isIdRelation(s)){
						types.add(s);
					}else{
						// An instance with several types yields several candidate tokens, so one
						// tree can contribute several pattern codes.
						List<String> typesFromMap = map.get(s);
						if(typesFromMap!=null){
							types.addAll(typesFromMap);
						}else{
							types.add(thingId);
						}
					}
				}
				instanceTypeList.add(types);
			}
			/*Time to do combination*/
			List<List<String>> combinationResult =CombinationUtil.getCombinateResult(instanceTypeList);
			for (List<String> patterncode : combinationResult) {
				// Codes are space-joined with a trailing space, e.g. ["3","$","t1"] becomes "3 $
				// t1 ".
				StringBuffer mergedCodeSB = new StringBuffer();
				for (String abstractId : patterncode) {
					mergedCodeSB.append(abstractId);
					mergedCodeSB.append(" ");
				}
				String mergedCodeS = mergedCodeSB.toString();
				Integer presentTimes = statasticMap.get(mergedCodeS);
				presentTimes=(presentTimes==null)?0:presentTimes;
				presentTimes=presentTimes+1;
				// A pattern is counted once for each combination that yields it, so one tree can
				// add more than one to the same code.
				statasticMap.put(mergedCodeS, presentTimes);
			}
		}
		/*Now judge the tau*/
		ArrayList<String> result = new ArrayList<String>();
		for(Entry<String, Integer> entry :statasticMap.entrySet()){
			if(entry.getValue()>=tau){
				result.add(entry.getKey());
			}
		}
		return result;
	}
	
	/**
	 * Same type substitution as frequentAssociationPattern, but it starts from each tree's
	 * canonical code. Each typed combination is rebuilt into a pattern tree and re-encoded with
	 * the shifted minimal code. Typed codes that differ only in arrangement can therefore count
	 * toward one key.
	 */
	public ArrayList<String> frequentAssociationPatternPrime(
			Iterator<ValidAssociationTree> iterator, int tau, Map<String, ArrayList<String>> map,ArrayList<Integer> queryEntities,RelationChecker checker) {
		Map<String,Integer> statasticMap =  new HashMap<String, Integer>();
		while(iterator.hasNext()){
			ValidAssociationTree tree = iterator.next();// this structure is based on instanceID
			String []canonicalCode = tree.getCanonicalCode().split(" ");
			/*Deal per canonicalCode, the instanceID->typeID*/
			List<List<String>> instanceTypeList = new ArrayList<List<String>>();
			for (String s : canonicalCode) {
				List<String> types = new ArrayList<String>();
				if(s.equals("$")){
					types.add(s);
				}else{
					Integer is = Integer.valueOf(s);
					if(queryEntities.contains(is)||checker.isIdRelation(s)){
						types.add(s);
					}else{
						List<String> typesFromMap = map.get(s);
						if(typesFromMap!=null){
							types.addAll(typesFromMap);
						}else{
							types.add(thingId);
						}
					}
				}
				instanceTypeList.add(types);
			}
			/*Time to do combination*/
			List<List<String>> combinationResult =CombinationUtil.getCombinateResult(instanceTypeList);
			for (List<String> patterncode : combinationResult) {
				ValidAssociationNode patternTree=ValidAssociationNode.constructViaCanonicalCode(patterncode);
				String patternShiftedCode =ValidAssociationNode.getSchemaMinimalCodeViaShifting(patternTree);
				Integer presentTimes = statasticMap.get(patternShiftedCode);
				presentTimes=(presentTimes==null)?0:presentTimes;
				presentTimes=presentTimes+1;
				statasticMap.put(patternShiftedCode, presentTimes);
			}
		}
		
		/*Now judge the tau*/
		ArrayList<String> result = new ArrayList<String>();
		for(Entry<String, Integer> entry :statasticMap.entrySet()){
			if(entry.getValue()>=tau){
				result.add(entry.getKey());
			}
		}
		return result;
	}
	/**
	 * Groups trees by subgroup key and counts each group's size. Only groups with at least tau
	 * trees are mined with frequentAssociationPatternPrime, which sees just that group's trees.
	 * Results are concatenated without merging the same code across groups. For example, with tau
	 * 2, groups of sizes 3 and 1 mean only the first group is mined.
	 */
	public ArrayList<String> frequentAssociationPatternV2(
			Iterator<ValidAssociationTree> iterator, int tau, Map<String, ArrayList<String>> map,ArrayList<Integer> queryEntities,RelationChecker checker) {
		HashMap<String,ArrayList<ValidAssociationTree>> subgroupMap=new HashMap<String, ArrayList<ValidAssociationTree>>();
		HashMap<String,Integer> subgroupCounter = new HashMap<String, Integer>();
		long timeStub1=System.currentTimeMillis();
		while(iterator.hasNext()){
			ValidAssociationTree vaTree = iterator.next();
			/*------SubgoupKey----------*/
			String subgroupKey = vaTree.getSubgroupKey();
			ArrayList<ValidAssociationTree> treeGroups=subgroupMap.get(subgroupKey);
			if(treeGroups==null)
				treeGroups=new ArrayList<ValidAssociationTree>();
			treeGroups.add(vaTree);
			// Putting the list back is needed only for a new key; for an existing key it stores
			// the same list again.
			subgroupMap.put(subgroupKey,treeGroups);
			Integer count = subgroupCounter.get(subgroupKey);
			if(count==null)count=0;
			count++;
			subgroupCounter.put(subgroupKey, count);
		}
		HashSet<String> possibleFrequentSubgroupKeys=new HashSet<String>();
		for(Entry<String, Integer> entry : subgroupCounter.entrySet()){
			if(entry.getValue()>=tau)
				possibleFrequentSubgroupKeys.add(entry.getKey());
		}
		subgroupKeyTimeCostFinal=System.currentTimeMillis()-timeStub1;
		//Now conquer every subgroupPattern mining
		ArrayList<String> finalResult = new ArrayList<String>();
		for (String possibleFrequentSubgroupKey : possibleFrequentSubgroupKeys) {
			finalResult.addAll(frequentAssociationPatternPrime(subgroupMap.get(possibleFrequentSubgroupKey).iterator(), tau, map, queryEntities, checker));
		}
		return finalResult;
	}

	/*Now get file instance's type info.*/
	public static Map<String, ArrayList<String>> getInstanceTypeMap(
			String filePath) throws Exception {
		FileInputStream is = new FileInputStream(filePath + "/typeInfos.txt");
		Map<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line = "";
		try {
			while ((line = br.readLine()) != null) {
				String[] ss=line.split(" ");
				ArrayList<String> als=map.get(ss[0]);
				if(als==null)
					als=new ArrayList<String>();
				als.add(ss[1]);
				map.put(ss[0], als);
			}
		} finally {
			br.close();
		}
		return map;
	}
	/**
	 * Arguments are: data directory, delta, tau, then one or more query entity IDs; e.g. "dir 3 2
	 * 10 20" runs delta 3 and tau 2 on entities 10 and 20.
	 */
	public static void main(String args[]) throws Exception{
		logger.setLevel(Level.INFO);
		argumentsCheck(args);
		Arguments arguments = argumentsTransform(args);
		logger.info("Loading");
		GraphAgent graphAgent = new DatabaseGraphAgent();
		OracleAgent oracleAgent = new DatabaseOracleAgent();
		AssociationFinder2 finder = new AssociationFinder2();
		RelationChecker checker=null;
		// Only an exact match of this fixed path selects the LinkedMDB checker and its fallback
		// type. Any other directory uses the DBpedia pair.
		if(args[0].equals("C:\\Users\\researcher\\Desktop\\LinkedDBM")){
			checker = new LinkedMDBRelationChecker();
			thingId="1327071";
		}else {
			checker = new DBPediaRelationChecker();
			thingId="4338777";
		}
		Map<String, ArrayList<String>> typeInfos=getInstanceTypeMap(args[0]);
		logger.info("Starting Running");
		//first time
		finder.runAlg(graphAgent, oracleAgent, Integer.parseInt(args[1]),arguments.array);
		logger.info("first time");
		Set<ValidAssociationTree> allValidAssociations=finder.runAlg(graphAgent, oracleAgent, Integer.parseInt(args[1]),arguments.array);
		logger.info("Running over.ValidAssociation size is "+allValidAssociations.size());
		long startFA=System.currentTimeMillis();
		// Query entities are passed as a list here, since the mining methods check membership with
		// contains.
		List<String> patterns = finder.frequentAssociationPatternV2(allValidAssociations.iterator(), Integer.parseInt(args[2]), typeInfos,arguments.list,checker);
		long endFA = System.currentTimeMillis();
		logger.info("Frequent pattern mining over:"+(endFA-startFA)+"ms");
		logger.info("frequent pattern size:"+patterns.size());
		System.out.println(patterns.toString());
	}
	/*The arguments used!*/
	private static Arguments argumentsTransform(String args[]) {
		int queryEntitiesArray[] = new int[args.length-3];
		ArrayList<Integer> queryEntitiesArrayList = new ArrayList<Integer>();
		try {
			for(int i=0;i<args.length-3;i++){
				queryEntitiesArrayList.add(Integer.parseInt(args[i+3]));
				queryEntitiesArray[i]=Integer.parseInt(args[i+3]);
			}
		} catch (NumberFormatException e) {
			System.exit(1);
		}
		return new Arguments(queryEntitiesArrayList, queryEntitiesArray);
	}

	/*check if the arguments legal*/
	private static void argumentsCheck(String args[]) {
		if(args.length==0||args[0].equals("--help")||args.length<4)
		{
			System.out.println("The program accepts at least 4 argument to run.\n" +
					"Arg1 stands for Graph's and Oracle's file location.\n" +
					"Arg2 and so on is the queryEntity's IDs,must be number");
			System.exit(1);
		}
	}
	
}
