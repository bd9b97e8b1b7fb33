/*
 * Runs background work behind an optional indeterminate progress dialog, which appears in
 * onPreExecute and is dismissed in onPostExecute, so subclasses that override either must call
 * super to keep that behaviour. When the user cancels a cancelable dialog, lpCancel runs: it
 * aborts the account service's HTTP requests and interrupts the task. executeInThreadPool and
 * executeSerial pick the executor and return the task for chaining. Each instance gets a sequence
 * id that is used to log how long it ran.
 */
package ru.zendavex.utill;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.sirenapp.app.R;

import java.util.concurrent.Executor;

import ru.zendavex.app.LPApplication;

/**
 * AsyncTask with default progress dialog and cancel active task button
 */
public abstract class LPAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private static final int DEF_TITLE = R.string.str_exchange_please_wait;
    private static final int DEF_CANCEL = R.string.err_interrupted;
    private static final String TAG = "LPAsyncTask";
    /**
     * Counter shared by all instances; each constructor pre-increments it, so the first task gets
     * id 1.
     */
    private static long idInit = 0;
    private final Context mContext;
    private final CharSequence loadTitle;
    protected ProgressDialog mDialog;
    private boolean mCancelable = true;
    protected boolean showDialog = true;
    private long id, start;
    private int messageId;

    public LPAsyncTask(Context context) {
        this(context, LPApplication.getInstance().getString(DEF_TITLE), DEF_CANCEL);
    }

    public LPAsyncTask(Context context, int messageCancelId) {
        this(context, LPApplication.getInstance().getString(DEF_TITLE), messageCancelId);
    }

    public LPAsyncTask(Context context, String progressTitle) {
        this(context, progressTitle, DEF_CANCEL);
    }

    /**
     * @param context       Used to show the progress dialog; no dialog when null
     * @param stringTitle   in case of overriding default title
     * @param messageCancel in case of overriding default error
     */
    public LPAsyncTask(Context context, String stringTitle, int messageCancel) {
        mContext = context;
        messageId = messageCancel;

        // One foreground span with the white color resource covers the whole title, so the dialog
        // message is drawn in that color.
        SpannableStringBuilder colorBuilder = new SpannableStringBuilder();
        colorBuilder.append(stringTitle);
        ForegroundColorSpan clrRed = new ForegroundColorSpan(LPApplication.getInstance().getResources().getColor(R.color.white));
        colorBuilder.setSpan(clrRed, 0, colorBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        loadTitle = colorBuilder;

        id = ++idInit;
        Log.d(TAG, "**** new LPAsyncTask created, id " + id);
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    /**
     * Check if dialog is cancelable
     */
    public boolean isCancelable() {
        return this.mCancelable;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Timing starts even when no dialog is shown, so both the completion log and the cancel
        // log report an elapsed time.
        start = System.currentTimeMillis();
        // A null context skips the dialog entirely; LPGeoLocation passes null to run dialog-less
        // tasks.
        if (mContext == null)
            return;

        // showDialog is read only here, so setShowDialog has to be called before the task is
        // executed.
        if (showDialog == true) {
            if (mCancelable)
                mDialog = ProgressDialog.show(mContext, "", loadTitle, true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (dialog != null)
                            dialog.cancel();
                        // lpCancel is posted to run on a later pass of this thread's message queue
                        // instead of inside the cancel callback.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                lpCancel();
                            }
                        });
                    }
                });
            else mDialog = ProgressDialog.show(mContext, "", loadTitle, true);
            mDialog.show();
        }
    }

    /**
     * call when dialog is forced to cancel
     */
    public void lpCancel() {
        LPApplication.getInstance().getAccountService().cancelAllHttpRequests();
        // Passing true interrupts the worker thread, and AsyncTask then delivers onCancelled
        // instead of onPostExecute.
        cancel(true);
    }

    @Override
    protected void onPostExecute(Result result) {
        // Elapsed time uses integer division, so 2500 ms is logged as 2 seconds.
        Log.d(TAG, "**** LPAsyncTask id " + id + " completed in " + (System.currentTimeMillis() - start) / 1000 + " seconds");
        // Any exception from dismissing is logged instead of propagating into the subclass's
        // onPostExecute.
        try {
            if (mDialog != null && mDialog.isShowing() && mDialog.isShowing())
                mDialog.dismiss();
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    @Override
    protected void onCancelled(final Result result) {
        // Only logs; the dialog is not dismissed here, and after a user cancel the cancel listener
        // has already closed it.
        Log.d(TAG, "**** LPAsyncTask id " + id + " cancelled in " + (System.currentTimeMillis() - start) / 1000 + " seconds");
    }

    public LPAsyncTask<Params, Progress, Result> executeInThreadPool(Params... params) {
        return executeTask(THREAD_POOL_EXECUTOR, params);
    }

    public LPAsyncTask<Params, Progress, Result> executeSerial(Params... params) {
        return executeTask(SERIAL_EXECUTOR, params);
    }

    private LPAsyncTask<Params, Progress, Result> executeTask(Executor executor, Params... params) {
        try {
            // IllegalStateException comes from executing a task that is already running or
            // finished; it is only logged and the task is not restarted. Any other throwable falls
            // back to execute, which uses AsyncTask's default executor.
            executeOnExecutor(executor, params);
        } catch (IllegalStateException e) {
            try {
                throw e;
            } catch (Exception e1) {
                Log.e(TAG, "", e1);
            }
        } catch (Throwable e) {
            try {
                execute(params);
            } catch (Exception e1) {
                Log.e(TAG, "", e1);
            }
        }
        // Returns this whatever happened, so callers such as LPGeoLocation keep a reference even
        // when execution failed.
        return this;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }
}
