/*
 * Starts three overlay peers in this JVM through OverlayController and stops them once every test
 * is done. One test stores values on one peer, reads them from another, and waits for a
 * short-lived value to expire. The other test stores each row of the person table under the key of
 * its year-of-birth range. It then asks the overlay for the overlapping ranges through a
 * QueryFilter and compares the ids with a plain SQL query.
 */
package uk.ac.ic.doc.automed.p2p.overlay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import ow.dht.DHT;
import ow.dht.ValueInfo;
import ow.dht.advanced.AdvancedDHT;
import ow.id.ID;
import uk.ac.evmerel.dcs.automed.qproc.iql.ASG;
import uk.ac.ic.doc.automed.util.NumberToolkit;
import uk.ac.ic.doc.automed.util.db.DBRecordWithConstraints;

/**
 * Three overlay peers started through OverlayController, as the overlay programs start them
 * (virtual hosts host70..host72): values put on one peer are found from another, a value is gone
 * after its time to live, and a range query over the person table partitioned by year of birth
 * (ranges and keys as BelvirixDON makes them, from rodexdon.properties) answers what SQL answers.
 */
@Timeout(120)
class OverlayTest {

    /**
     * Peers are indexed 0 to 2, and the tests spread their puts over them with a modulo 3.
     */
    private static DHT[] peers = new DHT[3];

    @BeforeAll
    static void startPeers() throws Exception {
        // The controller is asked for virtual hosts starting at 70, one for each peer.
        OverlayController ctrl = OverlayController.getInstance(70, peers.length);
        String[] hosts = ctrl.getVirtualHosts();
        for (int i = 0; i < peers.length; i++) {
            // The first peer starts with no peer to join, and each later peer joins through the
            // host of the peer before it.
            peers[i] = ctrl.startProcess(OverlayToolKit.createRandomID(), i == 0 ? null : hosts[i - 1], hosts[i]);
        }
    }

    @AfterAll
    static void stopPeers() {
        // Peers are stopped in reverse order of starting, and any slot left null by a failed start
        // is skipped.
        for (int i = peers.length - 1; i >= 0; i--) {
            if (peers[i] != null) {
                peers[i].stop();
            }
        }
    }

    /**
     * Turns each ValueInfo into the string of its value and collects them in a TreeSet, so
     * comparisons ignore order.
     */
    private static Set values(Set infos) {
        Set vals = new TreeSet();
        for (Iterator i = infos.iterator(); i.hasNext();) {
            vals.add(String.valueOf(((ValueInfo) i.next()).getValue()));
        }
        return vals;
    }

    @Test
    void putOnOnePeerGetFromTheOthersAndExpire() throws Exception {
        for (int n = 0; n < 6; n++) {
            // Key n is put on peer n % 3 with a lifetime of 3600000 ms, for example key 4 on peer
            // 1.
            peers[n % 3].put(OverlayToolKit.createIDFromString("KEY_" + n), "VAL_" + n, 3600000);
        }
        for (int n = 0; n < 6; n++) {
            // Each key is read from the next peer, (n + 1) % 3, so no value is read from the peer
            // that stored it; key 4 is read from peer 2.
            assertEquals(Set.of("VAL_" + n), values(peers[(n + 1) % 3].get(OverlayToolKit.createIDFromString("KEY_" + n))));
        }
        // The routing table of the last peer must include the first peer's host.
        assertTrue(peers[2].getRoutingTableString().contains("host70"));

        ID shortLived = OverlayToolKit.createIDFromString("SHORT");
        // This lifetime is 300 ms, and the sleep of 700 ms outlasts it, so the second read must
        // find nothing.
        peers[0].put(shortLived, "gone soon", 300);
        assertEquals(Set.of("gone soon"), values(peers[1].get(shortLived)));
        Thread.sleep(700);
        assertEquals(Set.of(), values(peers[1].get(shortLived)));
    }

    @Test
    void rangeQueryOverPartitionedPersonTableEqualsSql() throws Exception {
        // Each row of the array gives a lower bound at index 0 and an upper bound at index 1.
        int[][] rgYOB = NumberToolkit.createNumberRanges(1970, 1999, 3);
        Map idOfView = new HashMap();
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://localhost/rodexdon", "automed", "automed")) {
            ResultSet rs = c.createStatement().executeQuery("SELECT * FROM person order by yob");
            while (rs.next()) {
                int id = rs.getInt("id");
                int yob = rs.getInt("yob");
                // A year that falls in no range keeps 0 as its key.
                int rgMin = 0;
                for (int r = 0; r < rgYOB.length; r++) {
                    if (rgYOB[r][0] <= yob && yob <= rgYOB[r][1]) {
                        // The lower bound of the range that holds the year becomes the key, so
                        // every row of one range shares a key.
                        rgMin = rgYOB[r][0];
                    }
                }
                // The view picks out one row by its id and year of birth.
                ASG view = new ASG("[{id,name,yob} | {t,id} <- <<person,id>>;{t,name} <- <<person,name>>;{t,yob} <- <<person,yob>>; id = "
                        + id + "; yob = " + yob + "]");
                // The view's string form maps back to the row id, which is how the answers are
                // turned into ids later.
                idOfView.put(view.toString(), id);
                // The record is stored on peer id % 3 under its range key, with the view as its
                // constraint and the row as an ASG.
                peers[id % 3].put(OverlayToolKit.createIDFromNumber(rgMin),
                        new DBRecordWithConstraints(view, new ASG("[{" + id + ",'" + rs.getString("name") + "'," + yob + "}]")), 3600000);
            }

            ASG query = new ASG("[{x,y} | {x,y} <- <<person,yob>>; y > 1971; y <= 1979]");
            Set got = new TreeSet();
            for (int r = 0; r < rgYOB.length; r++) {
                // A range is asked for only if it overlaps (1971, 1979]: its upper bound must be
                // above 1971 and its lower bound at most 1979.
                if (rgYOB[r][1] > 1971 && rgYOB[r][0] <= 1979) {
                    // Every get goes through peer 2, and the QueryFilter built from the query
                    // decides which records come back.
                    Set infos = ((AdvancedDHT) peers[2]).get(OverlayToolKit.createIDFromNumber(rgYOB[r][0]), null, new QueryFilter(query));
                    for (Iterator i = infos.iterator(); i.hasNext();) {
                        got.add(idOfView.get(((DBRecordWithConstraints) ((ValueInfo) i.next()).getValue()).getQuery().toString()));
                    }
                }
            }

            Set want = new TreeSet();
            // The SQL uses the same bounds, yob > 1971 and yob <= 1979, as the IQL query.
            PreparedStatement ps = c.prepareStatement("SELECT id FROM person WHERE yob > ? AND yob <= ?");
            ps.setInt(1, 1971);
            ps.setInt(2, 1979);
            rs = ps.executeQuery();
            while (rs.next()) {
                want.add(rs.getInt(1));
            }
            // More than one row must match and not all of them, so a filter that returns nothing
            // or everything cannot pass.
            assertTrue(want.size() > 1 && want.size() < idOfView.size());
            assertEquals(want, got);
        }
    }
}
