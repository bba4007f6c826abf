package layout;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import structure.DataSet;
import util.SimilarityEngine;

public class MDSTest {

    /**
     * Arrays compare by identity, so each of A, B and C is its own item in hash maps.
     */
    static final double[] A = { 0, 0 }, B = { 8, 0 }, C = { 0, 2 };

    /**
     * Items are their own raw positions, shifted, and similarities are their distances, so the
     * raw layout has no stress at all.
     */
    static class Fixed extends MDS {
        Fixed() {
            super(new DataSet(Arrays.asList(A, B, C), new SimilarityEngine() {
                public double getSimilarity(Object a, Object b) {
                    return Math.hypot(((double[]) a)[0] - ((double[]) b)[0], ((double[]) a)[1] - ((double[]) b)[1]);
                }
            }), 400, 400);
        }

        protected void doComputation() {
            for (Object o : geoDataSet.getDataset().getCollection()) {
                // Shifting by (-20, -3) keeps every distance, so stress stays 0 while raw and
                // scaled positions differ.
                geoDataSet.setX(o, ((double[]) o)[0] - 20);
                geoDataSet.setY(o, ((double[]) o)[1] - 3);
            }
        }
    }

    @Test
    public void stressIsMeasuredRawAndTheLayoutFitsThePrintSize() {
        Fixed mds = new Fixed();
        mds.computePositions();
        assertEquals(0, mds.getStress(), 1e-12);
        // The 8 by 2 layout moved to the corner and scaled by min(400/8, 400/2) = 50
        assertEquals(0, mds.getX(A), 1e-9);
        assertEquals(0, mds.getY(A), 1e-9);
        assertEquals(400, mds.getX(B), 1e-9);
        assertEquals(100, mds.getY(C), 1e-9);

        Fixed raw = new Fixed();
        raw.computePositionsWithoutScaling();
        // Raw B is 8 - 20 = -12, because the shift is kept when there is no scaling.
        assertEquals(-12, raw.getX(B), 1e-9);
        assertEquals(0, raw.getStress(), 1e-12);

        // A lone item has no span to fit: it keeps its size and goes to the corner.
        MDS one = new MDS(new DataSet(Arrays.asList(A), null), 400, 400) {
        };
        one.scale();
        assertEquals(0, one.getX(A), 0);
        assertEquals(0, one.getY(A), 0);
    }
}
