package weka.gui.experiment;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;

import layout.MDS;

import structure.DataSet;

/**
 * Draws the rows of exportForR.csv as a 2-D map. The rows are laid out by rtest, with R's dist()
 * and cmdscale(); rtest ends with System.exit, so it runs in a child JVM.
 */
public class GrPanel extends JPanel {

    protected int m_width;

    protected int m_height;

    // Space kept around the map for the labels
    protected final int MARGIN = 20;

    // One x,y pair a row, in the order of exportForR.csv
    protected Vector m_rows = new Vector();

    // Fits the rows into the panel, the aspect ratio kept
    protected MDS m_map;

    protected boolean m_idealIncluded;

    protected String m_duplicates = "";

    public GrPanel(int width, int height) {

        m_width = width;
        m_height = height;
        setPreferredSize(new Dimension(width, height));
        setBackground(Color.white);
    }

    /**
     * Lays out the first linesCounter rows of exportForR.csv with the dist() method named by
     * metric. In "advanced" mode the first row is the ideal node. The list sizes are not needed:
     * the file's rows already follow the lists. If rtest fails, the map is left empty.
     */
    public void runMDS(String mode, String metric, int linesCounter, int algorithmsCount, int datasetsCount,
            int measuresCount, String duplicates) {

        m_idealIncluded = mode.equals("advanced");
        m_duplicates = duplicates;
        // Reset first, so that a failed run shows an empty map rather than the previous one.
        m_rows = new Vector();
        try {
            // rtest writes one line per row into this file, x and y first, comma-separated.
            File coordinates = File.createTempFile("coordinates", ".csv");
            // The child runs on this JVM's java binary, class path and library path, so it finds
            // rtest and the same native libraries.
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            // waitFor blocks until rtest has exited, so the file is complete when read. The exit
            // code is not checked.
            new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "-Djava.library.path="
                    + System.getProperty("java.library.path"), "rtest", "exportForR.csv", coordinates.getPath(),
                    duplicates, metric).inheritIO().start().waitFor();

            BufferedReader in = new BufferedReader(new FileReader(coordinates));
            String line;
            // The cap drops the extra line rtest writes after the rows, which carries the
            // duplicates argument.
            while (m_rows.size() < linesCounter && (line = in.readLine()) != null) {
                String[] xy = line.split(",");
                m_rows.add(new double[] { Double.parseDouble(xy[0]), Double.parseDouble(xy[1]) });
            }
            in.close();
            coordinates.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The map is built only after the rows are read, because the geometrical data set copies
        // the collection when it is made. No similarity engine is given, since only positions and
        // scale() are used. A 400 x 400 panel leaves a 360 x 360 map.
        m_map = new MDS(new DataSet(m_rows, null), m_width - 2 * MARGIN, m_height - 2 * MARGIN) {
        };
        Iterator iterator = m_rows.iterator();
        while (iterator.hasNext()) {
            double[] row = (double[]) iterator.next();
            // Rows are double[] and keyed by identity, so two rows with equal coordinates still
            // keep apart.
            m_map.getGeoDataSet().setX(row, row[0]);
            m_map.getGeoDataSet().setY(row, row[1]);
        }
        m_map.scale();
    }

    /**
     * The ideal node is marked "Ideal", the other rows are numbered from 1 in the order of the
     * list the focus lays out.
     */
    public void paintComponent(Graphics g) {

        super.paintComponent(g);
        int number = m_idealIncluded ? 0 : 1;
        // Before the first runMDS, m_rows is empty and the still-null m_map is never read.
        Iterator iterator = m_rows.iterator();
        while (iterator.hasNext()) {
            Object row = iterator.next();
            int x = MARGIN + (int) m_map.getX(row);
            int y = MARGIN + (int) m_map.getY(row);
            g.setColor(number == 0 ? Color.red : Color.blue);
            g.fillOval(x - 3, y - 3, 6, 6);
            g.drawString(number == 0 ? "Ideal" : String.valueOf(number), x + 5, y - 5);
            number++;
        }
        if (m_duplicates.length() > 0) {
            g.setColor(Color.red);
            g.drawString("Mean AUC above 1: " + m_duplicates, MARGIN, getHeight() - MARGIN / 2);
        }
    }
}
