// Stands in for the Vpon ad SDK's splash ad data (type only).
package com.evrerio.pojo;

public class SplashAdData {
}
