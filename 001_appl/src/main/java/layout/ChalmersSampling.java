package layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import structure.DataSet;

import util.SimilarityEngine;
import util.Vector2D;

/**
 * <b>ChalmersSampling</b>
 * 
 *  This algorithm is complementary to Chalmer's linear multidimensional
 * Scaling Algorithm. It takes the minor datas and put them in a kernel area
 * to be fed to Linear-MDS and place the others randomly but taking
 * into account the closest parent to them.
 */
public class ChalmersSampling extends MDS {
    private Random      random = new Random();
    protected ArrayList samples = null;
    protected ArrayList nodeList = new ArrayList();
    private DataSet     sampleDataSet;
    private ChalmersLinear chalmersLinearOnKernel = null;
    private HashMap     closestParents = new HashMap();

    private int         kernelMinimumSize = 60;

    public ChalmersSampling(DataSet d, double w, double h) {
        super(d, w, h);
    }

    /**
       Chalmer's algorithm applied on both sample dataset and the others
    */
    public void doComputation() {
        // Small data sets of at most 60 items are laid out directly by the linear algorithm, with
        // no sampling.
        if (this.geoDataSet.size() <=kernelMinimumSize) {
            ChalmersLinear linear = new ChalmersLinear(this.getGeoDataSet().getDataset(), maxWidth, maxHeight);

            // Unscaled positions are copied back, so this object's own scale step fits the whole
            // layout once.
            linear.computePositionsWithoutScaling();

            System.err.println("kernel stress "+linear.getStress());

            Iterator all = this.geoDataSet.getDataset().getCollection().iterator();
            while (all.hasNext()) {
                Object node = all.next();
                this.geoDataSet.setX(node, linear.getX(node));
                this.geoDataSet.setY(node, linear.getY(node));
            }
        } else {
            initParameters();

            // The kernel is laid out only once per instance; later calls reuse its positions.
            if (this.chalmersLinearOnKernel == null) {
                SimilarityEngine simEngine = geoDataSet.getDataset().getSimilarityEngine();

                // The kernel shares the similarity engine so its distances match those of the full
                // data set.
                DataSet kernelDataSet = new DataSet(samples, simEngine);

                this.chalmersLinearOnKernel = new ChalmersLinear(kernelDataSet, maxWidth, maxHeight);

                this.chalmersLinearOnKernel.setOptimisation();

                this.chalmersLinearOnKernel.computePositionsWithoutScaling();

                System.err.println("kernel stress "+chalmersLinearOnKernel.getStress());

                Iterator allInKernel = kernelDataSet.getCollection().iterator();
                while (allInKernel.hasNext()) {
                    Object node = allInKernel.next();
                    this.geoDataSet.setX(node, chalmersLinearOnKernel.getX(node));
                    this.geoDataSet.setY(node, chalmersLinearOnKernel.getY(node));
                }
            }

            Iterator nodeIter = geoDataSet.getDataset().getCollection().iterator();

            while (nodeIter.hasNext()) {
                Object node = nodeIter.next();
                // Kernel nodes keep their kernel positions; only the others are placed around
                // their closest parent.
                if (!samples.contains(node)) {
                    Vector2D nodePos = updatePosition(node);
                    this.geoDataSet.setX(node, nodePos.getX());
                    this.geoDataSet.setY(node, nodePos.getY());
                }
            }

            // Refinement stage to handle rare isolated points
            refinement();
        }
    }

    protected void initParameters() {
        nodeList = new ArrayList();
        // build sample
        if (samples == null)
            buildSample();
        buildClosestParentsHashMap();
    }

    // The sample size might have to be adapted...
    private void buildSample() {
        // Sample size is sqrt(n) but at least 60; e.g. 10000 items give 100, 500 items give 60.
        // The data set needs at least that many items, or sample() never ends.
        int sampleSize = (int) Math.sqrt(geoDataSet.size());
        if (sampleSize < this.kernelMinimumSize)
            sampleSize = kernelMinimumSize;
        samples = sample(sampleSize);
    }

    private ArrayList sample(int k) {
        ArrayList sample = new ArrayList();
        Random    random = new Random();
        int       size   = 0;
        while (size < k) {
            int index = random.nextInt(geoDataSet.size());
            Object o = geoDataSet.getItem(index);
            // Duplicates are rejected, so the result has k distinct items.
            if (!sample.contains(o)) {
                sample.add(o);
                size++;
            }
        }
        return sample;
    }

    private void buildClosestParentsHashMap() {
        Iterator nodeIter = geoDataSet.getDataset().getCollection().iterator();
        while (nodeIter.hasNext()) {
            Object node = nodeIter.next();
            double minCurrentDist = Double.MAX_VALUE;
            Object closestParent  = null;

            Iterator sampleIter = this.samples.iterator();
            while (sampleIter.hasNext()) {
                Object sampled = sampleIter.next();
                double distance = geoDataSet.getSimilarity(node, sampled);
                // A kernel node cannot be its own parent, so every node maps to a different
                // sample, or null if no sample qualifies.
                if ((distance < minCurrentDist) && (!sampled.equals(node))) {
                    minCurrentDist = distance;
                    closestParent  = sampled;
                }
            }
            closestParents.put(node, closestParent);
        }
    }

    /**
	 * This methods is used to find a temporary and useful sample set.
	 */
    protected ArrayList sampleOfSamples(int k) {
        ArrayList sample = new ArrayList();
        Random    random = new Random();
        int       size   = 0;
        
        while (size < k) {
            // k must not exceed the number of samples, or this loop never ends.
            int index = random.nextInt(this.samples.size());
            Object o = this.samples.get(index);
            if (!sample.contains(o)) {
                sample.add(o);
                size++;
            }
        }
        return sample;
    }

    protected Object findHDClosestParent(Object node) {
        return this.closestParents.get(node);
    }

    /**
	 * Compute the position of a node from the position of its closest parent
	 * and of temporary sample sets of the kernel.
	 */
    private Vector2D updatePosition(Object node) {
        Object  closestParent = findHDClosestParent(node);
        Vector2D nodePos = initialPosition(node, closestParent);
        // Five force steps, each against five random kernel nodes plus the parent.
        int nbIterations = 5;

        // Initial step size, decreased at each iteration
        double delta = nbIterations / maxWidth;
        for (int i = 0; i < nbIterations; i++) {
            ArrayList s      = sampleOfSamples(nbIterations);
            Vector2D     forces = computeForces(node, closestParent, s);
            forces.mult(delta);
            nodePos.add(forces);
            // Each step shrinks delta by a factor of 1 - 1/(2 ln n); with n = 500, about 8% per
            // step.
            delta = delta - (delta / (2 * Math.log(geoDataSet.size())));
        }
        return nodePos;
    }

    private Vector2D computeForces(Object node, Object closestParent, ArrayList ssample) {
        Vector2D force    = new Vector2D();

        // This adds to the caller's list, so the parent stays in the sample list after the call.
        if (!ssample.contains(closestParent))
            ssample.add(closestParent);
        Iterator allUsedNodes = ssample.iterator();
        while (allUsedNodes.hasNext()) {
            Object usedNode = allUsedNodes.next();
            double        forceIntensity = (this.geoDataSet.getSimilarity(node, usedNode) -
                                            this.geoDataSet.getEuclideanDistance(node, usedNode));
            Vector2D        unit = geoDataSet.unitVector2D(usedNode, node);
            unit.mult(forceIntensity);
            force = Vector2D.add(force, unit);
        }
        return force;
    }

    /**
     * The idea is to calculate as potential location for the node being
     * considered the centre point between its closest parent and the
     * closest parent of that parent.
    
      Keep in mind that more may be required than one time refinement given the distances
      and the size.
     */
    private Vector2D initialPosition(Object node,                                     Object closestParent) {
        // Placed midway between the parent and the parent's own closest parent.
        this.geoDataSet.setX(node, (geoDataSet.getX(closestParent) +
                                      geoDataSet.getX(closestParents.get(closestParent))) / 2);
        this.geoDataSet.setY(node, (geoDataSet.getY(closestParent) + this.geoDataSet.getY(closestParents.get(closestParent))) / 2);
        return new Vector2D(geoDataSet.getX(node), geoDataSet.getY(node));
    }

    

    /**
    Improve the layout by moving point back on the layout it they are too far
    according to the similarity. The fixer point (from a potential location) is random.
   
    */
    private void refinement() {
        Iterator nodeIter = geoDataSet.getDataset().getCollection().iterator();
        while (nodeIter.hasNext()) {
            Object node          = nodeIter.next();
            int    size          = 20;
            ArrayList  nearestSamples = new ArrayList();
            Object templateNode = node;
            int    nbSteps = 0;
            // The chain of parents is followed up to 30 steps, collecting at most 20 distinct
            // nodes.
            while (((nearestSamples.size()) < size) && (nbSteps < 30)) {
                // Find nearest samples
                Object o = closestParents.get(templateNode);
                templateNode = o;
                // A repeated parent means the chain has looped; a random node with similarity
                // below .2 is tried as a new start, up to 10 times.
                if (!nearestSamples.contains(o))
                    nearestSamples.add(o);
                else {
                    // introduce diversity by randomly looking for a node
                    /* 10 is just a precaution that seems ok :) */
                    boolean found = false;
                    for (int nbTries = 0; !found && (nbTries < 10); nbTries++) {
                        Object randomNode = geoDataSet.getItem(random.
                                nextInt(geoDataSet.size()));
                        if (geoDataSet.getSimilarity(node, randomNode) < .2) {
                            // 0.2 as a similarity value seems reasonably good
                            templateNode = randomNode;
                            found        = true;
                        }
                    }
                }
                nbSteps++;
            }

            // One step per collected node, starting at 0.1 and shrinking by the same factor as in
            // updatePosition.
            double delta = 0.1;
            for (int i = 0; i < nearestSamples.size(); i++) {
                Vector2D forces = computeForces(node, closestParents.get(node), nearestSamples);

                forces.mult(delta);
                geoDataSet.setX(node, geoDataSet.getX(node) + forces.getX());
                geoDataSet.setY(node, geoDataSet.getY(node) + forces.getY());
                delta = delta - delta / (2 * Math.log(geoDataSet.size()));
            }
        }                                                                       // end of while loop iterating over nodes
    }
}
