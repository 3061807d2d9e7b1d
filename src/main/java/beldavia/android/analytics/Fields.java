/*
 * A compile-time switch; while it is true, the dispatcher logs each upload's response code.
 */
package beldavia.android.analytics;

public final class Fields {
	public static final boolean DEBUG = true;
}
