/*
 * Turns a double into display text: the infinities and NaN become fixed phrases, and finite values
 * go through a float or double string with a trailing ".0" dropped and "E" lowercased.
 */
package me.dravino.surfaceplotter3d;

public class NumberFormat {
    private NumberFormat() {}

    public static String format(double value) {
        if (value == Double.POSITIVE_INFINITY) {
            return "out of range (+ve)";
        } else if (value == Double.NEGATIVE_INFINITY) {
            return "out of range (-ve)";
        } else if (Double.isNaN(value)) {
            return "undefined";
        } else {
            return formatFiniteValue(value);
        }
    }

    private static String formatFiniteValue(double value) {
        if (value == 0) {
            return "0";
        } else {
            double magnitude = Math.abs(value);
            String str;

            // A float would turn these magnitudes into 0 or infinity, so Double.toString keeps
            // them, e.g. 1.5E-50 becomes "1.5e-50".
            if ((magnitude < Float.MIN_VALUE)
                    || (magnitude > Float.MAX_VALUE)) {
                str = Double.toString(value);
            } else {
                str = Float.toString((float)value);
            }

            // 2.0 gives "2.0" and returns "2"; 1.0E20 does not end in ".0", so it becomes
            // "1.0e20".
            if (str.endsWith(".0")) {
                return str.substring(0, str.length() - 2);
            } else {
                return str.replace('E', 'e');
            }
        }
    }
}
