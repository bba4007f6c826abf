package structure;

import java.util.ArrayList;
import java.util.HashMap;

import util.Vector2D;

/**
 * Class GeometricalDataSet
 * The 2-D positions of a data set's items. Positions belong to this object, so a new one over the
 * same data set starts with every coordinate unset.
 */
public class GeometricalDataSet {

    protected DataSet   dataset;
    protected ArrayList items;
    /**
     * Positions are keyed by the items' equals and hashCode: equal items share one position, while
     * arrays, which compare by identity, each get their own.
     */
    protected HashMap   xs = new HashMap();
    protected HashMap   ys = new HashMap();

    public GeometricalDataSet(DataSet d) {
        dataset = d;
        // This is a snapshot, so items added to the collection later are neither numbered nor
        // positioned.
        items   = new ArrayList(d.getCollection());
    }

    public DataSet getDataset() {
        return dataset;
    }

    public int size() {
        return items.size();
    }

    /**
     * Items are numbered in the order of the data set's collection.
     */
    public Object getItem(int i) {
        return items.get(i);
    }

    /**
     * An unset coordinate reads as Double.MIN_VALUE.
     */
    public double getX(Object o) {
        return coordinate(xs, o);
    }

    public double getY(Object o) {
        return coordinate(ys, o);
    }

    public void setX(Object o, double x) {
        xs.put(o, Double.valueOf(x));
    }

    public void setY(Object o, double y) {
        ys.put(o, Double.valueOf(y));
    }

    private static double coordinate(HashMap map, Object o) {
        Double v = (Double) map.get(o);
        // Double.MIN_VALUE is the smallest positive double, about 4.9e-324, so an unset coordinate
        // acts as 0 in sums.
        return v == null ? Double.MIN_VALUE : v.doubleValue();
    }

    /**
     * The target distance between a and b, from the data set's similarity engine.
     */
    public double getSimilarity(Object a, Object b) {
        return dataset.getSimilarityEngine().getSimilarity(a, b);
    }

    /**
     * The distance between the positions of a and b.
     */
    public double getEuclideanDistance(Object a, Object b) {
        return Math.hypot(getX(b) - getX(a), getY(b) - getY(a));
    }

    /**
     * The unit vector pointing from the position of 'from' to that of 'to'; a zero vector when
     * both stand at one position.
     */
    public Vector2D unitVector2D(Object from, Object to) {
        double dx   = getX(to) - getX(from);
        double dy   = getY(to) - getY(from);
        double norm = Math.hypot(dx, dy);
        // Without this check the division below would give NaN components for two items at one
        // position.
        if (norm == 0)
            return new Vector2D();
        return new Vector2D(dx / norm, dy / norm);
    }
}
