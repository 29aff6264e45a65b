/*
 * Wraps an offer-wall SDK for an Activity. init builds three things: an intent that launches the
 * full-screen offer wall, a simple wall that asks for several ads, and a one-ad banner at the
 * bottom of the screen. The public calls then drive these. Every public call posts its SDK work to
 * the UI thread with runOnUiThread, so init must run first, with a Context that is an Activity.
 * Ads appear only from each listener's onAdLoaded, which passes the delivered list to show on the
 * same wall.
 */
package com.bellaren.baidu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.duapps.ad.AdError;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.listad.SimpleOfferWall;
import com.duapps.ad.offerwall.ui.OfferWallAct;

import java.util.List;

public class ShowOfferWallAd {
	/**
	 * Must be an Activity, because every method casts it to Activity; any other Context fails with
	 * ClassCastException.
	 */
	Context mContext;
	Resources res;
	SimpleOfferWall mAd;
	SimpleOfferWall mBannerAd;
	Intent mIntent;
	Bundle mBundle;
	/**
	 * Set to true by the matching Init method and read only in log output.
	 */
	boolean useSimpleWall;
	boolean useFullWall;
	static final int mSPID = 136295;
	static final int mSBPID = 136311;
	static final int mPID = 151675;
	static final int mPointBase = 30;
	static final boolean mReward = false;
	static final int mAdNums = 6;

	private void InitBanner()
	{
		SimpleOfferWall.Listener adListener = new SimpleOfferWall.Listener() {
			public void onAdLoad() {
			}
			public void onAdShow() {			
			}
			@Override
			public void onAdDismissed() {
			}
			@Override
			public void onAdLoaded(List<NativeAd> adList) {
				if(mBannerAd != null)
				{
					mBannerAd.show(adList);
				}
			}
			@Override
			public void onAdError(AdError adError) {
			}
		};
		// Asks for a single ad, whereas the simple wall asks for mAdNums ads.
		mBannerAd = new SimpleOfferWall((Activity) mContext,  mSBPID, 1, adListener);
		mBannerAd.setPointBase(mPointBase);
		mBannerAd.setShowPointUnit(true);
		mBannerAd.setShowAdDesc(true);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// Worked example on a 1080x1920 screen: width 972 and height (int)(1920 *
		// 0.18229166666666666) = 350, so the banner sits at x = (1080 - 972) / 2 = 54 and y = 1920
		// - 350 = 1570.
		int width = (int) (screenWidth * 0.9);
		int height = (int) (screenHeight * 0.18229166666666666D);
		// Banner is centered horizontally and anchored to the bottom of the screen
		mBannerAd.setAbsolutePosition((screenWidth-width)/ 2, screenHeight - height);
		mBannerAd.setWidth(width);
		mBannerAd.setShowHead(false);
		mBannerAd.fill();
		System.out.println("   ----------     简单广告墙初始化完毕     -----------   " +useSimpleWall + "|" +  mBannerAd);
	}
	
	/**
	 * A value of 1 or more loads the banner, and 0 or a negative value closes it if it exists. The
	 * load branch has no null check, so init must have run first.
	 */
	public void ShowBanner(final int _showBanner)
	{
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				if(_showBanner >= 1)
				{
					mBannerAd.load();
				}
				else
				{
					if(mBannerAd != null)
					mBannerAd.close();
				}
			}
		});
	}
	
	private void InitSimpleOfferWall() {
		useSimpleWall = true;
		SimpleOfferWall.Listener adListener = new SimpleOfferWall.Listener() {
			public void onAdLoad() {
			}
			public void onAdShow() {			
			}
			@Override
			public void onAdDismissed() {
			}
			@Override
			public void onAdLoaded(List<NativeAd> adList) {
				if(mAd != null)
				{
					mAd.show(adList);
				}
			}
			@Override
			public void onAdError(AdError adError) {
			}
		};
		mAd = new SimpleOfferWall((Activity) mContext,  mSPID, mAdNums, adListener);
		mAd.setPointBase(mPointBase);
		mAd.setShowPointUnit(true);
		mAd.setShowAdDesc(true);
		mAd.setShowHead(true);
		mAd.fill();
		System.out.println("   ----------     简单广告墙初始化完毕     -----------   " +useSimpleWall);
	}

	private void InitFullOfferWall() {
		useFullWall = true;
		mIntent = new Intent(mContext, OfferWallAct.class);
		mBundle = new Bundle();
		mBundle.putInt("select_tab_id", 1);
		mBundle.putInt("pid", mPID);
		mBundle.putBoolean("display_home_as_up", true);
		mIntent.putExtras(mBundle);
		System.out.println("   ----------     详细广告墙初始化完毕     -----------   " +useFullWall);
	}

	/**
	 * Both flags are cleared before the Init steps set them again, so a repeated init leaves them
	 * true and replaces both walls and the intent.
	 */
	public void init(Context mContext) {
		System.out.println("初始化广告墙");
		this.mContext = mContext;
		this.res = this.mContext.getResources();
		useSimpleWall = false;
		useFullWall = false;
		InitFullOfferWall();
		InitSimpleOfferWall();
		InitBanner();
	}
	
	/**
	 * Only fills both walls again; nothing is shown until a later load delivers ads to onAdLoaded.
	 */
	public void Load()
	{
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				if(mAd != null)
				{
					mAd.fill();
				}
				if(mBannerAd != null)
				{
					mBannerAd.fill();
				}
			}
		});		
	}
	
	/**
	 * Starts the activity with the extras set in InitFullOfferWall; if init has not run, the
	 * intent passed is null.
	 */
	public void showFullAD() {
		System.out.println("   ----------     显示详细广告墙     -----------   " +useFullWall);
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				if (mContext != null) {
					mContext.startActivity(mIntent);
				}
			}
		});

	}
	
	/**
	 * Triggers the simple wall's load; display happens only when its listener receives the ad
	 * list.
	 */
	public void showAD() {
		System.out.println("   ----------     显示简单广告墙     -----------   " +useSimpleWall);
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				if (mAd  != null) {
					mAd.load();
				}
			}
		});
	}

}
