/*
 * Extends the endless list adapter with a loading row that can be placed first or last, and with
 * flags the fragments use to steer reloads. The row's place follows fromTop through
 * getPendingPosition and isPendingPosition. The AtomicBoolean flags let loading code and UI code
 * share state without locks. appendCompleted closes every load in a fixed order that ends with
 * onDataReady.
 */
package com.commonsware.cwac.endless;

import android.content.Context;
import android.widget.ListAdapter;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The app's paging adapter. The loading row can sit above the items (setFromTop(true), as in the
 * chats, which page older messages in on top) or below them. The fragments drive reloads from the
 * first page themselves: prepareAppendTask() before, then either restartAppending() or the cycle
 * cacheInBackground(), setKeepOnAppending(), appendCachedData(), cleanUpAppendTask(), onDataReady(),
 * which is also the order of this adapter's own loads.
 */
public abstract class LPEndlessAdapter extends EndlessAdapter {

    /** The current load comes from a pull-to-refresh. */
    public final AtomicBoolean fromPull = new AtomicBoolean(false);
    /** No page has been shown yet. */
    public final AtomicBoolean is1stCall = new AtomicBoolean(true);
    /** The user asked for an update: the next restartAppending() loads at once, without waiting for the loading row to be shown. */
    public final AtomicBoolean manualUpdate = new AtomicBoolean(false);

    /**
     * Volatile, so a value written on one thread is visible to the next read on any other thread.
     */
    private volatile boolean fromTop = false;

    public LPEndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
        super(context, wrapped, pendingResource);
    }

    public void setFromTop(boolean fromTop) {
        // notifyDataSetChanged runs only on a real change, and it makes the list lay out again
        // with the loading row at its new end.
        if (this.fromTop != fromTop) {
            this.fromTop = fromTop;
            notifyDataSetChanged();
        }
    }

    public boolean getFromTop() {
        return fromTop;
    }

    /** The adapter holding the items. */
    public ListAdapter getAdapter() {
        return getWrappedAdapter();
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return super.getWrappedAdapter();
    }

    /** Called before a reload from the first page; subclasses set their loading mode here. */
    public void prepareAppendTask() {
    }

    /** Called after a load's items have been appended and before onDataReady(). */
    protected void cleanUpAppendTask() {
    }

    @Override
    public void restartAppending() {
        super.restartAppending();
        // getAndSet clears the flag in the same step that reads it, so one manual request starts
        // exactly one immediate load, even when restartAppending is called twice in a row.
        if (manualUpdate.getAndSet(false)) {
            startAppending();
        }
    }

    @Override
    protected int getPendingPosition() {
        // When loading from the top, the row is always position 0, ahead of every item.
        return fromTop ? 0 : super.getPendingPosition();
    }

    /** Below the items, any position past the end is the loading row too. */
    @Override
    protected boolean isPendingPosition(int position) {
        // For example, with the row below the items, getCount() at 11 and super's pending position
        // at 10, positions 11 and 12 also count as the loading row; with fromTop set, only super's
        // check applies.
        return super.isPendingPosition(position) || (!fromTop && position >= getCount() && getCount() > super.getPendingPosition());
    }

    @Override
    protected void appendCompleted(boolean keepOnAppending) {
        // The keep-on flag is set before the cached items are appended, and onDataReady comes
        // last, so it sees both the appended items and the finished clean-up.
        setKeepOnAppending(keepOnAppending);
        appendCachedData();
        cleanUpAppendTask();
        onDataReady();
    }
}
