package beldavia.android.analytics;

/**
 * One analytics event. Type 0 is the type that the store uploads; realTime hits skip the store.
 */
public class Hit {
	public final String category;
	public final String action;
	public final String label;
	public final long mHitId;
	/* Wall-clock time in ms */
	public final long mHitTime;
	public final int mHitType;
	public final boolean realTime;

	public Hit(String category, String action, String label, long hitId, long hitTime, int hitType, boolean realTime) {
		this.category = category;
		this.action = action;
		this.label = label;
		this.mHitId = hitId;
		this.mHitTime = hitTime;
		this.mHitType = hitType;
		this.realTime = realTime;
	}

	public Hit(Hit hit) {
		this(hit.category, hit.action, hit.label, hit.mHitId, hit.mHitTime, hit.mHitType, hit.realTime);
	}
}
