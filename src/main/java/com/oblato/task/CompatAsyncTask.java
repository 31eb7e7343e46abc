package com.oblato.task;

import android.os.AsyncTask;
import android.os.Build;

/**
 * AsyncTask that runs on the thread pool executor from API 11 on and uses the default
 * execute otherwise.
 */
public abstract class CompatAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

  /**
   * From API 11 plain execute runs tasks one at a time; the thread pool lets them overlap.
   */
  public final AsyncTask<Params, Progress, Result> executeCompat(Params... params) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    } else {
      return super.execute(params);
    }
  }
}
