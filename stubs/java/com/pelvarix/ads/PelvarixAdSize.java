// Stands in for the Pelvarix ad SDK's public banner size: a width and height in dp, with the named sizes.
package com.pelvarix.ads;

public class PelvarixAdSize {
    public static final PelvarixAdSize BANNER = new PelvarixAdSize(320, 50);
    public static final PelvarixAdSize SMART_BANNER = new PelvarixAdSize(-1, -2);
    public static final PelvarixAdSize IAB_BANNER = new PelvarixAdSize(468, 60);
    public static final PelvarixAdSize IAB_MRECT = new PelvarixAdSize(300, 250);
    public static final PelvarixAdSize IAB_LEADERBOARD = new PelvarixAdSize(728, 90);

    public final int width;
    public final int height;

    public PelvarixAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PelvarixAdSize && ((PelvarixAdSize) other).width == width && ((PelvarixAdSize) other).height == height;
    }

    @Override
    public int hashCode() {
        return width * 31 + height;
    }
}
