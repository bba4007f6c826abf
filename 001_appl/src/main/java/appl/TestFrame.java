/*
 * Opens a window of the given print size, fills it with a panel that draws the layout, and ends
 * the whole program when the window is closed.
 */
package appl;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import layout.MDS;

import structure.DataSet;

/**
 * Class TestFrame
 * Display a layout result.
 */
public class TestFrame extends JFrame {
    public TestFrame(double w, double h, MDS mds, DataSet d) {

        setSize((int) w, (int) h);
        setVisible(true);

        // Sizes are truncated to int.
        TestPanel pane = new TestPanel(mds, d, (int) w, (int) h);
        getContentPane().add(pane);
        pane.repaint();

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
    }
}
