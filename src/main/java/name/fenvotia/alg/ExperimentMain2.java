/*
 * Runs the second experiment: it reloads the entity sets stored by the first experiment for the
 * same delta and entity count and times each pruning strategy on them. Each strategy runs five
 * times with the oracle cache cleared before every run. The fourth-smallest of the five times is
 * stored in `experiment2` together with the entity ids and association count from the last run.
 * `main` builds the graph and oracle once and calls `run` for counts 2 to 5; `run` needs `log` set
 * by `main`.
 */
package name.fenvotia.alg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import name.fenvotia.agent.DatabaseOracleAgent;
import name.fenvotia.agent.GraphAgent;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.db.DbUtils;

/**
 * 实验2 运行算法，然后将记录的运行时间 持久化
 *
 */
public class ExperimentMain2 {

    public static int DBPEDIAMAX = 4338776;
    public static int LINKEDMDBMAX = 1327069;
    public static Logger log = null;

    public static Connection getPersistConnection() {
        try {
            return DbUtils.newInstance().getConnectin();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param args args[0] 图文件, args[1] 距离delta
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {
        log = Logger.getLogger("name.fenvotia.main.ExperimentMain");
        log.setLevel(Level.INFO);
        GraphAgent graphAgent;
        DatabaseOracleAgent oracleAgent;

        graphAgent = new MemoryGraphAgent(GraphBuilder.build(args[0], true));
        oracleAgent = new DatabaseOracleAgent();

        int delta = Integer.parseInt(args[1]);
        for (int queryEntityNumber = 2; queryEntityNumber <= 5; queryEntityNumber++) {
            run(graphAgent,oracleAgent,delta,queryEntityNumber);
        }
    }

    public static void run(GraphAgent graphAgent,
                                     DatabaseOracleAgent oracleAgent,
                                     int delta,
                                     int queryEntityNumber) throws Exception {
        int[] queryEntities = new int[queryEntityNumber];
        //从实验1的结果中读取查询实体
        int[][] queryEntitiesAll = getAllqueryEntities(delta, queryEntityNumber);
        int i = 0;
        // i advances after a persist, and after a non-OOM error, which moves on to the next row.
        while (i < queryEntitiesAll.length) {
            if (i % 10 == 0) {
                log.info("queryEntityNumber: " + queryEntityNumber + " i is " + i + "\n");
            }
            System.out.println("queryEntityNumber: " + queryEntityNumber + " i is " + i + "\n");
            queryEntities = queryEntitiesAll[i];
            try {
                //初始化关联发现实体
                AssociationFinder finder = new AssociationFinder();
                ArrayList<Long> PRNTimes = new ArrayList<Long>();
                for (int j = 0; j < 5; j++) {
                    finder.setRuningStrategy(PruningStrategy.PRN);
                    // Clearing the cache before every run keeps earlier runs' cached oracle
                    // answers out of each timing.
                    oracleAgent.clearCache();
                    finder.runAlg(graphAgent, oracleAgent, delta, queryEntities);
                    PRNTimes.add(finder.recorder.runingTime);
                }
                // After sorting, index 3 is the second largest of five. For example,
                // 10,12,11,30,13 sorts to 10,11,12,13,30 and 13 is kept.
                Collections.sort(PRNTimes);

                ArrayList<Long> PRN_1Times = new ArrayList<Long>();
                for (int j = 0; j < 5; j++) {
                    finder.setRuningStrategy(PruningStrategy.PRN_1);
                    oracleAgent.clearCache();
                    finder.runAlg(graphAgent, oracleAgent, delta, queryEntities);
                    PRN_1Times.add(finder.recorder.runingTime);
                }
                Collections.sort(PRN_1Times);

                ArrayList<Long> BSCTimes = new ArrayList<Long>();
                for (int j = 0; j < 5; j++) {
                    finder.setRuningStrategy(PruningStrategy.BSC);
                    oracleAgent.clearCache();
                    finder.runAlg(graphAgent, oracleAgent, delta, queryEntities);
                    BSCTimes.add(finder.recorder.runingTime);
                }
                Collections.sort(BSCTimes);

                // The ids and association count are read from the recorder after the last BSC run.
                persist(delta,queryEntityNumber,finder.recorder.queryEntityIDs, finder.recorder.validAssociationNumber,BSCTimes.get(3),PRN_1Times.get(3),PRNTimes.get(3));
                i++;
            } catch (Throwable e) {
                // Unlike the first experiment, nothing is persisted for an `OutOfMemoryError`
                // before exiting.
                if (e.getClass().getName().equals("java.lang.OutOfMemoryError")) {
                    e.printStackTrace();
                    log.info("Persisted Over! Exit now\n");
                    System.exit(1);
                } else {
                    e.printStackTrace();
                    System.out.println(delta + " " + queryEntityNumber + " " + arrayToString(queryEntities));
                    i++;
                    continue;
                }
            }
        }
    }

    /**
     * Has room for 1000 rows, the number the first experiment's loop persists per delta and count.
     * `copyOf` at the end trims the array to the rows actually read.
     */
    private static int[][] getAllqueryEntities(int delta, int queryEntityNumber) throws Exception {
        int[][] result = new int[1000][queryEntityNumber];
        Connection conn = getPersistConnection();
        PreparedStatement pstmt = conn.prepareStatement("SELECT `query_entity_ids` FROM `experiment1` where `delta`=? and `query_entity_number`=?;");
        pstmt.setInt(1, delta);
        pstmt.setInt(2, queryEntityNumber);
        ResultSet rs = pstmt.executeQuery();
        String queryEntityIds;
        int count = 0;
        while (rs.next()) {
            queryEntityIds = rs.getString(1);
            String[] ss = queryEntityIds.split(",");
            // Stored strings end in a comma, so "3,7," splits into 2 parts. Any other part count
            // stops the process.
            if (ss.length != queryEntityNumber) {
                System.err.println("异常查询结果");
                System.exit(1);
            }
            for (int j = 0; j < queryEntityNumber; j++) {
                result[count][j] = Integer.parseInt(ss[j]);
            }
            count++;
        }
        rs.close();
        pstmt.close();
        conn.close();
        return Arrays.copyOf(result, count);
    }

    public static void persist(int delta, int queryEntityNumber, String queryEntityIds,
                               int associationNumber, long npRunningTime, long ppRunningTime, long fpRunningTime) throws Exception {
        try (Connection conn = getPersistConnection();
                PreparedStatement pstmt = conn.prepareStatement("insert `experiment2`(`delta`,`query_entity_number`,`query_entity_ids`,`association_number`,`np_runing_time`,"
                        + "`pp_runing_time`,`fp_runing_time`) values(?,?,?,?,?,?,?)")) {
            pstmt.setInt(1, delta);
            pstmt.setInt(2, queryEntityNumber);
            pstmt.setString(3, queryEntityIds);
            pstmt.setInt(4, associationNumber);
            pstmt.setLong(5, npRunningTime);
            pstmt.setLong(6, ppRunningTime);
            pstmt.setLong(7, fpRunningTime);
            pstmt.executeUpdate();
        }
    }

    /**
     * Used here only to print the entities of a failed run.
     */
    public static String arrayToString(int[] values) {
        StringBuffer sb = new StringBuffer();
        for (int value : values) {
            sb.append(value + ",");
        }
        return sb.toString();
    }
}
