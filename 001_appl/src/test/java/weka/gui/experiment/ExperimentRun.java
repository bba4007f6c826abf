/*
 * Writes two small ARFF data sets into the given folder and runs a three-run Weka experiment over
 * them, sending every result row to the given listener. run creates the files through dataset
 * before handing them to the Experiment, then turns on property iteration so that each classifier
 * in the property array is installed, in turn, as the split evaluator's classifier. initialize
 * must come before runExperiment, and postProcess after it.
 */
package weka.gui.experiment;

import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.PrintWriter;
import java.util.Random;

import javax.swing.DefaultListModel;

import weka.classifiers.Classifier;
import weka.classifiers.bayes.NaiveBayes;
import weka.classifiers.rules.OneR;
import weka.classifiers.rules.ZeroR;
import weka.experiment.ClassifierSplitEvaluator;
import weka.experiment.Experiment;
import weka.experiment.PropertyNode;
import weka.experiment.RandomSplitResultProducer;
import weka.experiment.ResultListener;

/**
 * Runs a small real Weka experiment, as the Experimenter does: ZeroR, OneR and NaiveBayes on the
 * data sets "lines" and "noise", three random splits each.
 */
class ExperimentRun {

    static Experiment run(ResultListener listener, File folder) throws Exception {
        DefaultListModel datasets = new DefaultListModel();
        datasets.addElement(dataset(folder, "lines", 0.05));
        datasets.addElement(dataset(folder, "noise", 0.4));
        ClassifierSplitEvaluator evaluator = new ClassifierSplitEvaluator();
        RandomSplitResultProducer producer = new RandomSplitResultProducer();
        producer.setSplitEvaluator(evaluator);

        Experiment exp = new Experiment();
        exp.setResultProducer(producer);
        exp.setResultListener(listener);
        exp.setRunLower(1);
        exp.setRunUpper(3);
        exp.setDatasets(datasets);
        exp.setUsePropertyIterator(true);
        // The path goes from the producer's splitEvaluator to that evaluator's classifier, so each
        // element of the property array replaces the classifier, giving one result per run, data
        // set and classifier: 3 × 2 × 3 = 18 rows.
        exp.setPropertyPath(new PropertyNode[] {
                new PropertyNode(evaluator, new PropertyDescriptor("splitEvaluator",
                        RandomSplitResultProducer.class), RandomSplitResultProducer.class),
                new PropertyNode(evaluator.getClassifier(), new PropertyDescriptor("classifier",
                        ClassifierSplitEvaluator.class), ClassifierSplitEvaluator.class) });
        exp.setPropertyArray(new Classifier[] { new ZeroR(), new OneR(), new NaiveBayes() });
        exp.initialize();
        exp.runExperiment();
        exp.postProcess();
        return exp;
    }

    /**
     * 60 points of the unit square, class a when x plus some noise is above 0.5.
     */
    private static File dataset(File folder, String name, double noise) throws Exception {
        File file = new File(folder, name + ".arff");
        PrintWriter out = new PrintWriter(file);
        out.println("@relation " + name);
        out.println("@attribute x numeric\n@attribute y numeric\n@attribute class {a,b}\n@data");
        // Seeding with the name's length makes each file the same on every call, and since "lines"
        // and "noise" both have 5 letters they share one stream of numbers and differ only in how
        // far the noise moves the class.
        Random random = new Random(name.length());
        for (int i = 0; i < 60; i++) {
            double x = random.nextDouble();
            // Each row draws x, y and then a Gaussian, in that order, so reordering the draws
            // changes every later row; with noise 0.4, x = 0.6 and a draw of -0.5 give 0.4, class
            // b.
            out.println(x + "," + random.nextDouble() + "," + (x + noise * random.nextGaussian() > 0.5 ? "a" : "b"));
        }
        out.close();
        return file;
    }
}
