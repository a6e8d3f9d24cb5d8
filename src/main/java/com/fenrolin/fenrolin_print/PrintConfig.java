package com.fenrolin.fenrolin_print;

/**
 * The print settings the Dart side sends as JSON: paper type (0 gap, 1 continuous, 2 black mark),
 * gap and black mark in mm, density (tickness) 0–15, speed 0–10, and the horizontal and vertical
 * offsets in mm, where 10 means none.
 */
public class PrintConfig {
    private int pagerType;
    private int gap;
    private int gapBlack;
    private int tickness;
    private int speed;
    private int horizontalIndex;
    private int verticalIndex;

    public int getPagerType() {
        return pagerType;
    }

    public int getGap() {
        return gap;
    }

    public int getGapBlack() {
        return gapBlack;
    }

    public int getTickness() {
        return tickness;
    }

    public int getSpeed() {
        return speed;
    }

    public int getHorizontalIndex() {
        return horizontalIndex;
    }

    public int getVerticalIndex() {
        return verticalIndex;
    }
}
