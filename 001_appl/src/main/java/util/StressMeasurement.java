package util;

import structure.GeometricalDataSet;

/**
 * Class StressMeasurement
 * How far a layout is from its similarities.
 */
public class StressMeasurement {

    /**
     * Sum over all pairs of (layout distance - similarity)^2, over the sum of the squared
     * similarities: 0 when every distance matches its similarity.
     */
    public static double compute(GeometricalDataSet g) {
        double mismatch = 0;
        double total    = 0;
        for (int i = 0; i < g.size(); i++) {
            Object a = g.getItem(i);
            // Starting at i + 1 counts each unordered pair once and never sets an item against
            // itself.
            for (int j = i + 1; j < g.size(); j++) {
                Object b   = g.getItem(j);
                double sim = g.getSimilarity(a, b);
                double gap = g.getEuclideanDistance(a, b) - sim;
                mismatch += gap * gap;
                total    += sim * sim;
            }
        }
        // With fewer than two items, or all similarities 0, total is 0 and the result is NaN or
        // infinite.
        return mismatch / total;
    }
}
