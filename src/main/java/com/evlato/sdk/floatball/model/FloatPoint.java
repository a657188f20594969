package com.evlato.sdk.floatball.model;

/**
 * Where the float ball sits: x and y in pixels of the game window (y -1: centred vertically; a
 * value past the edge is kept at the edge) and z, the distance in pixels a touch may move and
 * still count as a click (0: the system's touch slop).
 */
public class FloatPoint {
    public int x;
    public int y;
    public int z;

    public FloatPoint() {
        reset();
    }

    public FloatPoint(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Back to the middle of the left edge. */
    public void reset() {
        x = 0;
        y = -1;
        z = 0;
    }

    public void update(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * A preset place: 0 top left, 1 middle left, 2 bottom left, 3 top right, 4 middle right,
     * 5 bottom right.
     */
    public void setPosition(int preset) {
        // Integer.MAX_VALUE is past any right edge, so presets 3 to 5 put the ball at the right
        // edge.
        x = preset >= 3 ? Integer.MAX_VALUE : 0;
        // The remainder picks the row: 0 top, 1 centred (-1), 2 bottom, where Integer.MAX_VALUE is
        // kept at the bottom edge. z is left as it is.
        switch (preset % 3) {
            case 0:
                y = 0;
                break;
            case 1:
                y = -1;
                break;
            default:
                y = Integer.MAX_VALUE;
                break;
        }
    }

    public void setLocation(int x, int y, int touchScope) {
        update(x, y, touchScope);
    }
}
