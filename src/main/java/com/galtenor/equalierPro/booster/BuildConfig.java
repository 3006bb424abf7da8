package com.galtenor.equalierPro.booster;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
