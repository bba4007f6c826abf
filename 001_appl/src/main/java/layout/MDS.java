package layout;

import java.util.Iterator;
import java.util.Random;

import structure.DataSet;
import structure.GeometricalDataSet;

import util.StressMeasurement;

/**
 * This class is the superclass for all multidimentional Scaling based algorithms.
 */
public abstract class MDS {

    protected GeometricalDataSet geoDataSet;
    protected double     maxWidth;
    protected double     maxHeight;
    protected double     stress;
    protected double     scaleFactor = 1.;
    protected Random     random      = new Random();

    /**
     * Creates a multidimentional Scaling layout algorithm
     * with the specified data set and print size.
     *
     * @param d The data set.
     * @param w The print width.
     * @param h The print height.
     */
    public MDS(DataSet d, double w, double h) {
        this.geoDataSet   = new GeometricalDataSet(d);
        this.maxWidth     = w;
        this.maxHeight    = h;
    }

    public double getStress() {
        return stress;
    }

    /**
     * Compute positions.
     */
    public void computePositions() {
        doComputation();
        // Stress is measured before scaling, on the raw layout.
        stress = StressMeasurement.compute(geoDataSet);
        this.scale();

    }

    public void computePositionsWithoutScaling() {
        doComputation();
        stress = StressMeasurement.compute(geoDataSet);
    }

    /**
     * Do the computation for multidimentional Scaling based algorithms.
     */
    protected void doComputation() {
        // overide this method
    }

    public double getX(Object o) {
        return this.geoDataSet.getX(o);
    }

    public double getY(Object o) {
        return this.geoDataSet.getY(o);
    }

    /**
     * Set the position of the algorithm's processed coordinate to fit the
     * given print size. The aspect ratio of the layout is not changed.
     */
    public void scale() {
        double minX = Double.MAX_VALUE;
        // -Double.MAX_VALUE is the lowest double, so maxX and maxY are found below 0 too.
        double maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        double x;
        double y;

        Iterator iterator = geoDataSet.getDataset().getCollection().iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            x = this.geoDataSet.getX(element);
            y = this.geoDataSet.getY(element);

            if (x > maxX)
                maxX = x;

            if (y > maxY)
                maxY = y;

            if (x < minX)
                minX = x;

            if (y < minY)
                minY = y;
        }
        // The smaller of the two ratios is used so both axes fit while keeping the aspect ratio.
        // E.g. a 0-to-800 by 0-to-200 span into 400 by 400 gives min(0.5, 2) = 0.5. A zero span
        // gives an infinite ratio on that axis; with no span at all the layout keeps its size.
        this.scaleFactor = Math.min(1./(Math.abs(maxX - minX) / this.maxWidth),
        							1./(Math.abs(maxY - minY) / this.maxHeight));
        if (Double.isInfinite(this.scaleFactor))
            this.scaleFactor = 1.;

        iterator = geoDataSet.getDataset().getCollection().iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            x = this.geoDataSet.getX(element);
            y = this.geoDataSet.getY(element);
            // Shifting by the minimum first puts the layout's corner at (0, 0).
            this.geoDataSet.setX(element, this.scaleFactor * (x - minX));
            this.geoDataSet.setY(element, this.scaleFactor * (y - minY));
        }
    }

	public GeometricalDataSet getGeoDataSet() {
		return geoDataSet;
	}

	public void setGeoDataSet(GeometricalDataSet geoDataSet) {
		this.geoDataSet = geoDataSet;
	}

}
