/*
 * Builds a Swing window that loads experiment results, lets the user narrow them by algorithm,
 * dataset and measure, and feeds the outcome to a GrPanel plot. The constructor reads results
 * through the experiment's result listener, either a CSV file or a database table, into Instances.
 * The values of the Key_Scheme and Key_Dataset attributes then fill the algorithm and dataset
 * lists. Every change of list, ideal-node mode, metric or focus calls resetGraph. It reallocates
 * per-measure arrays indexed [algorithm][dataset], averages the matching rows into them, writes
 * export.csv and exportForR.csv in the working directory, then asks the GrPanel to run MDS on what
 * was just written. State is shared through fields: the list models, the include flags and arrays,
 * and the mode, metric and focus strings.
 */
package weka.gui.experiment;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import structure.DataSet;

import util.SimilarityEngine;

import weka.core.Attribute;
import weka.core.Instance;
import weka.core.Instances;
import weka.core.converters.CSVLoader;
import weka.experiment.CSVResultListener;
import weka.experiment.DatabaseResultListener;
import weka.experiment.Experiment;
import weka.experiment.InstanceQuery;

public class VisualizationPanel extends JPanel implements ActionListener {

    /**
     * Source of results; only its result listener and result producer are read, in setList.
     */
    protected Experiment m_Exp;

    /**
     * Datasets currently shown and used. Exclude removes from this model, while m_Datasets_Copy
     * keeps the full set that Reset restores and that setButtons compares against.
     */
    protected DefaultListModel m_Datasets = new DefaultListModel();

    protected DefaultListModel m_Datasets_Copy = new DefaultListModel();

    /**
     * Algorithm names shown in the Algorithms list, filled from Key_Scheme values; the _Copy model
     * beside it holds the full set for Reset.
     */
    protected DefaultListModel m_AlgorithmListModel = new DefaultListModel();

    protected DefaultListModel m_AlgorithmListModel_Copy = new DefaultListModel();

    /**
     * Loaded results, one row per run, read again on every resetGraph.
     */
    protected Instances m_Instances;

    /**
     * Initial plot size handed to the GrPanel constructor.
     */
    protected int m_plotAreaWidth = 412;

    protected int m_plotAreaHeight = 284;

    // Buttons to filter out data from the graphics
    protected JButton m_DeleteDatasetsBut = new JButton("Exclude");

    // Reset Datasets
    protected JButton m_ResetDatasetsBut = new JButton("Reset");

    protected JButton m_DeleteAlgorithmsBut = new JButton("Exclude");

    // Reset Algorithms
    protected JButton m_ResetAlgorithmsBut = new JButton("Reset");

    protected JButton m_DeleteMeasuresBut = new JButton("Exclude");

    protected JButton m_ResetMeasuresBut = new JButton("Reset");

    // Panels holding the lists with their related buttons
    protected JPanel m_DatasetsPanel = new JPanel();

    protected JPanel m_AlgorithmsPanel = new JPanel();

    /**
     * Cached list sizes, refreshed from the JList models in setMeasuresInUse, setMeasuresArrays,
     * instanceIncluded and makeHighDimDataFile. The array loops and both file writers use them as
     * bounds, so they must match the lists when those run.
     */
    protected int m_MeasuresCount;

    protected int m_AlgorithmsCount;

    protected int m_DatasetsCount;

    // Whether the ideal node is included in the graph
    protected JRadioButton m_SimpleModeRBut = new JRadioButton("Not Included");

    protected JRadioButton m_AdvancedModeRBut = new JRadioButton("Included");

    protected JPanel m_ModePanel = new JPanel();

    protected JPanel m_MeasurePanel = new JPanel();

    /**
     * Each name is passed unchanged to runMDS as the metric; the first entry matches the initial
     * m_CurrentMetric, which is what the combo box shows at start.
     */
    String[] m_MetricsArr = { "euclidean", "manhattan", "maximum" };

    protected String m_CurrentMetric = "euclidean";

    protected JComboBox m_Metric = new JComboBox(m_MetricsArr);

    protected JPanel m_MetricPanel = new JPanel();

    /**
     * These strings are compared literally in makeHighDimDataFile, in the focus listener and
     * against the m_focusON default, so a rename must be made there too.
     */
    String[] m_ProjectionArr = { "Algorithms", "Data Sets", "Measures" };

    protected JComboBox m_Projection = new JComboBox(m_ProjectionArr);

    protected JPanel m_ProjectionPanel = new JPanel();

    /**
     * Created in setInstances, not here, so it stays null until results have been loaded.
     */
    JList m_list_datasets;

    /**
     * Entries can only be removed or all restored, so the measures list always keeps this relative
     * order. It is also the fixed order in which both export files write measure columns, which
     * keeps the export.csv header in line with its values. The names must match the literals in
     * setMeasuresInUse and getMeasureScore.
     */
    String[] m_MeasuresArr = { "Accuracy", "Error Rate", "AUC", "1-AUC", "RMSE", "TPR", "FPR", "Precision",
            "Recall", "F-Measure", "KBrelative" };

    protected DefaultListModel m_Measures = new DefaultListModel();

    protected JList m_Measures_list;

    protected JList m_list_Algorithms;

    private AxisPanel m_xAxisPanel;

    private AxisPanel m_yAxisPanel;

    /**
     * Include flags, one per measure, set by setMeasuresInUse from the names left in the measures
     * list; every array read or write below is guarded by its flag.
     */
    private boolean m_AccuracyIncluded;

    private boolean m_ERIncluded;

    private boolean m_AUC_Included;

    private boolean m_AUC1_Included;

    private boolean m_RMSE_Included;

    private boolean m_TPR_Included;

    private boolean m_FPR_Included;

    private boolean m_PrecisionIncluded;

    private boolean m_RecallIncluded;

    private boolean m_FMeasureIncluded;

    private boolean m_KB_Included;

    /**
     * Per-measure results indexed [algorithm][dataset] in current list order. Each holds sums
     * while fillMeasuresArrays runs and means after it normalises. An array is reallocated only
     * when its measure is included, so an excluded one keeps old values and is read only under its
     * flag.
     */
    protected double[][] m_Accuracy;

    protected double[][] m_ER;

    private double[][] m_AUC;

    private double[][] m_AUC1;

    private double[][] m_RMSE;

    private double[][] m_TPR;

    private double[][] m_FPR;

    private double[][] m_Precision;

    private double[][] m_Recall;

    private double[][] m_FMeasure;

    private double[][] m_KB;

    /**
     * Confusion counts of the last row read for each cell, filled only when KBrelative is included
     * and used to scale it.
     */
    private double[][] m_TP;

    private double[][] m_TN;

    private double[][] m_FP;

    private double[][] m_FN;

    /**
     * The window holding everything; AxisPanel uses its size as the length of the axis lines.
     */
    protected JFrame m_NotesFrame = new JFrame("Visualization");

    protected DataSet dataset;

    /**
     * Plot panel; null until the constructor creates it, which is why resetGraph checks it.
     */
    protected GrPanel pane;

    protected ButtonGroup m_group;

    /**
     * Either "simple" or "advanced", the action commands of the two radio buttons; "advanced" puts
     * the ideal line first in exportForR.csv.
     */
    protected String m_mode = "advanced"; // Ideal values included by default

    /**
     * The user's last radio choice, kept so it can be put back when focus leaves Measures, which
     * forces simple mode.
     */
    protected String m_modeRestore = "advanced";

    protected String m_focusON = "Algorithms"; // Focus on algorithms by default

    /**
     * Number of rows written to exportForR.csv by the last makeHighDimDataFile call, passed to
     * runMDS.
     */
    protected int m_linesCounter = 0;

    /**
     * Names of an algorithm and dataset pair whose mean AUC exceeds 1, or empty; set by outputFile
     * and passed to runMDS.
     */
    protected String m_duplicates = "";

    /*
     * Draws a horizontal or vertical axis line next to the graph.
     */
    private class AxisPanel extends JPanel {

        /**
         * True draws a vertical line near the right edge, false a horizontal line near the top.
         */
        private boolean m_vertical = false;

        private final int PAD = 5; // padding of the line from the panel edge

        /**
         * Obtained lazily, because font metrics need a graphics context, which a component does
         * not have before it is shown.
         */
        private FontMetrics m_fontMetrics;

        private int m_fontHeight;

        /**
         * The black background lasts only until the first paint, which switches it to white; the
         * smaller 10-point font is what sizes the axis strip.
         */
        public AxisPanel(boolean vertical) {

            m_vertical = vertical;
            setBackground(Color.black);
            setFont(new Font(getFont().getFamily(), Font.PLAIN, 10));
        }

        /**
         * A horizontal axis asks for its current width and a height of 7 pixels plus one text
         * line, for example 20 with a font height of 13. A vertical axis asks for a width of 50 at
         * its current height. The first call needs the component to be displayable, so that
         * getGraphics returns a context for the font metrics.
         */
        @Override
        public Dimension getPreferredSize() {

            if (m_fontMetrics == null) {
                Graphics g = getGraphics();
                m_fontMetrics = g.getFontMetrics();
                m_fontHeight = m_fontMetrics.getHeight();
            }

            if (!m_vertical) {
                return new Dimension(getSize().width, 7 + m_fontHeight);
            } else {
                return new Dimension(50, getSize().height);
            }
        }

        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            setBackground(Color.white);
            // Same lazy setup as in getPreferredSize, for when painting happens first.
            if (m_fontMetrics == null) {
                m_fontMetrics = g.getFontMetrics();
                m_fontHeight = m_fontMetrics.getHeight();
            }

            Dimension d = getSize();

            // The line length is taken from the whole frame, not from this panel, so the line
            // spans at least the panel and the rest is clipped. Example: panel width 700 and frame
            // width 800 give a line from x 700 to x -100, visible from 0 to 700.
            Dimension d2 = m_NotesFrame.getSize();

            g.setColor(Color.gray);
            if (!m_vertical) {
                g.drawLine(d.width, 0 + PAD, d.width - d2.width, 0 + PAD);
            } else {
                g.drawLine(d.width - PAD, 0, d.width - PAD, d2.height);
            }
        }
    }

    /**
     * Loads results and builds the whole window. The order matters: setList creates the algorithm
     * and dataset JLists that the layout code below wraps, and the GrPanel is created only after
     * the first resetGraph has already written the export files.
     */
    public VisualizationPanel(Experiment exp) {

        setExperiment(exp);

        for (int i = 0; i < m_MeasuresArr.length; i++) {
            m_Measures.add(i, m_MeasuresArr[i]);
        }

        m_Measures_list = new JList(m_Measures);

        m_MeasuresCount = m_Measures_list.getModel().getSize();
        // setList must load results here, because m_list_Algorithms and m_list_datasets are
        // created only in setInstances and the next two lines read them.
        setList();
        m_AlgorithmsCount = m_list_Algorithms.getModel().getSize();
        m_DatasetsCount = m_list_datasets.getModel().getSize();
        JPanel optionsArea = new JPanel();
        JPanel classifiersRButtons = new JPanel();
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        classifiersRButtons.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
        classifiersRButtons.setLayout(gb);
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 5;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.insets = new Insets(0, 2, 0, 2);
        constraints.anchor = GridBagConstraints.WEST;
        classifiersRButtons.add(m_DeleteAlgorithmsBut, constraints);
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.weightx = 5;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.anchor = GridBagConstraints.EAST;
        classifiersRButtons.add(m_ResetAlgorithmsBut, constraints);

        m_AlgorithmsPanel.setBorder(BorderFactory.createTitledBorder("Algorithms"));
        JScrollPane scrollPaneClassifiers = new JScrollPane(m_list_Algorithms);
        m_AlgorithmsPanel.setLayout(new BorderLayout());
        m_AlgorithmsPanel.add(scrollPaneClassifiers, BorderLayout.CENTER);
        m_AlgorithmsPanel.add(classifiersRButtons, BorderLayout.SOUTH);

        // Selection changes only refresh button states; the graph is rebuilt by the buttons
        // themselves.
        m_list_Algorithms.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {

                setButtons(e);
            }
        });

        JPanel domainRButtons = new JPanel();
        gb = new GridBagLayout();
        constraints = new GridBagConstraints();
        domainRButtons.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
        domainRButtons.setLayout(gb);
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 5;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.insets = new Insets(0, 2, 0, 2);
        constraints.anchor = GridBagConstraints.WEST;
        domainRButtons.add(m_DeleteDatasetsBut, constraints);
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.weightx = 5;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.anchor = GridBagConstraints.EAST;
        domainRButtons.add(m_ResetDatasetsBut, constraints);
        m_DatasetsPanel.setBorder(BorderFactory.createTitledBorder("Datasets"));
        JScrollPane scrollPaneDatasets = new JScrollPane(m_list_datasets);
        m_DatasetsPanel.setLayout(new BorderLayout());
        m_DatasetsPanel.add(scrollPaneDatasets, BorderLayout.CENTER);
        m_DatasetsPanel.add(domainRButtons, BorderLayout.SOUTH);

        m_list_datasets.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {

                setButtons(e);
            }
        });

        JPanel measuresButtons = new JPanel();
        gb = new GridBagLayout();
        constraints = new GridBagConstraints();
        measuresButtons.setBorder(BorderFactory.createEmptyBorder(10, 5, 10, 5));
        measuresButtons.setLayout(gb);
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 5;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.insets = new Insets(0, 2, 0, 2);
        constraints.anchor = GridBagConstraints.WEST;
        measuresButtons.add(m_DeleteMeasuresBut, constraints);
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.weightx = 5;
        constraints.gridwidth = 1;
        constraints.gridheight = 1;
        constraints.anchor = GridBagConstraints.EAST;
        measuresButtons.add(m_ResetMeasuresBut, constraints);

        JScrollPane scrollPaneMeasurePanel = new JScrollPane(m_Measures_list);
        m_MeasurePanel.setBorder(BorderFactory.createTitledBorder("Mesures"));

        m_MeasurePanel.setLayout(new BorderLayout());
        m_MeasurePanel.add(scrollPaneMeasurePanel, BorderLayout.CENTER);
        m_MeasurePanel.add(measuresButtons, BorderLayout.SOUTH);

        m_Measures_list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {

                setButtons(e);
            }
        });

        optionsArea.setLayout(new BoxLayout(optionsArea, BoxLayout.X_AXIS));
        optionsArea.add(m_AlgorithmsPanel);
        optionsArea.add(m_DatasetsPanel);
        optionsArea.add(m_MeasurePanel);

        // All six buttons start disabled and are enabled only by setButtons, which first runs on a
        // selection change.
        m_DeleteMeasuresBut.setEnabled(false);
        m_DeleteDatasetsBut.setEnabled(false);
        m_DeleteAlgorithmsBut.setEnabled(false);
        m_DeleteMeasuresBut.addActionListener(this);
        m_DeleteDatasetsBut.addActionListener(this);
        m_DeleteAlgorithmsBut.addActionListener(this);

        m_ResetMeasuresBut.setEnabled(false);
        m_ResetDatasetsBut.setEnabled(false);
        m_ResetAlgorithmsBut.setEnabled(false);
        m_ResetMeasuresBut.addActionListener(this);
        m_ResetDatasetsBut.addActionListener(this);
        m_ResetAlgorithmsBut.addActionListener(this);

        // Matches the default m_mode of "advanced", so the radio state and the first plot agree.
        m_AdvancedModeRBut.setSelected(true);
        m_SimpleModeRBut.addActionListener(m_RadioListener);
        m_AdvancedModeRBut.addActionListener(m_RadioListener);
        m_group = new ButtonGroup();
        m_group.add(m_SimpleModeRBut);
        m_group.add(m_AdvancedModeRBut);
        // These commands are copied into m_mode by m_RadioListener and compared as literals in
        // makeHighDimDataFile.
        m_SimpleModeRBut.setActionCommand("simple");
        m_AdvancedModeRBut.setActionCommand("advanced");

        m_Metric.addActionListener(m_JBOX_Metric_Listener);

        m_Projection.addActionListener(m_JBOX_Projection_Listener);

        JPanel gfxPanel = new JPanel();
        gfxPanel.setLayout(new BorderLayout());

        gfxPanel.setBorder(BorderFactory.createTitledBorder("Graphics"));
        pane = new GrPanel(m_plotAreaWidth, m_plotAreaHeight);

        gfxPanel.add(pane, BorderLayout.CENTER);
        // The first plot uses the m_linesCounter and m_duplicates left by the resetGraph call made
        // while results were loading.
        pane.runMDS(m_mode, m_CurrentMetric, m_linesCounter, m_list_Algorithms.getModel().getSize(),
                m_list_datasets.getModel().getSize(), m_Measures_list.getModel().getSize(), m_duplicates);
        pane.repaint();

        m_xAxisPanel = new AxisPanel(false);
        gfxPanel.add(m_xAxisPanel, BorderLayout.SOUTH);

        m_yAxisPanel = new AxisPanel(true);
        gfxPanel.add(m_yAxisPanel, BorderLayout.WEST);

        JPanel containerPanel = new JPanel();
        containerPanel.setLayout(new BorderLayout());
        containerPanel.add(gfxPanel, BorderLayout.CENTER);

        m_ModePanel.setBorder(BorderFactory.createTitledBorder("Ideal Node"));
        m_ModePanel.setLayout(new GridLayout(2, 1));
        m_ModePanel.add(m_SimpleModeRBut);
        m_ModePanel.add(m_AdvancedModeRBut);

        m_MetricPanel.setBorder(BorderFactory.createTitledBorder("Distance Metrics"));
        m_MetricPanel.add(m_Metric, BorderLayout.CENTER);

        m_ProjectionPanel.setBorder(BorderFactory.createTitledBorder("Focused On"));
        m_ProjectionPanel.add(m_Projection, BorderLayout.CENTER);

        JPanel rightHandToolsPanel = new JPanel();
        rightHandToolsPanel.setLayout(new BoxLayout(rightHandToolsPanel, BoxLayout.Y_AXIS));
        rightHandToolsPanel.add(m_ModePanel);
        rightHandToolsPanel.add(m_MetricPanel);
        rightHandToolsPanel.add(m_ProjectionPanel);

        containerPanel.add(rightHandToolsPanel, BorderLayout.EAST);

        // The frame is shown after its content is added, so the content is laid out.
        m_NotesFrame.setSize(800, 600);

        m_NotesFrame.add(containerPanel, BorderLayout.CENTER);

        m_NotesFrame.add(optionsArea, BorderLayout.SOUTH);

        m_NotesFrame.setVisible(true);

    }

    /**
     * Does the Experimenter's part: a saved experiment (.exp or .xml) is handed over as it is, any
     * other file is handed over as the output file of a CSVResultListener. Closing the window ends
     * the program.
     */
    public static void main(String[] args) throws Exception {

        Experiment exp;
        // args[0] is read without a length check, so one argument is required.
        if (args[0].endsWith(".exp") || args[0].endsWith(".xml")) {
            exp = Experiment.read(args[0]);
        } else {
            exp = new Experiment();
            CSVResultListener listener = new CSVResultListener();
            listener.setOutputFile(new File(args[0]));
            exp.setResultListener(listener);
        }
        new VisualizationPanel(exp).m_NotesFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    /**
     * Only stores the experiment; results are loaded from it by setList in the constructor.
     */
    public void setExperiment(Experiment exp) {

        m_Exp = exp;
    }

    /**
     * Rebuilds the shown algorithms from the full copy in their original order and refreshes the
     * count; the caller rebuilds the graph.
     */
    public void resetAlgorithms() {

        m_AlgorithmListModel.removeAllElements();
        m_AlgorithmsCount = m_AlgorithmListModel_Copy.getSize();
        for (int i = 0; i < m_AlgorithmsCount; i++) {
            m_AlgorithmListModel.addElement(m_AlgorithmListModel_Copy.get(i));
            // A listener is added for each restored entry on every call. Each one only calls
            // setButtons, whose result depends on list sizes alone, so the extra calls yield the
            // same button states.
            m_list_Algorithms.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {

                    setButtons(e);
                }
            });

        }
    }

    /**
     * Same as resetAlgorithms for datasets, with a single listener added per call.
     */
    public void resetDatasets() {

        m_Datasets.removeAllElements();
        m_DatasetsCount = m_Datasets_Copy.getSize();
        for (int i = 0; i < m_DatasetsCount; i++) {
            m_Datasets.addElement(m_Datasets_Copy.get(i));
        }

        m_list_datasets.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {

                setButtons(e);
            }
        });
    }

    protected void setInstancesFromFile(File f) {
        try {
            // The extension match ignores case. Any other file type ends in the catch block, and
            // the error goes on to the caller.
            if (f.getName().toLowerCase().endsWith(".arff")) {
                // The try-with-resources closes the ARFF reader even when parsing fails.
                try (Reader r = new BufferedReader(new FileReader(f))) {
                    setInstances(new Instances(r));
                }

            } else if (f.getName().toLowerCase().endsWith(CSVLoader.FILE_EXTENSION)) {
                // CSVLoader builds the dataset from the file set as its source.
                CSVLoader cnv = new CSVLoader();
                cnv.setSource(f);
                setInstances(cnv.getDataSet());

            } else {
                throw new Exception("Unrecognized file type");
            }

        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Turns the value lists of the Key_Scheme and Key_Dataset attributes into the algorithm and
     * dataset lists. The first pass sizes the arrays and the second copies the names in attribute
     * value order. If an attribute is missing, its list stays empty.
     */
    public void setInstances(Instances newInstances) {

        m_Instances = newInstances; // The input sample instances

        int numAlg = 0;
        int numDat = 0;

        for (int i = 0; i < m_Instances.numAttributes(); i++) {
            String name = m_Instances.attribute(i).name();

            if (name.equals("Key_Scheme")) {
                numAlg = m_Instances.attribute(i).numValues();
            }
            if (name.equals("Key_Dataset")) {
                numDat = m_Instances.attribute(i).numValues();
            }
        }
        String[] tempAr = new String[numAlg];
        String[] tempDataAr = new String[numDat];

        for (int i = 0; i < m_Instances.numAttributes(); i++) {
            String name = m_Instances.attribute(i).name();

            if (name.equals("Key_Dataset")) {
                for (int j = 0; j < m_Instances.attribute(i).numValues(); j++) {
                    tempDataAr[j] = m_Instances.attribute(i).value(j);
                }
            } else if (name.equals("Key_Scheme")) {
                for (int j = 0; j < m_Instances.attribute(i).numValues(); j++) {
                    tempAr[j] = m_Instances.attribute(i).value(j);
                }
            } else if (name.equals("Key_Scheme_options")) {

            }

        }

        // Names are appended to both the shown model and its copy; neither model is cleared here.
        for (int i = 0; i < tempAr.length; i++) {
            m_AlgorithmListModel.add(i, tempAr[i]);
            m_AlgorithmListModel_Copy.add(i, tempAr[i]);
        }
        for (int i = 0; i < tempDataAr.length; i++) {
            m_Datasets.add(i, tempDataAr[i]);
            m_Datasets_Copy.add(i, tempDataAr[i]);

        }

        // New JList objects replace any earlier ones, so listeners and scroll panes must be
        // attached after this call, as the constructor does.
        m_list_Algorithms = new JList(m_AlgorithmListModel);
        m_list_datasets = new JList(m_Datasets);
        // The files are built as soon as data is loaded; the constructor then lays them out once
        // it has made the graph panel.
        resetGraph();
    }

    /**
     * Every branch ends with setButtons and resetGraph, so each exclusion or reset is followed by
     * recomputing the arrays, both export files and the plot.
     */
    public void actionPerformed(ActionEvent e) {

        if (e.getSource() == m_DeleteMeasuresBut) {
            // With nothing selected the array is empty, so nothing is removed, but the graph is
            // still rebuilt.
            int[] selected = m_Measures_list.getSelectedIndices();
            if (selected != null) {
                // Selected indices are removed from the highest down, so the lower ones are still
                // valid. Example: removing 1 and then 3 in ascending order would delete the wrong
                // entry at 3. The last entry left in a list is kept.
                for (int i = selected.length - 1; i >= 0 && m_Measures.getSize() > 1; i--) {
                    int current = selected[i];

                    m_Measures.remove(current);
                    // After a removal, the entry now at that position is selected, or the new last
                    // entry when the end was removed, so the user can keep excluding. Example: in
                    // a list of 4, removing index 3 selects index 2.
                    if (m_Measures_list.getModel().getSize() > current) {
                        m_Measures_list.setSelectedIndex(current);
                    } else {
                        m_Measures_list.setSelectedIndex(current - 1);
                    }
                }
            }
            setButtons(null);
            resetGraph();
        } else if (e.getSource() == m_DeleteAlgorithmsBut) {
            // Same highest-first removal as for measures, keeping at least one algorithm.
            int[] selected = m_list_Algorithms.getSelectedIndices();
            if (selected != null) {
                for (int i = selected.length - 1; i >= 0 && m_AlgorithmListModel.getSize() > 1; i--) {
                    int current = selected[i];

                    m_AlgorithmListModel.remove(current);
                    if (m_list_Algorithms.getModel().getSize() > current) {
                        m_list_Algorithms.setSelectedIndex(current);
                    } else {
                        m_list_Algorithms.setSelectedIndex(current - 1);
                    }

                }
            }
            setButtons(null);
            resetGraph();
        } else if (e.getSource() == m_DeleteDatasetsBut) {
            int[] selected = m_list_datasets.getSelectedIndices();
            if (selected != null) {
                for (int i = selected.length - 1; i >= 0 && m_Datasets.getSize() > 1; i--) {
                    int current = selected[i];

                    m_Datasets.remove(current);
                    if (m_list_datasets.getModel().getSize() > current) {
                        m_list_datasets.setSelectedIndex(current);
                    } else {
                        m_list_datasets.setSelectedIndex(current - 1);
                    }

                }
            }
            setButtons(null);
            resetGraph();
        } else if (e.getSource() == m_ResetMeasuresBut) {
            // Restores all 11 measures in their original order.
            m_Measures.removeAllElements();
            for (int i = 0; i < m_MeasuresArr.length; i++) {
                m_Measures.add(i, m_MeasuresArr[i]);

            }
            // Adds one more listener on each reset; it only refreshes button states.
            m_Measures_list.addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {

                    setButtons(e);
                }
            });
            setButtons(null);
            resetGraph();
        } else if (e.getSource() == m_ResetDatasetsBut) {
            resetDatasets();
            setButtons(null);
            resetGraph();
        } else if (e.getSource() == m_ResetAlgorithmsBut) {
            resetAlgorithms();
            setButtons(null);
            resetGraph();
        }

    }

    /**
     * Enables Exclude when a list has more than one entry, matching the rule that the last entry
     * is kept, and Reset when a list is shorter than its full set. The event argument is unused,
     * so callers pass null. Example: 3 of 5 algorithms left enables both algorithm buttons; 1 of 5
     * enables only Reset.
     */
    private void setButtons(ListSelectionEvent e) {

        m_DeleteMeasuresBut.setEnabled(m_Measures_list.getModel().getSize() > 1);

        m_ResetMeasuresBut.setEnabled(m_MeasuresArr.length > m_Measures_list.getModel().getSize());

        m_DeleteAlgorithmsBut.setEnabled(m_list_Algorithms.getModel().getSize() > 1);

        m_ResetAlgorithmsBut.setEnabled(m_AlgorithmListModel_Copy.getSize() > m_list_Algorithms.getModel()
                .getSize());

        m_DeleteDatasetsBut.setEnabled(m_list_datasets.getModel().getSize() > 1);

        m_ResetDatasetsBut.setEnabled(m_Datasets_Copy.getSize() > m_list_datasets.getModel().getSize());

    }

    /**
     * Any other kind of result listener, or a CSV listener without an output file, loads nothing.
     */
    private void setList() {

        // CSV result listeners supply their output file. Database result listeners supply the
        // results table they wrote for this experiment, found in the experiment index.
        if (m_Exp.getResultListener() instanceof CSVResultListener) {
            File resultFile = ((CSVResultListener) m_Exp.getResultListener()).getOutputFile();
            if (resultFile != null) {
                setInstancesFromFile(resultFile);
            }
        } else if (m_Exp.getResultListener() instanceof DatabaseResultListener) {
            DatabaseResultListener listener = (DatabaseResultListener) m_Exp.getResultListener();
            String dbURL = listener.getDatabaseURL();
            try {
                // The listener's connection is used only to look up the table name and is closed
                // before the query, which opens its own connection with the listener's URL and
                // credentials.
                listener.connectToDatabase();
                String table = listener.getResultsTableName(m_Exp.getResultProducer());
                listener.disconnectFromDatabase();
                InstanceQuery query = new InstanceQuery();
                query.setDatabaseURL(dbURL);
                query.setUsername(listener.getUsername());
                query.setPassword(listener.getPassword());
                // Reads every column and row of the results table.
                Instances results = query.retrieveInstances("SELECT * FROM " + table);
                query.disconnectFromDatabase();
                setInstances(results);
            } catch (Exception ex) {
                // Database and query errors are rethrown unchecked, with the cause attached.
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Stores the chosen mode both as the live mode and as the one to restore, then rebuilds.
     */
    ActionListener m_RadioListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {

            m_mode = e.getActionCommand();
            m_modeRestore = m_mode;
            resetGraph();
        }
    };

    /**
     * The selected metric string reaches runMDS through the rebuild.
     */
    ActionListener m_JBOX_Metric_Listener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {

            JComboBox cb = (JComboBox) e.getSource();
            m_CurrentMetric = (String) cb.getSelectedItem();
            resetGraph();
        }
    };

    ActionListener m_JBOX_Projection_Listener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {

            JComboBox cb = (JComboBox) e.getSource();
            m_focusON = (String) cb.getSelectedItem();

            // Focusing on measures forces simple mode and disables the Included button, but
            // m_modeRestore is left alone, so the earlier choice comes back when another focus is
            // picked.
            if (m_focusON.equals("Measures")) {
                m_AdvancedModeRBut.setEnabled(false);
                m_mode = "simple";
            } else {
                m_AdvancedModeRBut.setEnabled(true);
                m_mode = m_modeRestore;
            }
            resetGraph();
        }
    };

    /**
     * Clears all flags, then sets one for each name still in the measures list. Substring tests
     * are enough for the other names, since apart from AUC none is contained in another.
     */
    private void setMeasuresInUse() {

        m_AccuracyIncluded = false;
        m_ERIncluded = false;
        m_AUC_Included = false;
        m_AUC1_Included = false;
        m_RMSE_Included = false;
        m_TPR_Included = false;
        m_FPR_Included = false;
        m_PrecisionIncluded = false;
        m_RecallIncluded = false;
        m_FMeasureIncluded = false;
        m_KB_Included = false;

        // Refreshes the measure count as a side effect; outputFile uses it for the header.
        m_MeasuresCount = m_Measures_list.getModel().getSize();
        for (int i = 0; i < m_MeasuresCount; i++) {
            String measure = m_Measures_list.getModel().getElementAt(i).toString();

            if (measure.indexOf("Accuracy") > -1) {
                m_AccuracyIncluded = true;
            }
            if (measure.indexOf("Error Rate") > -1) {
                m_ERIncluded = true;
            }
            // exact match, otherwise "1-AUC" would also switch on plain AUC
            if (measure.equals("AUC")) {
                m_AUC_Included = true;
            }
            if (measure.indexOf("1-AUC") > -1) {
                m_AUC1_Included = true;
            }
            if (measure.indexOf("RMSE") > -1) {
                m_RMSE_Included = true;
            }
            if (measure.indexOf("TPR") > -1) {
                m_TPR_Included = true;
            }
            if (measure.indexOf("FPR") > -1) {
                m_FPR_Included = true;
            }
            if (measure.indexOf("Precision") > -1) {
                m_PrecisionIncluded = true;
            }
            if (measure.indexOf("Recall") > -1) {
                m_RecallIncluded = true;
            }
            if (measure.indexOf("F-Measure") > -1) {
                m_FMeasureIncluded = true;
            }
            if (measure.indexOf("KBrelative") > -1) {
                m_KB_Included = true;
            }
        }
    }

    /**
     * Allocates zero-filled arrays sized by the current lists for each included measure, so
     * fillMeasuresArrays can add into them. It must run after any list change and before
     * fillMeasuresArrays.
     */
    private void setMeasuresArrays() {

        try {
            setMeasuresInUse();

            m_AlgorithmsCount = m_list_Algorithms.getModel().getSize();
            m_DatasetsCount = m_list_datasets.getModel().getSize();

            // Accuracy
            if (m_AccuracyIncluded) {
                m_Accuracy = new double[m_AlgorithmsCount][m_DatasetsCount];
            }
            // Error Rate
            if (m_ERIncluded) {
                m_ER = new double[m_AlgorithmsCount][m_DatasetsCount];
            }
            // AUC
            if (m_AUC_Included) {
                m_AUC = new double[m_AlgorithmsCount][m_DatasetsCount];
            }
            // 1- AUC
            if (m_AUC1_Included) {
                m_AUC1 = new double[m_AlgorithmsCount][m_DatasetsCount];
            }
            // RMSE
            if (m_RMSE_Included) {
                m_RMSE = new double[m_AlgorithmsCount][m_DatasetsCount];
            }
            // TPR
            if (m_TPR_Included) {
                m_TPR = new double[m_AlgorithmsCount][m_DatasetsCount];
            }
            // FPR
            if (m_FPR_Included) {
                m_FPR = new double[m_AlgorithmsCount][m_DatasetsCount];
            }
            // Precision
            if (m_PrecisionIncluded) {
                m_Precision = new double[m_AlgorithmsCount][m_DatasetsCount];
            }
            // Recall
            if (m_RecallIncluded) {
                m_Recall = new double[m_AlgorithmsCount][m_DatasetsCount];
            }
            // F-measure
            if (m_FMeasureIncluded) {
                m_FMeasure = new double[m_AlgorithmsCount][m_DatasetsCount];
            }
            // KBrelative
            if (m_KB_Included) {
                m_KB = new double[m_AlgorithmsCount][m_DatasetsCount];
            }
            // TP
            m_TP = new double[m_AlgorithmsCount][m_DatasetsCount];
            // FP
            m_FP = new double[m_AlgorithmsCount][m_DatasetsCount];
            // TN
            m_TN = new double[m_AlgorithmsCount][m_DatasetsCount];
            // FN
            m_FN = new double[m_AlgorithmsCount][m_DatasetsCount];
        } catch (Exception e) {
            // An exception is printed and the method returns; later steps then use whatever arrays
            // exist.
            e.printStackTrace();
        }

    }

    /**
     * Sums each measure over all result rows whose algorithm and dataset are still listed, counts
     * the rows per cell in the local norm arrays, then divides to get means. Example: two runs on
     * one cell with Percent_correct 80 and 90 give sum 170 and count 2. Accuracy is then
     * 170/(2*100) = 0.85 and Error Rate 1 - 0.85 = 0.15.
     */
    private void fillMeasuresArrays() {

        int instancesCount = m_Instances.numInstances();
        String previousData = "";
        String currentData = "";
        String previousSchema = "";
        String currentSchema = "";
        int indexAlgorithm = 0;
        int indexData = 0;
        // Row counts per cell, one grid per measure, sized like the value arrays.
        double[][] normAccuracy = new double[m_list_Algorithms.getModel().getSize()][m_list_datasets
                .getModel().getSize()];
        double[][] normER = new double[m_list_Algorithms.getModel().getSize()][m_list_datasets.getModel()
                .getSize()];
        double[][] normAUC = new double[m_list_Algorithms.getModel().getSize()][m_list_datasets.getModel()
                .getSize()];
        double[][] normAUC1 = new double[m_list_Algorithms.getModel().getSize()][m_list_datasets.getModel()
                .getSize()];
        double[][] normRMSE = new double[m_list_Algorithms.getModel().getSize()][m_list_datasets.getModel()
                .getSize()];
        double[][] normTPR = new double[m_list_Algorithms.getModel().getSize()][m_list_datasets.getModel()
                .getSize()];
        double[][] normFPR = new double[m_list_Algorithms.getModel().getSize()][m_list_datasets.getModel()
                .getSize()];
        double[][] normPrecision = new double[m_list_Algorithms.getModel().getSize()][m_list_datasets
                .getModel().getSize()];
        double[][] normRecall = new double[m_list_Algorithms.getModel().getSize()][m_list_datasets.getModel()
                .getSize()];
        double[][] normFMeasure = new double[m_list_Algorithms.getModel().getSize()][m_list_datasets
                .getModel().getSize()];
        double[][] normKB = new double[m_list_Algorithms.getModel().getSize()][m_list_datasets.getModel()
                .getSize()];

        try {
            for (int i = 0; i < instancesCount; i++) {

                Instance curInstance = m_Instances.instance(i);
                // Attributes are looked up by name, so the loaded results must hold Key_Dataset,
                // Key_Scheme and a column for each included measure.
                Attribute atr = m_Instances.attribute("Key_Dataset");
                String dataset = curInstance.stringValue(atr);
                atr = m_Instances.attribute("Key_Scheme");
                String algorithm = curInstance.stringValue(atr);

                if (instanceIncluded(dataset, algorithm)) {

                    currentData = dataset;
                    currentSchema = algorithm;
                    // The dataset index is searched only when the name differs from the last
                    // included row; repeated names reuse it. A name listed twice resolves to its
                    // last position.
                    if (!(currentData.equals(previousData))) {
                        for (int j = 0; j < m_list_datasets.getModel().getSize(); j++) {

                            String temp = m_list_datasets.getModel().getElementAt(j).toString();
                            if (temp.equals(currentData)) {
                                indexData = j;

                            }
                        }
                    }

                    // Same reuse for the algorithm index. An exact equals match picks the cell, as
                    // in instanceIncluded.
                    if (!(currentSchema.equals(previousSchema))) {
                        for (int j = 0; j < m_list_Algorithms.getModel().getSize(); j++) {

                            String temp = m_list_Algorithms.getModel().getElementAt(j).toString();

                            if (temp.equals(algorithm)) {
                                indexAlgorithm = j;

                            }
                        }
                    }

                    // Values are accumulated as raw sums here; scaling happens in the normalise
                    // loop.
                    if (m_AccuracyIncluded) {
                        atr = m_Instances.attribute("Percent_correct");
                        double t = curInstance.value(atr);
                        m_Accuracy[indexAlgorithm][indexData] = m_Accuracy[indexAlgorithm][indexData] + t;

                        normAccuracy[indexAlgorithm][indexData] = normAccuracy[indexAlgorithm][indexData] + 1;
                    }

                    // Error Rate also sums Percent_correct; it becomes 1 minus the mean fraction
                    // when normalised.
                    if (m_ERIncluded) {
                        atr = m_Instances.attribute("Percent_correct");
                        double t = curInstance.value(atr);
                        m_ER[indexAlgorithm][indexData] = m_ER[indexAlgorithm][indexData] + t;

                        normER[indexAlgorithm][indexData] = normER[indexAlgorithm][indexData] + 1;

                    }

                    if (m_AUC_Included) {
                        atr = m_Instances.attribute("Area_under_ROC");
                        double t = curInstance.value(atr);
                        m_AUC[indexAlgorithm][indexData] = m_AUC[indexAlgorithm][indexData] + t;

                        normAUC[indexAlgorithm][indexData] = normAUC[indexAlgorithm][indexData] + 1;
                    }

                    // 1-AUC sums the plain AUC; the subtraction comes at normalisation.
                    if (m_AUC1_Included) {
                        atr = m_Instances.attribute("Area_under_ROC");
                        double t = curInstance.value(atr);
                        m_AUC1[indexAlgorithm][indexData] = m_AUC1[indexAlgorithm][indexData] + t;

                        normAUC1[indexAlgorithm][indexData] = normAUC1[indexAlgorithm][indexData] + 1;
                    }
                    if (m_RMSE_Included) {
                        atr = m_Instances.attribute("Root_mean_squared_error");
                        double t = curInstance.value(atr);
                        m_RMSE[indexAlgorithm][indexData] = m_RMSE[indexAlgorithm][indexData] + t;

                        normRMSE[indexAlgorithm][indexData] = normRMSE[indexAlgorithm][indexData] + 1;
                    }
                    if (m_TPR_Included) {
                        atr = m_Instances.attribute("True_positive_rate");
                        double t = curInstance.value(atr);
                        m_TPR[indexAlgorithm][indexData] = m_TPR[indexAlgorithm][indexData] + t;

                        normTPR[indexAlgorithm][indexData] = normTPR[indexAlgorithm][indexData] + 1;
                    }
                    if (m_FPR_Included) {
                        atr = m_Instances.attribute("False_positive_rate");
                        double t = curInstance.value(atr);
                        m_FPR[indexAlgorithm][indexData] = m_FPR[indexAlgorithm][indexData] + t;

                        normFPR[indexAlgorithm][indexData] = normFPR[indexAlgorithm][indexData] + 1;
                    }
                    if (m_PrecisionIncluded) {
                        atr = m_Instances.attribute("IR_precision");
                        double t = curInstance.value(atr);
                        m_Precision[indexAlgorithm][indexData] = m_Precision[indexAlgorithm][indexData] + t;

                        normPrecision[indexAlgorithm][indexData] = normPrecision[indexAlgorithm][indexData] + 1;
                    }
                    if (m_RecallIncluded) {
                        atr = m_Instances.attribute("IR_recall");
                        double t = curInstance.value(atr);
                        m_Recall[indexAlgorithm][indexData] = m_Recall[indexAlgorithm][indexData] + t;

                        normRecall[indexAlgorithm][indexData] = normRecall[indexAlgorithm][indexData] + 1;
                    }
                    if (m_FMeasureIncluded) {
                        atr = m_Instances.attribute("F_measure");
                        double t = curInstance.value(atr);
                        m_FMeasure[indexAlgorithm][indexData] = m_FMeasure[indexAlgorithm][indexData] + t;

                        normFMeasure[indexAlgorithm][indexData] = normFMeasure[indexAlgorithm][indexData] + 1;
                    }
                    if (m_KB_Included) {
                        atr = m_Instances.attribute("KB_relative_information");
                        double t = curInstance.value(atr);
                        m_KB[indexAlgorithm][indexData] = m_KB[indexAlgorithm][indexData] + t;

                        // The four counts overwrite rather than sum, so each cell keeps the counts
                        // of its last row.
                        atr = m_Instances.attribute("Num_true_positives");
                        t = curInstance.value(atr);
                        m_TP[indexAlgorithm][indexData] = t;

                        atr = m_Instances.attribute("Num_false_positives");
                        t = curInstance.value(atr);
                        m_FP[indexAlgorithm][indexData] = t;

                        atr = m_Instances.attribute("Num_true_negatives");
                        t = curInstance.value(atr);
                        m_TN[indexAlgorithm][indexData] = t;

                        atr = m_Instances.attribute("Num_false_negatives");
                        t = curInstance.value(atr);
                        m_FN[indexAlgorithm][indexData] = t;

                        normKB[indexAlgorithm][indexData] = normKB[indexAlgorithm][indexData] + 1;
                    }
                    // Only included rows update the previous names, so skipped rows do not disturb
                    // the index reuse.
                    previousData = dataset;
                    previousSchema = algorithm;
                }

            }
            // Normalise
            for (int i = 0; i < m_AlgorithmsCount; i++) {

                for (int j = 0; j < m_DatasetsCount; j++) {

                    // Accuracy
                    if (m_AccuracyIncluded) {
                        // A cell with no matching rows has count 0, so 0/0 makes its value NaN in
                        // double arithmetic.
                        m_Accuracy[i][j] = (m_Accuracy[i][j] / (normAccuracy[i][j] * 100));
                    }

                    // Error Rate
                    if (m_ERIncluded) {
                        m_ER[i][j] = 1 - (m_ER[i][j] / (normER[i][j] * 100));
                    }
                    // AUC
                    if (m_AUC_Included) {
                        m_AUC[i][j] = (m_AUC[i][j] / normAUC[i][j]);
                    }
                    // 1- AUC
                    if (m_AUC1_Included) {
                        m_AUC1[i][j] = 1 - (m_AUC1[i][j] / (normAUC1[i][j]));
                    }
                    // RMSE
                    if (m_RMSE_Included) {
                        m_RMSE[i][j] = (m_RMSE[i][j] / (normRMSE[i][j]));
                    }
                    if (m_TPR_Included) {
                        m_TPR[i][j] = (m_TPR[i][j] / (normTPR[i][j]));
                    }
                    if (m_FPR_Included) {
                        m_FPR[i][j] = (m_FPR[i][j] / (normFPR[i][j]));
                    }
                    if (m_PrecisionIncluded) {
                        m_Precision[i][j] = (m_Precision[i][j] / (normPrecision[i][j]));
                    }
                    if (m_RecallIncluded) {
                        m_Recall[i][j] = (m_Recall[i][j] / (normRecall[i][j]));
                    }
                    if (m_FMeasureIncluded) {
                        m_FMeasure[i][j] = (m_FMeasure[i][j] / (normFMeasure[i][j]));
                    }
                    if (m_KB_Included) {
                        // KBrelative is first averaged and divided by 100 like accuracy, then
                        // divided by the total instance count taken from algorithm row 0 for that
                        // dataset. Example: a sum of 150 over 2 rows gives 0.75, and with
                        // TP+FP+TN+FN = 150 the result is 0.005.
                        m_KB[i][j] = m_KB[i][j] / (normKB[i][j] * 100);
                        m_KB[i][j] = m_KB[i][j] / (m_TP[0][j] + m_FP[0][j] + m_TN[0][j] + m_FN[0][j]);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a missing attribute, is printed, and the arrays are left as
            // filled so far.
            e.printStackTrace();
        }
    }

    /**
     * A row counts when its scheme is a listed algorithm and its dataset is a listed dataset.
     * Excluded names therefore drop their rows.
     */
    private boolean instanceIncluded(String dataset, String algorithm) {

        boolean dataIncluded = false;
        boolean algorithmIncluded = false;
        boolean optionsIncluded = true;

        // Also refreshes m_AlgorithmsCount and m_DatasetsCount, which the normalise loop in
        // fillMeasuresArrays then uses as bounds.
        m_AlgorithmsCount = m_list_Algorithms.getModel().getSize();
        for (int i = 0; i < m_AlgorithmsCount; i++) {

            String curAlgorithm = m_list_Algorithms.getModel().getElementAt(i).toString();

            if (curAlgorithm.equals(algorithm)) {
                algorithmIncluded = true;
            }
        }

        m_DatasetsCount = m_list_datasets.getModel().getSize();
        for (int i = 0; i < m_DatasetsCount; i++) {
            String curDataset = m_list_datasets.getModel().getElementAt(i).toString();

            if (curDataset.equals(dataset)) {

                dataIncluded = true;
            }
        }

        return ((dataIncluded && algorithmIncluded) && optionsIncluded);
    }

    /**
     * The order matters. Arrays are allocated for the current lists, then filled and normalised,
     * then written to export.csv, then to exportForR.csv. That last step sets m_linesCounter,
     * which runMDS reads. While data is loaded there is no graph panel yet.
     */
    private void resetGraph() {
        setMeasuresArrays();
        fillMeasuresArrays();
        outputFile();
        makeHighDimDataFile();

        if (pane != null) {
            // runMDS gets the mode, the metric, the row count of exportForR.csv, the three list
            // sizes and the pair whose mean AUC exceeds 1.
            pane.runMDS(m_mode, m_CurrentMetric, m_linesCounter, m_list_Algorithms.getModel().getSize(),
                    m_list_datasets.getModel().getSize(), m_Measures_list.getModel().getSize(), m_duplicates);
            pane.repaint();
        }

    }

    /**
     * Writes the plot matrix to exportForR.csv, one row per item of the focused kind. Focus
     * Algorithms gives one row per algorithm, holding for each dataset the included measures in
     * fixed order; Data Sets transposes that. Measures gives one row per listed measure, with a
     * value for every algorithm and dataset pair. Example: 3 algorithms, 2 datasets and Accuracy
     * with RMSE under focus Algorithms give rows of 2×2 = 4 values.
     */
    protected void makeHighDimDataFile() {
        try {
            // Opened in the working directory and overwritten on each call.
            BufferedWriter outR = new BufferedWriter(new FileWriter("exportForR.csv"));

            m_MeasuresCount = m_Measures_list.getModel().getSize();
            m_linesCounter = 0;
            String line = "";
            int columnsNumber = 0;
            int linesNumber = 0;

            if (m_focusON.equals("Algorithms")) {
                columnsNumber = m_DatasetsCount;
                linesNumber = m_AlgorithmsCount;
            } else if (m_focusON.equals("Data Sets")) {
                columnsNumber = m_AlgorithmsCount;
                linesNumber = m_DatasetsCount;
            } else if (m_focusON.equals("Measures")) {
                // For Measures this column count only sizes the ideal line, which that focus never
                // writes.
                columnsNumber = m_AlgorithmsCount + m_DatasetsCount;
                linesNumber = m_MeasuresCount;

            }

            // Build the line with ideal points; written only in advanced mode
            for (int j = 0; j < columnsNumber; j++) {

                // Each column gets one value per included measure, in the same measure order as
                // the data rows, so the ideal line has as many values as a data row. Example: 2
                // datasets with Accuracy and RMSE give 1,0,1,0.
                if (m_AccuracyIncluded) {
                    line = addToLine(line, "1");
                }

                if (m_ERIncluded) {
                    line = addToLine(line, "0");
                }
                if (m_AUC_Included) {
                    line = addToLine(line, "1");
                }

                if (m_AUC1_Included) {
                    line = addToLine(line, "0");
                }

                if (m_RMSE_Included) {
                    line = addToLine(line, "0");
                }
                if (m_TPR_Included) {
                    line = addToLine(line, "1");
                }
                if (m_FPR_Included) {
                    line = addToLine(line, "0");
                }
                if (m_PrecisionIncluded) {
                    line = addToLine(line, "1");
                }
                if (m_RecallIncluded) {
                    line = addToLine(line, "1");
                }
                if (m_FMeasureIncluded) {
                    line = addToLine(line, "1");
                }
                if (m_KB_Included) {
                    line = addToLine(line, "1");
                }
            }
            // When written, the ideal row is the first line and counts toward m_linesCounter.
            // Example: 3 algorithms in advanced mode give 4 lines.
            if (m_mode.equals("advanced") && !m_focusON.equals("Measures")) {
                outR.write(line);
                outR.newLine();
                m_linesCounter++;
            }

            for (int i = 0; i < linesNumber; i++) {
                // A newline goes before every data row but the first, so the file has no trailing
                // newline; the ideal row already ended with its own.
                if (i > 0) {
                    outR.newLine();
                }
                line = "";
                if (m_focusON.equals("Measures")) {
                    // Algorithms form the outer loop and datasets the inner, so 2 algorithms and 3
                    // datasets give 6 values per row, in the order a1d1, a1d2, a1d3, a2d1, a2d2,
                    // a2d3.
                    for (int j = 0; j < m_AlgorithmsCount; j++) {
                        for (int k = 0; k < m_DatasetsCount; k++) {
                            line = addToLine(line, Double.valueOf(getMeasureScore(i, j, k)));
                        }

                    }
                } else {
                    int a = 0;
                    int b = 0;

                    for (int j = 0; j < columnsNumber; j++) {
                        // a is always the algorithm index and b the dataset index; focus only
                        // decides which of them follows the row loop.
                        if (m_focusON.equals("Algorithms")) {
                            a = i;
                            b = j;
                        } else if (m_focusON.equals("Data Sets")) {
                            a = j;
                            b = i;
                        }

                        if (m_AccuracyIncluded) {
                            line = addToLine(line, Double.valueOf(m_Accuracy[a][b]));

                        }

                        if (m_ERIncluded) {

                            line = addToLine(line, Double.valueOf(m_ER[a][b]));
                        }
                        if (m_AUC_Included) {
                            line = addToLine(line, Double.valueOf(m_AUC[a][b]));
                        }
                        if (m_AUC1_Included) {
                            line = addToLine(line, Double.valueOf(m_AUC1[a][b]));
                        }
                        if (m_RMSE_Included) {
                            line = addToLine(line, Double.valueOf(m_RMSE[a][b]));
                        }
                        if (m_TPR_Included) {
                            line = addToLine(line, Double.valueOf(m_TPR[a][b]));
                        }
                        if (m_FPR_Included) {
                            line = addToLine(line, Double.valueOf(m_FPR[a][b]));
                        }
                        if (m_PrecisionIncluded) {
                            line = addToLine(line, Double.valueOf(m_Precision[a][b]));
                        }
                        if (m_RecallIncluded) {
                            line = addToLine(line, Double.valueOf(m_Recall[a][b]));
                        }
                        if (m_FMeasureIncluded) {
                            line = addToLine(line, Double.valueOf(m_FMeasure[a][b]));
                        }
                        if (m_KB_Included) {
                            line = addToLine(line, Double.valueOf(m_KB[a][b]));
                        }

                    }
                }
                outR.write(line);
                m_linesCounter++;
            }

            // Closing flushes the buffered rows to the file.
            outR.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the measure by its name at measureIndex in the current list and returns its mean for
     * the pair; a name matching none of the tests returns 0. The array for a listed measure is
     * allocated, because its flag is set from the same list.
     */
    protected double getMeasureScore(int measureIndex, int classifierIndex, int dataSetIndex) {

        String measure = m_Measures_list.getModel().getElementAt(measureIndex).toString();
        double r = 0;
        if (measure.equals("Accuracy")) {
            r = m_Accuracy[classifierIndex][dataSetIndex];
        }

        if (measure.equals("Error Rate")) {
            r = m_ER[classifierIndex][dataSetIndex];
        }
        if (measure.equals("AUC")) {
            r = m_AUC[classifierIndex][dataSetIndex];
        }
        if (measure.equals("1-AUC")) {
            r = m_AUC1[classifierIndex][dataSetIndex];
        }
        if (measure.equals("RMSE")) {
            r = m_RMSE[classifierIndex][dataSetIndex];
        }
        if (measure.equals("TPR")) {
            r = m_TPR[classifierIndex][dataSetIndex];
        }
        if (measure.equals("FPR")) {
            r = m_FPR[classifierIndex][dataSetIndex];
        }
        if (measure.equals("Precision")) {
            r = m_Precision[classifierIndex][dataSetIndex];
        }
        if (measure.equals("Recall")) {
            r = m_Recall[classifierIndex][dataSetIndex];
        }
        if (measure.equals("F-Measure")) {
            r = m_FMeasure[classifierIndex][dataSetIndex];
        }
        if (measure.equals("KBrelative")) {
            r = m_KB[classifierIndex][dataSetIndex];
        }
        return r;
    }

    /**
     * Appends a value with a comma separator, left out while the line is empty. Example: appending
     * "1" and then "0" to an empty line gives "1,0".
     */
    protected String addToLine(String lineR, String value) {

        if (lineR.length() > 0) {
            lineR += ",";
        }
        lineR += value;

        return lineR;
    }

    /**
     * Same as the String version but uses Double.toString, so a NaN cell is written as NaN.
     */
    protected String addToLine(String lineR, Double value) {

        if (lineR.length() > 0) {
            lineR += ",";
        }
        lineR += value.toString();

        return lineR;
    }

    /**
     * Writes export.csv in the working directory. The header holds an empty first name, then
     * Algorithm, Dataset and the listed measure names. It is followed by one row per algorithm and
     * dataset pair, with algorithms as the outer loop. Each row starts with a quoted running
     * number from 1, then the quoted names, then the included means in fixed measure order.
     * Example row: "1","alg1","data1",0.85,0.15.
     */
    private void outputFile() {
        try {

            BufferedWriter out = new BufferedWriter(new FileWriter("export.csv"));
            char doublequote = '"';
            String header = "" + doublequote + doublequote + "," + doublequote + "Algorithm"
                    + doublequote + "," + doublequote + "Dataset" + doublequote;
            // m_MeasuresCount was refreshed by setMeasuresInUse during setMeasuresArrays, so the
            // header matches the list.
            for (int i = 0; i < m_MeasuresCount; i++) {
                header += "," + doublequote + m_Measures_list.getModel().getElementAt(i) + doublequote;
            }

            out.write(header);
            out.newLine();

            int count = 1;
            // Flags are recomputed from the measures list so the row columns match the header.
            setMeasuresInUse();
            // Cleared on every run, so it is non-empty only when the current data holds such a
            // pair.
            m_duplicates = "";

            for (int i = 0; i < m_AlgorithmsCount; i++) {

                for (int j = 0; j < m_DatasetsCount; j++) {
                    String line = "" + doublequote + count + doublequote + "," + doublequote
                            + m_list_Algorithms.getModel().getElementAt(i) + doublequote + ","
                            + doublequote + m_list_datasets.getModel().getElementAt(j) + doublequote;
                    if (m_AccuracyIncluded) {
                        line += "," + m_Accuracy[i][j];
                    }
                    if (m_ERIncluded) {

                        line += "," + m_ER[i][j];
                    }
                    if (m_AUC_Included) {
                        line += "," + m_AUC[i][j];
                    }
                    if (m_AUC1_Included) {
                        line += "," + m_AUC1[i][j];
                    }
                    if (m_RMSE_Included) {
                        line += "," + m_RMSE[i][j];
                    }
                    if (m_TPR_Included) {
                        line += "," + m_TPR[i][j];
                    }
                    if (m_FPR_Included) {
                        line += "," + m_FPR[i][j];
                    }
                    if (m_PrecisionIncluded) {
                        line += "," + m_Precision[i][j];
                    }
                    if (m_RecallIncluded) {
                        line += "," + m_Recall[i][j];
                    }
                    if (m_FMeasureIncluded) {
                        line += "," + m_FMeasure[i][j];
                    }
                    if (m_KB_Included) {
                        line += "," + m_KB[i][j];
                    }
                    out.write(line);
                    out.newLine();

                    // A negative 1-AUC means the mean AUC for this pair is above 1. The pair name
                    // is kept for runMDS. Only the last such pair is remembered.
                    if (m_AUC1_Included && m_AUC1[i][j] < 0) {

                        m_duplicates = m_list_Algorithms.getModel().getElementAt(i) + " and "
                                + m_list_datasets.getModel().getElementAt(j);

                    }

                    count++;
                }

            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Euclidean distance between two vectors of Double, divided by _max to scale it. Example:
     * (0,0) and (3,4) with _max 10 give 5/10 = 0.5.
     */
    protected static class CLDSimilarity extends SimilarityEngine {

        Double _max;

        String _CurrentMetric;

        CLDSimilarity(Double max) {
            _max = max;
        }

        @Override
        public double getSimilarity(Object a, Object b) {

            Vector clda = (Vector) a;
            Vector cldb = (Vector) b;
            double sum = 0;
            // The loop runs over the length of a, so b must have at least as many elements.
            for (int i = 0; i < clda.size(); i++) {

                sum += Math.pow(((Double) clda.get(i)) - ((Double) cldb.get(i)), 2);
            }
            return Math.pow(sum, .5) / _max;
        }
    }

}
