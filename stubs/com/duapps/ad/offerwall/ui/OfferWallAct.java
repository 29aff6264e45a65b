// Stand-in for the DU Ad Platform SDK's full offer wall screen.
package com.duapps.ad.offerwall.ui;

import android.app.Activity;

public class OfferWallAct extends Activity {
}
