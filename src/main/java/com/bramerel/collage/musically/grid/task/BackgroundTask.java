package com.bramerel.collage.musically.grid.task;

import android.os.AsyncTask;

/**
 * The app's background task: the platform's AsyncTask does the work (execute, getStatus, cancel
 * and the onPreExecute, doInBackground, onPostExecute steps).
 */
public abstract class BackgroundTask<P, Q, R> extends AsyncTask<P, Q, R> {
}
