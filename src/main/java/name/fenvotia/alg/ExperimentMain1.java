/*
 * Runs the first experiment: for delta from the command line and entity counts 2 to 5, it draws
 * random entity ids, runs the association finder with the PRN, PRN_1 and BSC strategies on the
 * same entities, and stores 1000 consistent results per count in the `experiment1` table. `main`
 * builds the in-memory graph and the database oracle once and passes them to `run` for each count.
 * `run` needs `log`, which `main` sets first. An `OutOfMemoryError` records the entity set with
 * association count -1 and ends the process.
 */
package name.fenvotia.alg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import name.fenvotia.agent.DatabaseOracleAgent;
import name.fenvotia.agent.GraphAgent;
import name.fenvotia.agent.MemoryGraphAgent;
import name.fenvotia.agent.OracleAgent;
import name.fenvotia.beans.AlgLoggerBean;
import name.fenvotia.beans.ExperimentPersistBean;
import name.fenvotia.beans.GraphBuilder;
import name.fenvotia.db.DbUtils;

public class ExperimentMain1 {

    /**
     * Random ids are drawn in 0..DBPEDIAMAX-1, since `nextInt` excludes its bound.
     */
    public static int DBPEDIAMAX = 4338776;
    public static Logger log = null;

    /**
     * Returns null, after printing the stack trace, when no connection can be obtained.
     */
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
     */
    public static void main(String[] args) throws Exception {
        log = Logger.getLogger("name.fenvotia.main.ExperimentMain");
        log.setLevel(Level.INFO);
        GraphAgent graphAgent;
        OracleAgent oracleAgent;
        graphAgent = new MemoryGraphAgent(GraphBuilder.build(args[0], true));
        oracleAgent = new DatabaseOracleAgent();
        int delta = Integer.parseInt(args[1]);
        // Each count runs to completion (1000 stored rows) before the next one starts.
        for (int queryEntityNumber = 2; queryEntityNumber <= 5; queryEntityNumber++) {
            run(graphAgent,oracleAgent,delta,queryEntityNumber);
        }
    }

    /**
     * 根据输入的参数运行算法
     * @param graphAgent  图代理
     * @param oracleAgent 距离查询代理
     * @param delta 距离
     * @param queryEntityNumber 查询实体个数
     * @throws Exception
     */
    public static void run(GraphAgent graphAgent,
                           OracleAgent oracleAgent,
                           int delta,
                           int queryEntityNumber) throws Exception {
        // Unseeded, so each launch draws different entity sets.
        Random rand = new Random();
        int[] queryEntities = new int[queryEntityNumber];
        int qe;
        //只有持久化成功才计数
        int i = 0;
        while (i < 1000) {
            if (i % 10 == 0) {
                log.info("queryEntityNumber: " + queryEntityNumber + " i is " + i + "\n");
            }
            //生成查询实体
            for (qe = 0; qe < queryEntityNumber; qe++) {
                // Each id is drawn independently, so one set can contain the same id twice.
                queryEntities[qe] = rand.nextInt(DBPEDIAMAX);
            }
            try {
                //初始化关联发现实体
                AssociationFinder finder = new AssociationFinder();
                //运行 FP
                finder.setRuningStrategy(PruningStrategy.PRN);
                finder.runAlg(graphAgent, oracleAgent, delta, queryEntities);
                AlgLoggerBean fp = finder.recorder;

                //运行 PP
                finder.setRuningStrategy(PruningStrategy.PRN_1);
                finder.runAlg(graphAgent, oracleAgent, delta, queryEntities);
                AlgLoggerBean pp = finder.recorder;

                //运行 NP
                finder.setRuningStrategy(PruningStrategy.BSC);
                finder.runAlg(graphAgent, oracleAgent, delta, queryEntities);
                AlgLoggerBean np = finder.recorder;

                //产生持久化实体类
                ExperimentPersistBean bean = new ExperimentPersistBean(np, pp, fp);
                //如果持久化实体类验证不通过则打印，否则持久化
                if (bean.fp_edgeNumber > bean.np_edgeNumber
                        || !np.queryEntityIDs.equals(pp.queryEntityIDs)
                        || !np.queryEntityIDs.equals(fp.queryEntityIDs)) {
                    System.out.println("BSC " + np.toString());
                    System.out.println("PRN_1 " + pp.toString());
                    System.out.println("PRN " + fp.toString());
                } else {
                    persist(bean);
                    i++;
                    continue;
                }
            } catch (Throwable e) {
                // `OutOfMemoryError` is matched by class name. Any other error only prints the
                // entities and retries with a new draw.
                if (e.getClass().getName().equals("java.lang.OutOfMemoryError")) {
                    e.printStackTrace();
                    //持久化关联数量-1,内存溢出了，所以没有最后的关联结果了
                    persist(delta, queryEntityNumber, arrayToString(queryEntities), -1);
                    log.info("Persisted Over! Exit now\n");
                    System.exit(1);
                } else {
                    e.printStackTrace();
                    System.out.println(delta + " " + queryEntityNumber + " " + arrayToString(queryEntities));
                    continue;
                }
            }
        }
    }

    /**
     * 持久化内存溢出的结果
     *
     * @param delta
     * @param queryEntityNumber
     * @param ids
     * @param associationNumber
     * @throws Exception
     */
    public static void persist(int delta, int queryEntityNumber, String ids, int associationNumber) throws Exception {
        // Only four columns are filled; the other columns of `experiment1` are left to the table's
        // defaults.
        String sql = "insert `experiment1`(`delta`,`query_entity_number`,`query_entity_ids`,`association_number`) values(?,?,?,?)";
        try (Connection conn = getPersistConnection();
                PreparedStatement preparedStatement = conn.prepareStatement(sql)) {
            preparedStatement.setInt(1, delta);
            preparedStatement.setInt(2, queryEntityNumber);
            preparedStatement.setString(3, ids);
            preparedStatement.setInt(4, associationNumber);
            preparedStatement.executeUpdate();
        }
    }

    /**
     * Every value is followed by a comma, e.g. {3,7} becomes "3,7,". `split(",")` in
     * `ExperimentMain2` drops the trailing empty part, giving 2 parts.
     */
    public static String arrayToString(int[] values) {
        StringBuffer sb = new StringBuffer();
        for (int value : values) {
            sb.append(value + ",");
        }
        return sb.toString();
    }

    /**
     * 持久化实验结果
     *
     * @param bean
     * @throws Exception
     */
    public static void persist(ExperimentPersistBean bean) throws Exception {
        // The 12 placeholders are bound in column order below: general fields, then NP, PP and FP
        // figures.
        String sql = "insert `experiment1`(`delta`,`query_entity_number`,`query_entity_ids`,`association_number`,`np_edge_number`,`np_query_entity_path_number`,"
                + "`pp_edge_number`,`pp_query_entity_path_number`,`pp_oracle_query_number`,"
                + "`fp_edge_number`,`fp_query_entity_path_number`,`fp_oracle_query_number`)"
                + "VALUES(?,?,?,?,?,?,?,?,?,?,?,?);";
        try (Connection conn = getPersistConnection();
                PreparedStatement preparedStatement = conn.prepareStatement(sql)) {
            preparedStatement.setInt(1, bean.delta);
            preparedStatement.setInt(2, bean.queryEntityNumber);
            preparedStatement.setString(3, bean.queryEntityIDs);
            preparedStatement.setInt(4, bean.validAssociationNumber);

            preparedStatement.setInt(5, bean.np_edgeNumber);
            // Path counts are stored as strings, unlike the edge and oracle counts.
            preparedStatement.setString(6, bean.np_queryPathesNumber);

            preparedStatement.setInt(7, bean.pp_edgeNumber);
            preparedStatement.setString(8, bean.pp_queryPathesNUmber);
            preparedStatement.setInt(9, bean.pp_oracleQueryTime);

            preparedStatement.setInt(10, bean.fp_edgeNumber);
            preparedStatement.setString(11, bean.fp_queryPathesNUmber);
            preparedStatement.setInt(12, bean.fp_oracleQueryTime);
            preparedStatement.executeUpdate();
        }
    }
}
