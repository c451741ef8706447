/*
 * Immutable pair of two values of any types, read through x and y.
 */
package de.fenrevia.pp_newsapp.presentation.lib;

public class Tuple<X, Y> {
    public final X x;
    public final Y y;

    public Tuple(X x, Y y) {
        this.x = x;
        this.y = y;
    }
}
