/*
 * Refreshes every instance of this widget by handing their ids to UpdateWidgetService: the ids go
 * into a service intent, which is started once when the cached pending intent is first built and
 * is then fired by a repeating alarm every two minutes. The pending intent lives in an instance
 * field, so it is built, and the service started directly, only while that field is null; the
 * alarm is set again on every update.
 */
package com.peltenor.ieltspreparation.provider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.peltenor.ieltspreparation.service.UpdateWidgetService;

public class MyWidgetProvider extends AppWidgetProvider {
	private PendingIntent pendingIntent;
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Log.w("Widget", "onUpdate method called");

	    // The ids passed in are not used; every instance of this provider is queried, so the
	    // service refreshes all of them.
	    int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(
	            context, MyWidgetProvider.class));

	    Intent updateIntent = new Intent(context.getApplicationContext(),
	            UpdateWidgetService.class);
	    updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
	            allWidgetIds);
	    AlarmManager alarmManager;
	    alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Any IllegalStateException from building the pending intent or setting the alarm is
		// dropped. The alarm uses elapsed time, so its first firing is due at once and later ones
		// every 120000 ms.
		try {
			if(pendingIntent == null){
				// FLAG_CANCEL_CURRENT replaces any earlier service pending intent with request
				// code 0, so the alarm carries the widget ids gathered just now.
				pendingIntent = PendingIntent.getService(context, 0, updateIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				
				// A service start refused from the background must not stop the alarm below.
				try {
					context.startService(updateIntent);
				} catch (IllegalStateException e) {
				}
			}
			
			// Start the pending intent
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
					SystemClock.elapsedRealtime(), 1000 * 60 * 2,
					pendingIntent);
		} catch (IllegalStateException e) {
		}
	}
}
