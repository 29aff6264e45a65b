// Stand-in for the DU Ad Platform SDK's ad error.
package com.duapps.ad;

public class AdError {
}
