/*
 * Holds a ResultCallback fixed at construction, plus a context and callbacks map that stay null
 * until assigned.
 */
package app.chart;

import android.content.Context;

import java.util.HashMap;

public final class CallbackHolder {
	public HashMap callbacks;
	public Context context;
	public final ResultCallback listener;

	public CallbackHolder(ResultCallback listener) {
		this.listener = listener;
	}
}
