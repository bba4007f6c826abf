package appl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class TestAPITest {

    /**
     * Kendall's tau between the values and the distances from the point of the smallest value: 1
     * when the points run in value order away from that end.
     */
    private static double order(TestPanel panel) {
        List values = new ArrayList(panel.dataset.getCollection());
        // The point of the smallest value is the end the order is measured from, at distance 0.
        Object first = Collections.min(values);
        double[] distance = new double[values.size()];
        for (int i = 0; i < values.size(); i++) {
            Object o = values.get(i);
            distance[i] = Math.hypot(panel.mds.getX(o) - panel.mds.getX(first), panel.mds.getY(o) - panel.mds.getY(first));
        }
        double sum = 0;
        for (int i = 0; i < values.size(); i++) {
            for (int j = i + 1; j < values.size(); j++) {
                // Each pair adds +1 when value and distance order agree, -1 when they disagree,
                // and 0 on a tie.
                sum += Math.signum(((Double) values.get(i)).compareTo((Double) values.get(j)))
                        * Math.signum(distance[i] - distance[j]);
            }
        }
        // There are n(n-1)/2 pairs, 124750 for 500 points, so the result lies between -1 and 1.
        return sum / (values.size() * (values.size() - 1) / 2);
    }

    @Test
    public void mainShowsFiveHundredPointsInValueOrderAlongOneLine() throws Exception {
        File log = new File("Coordinate_Log.txt");
        double best = -1;
        // Each run starts from random positions and now and then the line stays folded, so one run
        // in three must come out in order.
        for (int run = 0; run < 3 && best < 0.95; run++) {
            // The log is deleted first, so the wait below counts only this run's lines.
            log.delete();
            TestAPI.main(new String[0]);
            TestFrame frame = null;
            // Frames of earlier runs are disposed, so only this run's frame is still displayable.
            for (Frame shown : Frame.getFrames()) {
                if (shown instanceof TestFrame && shown.isDisplayable()) {
                    frame = (TestFrame) shown;
                }
            }
            TestPanel panel = (TestPanel) frame.getContentPane().getComponent(0);
            assertEquals(new Dimension(400, 400), frame.getSize());
            assertEquals(500, panel.dataset.getCollection().size());

            // Polls up to 100 times at 100 ms, 10 s in all, until the log holds a line per point.
            for (int wait = 0; wait < 100 && !(log.exists() && Files.readAllLines(log.toPath()).size() == 500); wait++) {
                Thread.sleep(100);
            }
            assertEquals(500, Files.readAllLines(log.toPath()).size());
            best = Math.max(best, order(panel));
            frame.dispose();
        }
        assertTrue("order " + best, best > 0.95);
    }
}
