/*
 * Holds one point as two double coordinates, POINT_X and POINT_Y, both 0.0 until set, and is
 * Serializable so Seat's point lists can be serialized.
 */
package renlevo.model;

import java.io.Serializable;

public class Point implements Serializable {
    private double POINT_X;
    private double POINT_Y;

    public double getPOINT_X() {
        return POINT_X;
    }

    public void setPOINT_X(double POINT_X) {
        this.POINT_X = POINT_X;
    }

    public double getPOINT_Y() {
        return POINT_Y;
    }

    public void setPOINT_Y(double POINT_Y) {
        this.POINT_Y = POINT_Y;
    }
}
