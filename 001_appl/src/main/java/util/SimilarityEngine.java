package util;

/**
 * Class SimilarityEngine
 * Gives the target layout distance between two items of a data set; extend it with your own.
 */
public abstract class SimilarityEngine {

    /**
     * The value the layout tries to match as the distance between a and b; 0 for equal items.
     */
    public abstract double getSimilarity(Object a, Object b);
}
