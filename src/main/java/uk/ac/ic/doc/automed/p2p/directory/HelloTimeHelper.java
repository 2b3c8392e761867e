package uk.ac.ic.doc.automed.p2p.directory;

import java.sql.SQLException;

import uk.ac.ic.doc.automed.AutoMedException;
import uk.ac.ic.doc.automed.p2p.AppToolKit;
import uk.ac.ic.doc.automed.util.DateUtil;
import uk.ac.ic.doc.automed.util.Logger;
import uk.ac.ic.doc.automed.util.thread.Threadable;
import uk.ac.ic.doc.automed.util.thread.TimedThread;

/**
 * Ages the peers of a directory in the background: every hello time of the directory's settings,
 * an active peer (status psActive) not heard of for peerInactiveTime ms becomes inactive
 * (psInactive), and an inactive peer not heard of for peerRemoveTime ms more is removed with its
 * schemas. Peers are heard of when they register, say hello or send keep-alives.
 */
public class HelloTimeHelper implements Threadable {

	private P2PDirectory directory;

	/**
	 * Starts the ageing at once.
	 * 
	 * @param owner the object the ageing runs for (unused)
	 */
	public HelloTimeHelper(Object owner, P2PDirectory directory) throws AutoMedException {
		this.directory = directory;
		// The timer thread starts here in the constructor. The hello time is narrowed to int for
		// its period.
		new TimedThread("HelloTimeHelper", (int) directory.getConfig().getHelloTime(), this, true);
	}

	public void runAction() throws AutoMedException {
		AppToolKit.NodeConfig config = directory.getConfig();
		String inactive = config.getProperty("psInactive", "in");
		// Both steps use one timestamp, so they compare against the same instant.
		String now = DateUtil.getDateAsMillisecs() + "";
		try {
			// Status is updated before removal runs. The defaults are 600000 ms (10 minutes)
			// before a peer becomes inactive and 3600000 ms (1 hour) more before it is removed.
			directory.getDirectoryRepository().updatePeersStatus(config.getProperty("psActive", "ac"), inactive, now,
					config.getProperty("peerInactiveTime", "600000"));
			directory.getDirectoryRepository().removePeers(inactive, now, config.getProperty("peerRemoveTime", "3600000"));
		} catch (SQLException e) {
			// The error is logged and not rethrown, so this round simply ends.
			Logger.error("Unable to age the peers of the directory", e);
		}
	}

	public void handleAction() {
	}
}
