/*
 * Checks rtest as its own program. Each call starts a child JVM with this test's class path and
 * library path in a fresh temporary folder, waits for it to exit, and reads the out.csv it wrote.
 * The test therefore sees only what rtest leaves on disk.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RtestTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Runs rtest as its user does, in the folder holding exportForR.csv. */
    private List<String> rtest(String method) throws Exception {
        // The working directory is the folder holding exportForR.csv and out.csv. waitFor is
        // needed because rtest ends the JVM it runs in, so it cannot run in-process.
        new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "-Djava.library.path=" + System.getProperty("java.library.path"), "rtest", "unused", "out.csv",
                "the trailing line", method).directory(folder.getRoot()).inheritIO().start().waitFor();
        return Files.readAllLines(new File(folder.getRoot(), "out.csv").toPath());
    }

    private static double distance(String a, String b) {
        String[] p = a.split(",");
        String[] q = b.split(",");
        // The planar distance between the first two comma-separated fields of two output lines.
        return Math.hypot(Double.parseDouble(p[0]) - Double.parseDouble(q[0]), Double.parseDouble(p[1]) - Double.parseDouble(q[1]));
    }

    @Test
    public void laysEachRowOutWithTheGivenDistMethod() throws Exception {
        // The corners of a 3 by 4 rectangle, in three columns
        Files.write(new File(folder.getRoot(), "exportForR.csv").toPath(),
                Arrays.asList("0,0,0", "3,0,0", "0,4,0", "3,4,0"));

        List<String> euclidean = rtest("euclidean");
        // Four input rows give four coordinate lines, and the third argument is written after them
        // as a fifth line.
        assertEquals(5, euclidean.size());
        assertEquals("the trailing line", euclidean.get(4));
        // cmdscale keeps euclidean distances of points that lie in a plane.
        assertEquals(5, distance(euclidean.get(1), euclidean.get(2)), 1e-9);
        assertEquals(3, distance(euclidean.get(0), euclidean.get(1)), 1e-9);

        // The method is passed in quotes, as 'manhattan', and must still give four coordinate
        // lines that differ from the euclidean ones.
        List<String> manhattan = rtest("'manhattan'");
        assertEquals(5, manhattan.size());
        assertNotEquals(euclidean.subList(0, 4), manhattan.subList(0, 4));
    }
}
