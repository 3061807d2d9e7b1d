/*
 * Runs analytics work on one background worker thread. Callers add Runnables to a blocking queue
 * through sendHit, dispatch or queueToThread, and run takes and executes them in FIFO order.
 * Before its loop, run builds a BeldaViaServiceProxy on the worker, so proxy tasks run after it
 * exists. The proxy compares the current thread with getThread to decide whether to drain its own
 * queue or post the work back here. Any Throwable from setup or from a task sets mDisabled, after
 * which tasks are still taken off the queue but dropped.
 */
package beldavia.android.analytics;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.LinkedBlockingQueue;

public class BeldaViaThread extends Thread {
	// Volatile so that changes made on this thread are visible to other threads.
	private volatile BeldaViaServiceProxy mServiceProxy;
	private volatile boolean mDisabled = false;
	private volatile boolean mClosed = false;

    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
    private final Context mContext;
    
    private String appId;
    private String baseUrl;
	private static BeldaViaThread sInstance;

	private BeldaViaThread(Context ctx, String appId, String baseUrl) {
		super("BeldaViaThread");
		if (ctx != null) {
			this.mContext = ctx.getApplicationContext();
		} else {
			// A null context is kept as null rather than failing here.
			this.mContext = ctx;
		}
		
		if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(appId)) {
			throw new IllegalArgumentException("baseUrl and appId cannot be null");
		}
		
		this.appId = appId;
		this.baseUrl = baseUrl;
		
		// The thread starts only after appId and baseUrl are assigned, because run reads both to
		// build the proxy.
		start();
	}

	/**
	 * Only the first call's arguments are used; later calls return the existing instance
	 * unchanged.
	 */
	public static BeldaViaThread getInstance(Context ctx, String appId, String baseUrl) {
		if (sInstance == null) {
			sInstance = new BeldaViaThread(ctx, appId, baseUrl);
		}
		return sInstance;
	}

	public void sendHit(final Hit hit) {
		queueToThread(new Runnable() {
			@Override
			public void run() {
				if (Fields.DEBUG) {
                    Log.i("beldaviaThread queueToThread");
                }
				
				// Hand a copy of the hit to the proxy.
				mServiceProxy.putHit(new Hit(hit));
			}
		});
	}

	public void dispatch() {
		queueToThread(new Runnable() {
			@Override
			public void run() {
				mServiceProxy.dispatch();
			}
		});
	}

	void queueToThread(Runnable r) {
		queue.add(r);
	}

	/**
	 * Renders the full stack trace into a string so it can go into a single log call.
	 */
	private String printStackTrace(Throwable t) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintStream stream = new PrintStream(baos);
		t.printStackTrace(stream);
		stream.flush();
		return new String(baos.toByteArray());
	}

	/**
	 * Thread initialization and main loop. First creates the service proxy,
	 * then runs queued tasks until closed.
	 */
	@Override
	public void run() {
		try {
			if (mServiceProxy==null) {
				mServiceProxy = new BeldaViaServiceProxy(mContext, this, appId, baseUrl);
			}
		} catch (Throwable t) {
			if(Fields.DEBUG){
                Log.e("Error initializing the BeldaViaThread: " + printStackTrace(t));
            }
			
			// Print a log message, but do not throw; analytics stays disabled.
			if(Fields.DEBUG){
                Log.e("BeldaVia Analytics will not start up.");
            }
			mDisabled = true;
		}
		
		while (!mClosed) {
			try {
				Runnable r = queue.take();
				
				// A disabled thread still drains the queue, so callers never block, but the task
				// does not run.
				if (!mDisabled) {
					r.run();
				}
			} catch (InterruptedException e) {
                // An interrupt is only logged; the loop goes on for as long as mClosed is false.
                Log.i(e.toString());
			}catch (Throwable t) {
				if(Fields.DEBUG){
                    Log.e("Error on BeldaViaThread: " + printStackTrace(t));
                }
				// Squelch any other exceptions.
				if(Fields.DEBUG){
                    Log.e("BeldaVia Analytics is shutting down.");
                }
				mDisabled = true;
			}
		}
	}

	public LinkedBlockingQueue<Runnable> getQueue() {
        return queue;
    }

	
	/**
	 * Returns this worker, which the proxy checks to tell whether it is already on this thread.
	 */
	public Thread getThread() {
		return this;
	}
}
