/*
 * Scans artificial query groups for those that yield many associations and many frequent patterns.
 * For each group from the database it runs the association search and logs the tree count with the
 * ids. Only groups whose count reaches continueFlag are then mined at tau limitationTau. Groups
 * producing at least patternNumberLimitation patterns are appended to the result file, and groups
 * that run out of memory go to an error file.
 */
package name.fenvotia.evaluation;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import name.fenvotia.agent.DatabaseOracleAgent;
import name.fenvotia.agent.GraphAgent;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.alg.AssociationNode;
import name.fenvotia.alg.AssociationTree;
import name.fenvotia.alg.CompatibleAssociationFinder;
import name.fenvotia.alg.Configuration;
import name.fenvotia.alg.PruningStrategy;
import name.fenvotia.alg.RelationChecker;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.beans.PairBean;
import name.fenvotia.db.DbUtils;

public class PatternPicker {
	
	public static final String sqlAT = "SELECT `query_entities`,`association_number` FROM `findingexperiment_artificial` "
			+ "where `association_number`>0 and `diameter`=4 and `running_strategy`='PRN_1' and `oracle_location`='Memory' ORDER BY `association_number` asc;";
	public static String sql;
	/**
	 * Fixed tau passed to the pattern mining; the next constant is the minimum pattern count a
	 * group needs to be reported.
	 */
	public static final int limitationTau = 100;
	public static final int patternNumberLimitation = 20;
	/**
	 * A group goes on to mining only if its tree count is at least this value.
	 */
	public static final int continueFlag = 1000000;
	public static void main(String []args) throws Exception {
		sql = sqlAT;
		Configuration conf = Configuration.loadConf();
		TreeMap<Integer, List<String>> queryEntityIdMap = getQueryEntities();
		Map<Integer, ArrayList<Integer>> typeInfos = PatternMining.getInstanceTypeMap(
				new FileInputStream(conf.getDirPath() + "/typeInfos.txt"));
		GraphAgent graphAgent = new MemoryGraphAgent(GraphBuilder.build(conf.getDirPath()));
		OracleAgent oracleAgent = new DatabaseOracleAgent();
		CompatibleAssociationFinder finder = new CompatibleAssociationFinder();
		finder.setRuningStrategy(PruningStrategy.PRN_1);
		finder.thingId = conf.getThingId();
		RelationChecker checker = conf.getRelationChecker();
		// The error and result files are appended across runs, while the association-number log is
		// overwritten.
		FileWriter fwError = new FileWriter("src/oomError.txt", true);
		FileWriter associaitonNumberWriter = new FileWriter("src/association_number.txt");
		FileWriter resultWriter = new FileWriter("src/pattern_picker_result.txt", true);
		for (Map.Entry<Integer, List<String>> entry : queryEntityIdMap.entrySet()) {
			int associationNumber = entry.getKey();
			List<String> queryEntityIdList = entry.getValue();
			System.out.println(associationNumber);
			for (String ids : queryEntityIdList) {
				int[] queryEntityIds = PatternMining.transformQueryEntityIds(ids);
				List<AssociationTree> trees = finder.runAlgScalable(
						AssociationNode.NodeConstructStrategy.ANVANCED,
						graphAgent, 
						oracleAgent,
						4, 
						queryEntityIds
				);
				
				{
					// Every group's tree count is logged before any filtering, so this file covers
					// all groups.
					Integer assciationNumber = trees.size();
					associaitonNumberWriter.write(assciationNumber + " " + ids + "\n");
					associaitonNumberWriter.flush();
					// With continueFlag at 1000000, a group with 5000 trees stops here and is
					// never mined.
					if (assciationNumber < continueFlag) {
						continue;
					}
					if (!(assciationNumber > 100)) {
						continue;
					}
				}
				
				List<Integer> idsList = new ArrayList<>();
				for (int id : queryEntityIds) {
					idsList.add(id);
				}
				List<PairBean> patterns = null;
				try {
					 patterns = finder.advancedFrequentAssociationPatternCategoryAndFilterMap(
							trees.iterator(),
							limitationTau,
							typeInfos,
							idsList,
							checker
					);
				} catch (Throwable e) {
					// On out-of-memory the ids are logged and the group is skipped. Other errors
					// leave patterns null, so the check below writes nothing.
					if (e instanceof OutOfMemoryError) {
						fwError.write(ids + "\n");
						fwError.flush();
						continue;
					} else {
						e.printStackTrace();
					}
				}
				// A group with 25 patterns is written as its ids followed by 25; one with 19 is
				// not written.
				if (patterns != null && patterns.size() >= patternNumberLimitation) {
					resultWriter.write(ids + " " + patterns.size() + "\n");
					resultWriter.flush();
				}		
			}
		}
		associaitonNumberWriter.close();
		resultWriter.close();
		fwError.close();
	}
	
	/**
	 * Prepares sqlAT directly rather than the sql field. Rows are grouped by association number
	 * with keys in ascending order.
	 */
	public static TreeMap<Integer, List<String>> getQueryEntities() throws Exception{
		TreeMap<Integer, List<String>> result = new TreeMap<>();
		Connection conn = DbUtils.newInstance().getConnectin();
		PreparedStatement pstmt = conn.prepareStatement(sqlAT);
		ResultSet rs = pstmt.executeQuery();
		while (rs.next()) {
			String queryEntityIds = rs.getString(1);
			Integer associationNumber = rs.getInt(2);
			List<String> queryEntityIdList = result.get(associationNumber);
			if (queryEntityIdList == null) {
				queryEntityIdList = new ArrayList<>();
			}
			queryEntityIdList.add(queryEntityIds);
			result.put(associationNumber, queryEntityIdList);
		}
		rs.close();
		pstmt.close();
		conn.close();
		return result;
	}
}
