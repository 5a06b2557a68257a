// Stands in for the Vpon ad SDK's banner sizes.
package com.evrerio.ads;

public enum VponAdSize {
    BANNER, SMART_BANNER, IAB_BANNER, IAB_MRECT, IAB_LEADERBOARD, LARGE_BANNER
}
