package util;

/**
 * Class Vector2D
 * A position or a force in the layout plane.
 */
public class Vector2D {

    /**
     * The fields are public and mutable, and mult and add change the vector for every holder of
     * it.
     */
    public double x;
    public double y;

    /**
     * Both components stay 0, giving the zero vector.
     */
    public Vector2D() {
    }

    public Vector2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    /**
     * Multiplies this vector by f in place.
     */
    public void mult(double f) {
        x *= f;
        y *= f;
    }

    /**
     * Adds v to this vector in place.
     */
    public void add(Vector2D v) {
        x += v.x;
        y += v.y;
    }

    /**
     * Returns a new vector, a + b; neither is changed.
     */
    public static Vector2D add(Vector2D a, Vector2D b) {
        return new Vector2D(a.x + b.x, a.y + b.y);
    }
}
