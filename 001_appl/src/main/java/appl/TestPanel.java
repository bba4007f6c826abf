/*
 * Draws every data item as a 3-by-3 rectangle at its layout position, coloured by its place in the
 * collection's iteration order, and logs each drawn position to a text file on every repaint.
 */
package appl;

import java.awt.Color;
import java.awt.Graphics;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Iterator;

import javax.swing.JPanel;

import layout.MDS;

import structure.DataSet;

/**
 * Class TestPanel
 * Display a layout result to the graphics context.
 */
public class TestPanel extends JPanel {

    MDS     mds;
    DataSet dataset;

    public TestPanel(MDS m, DataSet d, int w, int h) {
        setSize(w, h);
        mds     = m;
        dataset = d;
    }

    public void paintComponent(Graphics g) {
    try{
        // The log file is recreated, so it only holds the positions from the latest repaint.
        PrintStream p = new PrintStream(new FileOutputStream("Coordinate_Log.txt"));

        super.paintComponent(g);

        g.setColor(Color.black);
        Iterator iterator = dataset.getCollection().iterator();
        int count =0;
        while (iterator.hasNext()) {
                // Later checks override earlier ones: items 0-5 are black, 6-10 green, 11-13 red,
                // 14-15 orange, 16 blue and 17 onward yellow.
                if (count > 5)
                    g.setColor(Color.green);
               if (count > 10)
                    g.setColor(Color.red);
               if (count > 13)
                    g.setColor(Color.orange);
               if (count > 15)
                    g.setColor(Color.blue);
               if (count > 16)
                    g.setColor(Color.yellow);

            Object element = iterator.next();
            int x          = (int) mds.getX(element);
            int y          = (int) mds.getY(element);
            g.drawRect(x, y, 3, 3);
            // Counting after drawing makes the log number items from 1.
            count =count+1;
            p.println("count="+count+"  x="+x+"  y="+y);
        }
        p.close();

       } catch(Exception e) {
           // Any exception, including one from opening the log file, ends painting and is
           // reported.
           e.printStackTrace();
       }
    }
}
