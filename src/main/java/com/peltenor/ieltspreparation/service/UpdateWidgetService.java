/*
 * Fills each widget whose id arrives in the start intent with one random unlearned word from the
 * vocabulary category stored in preferences, or category 1 when none is stored. Each widget shows
 * the word and its meaning, and a tap opens MainActivity at that word. The database is opened at
 * the start of each run and kept in a static field. The service stops itself after a single pass,
 * and onDestroy closes that database.
 */
package com.peltenor.ieltspreparation.service;

import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;
import android.text.Html;
import android.widget.RemoteViews;

import com.peltenor.ieltspreparation.MainActivity;
import com.peltenor.ieltspreparation.R;
import com.peltenor.ieltspreparation.helper.PrefsHelper;
import com.peltenor.ieltspreparation.provider.MyWidgetProvider;

import java.util.ArrayList;
import java.util.Random;

import app.database.VocabDatabase;

import model.Vocabulary;

public class UpdateWidgetService extends Service {
	/**
	 * Static, so it is shared with any other user of this class; each start replaces it with a
	 * newly opened instance.
	 */
	public static VocabDatabase  database;
	ArrayList<Vocabulary> vocabularies;
	PrefsHelper prefs;
   
   
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	
    	prefs = new PrefsHelper(this);
    	// Errors while creating or opening the database are swallowed, and the queries below run
    	// against whatever object was assigned.
    	try {
			database = new VocabDatabase(this);
			database.createDatabase();
			database.open();
		} catch (Exception ex) {
			
		}
    	Random random = new Random();
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(getApplicationContext());
        // These are the ids that MyWidgetProvider puts into the service intent.
        int[] appWidgetIds = intent
                .getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
		

        for (int appWidgetId : appWidgetIds) {
			
			// The stored category is read again for each widget but is the same every time; 0
			// means no stored choice and maps to category 1.
			long catId = prefs.getLong2("voc_cat_id");
			if(catId == 0) catId = 1;
			vocabularies = database.getUnlearnedVocabulariesByCategory((int)catId);
			
			// An empty category ends the whole start here, so later widgets are left unchanged; the
			// service still stops.
			if(vocabularies.size() ==0) {
				stopSelf();
				return super.onStartCommand(intent,flags,startId);
			}
			// Gives an index in [0, size). With 5 unlearned words it picks one of 0 to 4.
			int randomIndex = random.nextInt(vocabularies.size());
			Vocabulary vocabulary = vocabularies.get(randomIndex);
					
						
	        // The position sent to MainActivity starts as the random index and is replaced by the
	        // word's index in the category's recent list when found there. If the word is the
	        // third entry, position becomes 2; if it is absent, the random index is kept.
	        int position = randomIndex;
			vocabularies = database.getRecentVocabulariesByCategory((int) catId);
			int i = 0;
			for (Vocabulary recentVocabulary : vocabularies) {
				if(recentVocabulary.getId() == vocabulary.getId()) {
					position = i;
					break;
				}
				i++;
			}
	        
            
            RemoteViews remoteViews = new RemoteViews(getApplicationContext().getPackageName(),
                    R.layout.appwidget);

        	remoteViews.setTextViewText(R.id.txt_awVocabEn, vocabulary.getEn());
    		remoteViews.setTextViewText(R.id.txt_awVocabMean, "Mean: \n"+Html.fromHtml(vocabulary.getMean()));

            remoteViews.setRemoteAdapter(
                    R.id.list_appwidget,
                    intent);


            Intent clickIntent = new Intent(getApplicationContext(),
                    MyWidgetProvider.class);

            clickIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            clickIntent
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            
            Intent notificationIntent = new Intent(this, MainActivity.class);
    		notificationIntent.putExtra("position", position);
    		notificationIntent.putExtra("voc_id", vocabulary.getId());
    		notificationIntent.putExtra("cat_id", catId);
    		notificationIntent.putExtra("notification", true);
    		notificationIntent.putExtra("title", "Vocabulary");
    		
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
    		stackBuilder.addNextIntent(notificationIntent);
    		// Using the widget id as the request code gives each widget its own pending intent.
    		// FLAG_UPDATE_CURRENT refreshes the extras of one that already exists.
    		PendingIntent contentIntent =
    		        stackBuilder.getPendingIntent(
    		            appWidgetId,
    		            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
    		        );
            remoteViews.setOnClickPendingIntent(R.id.rl_widget, contentIntent);
                      
            // Pushes the finished views to this one widget instance.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
        // The service has no lasting work, so it stops once every widget is updated.
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
    	// Closes the static database opened by the last start.
    	database.close();
    	super.onDestroy();
    }

    @Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service works only when started.
		return null;
	}

}
