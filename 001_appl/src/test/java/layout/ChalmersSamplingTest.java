package layout;

import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import structure.DataSet;
import util.SimilarityEngine;

public class ChalmersSamplingTest {

    /** As in appl.TestAPI: distinct values below 10000, the similarity |a-b|/10000. */
    static DataSet values(int n) {
        Vector data = new Vector();
        for (int i = 0; i < n; i++) {
            // Integer division happens before boxing, so for n = 20 the values are 0, 500, ...,
            // 9500 and similarities lie in [0, 0.95].
            data.add(Double.valueOf(i * 10000 / n));
        }
        return new DataSet(data, new SimilarityEngine() {
            public double getSimilarity(Object a, Object b) {
                return Math.abs((Double) a - (Double) b) / 10000;
            }
        });
    }

    // Sampling would need a kernel of 60 and never end on 20 items. Below 11 items there are
    // fewer other items than a V set holds, below 16 fewer than V and S hold.
    @Test(timeout = 20000)
    public void smallSetIsLaidOutWholeByChalmersLinear() {
        for (int n : new int[] { 20, 13, 10 }) {
            DataSet d = values(n);
            ChalmersSampling mds = new ChalmersSampling(d, 400, 400);
            mds.computePositions();

            // A random layout over 400 x 400 has a stress in the tens of thousands.
            assertTrue("stress " + mds.getStress(), mds.getStress() < 1);
            for (Object o : d.getCollection()) {
                // The small excess over 400 allows for rounding when the layout is scaled to 400.
                assertTrue(mds.getX(o) >= 0 && mds.getX(o) <= 400.0001);
                assertTrue(mds.getY(o) >= 0 && mds.getY(o) <= 400.0001);
            }
        }
    }

    @Test
    public void optimisedChalmersLinearMatchesTheSimilarities() {
        ChalmersLinear linear = new ChalmersLinear(values(30), 400, 400);
        linear.setOptimisation();
        // The layout is left unscaled, and the assertion is on stress alone.
        linear.computePositionsWithoutScaling();
        assertTrue("stress " + linear.getStress(), linear.getStress() < 1);
    }
}
