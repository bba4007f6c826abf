package structure;

import java.util.Collection;

import util.SimilarityEngine;

/**
 * Class DataSet
 * The items to lay out, with the similarity engine that compares them.
 */
public class DataSet {

    protected Collection       collection;
    protected SimilarityEngine similarityEngine;

    /**
     * The collection is kept as given, so it is iterated in its own order.
     */
    public DataSet(Collection c, SimilarityEngine s) {
        // Only the reference is kept, so later changes to c show through getCollection.
        collection       = c;
        similarityEngine = s;
    }

    public Collection getCollection() {
        return collection;
    }

    public SimilarityEngine getSimilarityEngine() {
        return similarityEngine;
    }
}
