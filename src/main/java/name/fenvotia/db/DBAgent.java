package name.fenvotia.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Looks up ids, URIs, labels and super properties in the database that DbUtils points at
 * when each call is made (one connection per call).
 */
public class DBAgent {

	private static DBAgent instance;

	public static DBAgent getInstance() {
		if (instance == null) {
			instance = new DBAgent();
		}
		return instance;
	}

	/**
	 * The id of a URI in &lt;...&gt; form, or null when the dictionary lacks it.
	 */
	public Integer getId(String uri) {
		List<String> ids = query("SELECT `id` FROM `dic` WHERE `uri`=?", uri);
		return ids.isEmpty() ? null : Integer.valueOf(ids.get(0));
	}

	/**
	 * The URI of an id, or null when the dictionary lacks it.
	 */
	public String getUri(int id) {
		List<String> uris = query("SELECT `uri` FROM `dic` WHERE `id`=?", id);
		return uris.isEmpty() ? null : uris.get(0);
	}

	/**
	 * The entity's description; its label is null when the URI has none.
	 */
	public EntityInfo getEntityInfo(String uri) {
		List<String> labels = query("SELECT `label` FROM `entity_info` WHERE `uri`=?", uri);
		return new EntityInfo(labels.isEmpty() ? null : labels.get(0));
	}

	/**
	 * The rdfs:subPropertyOf objects of a predicate URI; empty when it has none.
	 */
	public List<String> getSuperProperty(String uri) {
		return query("SELECT `object` FROM `full_form_association` WHERE `subject`=? AND `predicate`=?", uri,
				"<http://www.w3.org/2000/01/rdf-schema#subPropertyOf>");
	}

	private List<String> query(String sql, Object... parameters) {
		List<String> result = new ArrayList<String>();
		try (Connection conn = DbUtils.newInstance().getConnectin();
				PreparedStatement pstmt = conn.prepareStatement(sql)) {
			for (int i = 0; i < parameters.length; i++) {
				pstmt.setObject(i + 1, parameters[i]);
			}
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					result.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}

	public static class EntityInfo {
		private String label;

		public EntityInfo(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	}
}
