/*
 * Runs as a sticky background service with a timer every ten minutes that either shows a daily
 * vocabulary reminder or pulls new content from the server. At 7 and 21 o'clock, one notification
 * per such hour shows a word from the chosen category, guarded by the "noted" preference. At other
 * hours the timer clears that flag and either syncs one category's words, chosen in turn through
 * "sync_pos", or syncs articles. Each sync saves the results into the database and stores in a
 * "last_sync_" preference the earliest time it may run again. No timer work is done while an ad is
 * shown.
 */
package com.peltenor.ieltspreparation.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.peltenor.ieltspreparation.MainActivity;
import com.peltenor.ieltspreparation.MyApp;
import com.peltenor.ieltspreparation.R;
import com.peltenor.ieltspreparation.helper.AppConstants;
import com.peltenor.ieltspreparation.helper.AppHelper;
import com.peltenor.ieltspreparation.helper.PrefsHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import app.database.VocabDatabase;

import model.Category;
import model.Vocabulary;

public class VocabularyNotificationService extends Service {
	/**
	 * Static and replaced on every start; the timer task and both sync callbacks read it.
	 */
	public static VocabDatabase  database;
	ArrayList<Vocabulary> vocabularies;
	PrefsHelper prefs;
	/**
	 * Set only once a notification has been shown, so onDestroy has something to cancel only after
	 * that.
	 */
	NotificationManager notificationManager;
	List<Category> categories;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		 // Cancels notification id 1, the id used by showVocabularyNotification.
		 if (this.notificationManager != null) {
             this.notificationManager.cancel(1);
           }
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		prefs = new PrefsHelper(this);
		// Failures to create or open the database are swallowed; the timer still starts.
		try {
			database = new VocabDatabase(this);
			database.createDatabase();
			database.open();
		} catch (Exception ex) {
			
		}
		// A new Timer is made on each start call. Its task runs on the timer's own thread, first
		// after 1000 ms and then every 600000 ms.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				if(MyApp.isAdShown()) 
					return;
				Calendar calendar = Calendar.getInstance();
				int hour = calendar.get(Calendar.HOUR_OF_DAY) ;
				Log.v("data",""+hour);
				// At ten-minute intervals the task runs about six times within each reminder hour.
				// The flag lets only the first run post: at 7:05 it shows the word and sets noted
				// to 1, at 7:15 it skips, and by 8:05 the flag is cleared again.
				if((hour == 7 || hour == 21)) {
					
					{
						int showed = prefs.getInt2("noted",0);
						if(showed == 0) {
							showVocabularyNotification();
							prefs.putInt2("noted", 1);
							
						}
					}
					
				}
				
				else 
				{
					// Any non-reminder hour clears the flag, so the next reminder hour will post
					// again.
					prefs.putInt2("noted", 0);
					// The category list is loaded once and then cached for the life of the
					// service.
					if(categories == null) {
						categories = database.getAllCategories();
					}
					Random r = new Random();
					 // The value is 0 to 99, so values of 50 or more, about half the runs, try a
					 // category sync first.
					 int percent = r.nextInt(100);
					 // sync lessons and vocabularies
					 if(percent >= 50) {
						
						 if(categories.size() <= 0)
							 return;
						 // Index of the next category to sync; syncCategory advances it modulo the
						 // list size after a successful sync.
						 int pos = prefs.getInt2("sync_pos", 0);
						 String catId = Long.toString((categories.get(pos)).getId());
						 // A category sync runs only once its stored next-sync time has passed. If
						 // it is not yet due, or the random draw was below 50, the run falls
						 // through to the article sync.
						 if(prefs.getLong2("last_sync_"+catId) <= System.currentTimeMillis()) {
							 syncCategory(catId); 
							 return;
						 }
					 }
					 syncArticles();
				}
			}
		}, 1000, 10* 60 * 1000);
	    
		// START_STICKY asks the system to recreate the service after it has been killed.
		return START_STICKY;
	}
    public void showVocabularyNotification() {
		
    	// A stored value of 0 means no category was chosen, and category 1 is used instead.
    	long catId = prefs.getLong2("voc_cat_id");
		if(catId == 0) catId = 1;
		vocabularies = database.getUnlearnedVocabulariesByCategory((int)catId);
		Random random = new Random();
		int position = 0;
		Vocabulary vocabulary=null;
		// When the category has no unlearned words but does have words, a random unlearned word
		// from any category is used, and catId switches to that word's category. When the category
		// has no words at all, it is synced instead and no notification is shown.
		if(vocabularies.size() == 0){
			vocabularies = database.getRecentVocabulariesByCategory((int)catId);
			if(vocabularies.size() > 0) {
				vocabulary = database.getRandomUnlearnedVocabulary();
				if(vocabulary == null) return;
				catId = database.getCategoryIdForVocabulary(vocabulary.getId());
				if(categories == null) {
					categories = database.getAllCategories();
				}
				int catIndex=0;
				boolean found = false;
				for (Category category : categories) {
					if(category.getId() == catId) {
						found = true;
						break;
					}
					catIndex++;
				}
				if(!found) catIndex = 0;
				// Stores a 1-based index: a category found at index 2 stores 3, and one that is
				// not found stores 1.
				prefs.putInt2("cat_pos", catIndex+1);
			} 
			else {
				syncCategory(Long.toString(catId));
				return;
			}
		}
		else {
			// The usual case: a random unlearned word from the current category.
			position = random.nextInt(vocabularies.size());
		    vocabulary = vocabularies.get(position);
			
			
		}
        
		// find the position of the vocabulary within its category
		vocabularies = database.getRecentVocabulariesByCategory((int) catId);
		// Position becomes the word's index in its category's recent list. In the fallback branch
		// it stays 0 if the word is not found.
		int i = 0;
		for (Vocabulary recentVocabulary : vocabularies) {
			if(recentVocabulary.getId() == vocabulary.getId()) {
				position = i;
				break;
			}
			i++;
		}
    			    
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this,"2");
        
        notificationBuilder.setContentTitle("Time to learn - "+vocabulary.getEn()+"!!!");
        
        notificationBuilder.setContentText("Remember '"+vocabulary.getEn()+"' mean?");
        
        		
        notificationBuilder.setSubText("Click here to learn!");
		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.putExtra("position", position);
		notificationIntent.putExtra("voc_id", vocabulary.getId());
		notificationIntent.putExtra("cat_id", catId);
		notificationIntent.putExtra("notification", true);
		notificationIntent.putExtra("title", "Vocabulary");
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
		stackBuilder.addNextIntent(notificationIntent);
		// Request code 0 makes every reminder reuse a single pending intent, and
		// FLAG_UPDATE_CURRENT swaps in this word's extras.
		PendingIntent contentIntent =
		        stackBuilder.getPendingIntent(
		            0,
		            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
		        );
    	
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setAutoCancel(true);
        
        // The builder uses channel id "2", which is the channel created on the next line.
        this.notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification shows only on a channel that exists.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) notificationManager.createNotificationChannel(new NotificationChannel("2", "Vocabulary", NotificationManager.IMPORTANCE_DEFAULT));
        // Before Lollipop only the full icon is set; later versions get a small icon plus the full
        // icon as a large bitmap and an accent colour.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) notificationBuilder.setSmallIcon(R.drawable.icon_noti);
        else { notificationBuilder.setSmallIcon(R.drawable.small_noti);notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_noti));notificationBuilder.setColor(0x0DAAAA);}
	    // Always posting as id 1 means a new reminder replaces the previous one.
	    notificationManager.notify(1,notificationBuilder.build());
	}
    /**
     * Runs only when online and when the category's next-sync time has passed. The request is
     * issued on a new thread that the caller joins, and the response is processed in the Ion
     * callback.
     */
    private void syncCategory(final String categoryId) {
		if(AppHelper.isOnline(this) && prefs.getLong2("last_sync_"+categoryId) <= System.currentTimeMillis())
		{
			final Context context = this;
			Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The latest update time held locally for the category is sent as maxDate
					// together with the category id.
					String max_date = database.getLastUpdateInCategory(categoryId);

					String url = "https://vocab-sync.example/apiil/syncVocsByCat";
					// download vocabularies of the category
					
					{
						
						{
							try {
								 Ion.with(context)
								 .load(url)
								 .setBodyParameter("cat_id",categoryId)
								 .setBodyParameter("maxDate",max_date)
								 .asString().setCallback(new FutureCallback<String>() {

									@Override
									public void onCompleted(Exception e, String result) {
										try {
											// The response is a JSON array of words. Each word is
											// saved with its category, linked to that category,
											// and linked to each of its sentences. The keys must
											// match the server's spelling, including
											// "pronuciation".
											JSONArray vocabularyArray = new JSONArray(result);
											int size = vocabularyArray.length();
											for (int i = 0; i < size; ++i) {
												JSONObject jsonObject = vocabularyArray.getJSONObject(i);
												
												Vocabulary vocabulary = new Vocabulary();
												vocabulary.setId(jsonObject.getLong("id"));
												vocabulary.setEn(jsonObject.getString("en"));
												vocabulary.setType(jsonObject.getString("type"));
												vocabulary.setMean(jsonObject.getString("mean"));
												vocabulary.setAudio(jsonObject.getString("audio"));
												vocabulary.setPronunciation(jsonObject.getString("pronuciation"));
												vocabulary.setUpdated(jsonObject.getString("updated"));
												vocabulary.setNumbVote(jsonObject.getInt("liked"));
												vocabulary.setIsPro(jsonObject.getInt("is_pro"));
												database.saveVocabulary(vocabulary);
												Category category = new Category();
												category.setId(jsonObject.getLong("cat_id"));
												category.setTitle(jsonObject.getString("title"));
												database.saveCategory(category);
												database.addVocabularyToCategory(Long.toString(vocabulary.getId()), category.getId());
												
												JSONArray sentencees = jsonObject.getJSONArray("sentences_values");
												if(sentencees.length()>0) {
													for (int j = 0; j < sentencees.length(); j++) {
														JSONObject obj = (JSONObject) sentencees.get(j);
														long sentenceId = obj.getLong("id");
														String sentence = obj.getString("sentence");
														database.saveSentence(sentenceId, sentence);
														database.linkVocabularyToSentence(vocabulary.getId(), sentenceId);
													}
												}
											  }
												// Moves the round-robin to the next category: with 3
												// categories, position 2 wraps to 0.
												if(categories != null) {
													int pos = prefs.getInt2("sync_pos", 0);
													pos = (pos+1)%categories.size();
													prefs.putInt2("sync_pos", pos);
												}
												long now = System.currentTimeMillis();
												// The next sync of this category is allowed 7200000
												// ms (two hours) from now.
												long d = now + 1*2 *60 * 60 * 1000;
												prefs.putLong2("last_sync_"+categoryId, d);
												
												
											} catch (JSONException e1) {
												// JSON errors are printed and any other error is
												// swallowed; in both cases sync_pos and the
												// next-sync time stay as they were.
												e1.printStackTrace();
											} catch(Exception ex) {
												
											}
											
										
										
									}
								});
								
							} catch (Exception e) {
								
							}
							
						}
					}
					
				}
			});
			
			t.start();
			try {
				t.join();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
	
		}
	}
    /**
     * Runs when online and once the lessons' next-sync time has passed. Unlike syncCategory, the
     * request is issued on the calling timer thread.
     */
    private void syncArticles() {
		if(AppHelper.isOnline(this) && prefs.getLong2("last_sync_lessons") <= System.currentTimeMillis())
		{
			final Context context = this;
			
			// The latest local article update time is sent as maxDate along with the type
			// "syncArticles".
			String max_date = database.getLastArticleUpdate();
			String url = AppConstants.apiUrl;
			// download articles
			
			{
				
				{

								 Ion.with(context)
								 .load(url)
								 .setBodyParameter("type","syncArticles")
								 .setBodyParameter("maxDate",max_date)
								 .asString().setCallback(new FutureCallback<String>() {

									@Override
									public void onCompleted(Exception e, String result) {
										try {
											// Each array element is saved as an article with its
											// title, body, update time, status, category, pro flag
											// and audio.
											JSONArray articleArray = new JSONArray(result);
											int size = articleArray.length();
											for (int i = 0; i < size; ++i) {
												JSONObject jsonObject = articleArray.getJSONObject(i);
												
												int id = jsonObject.getInt("id");
												String title  = jsonObject.getString("title");
												String content = jsonObject.getString("article");
												String lastUpdate = jsonObject.getString("updated");
												int lvl = jsonObject.getInt("status");
												int catId = jsonObject.getInt("category");
												int isPro = jsonObject.getInt("is_pro");
												String audio = jsonObject.getString("audio");
												database.saveArticle(id, title, content, lastUpdate, lvl, catId, isPro, audio);
												
											  }
												
												Log.v("complete","complete "+size);
												// Only an empty response delays the next article
												// sync by 14400000 ms (four hours). A non-empty one
												// leaves it due, so the next article sync asks
												// again.
												if(size == 0) {
													long now = System.currentTimeMillis();
													long d = now + 4 * 60 * 60 * 1000;
													prefs.putLong2("last_sync_lessons", d);
												}
												
											} catch (JSONException e1) {
												e1.printStackTrace();
											} catch(Exception ex) {
												
											}
											
										
										
									}
								});
								
				}
							
			}
		}
	}
}
