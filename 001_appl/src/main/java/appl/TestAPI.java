package appl;

import java.util.Random;
import java.util.Vector;

import layout.ChalmersSampling;

import structure.DataSet;

import util.SimilarityEngine;

/**
 * Class TestAPI
 * Ajouter une similarité et un layout.
 */
public class TestAPI {


    // Define print size in this example
    static double          width     = 400.0;
    static double          height    = 400.0;
    /**
     * Integers are drawn from 0 to range-1 and the similarity divides by range, so every
     * similarity lies in [0.0, 1.0).
     */
    static int             range     = 10000;
    /**
     * Must not exceed range, or the loop below can never find enough distinct values and never
     * ends.
     */
    static int             nbElements = 500;
    static Random          random    = new Random();

    /**
     * Main entry point.
     */
    public static void main(String[] args) {

        // create data to layout
        Vector data = new Vector();
        for (int i = 0; i < nbElements; i++) {
            Double obj = new Double(random.nextInt(range));
            // Redraws until the value is new, so the data set holds nbElements distinct values.
            while (data.contains(obj))
                obj = new Double(random.nextInt(range));
            data.add(obj);
        }

        // create an instance of your own similarity engine.
        MySimilarity sim     = new MySimilarity();
        // Above 60 elements ChalmersSampling lays out a sample kernel first; 500 gives a kernel of
        // max(sqrt(500), 60) = 60 items.
        DataSet d            = new DataSet(data, sim);
        ChalmersSampling mds = new ChalmersSampling(d, width, height);
        mds.computePositions();

        // display results
        new TestFrame(width, height, mds, d);
    }

    /**
     * This class shows how you can create your own similarity engine.
     */
    protected static class MySimilarity extends SimilarityEngine {
        /**
         * The value is the absolute difference over range, e.g. 1200 and 3700 give 2500 / 10000 =
         * 0.25.
         */
        public double getSimilarity(Object a, Object b) {
            // define the similarity between 0.0 and 1.0
            return (Math.abs(((Double) a).doubleValue() - ((Double) b).doubleValue()) / range);
        }
    }
}
