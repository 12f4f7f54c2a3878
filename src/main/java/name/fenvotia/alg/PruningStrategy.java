package name.fenvotia.alg;

/**
 * BSC: no pruning; PRN: every semi-path pruned by oracle distances; PRN_1: partial pruning.
 * The name is what the experiment tables store.
 */
public enum PruningStrategy {
	BSC, PRN, PRN_1
}
