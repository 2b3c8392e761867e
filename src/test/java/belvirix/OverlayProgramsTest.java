package belvirix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import basic.QueryCacheExample;
import overlay.OverlayApplication;
import overlay.OverlayExample;
import uk.ac.ic.doc.automed.Programs;
import uk.ac.ic.doc.belvirix.p2p.protocol.SICP;

/**
 * The overlay programs from their mains, answered on standard input as a user would: J07 puts and
 * gets pairs, J08 partitions the person table and answers a range query as SQL does (and asks again
 * after one that does not parse), J09 answers a
 * query from cached range views with the rows that satisfy it and empties its cache; SICP's main
 * checks the peers' link.
 */
class OverlayProgramsTest {

    @Test
    void j07PeersPutAndGetPairsAndShowTheirRoutingTables() throws Exception {
        // status, peer 2, put, no status, no local keys and values, get the pair, no other key, end
        Programs.Result r = Programs.run(new File("."), "y\n2\ny\nn\nn\nn\ny\nn\nn\n", OverlayExample.class);
        assertEquals(0, r.exitCode, r.output);
        assertTrue(r.output.contains("  host4:8804 "), r.output);
        assertTrue(Pattern.compile("Query: key=tkey_\\d+\n\nvalue: tval_\\d+ 3\\d{3}\\(s\\)").matcher(r.output).find(), r.output);

        r = Programs.run(new File("."), "y\n3\ny\nn\nn\nn\n", OverlayApplication.class, "-n", "3", "-d", "9.5");
        assertEquals(0, r.exitCode, r.output);
        assertTrue(r.output.contains("* host0:8800 ") && r.output.contains("  host2:8802 "), r.output);
        assertEquals(9, r.output.split("host2:8802: Putting test \\(key,value\\) = \\(KEY_").length - 1, r.output);
    }

    @Test
    void j08ARangeQueryOverThePartitionedPersonTableAnswersWhatSqlAnswers() throws Exception {
        Programs.peerSettings("test", "automed_test_overlay_p2p_directory", 500);
        File repository = Programs.repositorySettings("overlay_repository.cfg", "automed_test_overlay_mdr",
                "automed_test_overlay_str");

        try (Connection c = DriverManager.getConnection("jdbc:postgresql://localhost/rodexdon", "automed", "automed")) {
            // a name with an apostrophe is distributed too
            c.createStatement().execute("insert into person values (33, 'O''Neil', 1975) on conflict do nothing");
            try {
                // new directory and repository, status, peer 1, publish, distribute, fetch, default query, end
                Programs.Result r = Programs.run(new File("."), "y\ny\ny\n1\ny\ny\ny\ny\n\nn\n", DONWithSchema.class, "-n",
                        "4", "-s", "30", "-f", "etc/DONScenario1.properties", "-c", repository.getPath());
                assertEquals(0, r.exitCode, r.output);
                assertTrue(r.output.contains("Publishing schema person"), r.output);
                Set got = new TreeSet();
                Matcher m = Pattern.compile("-->tuple: \\[\\{(\\d+) ,").matcher(r.output.substring(r.output.lastIndexOf("Look up result")));
                while (m.find())
                    got.add(Integer.valueOf(m.group(1)));

                Set want = new TreeSet();
                PreparedStatement ps = c.prepareStatement("SELECT id FROM person WHERE yob > ? AND yob <= ?");
                ps.setInt(1, 1971);
                ps.setInt(2, 1979);
                ResultSet rs = ps.executeQuery();
                while (rs.next())
                    want.add(rs.getInt(1));
                assertTrue(want.contains(33), want.toString());
                assertEquals(want, got, r.output);
            } finally {
                c.createStatement().execute("delete from person where id = 33");
            }
        }
    }

    @Test
    void j08BelvirixDONReportsAQueryThatDoesNotParseAndAsksAgain() throws Exception {
        // no status, peer 1, distribute, no overlay status, no key look-ups, a query missing a
        // bound (kept on ENTER), another query, end
        Programs.Result r = Programs.run(new File("."), "n\n1\ny\nn\nn\nn\ny\n[{x,y} | {x,y} <- <<person,id>>; y > ]\n\n"
                + "y\n[{x,y} | {x,y} <- <<person,id>>; y > 1; y <= 9]\n\nn\nn\n", BelvirixDON.class);
        assertEquals(0, r.exitCode, r.output);
        assertTrue(r.output.contains("Cannot parse: [{x,y} | {x,y} <- <<person,id>>; y > ]"), r.output);
        Set got = new TreeSet();
        Matcher m = Pattern.compile("-->tuple: \\[\\{(\\d+) ,").matcher(r.output.substring(r.output.lastIndexOf("Look up result")));
        while (m.find())
            got.add(Integer.valueOf(m.group(1)));
        assertEquals(new TreeSet(Set.of(4, 9)), got, r.output);
    }

    @Test
    void j08BelvirixDONGivesEachOfItsPeersAnIdOfItsOwn() throws Exception {
        // status, peer 1, no distribution, no overlay status, no key look-ups, no query, end
        Programs.Result r = Programs.run(new File("."), "y\n1\nn\nn\nn\nn\nn\n", BelvirixDON.class);
        assertEquals(0, r.exitCode, r.output);
        int peers = 0;
        Set ids = new TreeSet();
        Matcher m = Pattern.compile("ID and address:\n \\S+ \\(([0-9a-f]+)\\)").matcher(r.output);
        while (m.find()) {
            peers++;
            ids.add(m.group(1));
        }
        assertEquals(41, peers, r.output);
        assertEquals(41, ids.size(), r.output);
    }

    @Test
    void sicpPrintsWhetherThePrimaryLinkIsUp() throws Exception {
        Programs.Result r = Programs.run(SICP.class);
        assertEquals(0, r.exitCode, r.output);
        assertTrue(r.output.contains("Is primary link [127.0.0.1] UP? true"), r.output);
    }

    @Test
    void j09AQueryIsAnsweredFromCachedRangeViews() throws Exception {
        new File(Programs.home(), ".automed/dbEnv/cache").mkdirs();
        // status, peer 1, empty the cache, cache the test rows, put their range views, a query from
        // 1980 (a row's year, in the view 1977..1983) on; again on these peers: peer 1 only empties the cache
        Programs.Result r = Programs.runOnDisplay("y\n1\ny\ny\ny\ny\n[{x,y} | {x,y} <- <<person,dob>>; y > 1980; y <= 1990]\n"
                + "y\nn\nn\n1\ny\nn\nn\nn\nn\n", BasicCON.class, "-n", "4", "-s", "40", "-x", "-y", "-f", "etc/CONScenario1.properties");
        assertEquals(0, r.exitCode, r.output);
        assertFalse(r.output.contains("Failed to remove"), r.output);
        String answer = r.output.substring(r.output.lastIndexOf("Look up result"));
        assertTrue(answer.contains("(<=) d 1990 ) ]\n-->tuple: [{5 ,1985 },{6 ,1990 }]") && !answer.contains("1980 }"), r.output);
        // the cache's database is empty: nothing to add, show its content, end
        r = Programs.runOnDisplay("n\ny\nn\n", QueryCacheExample.class);
        assertTrue(r.output.contains("View cache DB content? [y/N] Run again?"), r.output);
    }
}
