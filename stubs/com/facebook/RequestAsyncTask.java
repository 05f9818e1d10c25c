/*
 * Stand-in for the Facebook SDK, whose service is out of reach here: runs a Graph request in the
 * background and calls back on the main thread.
 */
package com.facebook;

import android.os.AsyncTask;

public class RequestAsyncTask extends AsyncTask<Void, Void, Response> {

	private final Request m_request;

	public RequestAsyncTask(Request request) {
		m_request = request;
	}

	@Override
	protected Response doInBackground(Void... params) {
		return m_request.run();
	}

	@Override
	protected void onPostExecute(Response response) {
		m_request.complete(response);
	}
}
