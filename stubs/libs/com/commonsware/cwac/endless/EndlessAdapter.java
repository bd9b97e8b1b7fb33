// Stand-in for CWAC EndlessAdapter (com.commonsware.cwac:endless), which no package registry serves: only the members this project calls.
package com.commonsware.cwac.endless;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.commonsware.cwac.adapter.AdapterWrapper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps a list adapter and, while keepOnAppending is set, adds a loading row after its items. When
 * the list shows that row, cacheInBackground() runs on a background thread (one load at a time);
 * then, on the main thread, appendCachedData() moves the loaded items into the wrapped adapter and
 * onDataReady() refreshes the list. cacheInBackground()'s result says whether more can be loaded.
 */
public abstract class EndlessAdapter extends AdapterWrapper {
    private static final String TAG = "EndlessAdapter";

    private final Context context;
    private final int pendingResource;
    private final AtomicBoolean keepOnAppending = new AtomicBoolean(true);
    private View pendingView;
    private AppendTask task;

    public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
        super(wrapped);
        this.context = context;
        this.pendingResource = pendingResource;
    }

    /** Loads the next items off the main thread; returns whether there may be more after them. */
    protected abstract boolean cacheInBackground() throws Exception;

    /** Moves the items loaded by cacheInBackground() into the wrapped adapter (main thread). */
    protected abstract void appendCachedData();

    public void setKeepOnAppending(boolean keepOnAppending) {
        if (this.keepOnAppending.getAndSet(keepOnAppending) != keepOnAppending) {
            notifyDataSetChanged();
        }
    }

    /** Shows the loading row again, so that the next time the list shows it more items are loaded. */
    public void restartAppending() {
        keepOnAppending.set(true);
        notifyDataSetChanged();
    }

    /** Called after appendCachedData(): refreshes the list. */
    public void onDataReady() {
        notifyDataSetChanged();
    }

    /** The loading row, inflated from the layout given to the constructor. */
    protected View getPendingView(ViewGroup parent) {
        if (context == null || pendingResource == 0) {
            throw new IllegalStateException("give a pending layout to the constructor or override getPendingView()");
        }
        return LayoutInflater.from(context).inflate(pendingResource, parent, false);
    }

    /** Where the loading row is: after the wrapped items. */
    protected int getPendingPosition() {
        return super.getCount();
    }

    protected boolean isPendingPosition(int position) {
        return keepOnAppending.get() && position == getPendingPosition();
    }

    private int toWrappedPosition(int position) {
        return keepOnAppending.get() && position > getPendingPosition() ? position - 1 : position;
    }

    /** Starts cacheInBackground() unless a load is already running. */
    protected void startAppending() {
        if (task == null) {
            task = new AppendTask();
            // cacheInBackground() always runs on a pool thread, whereas the library can also run
            // it on the main thread through setRunInBackground(false).
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /** Main-thread end of a load: records whether more can come, appends and refreshes. */
    protected void appendCompleted(boolean keepOnAppending) {
        setKeepOnAppending(keepOnAppending);
        appendCachedData();
        onDataReady();
    }

    @Override
    public int getCount() {
        return super.getCount() + (keepOnAppending.get() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return isPendingPosition(position) ? null : super.getItem(toWrappedPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return isPendingPosition(position) ? -1 : super.getItemId(toWrappedPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        return isPendingPosition(position) ? IGNORE_ITEM_VIEW_TYPE : super.getItemViewType(toWrappedPosition(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isPendingPosition(position) && super.isEnabled(toWrappedPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isPendingPosition(position)) {
            if (pendingView == null) {
                pendingView = getPendingView(parent);
            }
            startAppending();
            return pendingView;
        }
        return super.getView(toWrappedPosition(position), convertView, parent);
    }

    private final class AppendTask extends AsyncTask<Void, Void, Boolean> {
        private Exception error;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                return cacheInBackground();
            } catch (Exception e) {
                error = e;
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean keepOnAppending) {
            task = null;
            pendingView = null;
            // A failed load is only logged and ends appending, whereas the library passes the
            // error to onException(pendingView, e), which a subclass may override to keep
            // appending.
            if (error != null) {
                Log.e(TAG, "loading more items failed", error);
                setKeepOnAppending(false);
            } else {
                appendCompleted(keepOnAppending);
            }
        }
    }
}
