package beldavia.android.analytics;

import android.content.Context;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Passes hits to the {@link BeldaViaAnalyticsStore}. Queued hits are written
 * to the store on the {@link BeldaViaThread}; calls made on any other thread
 * are posted to that thread's queue. Real-time hits are dispatched directly.
 */
public class BeldaViaServiceProxy {
	private final Context ctx;
	private final BeldaViaThread thread;
	private final Queue<Hit> queue = new ConcurrentLinkedQueue<Hit>();
	private BeldaViaAnalyticsStore store;

	BeldaViaServiceProxy(Context ctx, BeldaViaThread thread, BeldaViaAnalyticsStore store, String appId, String baseUrl) {
		this.ctx = ctx;
		this.thread = thread;
		
		if (store == null) {
			this.store = new BeldaViaAnalyticsStore(ctx, appId, baseUrl);
		} else {
			this.store = store;
		}
	}

	BeldaViaServiceProxy(Context ctx, BeldaViaThread thread, String appId, String baseUrl) {
		this(ctx, thread, null, appId, baseUrl);
	}

	public void putHit(Hit hit) {
		// Real-time hits skip the queue and the database and go to the dispatcher on the calling
		// thread.
		if(hit.realTime){
			dispatchRealTime(hit);
		}else{
			// The queue is concurrent because any thread may add. A hit added here is written by
			// whichever drain runs next on the worker thread.
			queue.add(hit);	
			sendQueue();
		}
	}

	public void dispatch() {
		dispatchToStore();
	}

	private void dispatchRealTime(final Hit hit) {
		store.dispatchRealTime(hit);
	}

	/**
	 * Writes the queued hits to the store on the BeldaViaThread, then dispatches.
	 */
	private synchronized void sendQueue() {
        // Off the worker thread the drain is reposted, so the store is only touched on the
        // BeldaViaThread.
        if (!Thread.currentThread().equals(thread.getThread())) {
            thread.getQueue().add(new Runnable() {
                @Override
                public void run() {
                	sendQueue();
                }
            });
        } else {
            while (!queue.isEmpty()) {
            	if(Fields.DEBUG){
            		Log.i("store putHit into database");
            	}
                Hit hit = queue.poll();
                store.putHit(hit);
            }
            
            if(Fields.DEBUG){
        		Log.i("store dispatchToStore");
        	}
            // Every drain ends with a dispatch attempt, even when no hit was written.
            dispatchToStore();
        }
    }

	private void dispatchToStore() {
			store.dispatch();
	}
}
