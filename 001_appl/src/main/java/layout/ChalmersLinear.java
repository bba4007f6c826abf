package layout;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import structure.DataSet;

import util.Vector2D;

/**
 * <b>ChalmersLinear</b>
 *
 */
public class ChalmersLinear extends MDS {

    /**
    * When set to true, the iterations are repeated until the stress is
    * low enough or 50 rounds have been done.
    */
    private boolean     optimized = false;

    /**
     * The factor applied to the forces when moving a node.
     */
    private double      delta;
    private ArrayList   nodeList;
    private HashMap     Vneighbors;
    private ArrayList   Sneighbors;
    /**
     * Each node keeps VSize neighbours in its V set; initParameters lowers it to the number of
     * other items, so fillVSets can always find enough distinct neighbours.
     */
    private int         VSize  = 10;
    /**
     * Each updateVS call stops after SSize distinct samples outside V; initParameters lowers it to
     * the number of items outside V and the node itself.
     */
    private int         SSize  = 5;
    private int numberOfIterations = 0;

    public ChalmersLinear(DataSet d, double w, double h) {
        super(d, w, h);
        // Starts at the largest value until computePositions records the measured stress.
        stress = Double.MAX_VALUE;
    }

    /**
     * Iterates over i items of the high dimensional data-set and times n the number of iterations.
     */
    protected void doComputation() {

        try{

        PrintStream p = new PrintStream(new FileOutputStream("MDS_Log.txt"));



        p.println("point 1");

        // Order matters: initParameters creates the lists, randomInit fills nodeList and the empty
        // V sets, and fillVSets reads both.
        initParameters();
        randomInit();
        fillVSets();

        if (optimized) {
            double actualStress   = getStress();
            int nbIter            = 0;
            p.println("point 5: actualStress="+actualStress);
            // Optimised runs repeat full iteration rounds until stress is at most 0.000002 or 50
            // rounds have run.
            while ((actualStress > 0.000002) && (nbIter < 50)) {
                p.println("point 6: actualStress="+actualStress +" nbIter="+nbIter);
                doIterations();
                actualStress   = getStress();
                nbIter++;
            }
        } else
            doIterations();
        p.close();

} catch(Exception e) {
      throw new RuntimeException(e);
}
    }

    /**
     * Initialize the process' parameters
     */
    protected void initParameters() {
        nodeList   = new ArrayList();
        Vneighbors = new HashMap();
        Sneighbors = new ArrayList();
        int    N   = this.geoDataSet.size();

        // Zero means unset; the default is one pass per item, e.g. 60 passes for a 60-item kernel.
        if (getNumberOfIterations() == 0)
            this.setNumberOfIterations(N);

        this.delta = 0.1;
        VSize = Math.min(VSize, N - 1);
        SSize = Math.min(SSize, N - 1 - VSize);
    }

    protected void doIterations() {
        /**
            Update the V sets with smaller distances, then update the
            positional information wrt. their neighbors
         */
        for (int nbIterations = 0; nbIterations < this.getNumberOfIterations(); nbIterations++) {
            // delta stays at 0.1 here, so this condition always holds in the shown code.
            if (delta > 0.00001) {
                Iterator                    nodeIter = this.geoDataSet.getDataset().getCollection().iterator();

                while (nodeIter.hasNext()) {
                    Object node = nodeIter.next();
                    // V is refreshed before the force step, so the move uses the nearer neighbours
                    // just found.
                    updateVS(node);
                    Vector2D nodePos = updatePosition(node);
                    // Positions are written at once, so later nodes in the same pass see the moved
                    // node.
                    geoDataSet.setX(node, nodePos.x);
                    geoDataSet.setY(node, nodePos.y);
                }
            }
        }
    }

    /**
     * The aim is to fill the Vneighbors which is filled with random samples only once at the beginning.
     * The number of random samples depend on VSize.
     */
    private void fillVSets() {
  try{
        PrintStream p = new PrintStream(new FileOutputStream("VS_Log.txt"));
        p.println("point 1");

        Iterator nodeIter = geoDataSet.getDataset().getCollection().iterator();
        p.println("point 2");
        
        while (nodeIter.hasNext()) {
            p.println("point 3, nodeIter.hasNext()="+nodeIter.hasNext());
            Object    node     = nodeIter.next();
            ArrayList Vneigh   = (ArrayList) Vneighbors.get(node);
            int       nbNodesInV = 0;
            while (nbNodesInV < VSize) {
                p.println("point 4 nbNodesInV="+nbNodesInV+"  VSize="+VSize);
                //  Compute a random index 'i' in the range [0,1,...,n-1] where
                //  n is the size of the distribution.
                Random random  = new Random();
                int    card    = this.geoDataSet.size();
                int    randIndex = random.nextInt(card);
                //  Select the corresponding sample from the size of data-set.
                Object sample  = nodeList.get(randIndex);

                // Redraws until the sample is neither already in V nor the node itself, so V holds
                // VSize distinct other nodes.
                while ((Vneigh.contains(sample)) || (sample.equals(node))) {
                    randIndex = random.nextInt(card);
                    sample    = nodeList.get(randIndex);
                    p.println("point 5 sample="+sample +"   randIndex="+randIndex);

                }
                Vneigh.add(sample);
                nbNodesInV++;
            }
        }
        p.close();
} catch(Exception e) {
      throw new RuntimeException(e);
}
    }

   
    /**
     * Compute the new position of the given node on the graphic dimensionality
     * and return it.
     */
    private Vector2D updatePosition(Object node) {
        Vector2D nodePos = new Vector2D(this.geoDataSet.getX(node),
                                        this.geoDataSet.getY(node));
        Vector2D forces = computeForces(node);
        // The summed force is scaled by delta (0.1), so a node moves a tenth of the combined
        // mismatch per step.
        forces.mult(delta);
        nodePos.add(forces);

        return nodePos;
    }

    /**
     * To compute the attractive and repulsive forces that result
     * from the distances between the nodes and only to their nodes in
     * the V sample set.
     */
    private Vector2D computeForces(Object node) {

        Vector2D      force = new Vector2D();
        Iterator      vIter = ((ArrayList) Vneighbors.get(node)).iterator();

        while (vIter.hasNext()) {
            Object neigh         = vIter.next();
            // Positive when the target value exceeds the layout distance, negative when the points
            // are too far apart; the sign sets the direction along the unit vector.
            double        forceIntensity = (this.geoDataSet.getSimilarity(node, neigh) - this.geoDataSet.getEuclideanDistance(node, neigh));
            Vector2D        unit          = geoDataSet.unitVector2D(neigh, node);
            Vector2D      localForce    = new Vector2D(unit.getX() * forceIntensity, unit.getY() * forceIntensity);
            force = Vector2D.add(force, localForce);
        }
        return force;
    }

    /**
     * Get the SSize random nearest nodes from V, to form the S sample set.
     */
    private void updateVS(Object node) {
        int       nbNodesAddedInS = 0;

        Object maxNode = null;
        Sneighbors.clear();
        //  Compute a random index in the range of the data-set
        ArrayList Vneigh  = (ArrayList) Vneighbors.get(node);
        Random    random2 = new Random();
        int       card    = this.geoDataSet.size();
        while (nbNodesAddedInS < SSize) {
            int    randIndex = random2.nextInt(card);
            Object sample    = nodeList.get(randIndex);
            // Candidates already in V or equal to the node are skipped.
            while ((Vneigh.contains(sample)) || (sample.equals(node))) {
                randIndex = random2.nextInt(card);
                sample    = nodeList.get(randIndex);
            }

            double distn   = geoDataSet.getSimilarity(sample, node);
            double maxDist = this.maxDistance(node, Vneigh);
            // A sample closer than the farthest V member replaces it, so V only grows nearer;
            // these swaps do not count toward SSize.
            if (distn < maxDist) {
                maxNode = this.maxNodeDistance(node, Vneigh);
                Vneigh.remove(maxNode);
                Vneigh.add(sample);
            } else {
                // Only distinct samples count, so the loop ends after SSize distinct non-improving
                // samples.
                if (!Sneighbors.contains(sample)) {
                    Sneighbors.add(sample);

                    nbNodesAddedInS++;
                }
            }
        }
    }

    /**
     * Get the neighbor farthest from the given node
     */
    private Object maxNodeDistance(Object sample, ArrayList Vneigh) {
        Iterator iter   = Vneigh.iterator();
        // Double.MIN_VALUE is the smallest positive double, not the most negative; with
        // similarities of 0 throughout no node is chosen and null is returned.
        double   max    = Double.MIN_VALUE;
        Object maxNode = null;
        while (iter.hasNext()) {
            Object node = iter.next();
            if (max < geoDataSet.getSimilarity(sample, node)) {
                max     = Math.max(max, this.geoDataSet.getSimilarity(sample, node));
                maxNode = node;
            }
        }
        return maxNode;
    }

    /**
     * Find the maximal relative distance between the given node and its neighbors.
     */
    private double maxDistance(Object sample, ArrayList Vneigh) {
        Iterator iter = Vneigh.iterator();
        // Starts at the smallest positive double, so an empty V or all-zero similarities give that
        // tiny value rather than 0.
        double   max  = Double.MIN_VALUE;
        while (iter.hasNext()) {
            Object node = iter.next();
            max = Math.max(max, geoDataSet.getSimilarity(sample, node));
        }
        return max;
    }

    /**
     * An initial random layout is created on the
     * basis of the size of the high-dimensional dataset.
     *
     */
    private void randomInit() {
        Iterator nodeIter  = geoDataSet.getDataset().getCollection().iterator();
        boolean  givenData = false;
        // Stops at the first node that already has coordinates, so later nodes are neither listed
        // in nodeList nor given V sets.
        while (nodeIter.hasNext() && !givenData) {
            Object node = nodeIter.next();
            nodeList.add(node);
            Vneighbors.put(node, new ArrayList());
            double x = this.geoDataSet.getX(node);
            double y = this.geoDataSet.getY(node);
            // Double.MIN_VALUE is treated as the marker for an unset coordinate.
            if ((x == Double.MIN_VALUE) || (y == Double.MIN_VALUE)) {
                // Unset nodes are placed uniformly in [0, maxWidth) by [0, maxHeight).
                geoDataSet.setX(node, random.nextDouble() * this.maxWidth);
                geoDataSet.setY(node, random.nextDouble() * this.maxHeight);
            } else
                givenData = true;
        }
    }

    protected int getNumberOfIterations() {
        return this.numberOfIterations;
    }

    protected void setNumberOfIterations(int n) {
        this.numberOfIterations = n;
    }

    protected double getDelta() {
        return this.delta;
    }

    public void setOptimisation() {
        this.optimized = true;
    }
}
