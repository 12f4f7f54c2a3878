package name.fenvotia.oracle;

/**
 * A vertex reached from the source vertex svid.
 */
public class Vertex {

	public int vid;
	public int svid;

	public Vertex(int vid, int svid) {
		this.vid = vid;
		this.svid = svid;
	}
}
