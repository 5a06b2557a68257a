// Stands in for the Pelvarix ad SDK's public ad type.
package com.pelvarix.ads;

public interface PelvarixAd {
}
