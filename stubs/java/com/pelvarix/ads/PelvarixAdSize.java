// Stands in for the Pelvarix ad SDK's public banner sizes.
package com.pelvarix.ads;

public enum PelvarixAdSize {
    BANNER, SMART_BANNER, IAB_BANNER, IAB_MRECT, IAB_LEADERBOARD
}
