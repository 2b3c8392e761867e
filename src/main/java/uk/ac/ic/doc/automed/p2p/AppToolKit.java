package uk.ac.ic.doc.automed.p2p;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.p2p.protocol.P2PConstants;

/**
 * The settings of the peers, registries and directories of a process. A settings file (found by
 * {@link uk.ac.ic.doc.automed.Util#getAutoMedFile(String, String)}, in $HOME/.automed or on the
 * class path) holds one <code>key value</code> per line; lines starting with // are comments.
 * The keys read are:
 * <ul>
 * <li><code>domain</code>: the network the peer belongs to;</li>
 * <li><code>comm_protocol</code>: udp or tcp;</li>
 * <li><code>&lt;protocol&gt;.server_address</code>, <code>&lt;protocol&gt;.server_port</code>: where
 * the directory service listens (for a directory, where it listens itself);</li>
 * <li><code>&lt;protocol&gt;.num_workers</code>, <code>.buffer_size</code>, <code>.time_out</code>:
 * the transport's settings for that protocol;</li>
 * <li><code>registry_port</code>: the port of this machine's P2PRegistry;</li>
 * <li><code>peer_address</code>, <code>daemon_port</code>: the address a peer is reached at, and
 * the port its daemon listens on (0 for any free port);</li>
 * <li><code>hello_time</code> (ms) and <code>hello_channel</code> (1 unicast to the directory, 2
 * multicast);</li>
 * <li>others that their users read by name, e.g. psActive, psInactive, queryCacheAgeTime.</li>
 * </ul>
 * The static getters read the process default: the file that {@link #getConfig(String)} loaded
 * last, or p2p_peer.cfg if none was.
 */
public class AppToolKit {

	/**
	 * The settings file of a peer, loaded as the default when no other was.
	 */
	public static final String PEER_CONFIG = "p2p_peer.cfg";

	/**
	 * Holds one NodeConfig per file name for the whole process. It is only touched under the class
	 * lock held by the synchronized methods.
	 */
	private static Map configs = new HashMap();

	private static NodeConfig defaultConfig;

	/**
	 * Loads the settings file (once per process) and makes it the process default.
	 */
	public static NodeConfig getConfig(String file) throws AutoMedException {
		return getConfig(file, true);
	}

	/**
	 * Loads the settings file, once per process.
	 * 
	 * @param makeDefault whether the static getters read it from now on
	 */
	public static synchronized NodeConfig getConfig(String file, boolean makeDefault) throws AutoMedException {
		// A file already loaded is returned as it is in memory, including any setServerAddress or
		// setServerPort changes. It is never reread from disk.
		NodeConfig config = (NodeConfig) configs.get(file);
		if (config == null) {
			config = new NodeConfig(file);
			configs.put(file, config);
		}
		// With makeDefault false, the file is loaded without changing what the static getters
		// read.
		if (makeDefault)
			defaultConfig = config;
		return config;
	}

	private static synchronized NodeConfig getDefault() throws AutoMedException {
		// When no default has been set, p2p_peer.cfg is loaded and made the default. If reading
		// fails, nothing is cached, so the next call tries again.
		return defaultConfig != null ? defaultConfig : getConfig(PEER_CONFIG);
	}

	public static String getCommProtocol() throws AutoMedException {
		return getDefault().getCommProtocol();
	}

	public static Properties getCommProperties(String protocol) throws AutoMedException {
		return getDefault().getCommProperties(protocol);
	}

	public static int getRegistryPort() throws AutoMedException {
		return getDefault().getRegistryPort();
	}

	public static String getServerAddress() throws AutoMedException {
		return getDefault().getServerAddress();
	}

	public static int getServerPort() throws AutoMedException {
		return getDefault().getServerPort();
	}

	/**
	 * @return the default's domain, or null if no settings can be read
	 */
	public static String getDomain() {
		try {
			// Any read failure gives null, the same result as a file with no domain.
			return getDefault().getDomain();
		} catch (AutoMedException e) {
			return null;
		}
	}

	public static String getProperty(String key, String defaultValue) throws AutoMedException {
		return getDefault().getProperty(key, defaultValue);
	}

	/**
	 * The settings of one file.
	 */
	public static class NodeConfig {

		private String file;

		private Properties properties = new Properties();

		NodeConfig(String file) throws AutoMedException {
			this.file = file;
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(
						uk.ac.ic.doc.automed.Util.getAutoMedFile(file, AppToolKit.class.getName())));
				try {
					for (String line = in.readLine(); line != null; line = in.readLine()) {
						line = line.trim();
						// Only a marker at the start of the trimmed line makes a comment. A marker
						// further along the line stays in the value.
						if (line.length() == 0 || line.startsWith(P2PConstants.COMMENT))
							continue;
						// The key ends at the first space, and the trimmed rest is the value, so
						// values may contain spaces. For example, "port   80" gives port = "80". A
						// tab does not separate key from value. A line with no space is a key with
						// an empty value. A key that appears again later overrides the earlier
						// one.
						int space = line.indexOf(' ');
						if (space < 0)
							properties.setProperty(line, "");
						else
							properties.setProperty(line.substring(0, space), line.substring(space + 1).trim());
					}
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new AutoMedException("Unable to read the settings file " + file, e);
			}
		}

		/**
		 * @return the value of the key, or defaultValue if the file has none
		 * @throws AutoMedException if there is neither
		 */
		public String getProperty(String key, String defaultValue) throws AutoMedException {
			// Passing a defaultValue of null makes the key required.
			String value = properties.getProperty(key, defaultValue);
			if (value == null)
				throw new AutoMedException("The settings file " + file + " has no " + key);
			return value;
		}

		public int getIntProperty(String key, String defaultValue) throws AutoMedException {
			try {
				// A key with an empty value fails here as "not a number".
				return Integer.parseInt(getProperty(key, defaultValue));
			} catch (NumberFormatException e) {
				throw new AutoMedException("The setting " + key + " of " + file + " is not a number", e);
			}
		}

		/**
		 * @return udp or tcp; null if the file does not say
		 */
		public String getCommProtocol() {
			return properties.getProperty("comm_protocol");
		}

		/**
		 * @return the settings <code>protocol.key</code>, under their keys without the prefix
		 */
		public Properties getCommProperties(String protocol) {
			Properties result = new Properties();
			for (Iterator it = properties.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				// The prefix includes the dot. For example, "tcp.server_port" is returned as
				// "server_port" for tcp, while "tcpx.a" does not match.
				if (key.startsWith(protocol + "."))
					result.setProperty(key.substring(protocol.length() + 1), properties.getProperty(key));
			}
			return result;
		}

		public String getServerAddress() throws AutoMedException {
			// If comm_protocol is missing, the key becomes "null.server_address". That key is
			// looked up like any other, so unless the file has it, this throws.
			return getProperty(getCommProtocol() + ".server_address", null);
		}

		public int getServerPort() throws AutoMedException {
			return getIntProperty(getCommProtocol() + ".server_port", null);
		}

		/**
		 * The setter changes only this in-memory copy; the file is not written.
		 */
		public void setServerAddress(String protocol, String address) {
			properties.setProperty(protocol + ".server_address", address);
		}

		public void setServerPort(String protocol, String port) {
			properties.setProperty(protocol + ".server_port", port);
		}

		public int getRegistryPort() throws AutoMedException {
			return getIntProperty("registry_port", null);
		}

		/**
		 * @return the domain; null if the file does not say
		 */
		public String getDomain() {
			return properties.getProperty("domain");
		}

		public int getHelloTime() throws AutoMedException {
			return getIntProperty("hello_time", null);
		}

		public int getHelloProtocolChannel() throws AutoMedException {
			return getIntProperty("hello_channel", null);
		}
	}
}
