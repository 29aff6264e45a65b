// Stand-in for the DU Ad Platform SDK's native ad.
package com.duapps.ad.entity.strategy;

public class NativeAd {
}
