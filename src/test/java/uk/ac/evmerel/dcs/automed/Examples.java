package uk.ac.evmerel.dcs.automed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import basic.DefineRepository;
import uk.ac.ic.doc.automed.DSRConfiguration;
import uk.ac.ic.doc.automed.Programs;
import uk.ac.ic.doc.automed.reps.Model;

/**
 * The repositories of the data lineage, evolution and reformulation examples, automed_test_dw_mdr
 * and automed_test_dw_str with the name of the script, e.g. automed_test_dw_lineage_mdr, made as the
 * README says: DefineRepository, then a script of data/dw run by jshell.
 */
public final class Examples {

    /**
     * This holds the configuration file name from before the last repositoriesWith call. A second
     * call before restore overwrites it.
     */
    private static String settings;

    private Examples() {
    }

    /**
     * Names the examples' repositories in the tests' home, for the programs and for this JVM,
     * recreates them, and runs the script in them.
     */
    public static void repositoriesWith(String script) throws Exception {
        Properties p = new Properties();
        try (FileReader in = new FileReader("data_source_repository.cfg")) {
            p.load(in);
        }
        // The name comes from the script name without ".jsh", e.g. data/dw/schemas.jsh gives
        // automed_test_dw_schemas.
        String db = "automed_test_dw_" + new File(script).getName().replace(".jsh", "");
        p.setProperty("MDR", db + "_mdr");
        p.setProperty("STR", db + "_str");
        // The default file and the named one get the same properties, for the programs and for
        // this JVM.
        for (String name : new String[] {"data_source_repository.cfg", db + ".cfg"}) {
            try (FileWriter out = new FileWriter(new File(Programs.home(), ".automed/" + name))) {
                p.store(out, null);
            }
        }
        // DefineRepository runs in its own process and reads the default file in the tests' home.
        Programs.Result r = Programs.run(DefineRepository.class);
        assertEquals(0, r.exitCode, r.output);
        settings = DSRConfiguration.getDefaultConfigFileName();
        // This JVM is pointed at the new repository. The models are reloaded so none are read from
        // the old one.
        DSRConfiguration.setDefaultConfigFileName(new File(Programs.home(), ".automed/" + db + ".cfg").getPath());
        Model.reloadModels();

        // The -R option sets user.home in jshell's execution JVM, so the script finds the same
        // configuration files.
        Process jshell = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/jshell").getPath(),
                "--class-path", System.getProperty("java.class.path"),
                "-R-Duser.home=" + Programs.home().getAbsolutePath(), script).redirectErrorStream(true).start();
        // Closing jshell's input ends it after the script instead of waiting for more.
        jshell.getOutputStream().close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // All output is read before waiting, so a full pipe cannot block the process.
        try (InputStream is = jshell.getInputStream()) {
            is.transferTo(out);
        }
        jshell.waitFor(120, TimeUnit.SECONDS);
        // less the note a first jshell on a machine logs on making the user's Java preferences folder
        assertEquals("", out.toString().replaceAll("(?m)^(Schema |  ).*\n", "")
                .replaceAll("(?m)^.* java\\.util\\.prefs\\.FileSystemPreferences\\S* run\n.*: Created user preferences directory\\.\n", ""),
                script);
    }

    /** Gives this JVM back the repository settings it had. */
    public static void restore() {
        // The models are reloaded so this JVM reads the earlier repository again.
        DSRConfiguration.setDefaultConfigFileName(settings);
        Model.reloadModels();
    }
}
