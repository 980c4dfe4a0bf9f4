/*
 * Names page formats; getAspectRatio returns a fixed ratio below 1 for each paper size, such as
 * 0.707 for DIN_AX, and throws IllegalStateException for AUTO and CUSTOM, which have no fixed
 * ratio.
 */
package com.telradex.android.imaging.page;

public enum PageFormat {
    AUTO,
    CUSTOM,
    DIN_AX,
    LETTER,
    US_EXECUTIVE,
    US_LONG;


    public double getAspectRatio() {
        final double raspectRatio;

        switch (this) {
            case US_LONG:
                raspectRatio = 0.60714;
                break;
            case US_EXECUTIVE:
                raspectRatio = 0.6902;
                break;
            case DIN_AX:
                raspectRatio = 0.707;
                break;
            case LETTER:
                raspectRatio = 0.7742;
                break;
            case CUSTOM:
            case AUTO:
            default:
                throw new IllegalStateException("Cannot return aspect ratio for current enum value: " + toString());
        }
        return raspectRatio;
    }

}
