/*
 * Caches one DefaultOracle, loaded from <dir>/oracle on the first call; later paths are ignored.
 */
package name.fenvotia.oracle;

public class DefaultOracleBuilder {

	private static DefaultOracle oracle;
	
	public static DefaultOracle build(String directoryPath)
	{
		if(oracle == null)
		{
			oracle = new DefaultOracle();
			oracle.LoadIndex(directoryPath + "/oracle");
		}
		return oracle;
	}
}
