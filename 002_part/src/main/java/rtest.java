/*
 * Reads a headerless comma-separated file of measures into an embedded R engine, computes pairwise
 * distances with the method named by args[3], and reduces them to two dimensions by classical
 * multidimensional scaling. Each point goes as an "x,y" line to the file args[1], followed by
 * args[2]. R must be ready before any call, and each eval uses variables set by earlier ones.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import org.rosuda.JRI.REXP;
import org.rosuda.JRI.Rengine;

public class rtest {

    public static void main(String[] args) {

        try {


            File exportFile = new File("exportForR.c");
            String m_path = exportFile.getAbsolutePath();
            // Appending "sv" turns "exportForR.c" into "exportForR.csv" in the working directory.
            m_path += "sv";
            String OSName = System.getProperty("os.name").toLowerCase();
            if (OSName.indexOf("windows") > -1) {
                // R file functions accept forward slashes on every platform.
                m_path = m_path.replace('\\', '/');
            }

            PrintStream writer = new PrintStream(new FileOutputStream(args[1]));
            String [] rArgs = {"--save"};

            Rengine engine = new Rengine(rArgs, false, null);

            // the engine starts R in a new thread, so we should wait until it's ready
            if (!engine.waitForR()) {
                System.exit(1);
            }


            engine.assign("csvPath", m_path);
            engine.eval("measures<-read.csv(file=csvPath,head=FALSE,sep=',')");
            // Drops one pair of matching quotes, so 'euclidean' and euclidean name the same
            // method.
            engine.assign("distMethod", unquote(args[3].trim()));
            engine.eval("desim <-dist(measures, method = distMethod, diag = TRUE, upper = TRUE, p = 2)");
            engine.eval("coordinates <- cmdscale(desim, k=2)");

            REXP coordinatesResult = engine.eval("coordinates");
            double[][] matrix = coordinatesResult.asDoubleMatrix();


            // Row i holds the two coordinates of input row i.
            for (int i = 0; i < matrix.length; i++) {
                writer.println(matrix[i][0] + "," + matrix[i][1]);
            }
            writer.println(args[2]);

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including missing arguments, exits with status 1.
            System.exit(1);
        }
        System.exit(0);
    }

    private static String unquote(String s) {
        if (s.length() >= 2) {
            char first = s.charAt(0);
            if ((first == '\'' || first == '"') && s.charAt(s.length() - 1) == first) {
                // Example: 'abc' gives abc, but 'abc" keeps both quotes because its ends differ.
                return s.substring(1, s.length() - 1);
            }
        }
        return s;
    }
}
