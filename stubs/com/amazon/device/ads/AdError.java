// Stand-in for Amazon Publisher Services' bid error (com.amazon.device.ads.AdError).
package com.amazon.device.ads;

public class AdError {
}
