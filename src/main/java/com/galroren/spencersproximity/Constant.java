/*
 * Holds mutable static server addresses that the whole app reads at call time, starting from
 * BatchSubscriptionSync's service fields.
 */
package com.galroren.spencersproximity;

/**
 * Server addresses. SplashActivity points SITE_URL and BASE_URL at the address in ip.txt, or at
 * the live ones.
 */
public class Constant {
	public static String SITE_URL_Live = BatchSubscriptionSync.SERVICE_SITE_URL;
	public static String BASE_URL_Live = BatchSubscriptionSync.SERVICE_BASE_URL;
	public static String IMAGE_URL = BatchSubscriptionSync.SERVCE_IMAGE_URL;
	/**
	 * Java copies the field values once, at class initialization, so later assignments to the live
	 * fields or to BatchSubscriptionSync's fields do not reach SITE_URL or BASE_URL.
	 */
	public static String SITE_URL = SITE_URL_Live;
	public static String BASE_URL = BASE_URL_Live;
	public static String imagePath;
}
