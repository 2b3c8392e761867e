package uk.ac.ic.doc.automed.p2p.directory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A peer as the directory knows it: a row of the peer_info table. Two descriptions are equal when
 * they name the same peer.
 */
public class PeerDescription implements P2PDirectoryObject {

	/**
	 * The columns of peer_info, in the order of {@link #getAsList()}.
	 */
	private static final List METADATA = Arrays.asList(new String[] { "domain", "name", "url", "port", "username",
			"pwd", "encryption", "status", "last_update" });

	private String domain, name, url, port, user, pwd, encrypt, status, lastUpdate;

	public PeerDescription(String name, String url) {
		this(null, name, url, null, null, null, null, null, null);
	}

	public PeerDescription(String name, String url, String status, String lastUpdate) {
		this(null, name, url, null, null, null, null, status, lastUpdate);
	}

	public PeerDescription(String domain, String name, String url, String port, String user, String pwd,
			String encrypt, String status, String lastUpdate) {
		this.domain = domain;
		this.name = name;
		this.url = url;
		this.port = port;
		this.user = user;
		this.pwd = pwd;
		this.encrypt = encrypt;
		this.status = status;
		this.lastUpdate = lastUpdate;
	}

	/**
	 * @param row values of a reply's result
	 * @param metadata their column names; a column that is missing, or whose value is "null",
	 *            leaves its field null
	 */
	public static PeerDescription createFrom(List row, List metadata) {
		String[] values = new String[METADATA.size()];
		for (int i = 0; i < metadata.size(); i++) {
			// Column names are matched case-insensitively; unknown columns are skipped, and a
			// repeated column keeps its last value.
			int at = METADATA.indexOf(String.valueOf(metadata.get(i)).toLowerCase());
			if (at >= 0)
				values[at] = text(row.get(i));
		}
		// The values slots follow METADATA, which matches the order of this constructor's
		// parameters.
		return new PeerDescription(values[0], values[1], values[2], values[3], values[4], values[5], values[6],
				values[7], values[8]);
	}

	/**
	 * @param rows rows of the directory repository, each a Map from column name to value
	 * @return a PeerDescription per row
	 */
	public static List convertIntoObjects(Vector rows) {
		List result = new ArrayList();
		for (Iterator it = rows.iterator(); it.hasNext();) {
			Map row = (Map) it.next();
			List values = new ArrayList();
			for (int i = 0; i < METADATA.size(); i++)
				values.add(row.get(METADATA.get(i)));
			result.add(createFrom(values, METADATA));
		}
		return result;
	}

	static String text(Object value) {
		// The text "null" is read as a null value.
		return value == null || value.equals("null") ? null : value.toString();
	}

	public List getAsList() {
		// Same order as METADATA; the list has a fixed size.
		return Arrays.asList(new String[] { domain, name, url, port, user, pwd, encrypt, status, lastUpdate });
	}

	public List getMetaData() {
		return METADATA;
	}

	public String getDomain() {
		return domain;
	}

	public String getName() {
		return name;
	}

	public String getURL() {
		return url;
	}

	public String getPort() {
		return port;
	}

	public String getUser() {
		return user;
	}

	public String getPwd() {
		return pwd;
	}

	public String getEncrypt() {
		return encrypt;
	}

	public String getStatus() {
		return status;
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public boolean equals(Object o) {
		// Only the name counts; a null name compares as "null", so two unnamed descriptions are
		// equal.
		return o instanceof PeerDescription && String.valueOf(name).equals(String.valueOf(((PeerDescription) o).name));
	}

	/**
	 * Hashes the same string equals compares, and no setter changes the name, so the hash stays
	 * fixed while the description sits in a set or map.
	 */
	public int hashCode() {
		return String.valueOf(name).hashCode();
	}

	public String toString() {
		return name + "@" + url;
	}
}
