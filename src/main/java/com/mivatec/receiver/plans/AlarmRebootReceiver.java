/*
 * Reacts to any broadcast by creating a ChartLoader and calling loadChart with the application
 * context. The intent's action and extras are not examined.
 */
package com.mivatec.receiver.plans;

import app.chart.ChartLoader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmRebootReceiver
extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        ChartLoader lr = new ChartLoader();
        lr.loadChart(context.getApplicationContext());
    }

}
