package net.lantetix.rockets7;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
