package me.dravino.surfaceplotter3d;

// Static helpers for 3-component vectors stored as float arrays.
public class Vector {
    /**
     * Every method returns a new array and leaves its inputs unchanged. Only indices 0 to 2 are
     * read.
     */
    private Vector() {}

    // Creates and returns a new vector that goes from A to B.
    public static float[] createFromAtoB(float[] a, float[] b) {
        return new float[] {
                b[0] - a[0],
                b[1] - a[1],
                b[2] - a[2] };
    }

    // Creates and returns a new vector that goes from A to B.
    public static float[] createFromAtoB(float ax, float ay, float az,
                                         float bx, float by, float bz) {
        return new float[] {
                bx - ax,
                by - ay,
                bz - az };
    }

    // Adds a and b and returns the sum.
    public static float[] add(float[] a, float[] b) {
        return new float[] {
                a[0] + b[0],
                a[1] + b[1],
                a[2] + b[2] };
    }

    // Returns the vector v scaled by s.
    public static float[] scale(float[] v, float s) {
        return new float[] {
                v[0] * s,
                v[1] * s,
                v[2] * s };
    }

    // Returns the normalized vector.
    public static float[] normalize(float[] v) {
        // A zero-length vector makes every component 0/0, which gives NaN.
        float lenSq = v[0] * v[0] + v[1] * v[1] + v[2] * v[2];
        float old_len = (float)Math.sqrt(lenSq);
        return new float[] {
                v[0] / old_len,
                v[1] / old_len,
                v[2] / old_len };
    }

    // Returns u x v (cross product of u and v).
    public static float[] crossProduct(float[] u, float[] v) {
        // Right-handed order: (1,0,0) x (0,1,0) = (0,0,1). Swapping u and v negates the result.
        return new float[] {
                u[1] * v[2] - u[2] * v[1],
                -(u[0] * v[2] - u[2] * v[0]),
                u[0] * v[1] - u[1] * v[0] };
    }
}
