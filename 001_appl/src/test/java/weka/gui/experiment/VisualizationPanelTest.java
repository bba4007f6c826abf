/*
 * Tests VisualizationPanel end to end on real Weka results. The class rule runs one experiment
 * twice, once into a CSV file and once into an ARFF file. Each test opens a panel on an experiment
 * or starts main on a file, drives the panel's own buttons, lists and combo boxes, and then reads
 * export.csv and exportForR.csv from the working directory along with the rows its GrPanel holds.
 * check ties the sizes of both files and the map together. close disposes of the frame each test
 * leaves behind.
 */
package weka.gui.experiment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import weka.core.Instance;
import weka.core.Instances;
import weka.experiment.CSVResultListener;
import weka.experiment.DatabaseResultListener;
import weka.experiment.Experiment;
import weka.experiment.InstancesResultListener;

public class VisualizationPanelTest {

    /**
     * As a ClassRule the folder is made once for the whole class, so the result files written in
     * runExperiments outlast the single tests.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /** The experiment, as the Experimenter hands it over, with its results in a .csv file */
    static Experiment csv;

    /**
     * Results of the second run, which the first test reads directly to work out an expected mean.
     */
    static File arff;

    /**
     * The frame last shown by open or start. Once disposed it is no longer displayable, so start
     * skips it in later tests.
     */
    Frame frame;

    @BeforeClass
    public static void runExperiments() throws Exception {
        CSVResultListener toCsv = new CSVResultListener();
        toCsv.setOutputFile(folder.newFile("results.csv"));
        // Both runs write their data sets into the folder's root, so the second run overwrites
        // lines.arff and noise.arff, with the same contents because the seeds repeat.
        csv = ExperimentRun.run(toCsv, folder.getRoot());
        InstancesResultListener toArff = new InstancesResultListener();
        arff = folder.newFile("results.arff");
        toArff.setOutputFile(arff);
        ExperimentRun.run(toArff, folder.getRoot());
    }

    @After
    public void close() {
        if (frame != null) {
            frame.dispose();
        }
    }

    private VisualizationPanel open(Experiment exp) {
        VisualizationPanel panel = new VisualizationPanel(exp);
        // Keeps the frame held in m_NotesFrame so that close can dispose of it after the test.
        frame = panel.m_NotesFrame;
        return panel;
    }

    /** Starts the program on a file, as its user does, and returns what it shows. */
    private void start(String file) throws Exception {
        VisualizationPanel.main(new String[] { file });
        // Disposed frames can still be listed, so only displayable frames titled "Visualization"
        // count, and the last match in the list wins.
        for (Frame shown : Frame.getFrames()) {
            if (shown.getTitle().equals("Visualization") && shown.isDisplayable()) {
                frame = shown;
            }
        }
    }

    /**
     * Depth-first: a match is added before its own children are searched, so results come in
     * component order, and the tests rely on that when they take get(0) as the Algorithms list.
     */
    private static <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    private static List<String> lines(String file) throws Exception {
        return Files.readAllLines(Paths.get(file));
    }

    private static String map(GrPanel pane) {
        // deepToString prints the numbers of each double[] row, so two maps compare by their
        // coordinates rather than by array identity.
        return Arrays.deepToString(pane.m_rows.toArray());
    }

    /**
     * Focus on algorithms with the ideal node: export.csv has a row per pair and a column per
     * measure, exportForR.csv and the map the ideal row and a row per algorithm.
     */
    private static void check(GrPanel pane, int algorithms, int datasets, int measures) throws Exception {
        // One header line plus one line per algorithm and data set pair, so 3 algorithms on 2 data
        // sets give 7 lines. The header has three columns before the measures: 3 + 11 = 14.
        List<String> export = lines("export.csv");
        assertEquals(1 + algorithms * datasets, export.size());
        assertEquals(3 + measures, export.get(0).split(",").length);
        // One ideal row plus a row per algorithm, with no header. Row 1, the first algorithm,
        // holds datasets × measures values, e.g. 2 × 11 = 22.
        List<String> forR = lines("exportForR.csv");
        assertEquals(1 + algorithms, forR.size());
        assertEquals(datasets * measures, forR.get(1).split(",").length);
        // GrPanel reads no more rows than it is told to lay out, so the map must hold one point
        // per exportForR.csv row.
        assertEquals(1 + algorithms, pane.m_rows.size());
    }

    @Test
    public void startOpensCsvAndArffResultFiles() throws Exception {
        double sum = 0;
        int runs = 0;
        // The expected Accuracy comes straight from the ARFF results, independently of the panel:
        // attribute 0 is matched as the data set and 2 as the classifier, one row per run.
        for (Instance result : new Instances(new FileReader(arff))) {
            if (result.stringValue(0).equals("noise") && result.stringValue(2).endsWith("OneR")) {
                sum += result.value(result.dataset().attribute("Percent_correct"));
                runs++;
            }
        }
        assertEquals(3, runs);

        File csvFile = ((CSVResultListener) csv.getResultListener()).getOutputFile();
        // main chooses how to load from the file it is given, and the CSV and the ARFF path must
        // yield the same lists, files and map.
        for (File file : new File[] { csvFile, arff }) {
            start(file.getPath());
            List<JList> lists = find(frame, JList.class);
            assertEquals("weka.classifiers.rules.OneR", lists.get(0).getModel().getElementAt(1));
            assertEquals("noise", lists.get(1).getModel().getElementAt(1));
            check(find(frame, GrPanel.class).get(0), 3, 2, 11);
            // row 4: OneR on noise, Accuracy the mean of Percent_correct over 100
            String[] row = lines("export.csv").get(4).split(",");
            assertEquals("\"noise\"", row[2]);
            // Dividing the sum by the runs and then by 100 turns percent into a fraction: a sum of
            // 240 over 3 runs gives 0.8.
            assertEquals(sum / runs / 100, Double.parseDouble(row[3]), 1e-12);
            frame.dispose();
        }
    }

    @Test
    public void excludeAndResetRebuildListsFilesAndMap() throws Exception {
        // Each pass excludes the first entry of one list, checks every count with that list one
        // shorter, then resets. After the reset, exportForR.csv must match, text for text, the
        // copy read before any exclusion.
        VisualizationPanel panel = open(csv);
        JList[] lists = { panel.m_list_Algorithms, panel.m_list_datasets, panel.m_Measures_list };
        JButton[] exclude = { panel.m_DeleteAlgorithmsBut, panel.m_DeleteDatasetsBut, panel.m_DeleteMeasuresBut };
        JButton[] reset = { panel.m_ResetAlgorithmsBut, panel.m_ResetDatasetsBut, panel.m_ResetMeasuresBut };
        String forR = lines("exportForR.csv").toString();
        for (int i = 0; i < 3; i++) {
            // Rebuilt on each pass so that the decrement shrinks only the list under test.
            int[] sizes = { 3, 2, 11 };
            lists[i].setSelectedIndex(0);
            exclude[i].doClick();
            sizes[i]--;
            check(panel.pane, sizes[0], sizes[1], sizes[2]);
            assertEquals(sizes[i], lists[i].getModel().getSize());

            reset[i].doClick();
            check(panel.pane, 3, 2, 11);
            assertEquals(forR, lines("exportForR.csv").toString());
        }
    }

    @Test
    public void idealNodeIsTheFirstRowOnlyWhenIncluded() throws Exception {
        VisualizationPanel panel = open(csv);
        // One pattern of 11 values, one per measure, repeated for each of the two data sets.
        String ideal = "1,0,1,0,0,1,0,1,1,1,1";
        assertEquals(ideal + "," + ideal, lines("exportForR.csv").get(0));
        assertTrue(panel.pane.m_idealIncluded);

        // Simple mode drops the ideal row, leaving only the 3 algorithm rows, and the map follows.
        panel.m_SimpleModeRBut.doClick();
        assertEquals(3, lines("exportForR.csv").size());
        assertEquals(3, panel.pane.m_rows.size());
        assertFalse(panel.pane.m_idealIncluded);

        panel.m_AdvancedModeRBut.doClick();
        check(panel.pane, 3, 2, 11);
    }

    @Test
    public void tooFewRowsForRLeaveTheMapEmpty() throws Exception {
        VisualizationPanel panel = open(csv);
        panel.m_SimpleModeRBut.doClick();
        panel.m_list_Algorithms.setSelectedIndex(0);
        panel.m_DeleteAlgorithmsBut.doClick();
        // With two rows left, GrPanel gets no coordinates back, and the map stays empty instead of
        // failing.
        assertEquals(2, lines("exportForR.csv").size());
        assertEquals(0, panel.pane.m_rows.size());
    }

    @Test
    public void excludedDatasetWhoseNameIsPartOfAnotherDropsItsRows() throws Exception {
        File results = ((CSVResultListener) csv.getResultListener()).getOutputFile();
        File renamed = folder.newFile("renamed.csv");
        // Replacing "\nnoise," touches only the data set column at the start of each row, giving a
        // data set whose name contains "lines". Excluding "lines" must then drop just that exact
        // name.
        Files.writeString(renamed.toPath(), Files.readString(results.toPath()).replace("\nnoise,", "\nlines2,"));
        CSVResultListener listener = new CSVResultListener();
        listener.setOutputFile(renamed);
        Experiment exp = new Experiment();
        exp.setResultListener(listener);
        VisualizationPanel panel = open(exp);
        List<String> before = lines("export.csv");

        panel.m_list_datasets.setSelectedValue("lines", false);
        panel.m_DeleteDatasetsBut.doClick();
        List<String> after = lines("export.csv");
        // The header plus the 3 algorithms on lines2 alone.
        assertEquals(4, after.size());
        for (int i = 0; i < 3; i++) {
            // the same means for lines2, only the row number differs
            String kept = before.get(2 + 2 * i);
            String now = after.get(1 + i);
            assertEquals(kept.substring(kept.indexOf(',')), now.substring(now.indexOf(',')));
        }
    }

    @Test
    public void resultsThatCannotBeLoadedFailWithTheirCause() throws Exception {
        // the extension alone decides, before anything is read
        File text = folder.newFile("results.txt");
        try {
            start(text.getPath());
            fail();
        } catch (RuntimeException e) {
            // start reports the failure wrapped in a RuntimeException, so the message is read from
            // its cause.
            assertEquals("Unrecognized file type", e.getCause().getMessage());
        }

        // a database that holds no results for the experiment
        DatabaseResultListener empty = new DatabaseResultListener();
        // A fresh SQLite file holds no tables, so reading results for the experiment fails on the
        // missing table.
        empty.setDatabaseURL("jdbc:sqlite:" + new File(folder.getRoot(), "empty.db"));
        Experiment exp = new Experiment();
        exp.setResultListener(empty);
        try {
            open(exp);
            fail();
        } catch (RuntimeException e) {
            assertTrue(String.valueOf(e.getCause()), e.getCause().getMessage().contains("no such table"));
        }
    }

    @Test
    public void eachDistanceMetricGivesItsOwnMap() throws Exception {
        VisualizationPanel panel = open(csv);
        String euclidean = map(panel.pane);
        // The map is read right after the combo box changes, with no button pressed, so choosing a
        // metric must rerun the layout at once.
        panel.m_Metric.setSelectedItem("manhattan");
        String manhattan = map(panel.pane);
        panel.m_Metric.setSelectedItem("maximum");
        String maximum = map(panel.pane);
        assertEquals(4, panel.pane.m_rows.size());
        assertNotEquals(euclidean, manhattan);
        assertNotEquals(euclidean, maximum);
        assertNotEquals(manhattan, maximum);
    }

    @Test
    public void focusChoosesWhatTheRowsAre() throws Exception {
        VisualizationPanel panel = open(csv);
        // One row per data set plus the ideal, each with algorithms × measures = 3 × 11 = 33
        // values.
        panel.m_Projection.setSelectedItem("Data Sets");
        assertEquals(3, lines("exportForR.csv").size());
        assertEquals(3 * 11, lines("exportForR.csv").get(1).split(",").length);
        assertEquals(3, panel.pane.m_rows.size());

        // Measures has no ideal row
        panel.m_Projection.setSelectedItem("Measures");
        // One row per measure, each with 3 algorithms × 2 data sets = 6 values. With no ideal row,
        // Advanced mode is disabled.
        assertEquals(11, lines("exportForR.csv").size());
        assertEquals(3 * 2, lines("exportForR.csv").get(0).split(",").length);
        assertEquals(11, panel.pane.m_rows.size());
        assertFalse(panel.pane.m_idealIncluded);
        assertFalse(panel.m_AdvancedModeRBut.isEnabled());

        panel.m_Projection.setSelectedItem("Algorithms");
        check(panel.pane, 3, 2, 11);
        assertTrue(panel.pane.m_idealIncluded);
    }

    @Test
    public void pairWithMeanAucAboveOneIsNamedOnTheMap() throws Exception {
        File results = ((CSVResultListener) csv.getResultListener()).getOutputFile();
        List<String> rows = lines(results.getPath());
        // Finds the AUC column by its header name. The plain split takes the CSV fields to be
        // unquoted.
        int auc = Arrays.asList(rows.get(0).split(",")).indexOf("Area_under_ROC");
        for (int i = 1; i < rows.size(); i++) {
            String[] row = rows.get(i).split(",");
            if (row[0].equals("noise") && row[2].endsWith("NaiveBayes")) {
                // Setting 1.5 in all three runs of NaiveBayes on noise gives a mean of 1.5, above
                // 1, and the panel names that pair.
                row[auc] = "1.5";
                rows.set(i, String.join(",", row));
            }
        }
        File changed = folder.newFile("auc.csv");
        Files.write(changed.toPath(), rows);

        start(changed.getPath());
        GrPanel pane = find(frame, GrPanel.class).get(0);
        assertEquals("weka.classifiers.bayes.NaiveBayes and noise", pane.m_duplicates);

        find(frame, JList.class).get(0).setSelectedValue("weka.classifiers.bayes.NaiveBayes", false);
        // Once the pair's algorithm is excluded no mean is above 1, so the note becomes empty and
        // paintComponent draws nothing for it.
        for (JButton button : find(frame, JButton.class)) {
            if (button.getText().equals("Exclude")) {
                button.doClick(); // the first is the Algorithms list's
                break;
            }
        }
        check(pane, 2, 2, 11);
        assertEquals("", pane.m_duplicates);
    }

    @Test
    public void experimentWithResultsInADatabaseOpensAsAResultFile() throws Exception {
        open(csv);
        List<String> export = lines("export.csv");
        frame.dispose();

        // Weka reads DatabaseUtils.props from the working directory; this one is for SQLite.
        File props = new File("DatabaseUtils.props");
        // Weka ships these SQLite settings as a resource beside Experiment. The finally block
        // deletes the copy so that later tests in the same directory do not pick it up.
        try (InputStream sqlite = Experiment.class.getResourceAsStream("DatabaseUtils.props.sqlite3")) {
            Files.copy(sqlite, props.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        try {
            DatabaseResultListener toDatabase = new DatabaseResultListener();
            toDatabase.setDatabaseURL("jdbc:sqlite:" + new File(folder.getRoot(), "results.db"));
            File saved = new File(folder.getRoot(), "database.exp");
            // The saved experiment carries its database listener, so start on the .exp file reads
            // results from the database, and export.csv must equal, line for line, the one from
            // the CSV results.
            Experiment.write(saved.getPath(), ExperimentRun.run(toDatabase, folder.getRoot()));

            start(saved.getPath());
            assertEquals(3, find(frame, JList.class).get(0).getModel().getSize());
            assertEquals(export, lines("export.csv"));
            check(find(frame, GrPanel.class).get(0), 3, 2, 11);
        } finally {
            props.delete();
        }
    }
}
