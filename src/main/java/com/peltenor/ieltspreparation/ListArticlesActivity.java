/*
 * Lists articles by category behind a navigation drawer and pulls new articles from a server into
 * the local database. onCreate sets the static preferences and database that ArticleListFragment
 * later reads. It then selects the drawer position for the section in the "id" extra and starts
 * syncArticles. A drawer selection maps a 1-based section number to a category id and title, then
 * swaps a fragment for that category into the container; section 6 leaves for MainActivity
 * instead. When the sync response arrives, its articles are saved and the current section is
 * selected again so the list refreshes.
 */
package com.peltenor.ieltspreparation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import app.database.VocabDatabase;

import adapter.ArticleAdapter;

import com.google.android.gms.ads.AdRequest;
import com.peltenor.ieltspreparation.helper.AppConstants;
import com.peltenor.ieltspreparation.helper.AppHelper;
import com.peltenor.ieltspreparation.helper.HttpPostTask;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.Article;

public class ListArticlesActivity extends BaseActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks {
	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private NavigationDrawerFragment navigationDrawer;
	/**
	 * Used to store the last screen title. For use in
	 * {@link #updateTitle()}.
	 */
	private CharSequence title;
	/**
	 * Static so the nested ArticleListFragment can read it; onCreate must set it before any
	 * fragment handles a click.
	 */
	public static AppHelper preferences;
	private int sectionId = 0;
	/**
	 * Category id of the section on screen; 45 matches section 1.
	 */
	private int categoryId = 45;
	HttpPostTask httpTask;
	MyApp app;
	protected AdRequest adRequest;
	public static VocabDatabase database;
	private Toolbar toolbar;
	private ActionBar actionBar;

	private void initActionBar() {
		actionBar = getSupportActionBar();
	}

	/**
	 * Posts type=syncArticles and maxDate, the last article update time stored in the database, to
	 * AppConstants.apiUrl. The request is sent only when the network is available. Any exception
	 * while building or sending it is ignored.
	 */
	private void syncArticles() {

		httpTask = new HttpPostTask();
		// get response handler

		Handler responseHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				// The task delivers the server body under the "RESPONSE" key, and it is parsed as
				// a JSON array of article objects.
				String responseMessageAsJSON = bundle.getString("RESPONSE");

				try {
					JSONArray json = new JSONArray(responseMessageAsJSON);
					int size = json.length();
					// A connection separate from the static database, opened for the save loop and
					// closed after it.
					VocabDatabase database = new VocabDatabase(
							ListArticlesActivity.this);
					database.createDatabase();
					database.open();
					for(int i = 0; i < size; i++ )
					{
						JSONObject object = json.getJSONObject(i);
						// Each object must carry id, title, article, updated, status, category,
						// is_pro and audio. A missing key throws JSONException, which ends the
						// loop with the earlier rows already saved.
						database.saveArticle(object.getInt("id"), 
								object.getString("title"), 
								object.getString("article"), 
								object.getString("updated"), 
								object.getInt("status"), 
								object.getInt("category"), 
								object.getInt("is_pro"),
								object.getString("audio"));
					}
					if(size >= 1 )
							{
						preferences.showToast(size + " new lessons availble!!");
							}

					// Selecting the current section again rebuilds its list so the new rows
					// appear.
					if (navigationDrawer != null)
						navigationDrawer.selectPosition(sectionId - 1);
							
					database.close();
					
				} catch (NullPointerException e) {
					// do nothing
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

		};
		httpTask.setResultHandler(responseHandler);
		ArrayList<String[]> list = new ArrayList<String[]>();			
		try  {

			String url = AppConstants.apiUrl;

			String maxDate = database.getLastArticleUpdate();
			list.add(new String[] { "type", "syncArticles" });
			
			// A value of "0" is taken to mean no articles are stored yet, so the first full load
			// shows a waiting message.
			if(maxDate.equals("0"))
				preferences.showToast("please wait, loadding the articles...");
			
			Log.v("maxDate", "maxDate: "+maxDate);
			list.add(new String[] { "maxDate", maxDate });
			httpTask.setParams(list);
			if (HttpPostTask.isNetworkAvailable(this))
				httpTask.execute(new String[] { url });
		} catch (Exception e) {
		}
	}

	/**
	 * Called from ArticleListFragment.onAttach with its 1-based section number, and maps it to
	 * categoryId and title the same way as onNavigationDrawerItemSelected. Section 6 opens
	 * MainActivity, clearing the activities above it, and closes this screen. Numbers outside 1 to
	 * 6 change nothing.
	 */
	public void setSection(int number) {
		switch (number) {
		case 1:
			categoryId = 45;
			title = "IELTS Tips";
			break;
		case 2:
			categoryId = 46;
			title = "IELTS Writing";

			break;
		case 3:
			categoryId = 47;
			title = "IELTS Reading";

			break;
		case 4:
			categoryId = 60;
			title = "IELTS Speaking";
			break;
		case 5:
			title = "IELTS Listening";
			categoryId = 61;
			break;
		case 6:
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		}
	}

	/**
	 * Cancels the sync task and closes the static database before the back animation runs;
	 * httpTask is created by syncArticles during onCreate.
	 */
	@Override
	public void finish() {
		super.finish();
		httpTask.cancel(true);
		database.close();
		
		overridePendingTransition(R.anim.acticve_back_in, R.anim.acticve_back_out); 
	}

	public void updateTitle() {
		actionBar.setTitle(title);
	}

	/**
	 * Drawer positions are 0-based, so position 2 becomes section 3: category 47, "IELTS Reading".
	 * The category id goes into the fragment arguments as "catId", next to the section number.
	 * Section 6 opens MainActivity and returns before any fragment is replaced. Any exception
	 * during the swap is ignored.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		// update the main content by replacing fragments
		
		try {
			FragmentManager fragmentManager = getFragmentManager();
			Fragment fragment = new ArticleListFragment();
			Bundle args = new Bundle();
			args.putInt(ArticleListFragment.ARG_SECTION_NUMBER, position + 1);

			switch (position + 1) {
			case 1:
				categoryId = 45;
				title = "IELTS Tips";
				break;
			case 2:
				categoryId = 46;
				title = "IELTS Writing";

				break;
			case 3:
				categoryId = 47;
				title = "IELTS Reading";

				break;
			case 4:
				categoryId = 60;
				title = "IELTS Speaking";
				break;
			case 5:
				title = "IELTS Listening";
				categoryId = 61;
				break;
			case 6:
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				return;
			}
			args.putInt("catId", categoryId);
			fragment.setArguments(args);
			fragmentManager.beginTransaction()
					.replace(R.id.container, fragment).commit();
		} catch (Exception e) {
		}

	}

	public int clickCount = 0;
	public int loadCount = 0;
	/**
	 * Random roll from 0 to 99, drawn in onCreate, that decides whether an interstitial is shown.
	 */
	int adRoll = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		preferences = new AppHelper(this);
		Random random = new Random();
		adRoll = random.nextInt(100);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_articles);

		app = (MyApp) getApplication();
		app.reloadBannerIfNeeded();

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
                initActionBar();

		navigationDrawer = (NavigationDrawerFragment) getFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		title = getTitle();
		// Is 0 when the intent has no "id" extra, which leaves the title as the activity's own
		// title.
		sectionId = getIntent().getIntExtra("id", 0);
		try {
			database = new VocabDatabase(this);
			database.createDatabase();
			database.open();

		} catch (Exception e) {
		}
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		navigationDrawer.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout), toolbar);
		switch (sectionId) {
		case 1:
			title = "IELTS Tips";
			break;
		case 2:
			title = "IELTS Writing";
			break;
		case 3:
			title = "IELTS Reading";
			break;
		case 4:
			title = "IELTS Speaking";
			break;
		case 5:
			title = "IELTS Listening";
			break;

		}
		
		// The "id" extra is the 1-based section number, the drawer's positions are 0-based.
		navigationDrawer.selectPosition(sectionId - 1);
		syncArticles();

		try {

			if (preferences.shouldShowAds()) {
				adRequest = new AdRequest.Builder().build();
				app.showAdmobBanner(this, preferences);
				
			}
		} catch (Exception e) {
		}
		// An interstitial needs adRoll below the stored "adrate" minus 5. A second roll below
		// AppConstants.maxAdRate picks the app's other interstitial. Otherwise the AdMob one shows
		// and "lastclickad" is set to now plus 60 seconds.
		if (preferences.shouldShowInterstitial()) {
			
			int adRate = preferences.loadInt("adrate", AppConstants.adRate)-5;
			if (adRoll < adRate) {
				if (random.nextInt(100) < AppConstants.maxAdRate) {
					app.showFacebookInterstitial();
				} else {				
					try {
						app.showAdmobInterstitial(this, preferences);
						preferences.saveLong("lastclickad", System.currentTimeMillis() + 60000L);
					} catch (Exception e) {
					}
				}				
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Both branches inflate the same menu; only when the drawer is closed is the section title
		// restored and true returned.
		if (!navigationDrawer.isDrawerOpen()) {
			// Restore the screen title only while the drawer is closed
			getMenuInflater().inflate(R.menu.articles, menu);
			updateTitle();
			return true;
		}
		getMenuInflater().inflate(R.menu.articles, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Lists the articles of one category.
	 */
	public static class ArticleListFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		public ArticleListFragment() {
		}

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			((ListArticlesActivity) activity).setSection(getArguments().getInt(
					ARG_SECTION_NUMBER));
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_articles,
					container, false);
			// Falls back to category 45 when the arguments have no "catId".
			int catId = getArguments().getInt("catId", 45);
			final ArrayList<Article> articles = database
					.getArticlesByCategory(catId);

			final ListView listView = (ListView) rootView
					.findViewById(R.id.articles_list);

			listView.setAdapter(new ArticleAdapter(getActivity(),
					articles));

			listView.setScrollingCacheEnabled(false);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {

					// Articles with status 3, or with isPro other than 0, get the pro dialog
					// instead of opening.
					if (articles.get(position).getStatus() != 3 && articles.get(position).getIsPro() == 0) {
						// Free lessons left out of 80, based on the stored "free_lesson" count.
						// Access is refused only when ads are off, the user is not premium and the
						// count is used up; free_lesson 81 gives left -1.
						int left = 80-
								preferences.loadInt("free_lesson", 0);
						if (!preferences.shouldShowAds() &&
								!preferences.isPremium() && left < 0) {
							new AlertDialog.Builder(getActivity())
									.setTitle("Access Denied!")
									.setMessage(
											"Please connect to internet or go premium for full functions and remove all ads?")
									.setPositiveButton(
											android.R.string.yes,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
								
												}
											})
									.setNegativeButton(
											android.R.string.no,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Do nothing
												}
											})
									.setIcon(R.drawable.ic_launcher)
									.show();
						} else {
							
							Intent intent = new Intent(getActivity(),
									ArticleDetailActivity.class);
							// ArticleDetailActivity receives the article's id in the "id" extra.
							intent.putExtra("id", articles.get(position)
									.getId());
							startActivity(intent);
						}
					} else
					{
						new AlertDialog.Builder(getActivity())
								.setTitle("This test is only for Pro Version!")
								.setMessage(
										"Please  go premium for full functions and remove all ads?")
								.setPositiveButton(
										android.R.string.yes,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												preferences
														.openApp("com.welvotor.ieltsvocabulariespro");
											}
										})
								.setNegativeButton(
										android.R.string.no,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Do nothing
											}
										}).setIcon(R.drawable.ic_launcher).show();
					}
				}
			});

			return rootView;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_pro) {
			preferences.openApp("com.welvotor.ieltsvocabulariespro");
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Counts every resume in a static counter shared through AppConstants.
		AppConstants.resumeCount++;
	}
}
