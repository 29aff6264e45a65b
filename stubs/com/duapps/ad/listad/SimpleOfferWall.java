// Stand-in for the DU Ad Platform SDK's simple offer wall.
package com.duapps.ad.listad;

import android.app.Activity;
import android.util.Log;

import com.duapps.ad.AdError;
import com.duapps.ad.entity.strategy.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class SimpleOfferWall {
	public interface Listener {
		void onAdLoaded(List<NativeAd> adList);
		void onAdError(AdError adError);
		void onAdDismissed();
	}

	int pid, adNum, shown, x, y, width;
	Listener listener;
	List<NativeAd> ready = new ArrayList<NativeAd>();

	public SimpleOfferWall(Activity activity, int pid, int adNum, Listener listener) {
		this.pid = pid;
		this.adNum = adNum;
		this.listener = listener;
	}

	public void setPointBase(int pointBase) {}
	public void setShowPointUnit(boolean show) {}
	public void setShowAdDesc(boolean show) {}
	public void setShowHead(boolean show) {}

	public void setAbsolutePosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void fill() {
		while (ready.size() < adNum)
			ready.add(new NativeAd());
		Log.i("SimpleOfferWall", "filled " + this);
	}

	public void load() {
		if (ready.isEmpty())
			fill();
		List<NativeAd> ads = ready;
		ready = new ArrayList<NativeAd>();
		listener.onAdLoaded(ads);
	}

	public void show(List<NativeAd> ads) {
		shown = ads.size();
		Log.i("SimpleOfferWall", "showing " + this);
	}

	public void close() {
		shown = 0;
		Log.i("SimpleOfferWall", "closed " + this);
		listener.onAdDismissed();
	}

	public String toString() {
		return pid + ": " + ready.size() + " ready, " + shown + " shown at " + x + "," + y + " width " + width;
	}
}
