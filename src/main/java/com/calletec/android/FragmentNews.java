/*
 * Fetches a list of news items from one of three kinds of source, chosen from MyGlobalApp settings
 * when the view is created, and shows them one at a time in a view flipper that rotates every 4.5
 * seconds. Each source has its own AsyncTask: a JSON array endpoint, a generic RSS feed, and an
 * RSS variant that reads enclosure images and feedburner origLink links. Each task's onPostExecute
 * runs on the main thread, appends items to mNewsList, inflates one clickable row per item into
 * the flipper, and posts the rotation runnable when there are at least two items. The tasks reset
 * mNewsSize and mNewsIndex, which the runnable then reads, and onResume, onPause and onStop start
 * or stop that same runnable on mAppDataHandler. When the host is a MainActivity, each task's
 * onPostExecute asks it to show the news section if any item loaded and to hide it otherwise.
 */
package com.calletec.android;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads all of its configuration from MyGlobalApp statics rather than from fragment arguments, so
 * the settings must be filled in before the view is created.
 */
public class FragmentNews extends Fragment {

	/**
	 * Puts nothing into an arguments Bundle, since onCreateView reads everything it needs from
	 * MyGlobalApp.
	 */
	public static FragmentNews newInstance() {
		return new FragmentNews();
	}

	/**
	 * Set in onAttach and used after the tasks finish to start the web activity, load the fade
	 * animations and call the host's show or hide methods.
	 */
	protected FragmentActivity mActivity;

	/** The items shown, handed to the full list (FragmentNewsList) by the host. */
	ArrayList<NewsItem> mNewsList;

	/**
	 * Created in onCreateView; onResume, onPause and onStop call removeCallbacks on it, which
	 * works because the lifecycle creates the view before the fragment resumes.
	 */
	private Handler mAppDataHandler;

	/**
	 * Kept so that onPostExecute, which runs after onCreateView has returned, can still inflate
	 * news rows.
	 */
	LayoutInflater     mInflater;

	LinearLayout      mNewsHeaderContainer;
	TextView          mLocalNewstitleTextView;
	ImageView         newsOrderImageView;

	/**
	 * Holds one inflated news_row per item, added in feed order, so child index i shows mNewsList
	 * entry i for the items added since the view was created.
	 */
	InfoPages_ViewFlipper mNewsViewFlipper;

	/**
	 * Index of the child currently shown; each task's onPostExecute resets it to 0 and the
	 * rotation runnable advances it.
	 */
	int                   mNewsIndex = 0;
	/**
	 * Item count from the task result that finished last; the rotation runnable only moves the
	 * flipper when this is greater than 1.
	 */
	int                   mNewsSize = 0;

	/**
	 * Obtained in onCreateView and used both for the screen event in onResume and for the click
	 * events on every row.
	 */
	private FirebaseAnalytics mFirebaseAnalytics;

	public FragmentNews() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.mInflater = inflater;
		// The no-argument Handler binds to the looper of the thread it is created on, which is the
		// main thread here, so the posted runnable may touch views.
		mAppDataHandler = new Handler();

		View view = inflater.inflate(R.layout.fragment_news, container, false);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

		mNewsHeaderContainer = (LinearLayout) view.findViewById(R.id.newsHeaderContainer);
		// The header color is applied only when the setting is non-empty; Color.parseColor throws
		// IllegalArgumentException for text it cannot read, and the empty catch then leaves the
		// layout's own background.
		if (MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK != null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK.length() > 0) {
			try {
				mNewsHeaderContainer.setBackgroundColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GRAY_DARK));
			} catch (Exception e) {
			}
		}
		
		newsOrderImageView = (ImageView) view.findViewById(R.id.newordButton);
		
		mLocalNewstitleTextView = (TextView) view.findViewById(R.id.localnewsTitleText);
		mLocalNewstitleTextView.setTypeface(MyGlobalApp.mOpenSansBoldtf);
		mLocalNewstitleTextView.setText(MyGlobalApp.SETTING_NEWS_TITLE);
		
		mNewsViewFlipper = (InfoPages_ViewFlipper) view.findViewById(R.id.newsViewFlipper);
		// The flipper and the list start empty each time the view is built, so rows from an
		// earlier view are not kept.
		mNewsViewFlipper.removeAllViews();
		mNewsList = new ArrayList<NewsItem>();
		// Animations stay off while the first rows are added and the first child is selected, so
		// the initial display does not fade; the tasks turn fading on once items are present.
		mNewsViewFlipper.setInAnimation(null);
		mNewsViewFlipper.setOutAnimation(null);
		
		// Every character that is not a letter or digit is removed, e.g. "British Virgin Islands"
		// becomes "BritishVirginIslands", which the next test shortens to "BVI"; the comparisons
		// are case-insensitive.
		String mHomeTitle = MyGlobalApp.START_SEARCH_LOCATION.replaceAll("[^a-zA-Z0-9]", "");
		if (mHomeTitle.equalsIgnoreCase("BritishVirginIslands")) 
			mHomeTitle = "BVI";
		else if (mHomeTitle.equalsIgnoreCase("CaymanIslands")) 
			mHomeTitle = "Cayman";
		
		// With ONE_APP_SETTING every location uses the JSON endpoint; otherwise PUB_ID 1015 uses
		// it for only two names and starts no task for any other, in which case the host is never
		// told to show or hide the news section.
		if (MyGlobalApp.ONE_APP_SETTING == true) {
			String selected_country_name = mHomeTitle;
			// The name can go into the path without encoding because the earlier replaceAll left
			// only letters and digits in it.
			String get_news_url = String.format("https://apis.newsfeed-host.example/App/News/%s/", selected_country_name);
			mGetNewsTask _mNewsTask = new mGetNewsTask();
			// execute runs doInBackground on a background thread and then onPostExecute on the
			// main thread, where the rows are built.
			_mNewsTask.execute(new String[]{get_news_url});
		} else {
			if (MyGlobalApp.PUB_ID == 1015) {
				String selected_country_name = mHomeTitle;
				if (selected_country_name.equalsIgnoreCase("Aruba") || selected_country_name.equalsIgnoreCase("Belize")) {
					String get_news_url = String.format("https://apis.newsfeed-host.example/App/News/%s/", selected_country_name);
					mGetNewsTask _mNewsTask = new mGetNewsTask();
					_mNewsTask.execute(new String[]{get_news_url});
				}
			} else {
				// The try is there because URLEncoder.encode declares UnsupportedEncodingException
				// for the charset name taken from MyGlobalApp.
				try {
					if (mHomeTitle.equalsIgnoreCase("GuamFoodie")) {
						String get_news_url = "https://feeds.feedblitz.com/guam/lifestyle/guam-foodie";
						mGetGuamFoodieNewsTask _mNewsTask = new mGetGuamFoodieNewsTask();
						_mNewsTask.execute(new String[]{get_news_url});
					} else if (mHomeTitle.equalsIgnoreCase("Mason")) {
						String get_news_url = "https://www.vnews.com/SpecialPages/RSSHeadlines";
						mGetGoogleNewsTask _mNewsTask = new mGetGoogleNewsTask();
						_mNewsTask.execute(new String[]{get_news_url});
					} else {
						// This URL uses the full home location string rather than the shortened
						// title; URLEncoder turns spaces into '+', which are then rewritten as
						// %20, e.g. "San Juan, PR" becomes "San+Juan%2C+PR" and then
						// "San%20Juan%2C%20PR".
						String getnewsurl = String.format("https://news.google.com/news?geo=%s&output=rss", URLEncoder.encode(MyGlobalApp.mSearchHomeLocationString,MyGlobalApp. ENCODING_CHARSET).replaceAll("\\+", "%20"));
						mGetGoogleNewsTask _mNewsTask = new mGetGoogleNewsTask();
						_mNewsTask.execute(new String[]{getnewsurl});
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
		
		// The view is returned before any task has finished; the tasks later fill the flipper
		// through the fields set above.
		return view;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The host is stored as a FragmentActivity, so attaching to any other kind of Activity throws
	 * ClassCastException at this cast.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (FragmentActivity) activity;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Analytics failures are printed and ignored so that they cannot stop the rotation from
		// being restarted below.
		try {
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
			// The item name is sent exactly as written, and analytics reports group screen views
			// by that string.
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "NewssActivity");
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// Removing before posting keeps only one rotation chain queued even when onResume runs
		// several times; if fewer than two items are loaded, the runnable does nothing and does
		// not post itself again.
		mAppDataHandler.removeCallbacks(mNewsUpdateResults);
		mAppDataHandler.postDelayed(mNewsUpdateResults, 4500L);
	}

	@Override
	public void onPause() {
		// Rotation stops while the fragment is not in the foreground; onResume queues it again.
		mAppDataHandler.removeCallbacks(mNewsUpdateResults);

		super.onPause();
	}

	@Override
	public void onStop() {
		// Removing a callback that is not queued has no effect, so repeating the removal after
		// onPause does no harm.
		mAppDataHandler.removeCallbacks(mNewsUpdateResults);
		super.onStop();
	}

	/**
	 * Downloads a JSON array in which each object must have string keys source, url, title, link
	 * and description, and renders one row per object.
	 */
	private class mGetNewsTask extends AsyncTask<String, Void, JSONArray> {

		@Override
		protected JSONArray doInBackground(String... params) {
			// Stays null when the connection fails, when the server returns an error status
			// (HttpURLConnection.getInputStream throws IOException for those), or when the body is
			// not a JSON array.
			JSONArray connected_result = null;
			try {
				HttpURLConnection Connection    = null;

				URL url = new URL(params[0]);
				Connection =  (HttpURLConnection) url.openConnection();
				// The same millisecond limit applies both to connecting and to each read, so a
				// stalled server ends the task with a null result.
				Connection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
				Connection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
				Connection.setRequestMethod("GET");
				Connection.connect();
				InputStream Stream = Connection.getInputStream();
				String tmp_connected_result     = IP_Methods.convertStreamToString(Stream,"UTF-8");
				connected_result = new JSONArray(tmp_connected_result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return connected_result;
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			// The count is cleared before anything else, so a null result or an exception before
			// the count is set leaves it at 0 and the host is asked to hide the section.
			mNewsSize = 0;

			try {
				if (result != null)
					mNewsSize = result.length();

				mNewsIndex = 0;

				// getString throws JSONException when an object lacks one of the keys; the outer
				// catch then ends the loop, and rows already added stay in the flipper and in
				// mNewsList.
				for (int i = 0; i < mNewsSize; i++) {
					JSONObject article = result.getJSONObject(i);

					NewsItem _mNews = new NewsItem(article.getString("source"),
							article.getString("url"),
							article.getString("title"),
							article.getString("link"),
							article.getString("description"),
							"",
							null);
					mNewsList.add(_mNews);

					// With a null parent the inflater does not apply the layout_ attributes of the
					// row's root element, and the flipper gives the row its default layout
					// parameters when it is added.
					LinearLayout NewRow_ImageView = (LinearLayout) mInflater.inflate(R.layout.news_row, null);

					TextView NewsTitleText = (TextView) NewRow_ImageView.findViewById(R.id.NewsTitleText);
					// Html.fromHtml turns markup and entities in the title into styled text, e.g.
					// "&amp;" is shown as "&".
					NewsTitleText.setText(Html.fromHtml(_mNews.getTitle()));
					NewsTitleText.setTypeface(MyGlobalApp.mOpenSansBoldtf);

					// One package name gets a fixed blue title color; any other app uses the
					// configured link color, and a color that cannot be parsed leaves the layout's
					// own color.
					if (getActivity().getPackageName().equalsIgnoreCase("com.surfyellow.www")) {
						NewsTitleText.setTextColor(Color.parseColor("#3399ff"));
					} else if (MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK != null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK.length() > 0) {
						try {
							NewsTitleText.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK));
						} catch (Exception e) {
						}
					}

					// Declared final so the anonymous click listener can capture it; rows with a
					// null or empty link get no listener, so tapping them does nothing.
					final String webLinkURL = _mNews.getTitleLink();

					if (webLinkURL != null && webLinkURL.length() > 0) {
						NewRow_ImageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// A tap sends two analytics events, opens
								// ImprintWebsiteViewActivity on the link, and then records the
								// click in the app's own log; the same block is written out in all
								// three task classes, so a change has to be made in each.
								Bundle analyticsbundle = new Bundle();
								analyticsbundle.putString("business_name", MyGlobalApp.SETTING_NEWS_TITLE);
								analyticsbundle.putString("url", webLinkURL);
								mFirebaseAnalytics.logEvent("web_clicks", analyticsbundle);

								Bundle bundle = new Bundle();
								bundle.putString("news_clicks", "1");
								mFirebaseAnalytics.logEvent("news_clicks", bundle);

								ImprintAccessory accessory = new ImprintAccessory("Online", MyGlobalApp.SETTING_NEWS_TITLE , 0, "profile_web", "profile_option_bg",  webLinkURL);
								Intent profile_intent = new Intent(mActivity, ImprintWebsiteViewActivity.class);
								Bundle profile_extras = accessory.toBundle();
								// The key is added with a null value, so the extras hold it with
								// no list attached.
								profile_extras.putStringArrayList("WebFileURLList", null);
								profile_intent.putExtras(profile_extras);
								mActivity.startActivity(profile_intent);

								// getActivity() returns null once the fragment is detached; the
								// empty catch discards that or any logging failure after the web
								// activity has already been started.
								try {
									// The value stored under "ipAddress" is the device's
									// ANDROID_ID string, not a network address.
									String ipaddress =  Settings.Secure.getString(getActivity().getContentResolver(),Settings.Secure.ANDROID_ID);

									if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
										JSONObject _log_event = new JSONObject();

										_log_event.put("eventType", 7);
										// Milliseconds are divided down to whole seconds, e.g.
										// 5123 ms becomes 5.
										_log_event.put("eventTime", System.currentTimeMillis() / 1000L);
										_log_event.put("ipAddress", ipaddress);
										_log_event.put("sectionID", 0);
										_log_event.put("data1", 0);
										_log_event.put("data2", 16);
										_log_event.put("data3", webLinkURL);
										_log_event.put("status", 0);
										_log_event.put("view", 21);
										_log_event.put("appid", MyGlobalApp.APP_ID);
										_log_event.put("pubid", MyGlobalApp.PUB_ID);
										// The event is appended to the shared
										// MyGlobalApp.Log_Event_List, and the whole list, not only
										// this event, is handed to logDailyViewEvents.
										MyGlobalApp.Log_Event_List.put(_log_event);

										MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, getActivity());
									} else {
										// With no logger URL configured, the click goes through
										// LogEvent.log with the same link instead of the queued
										// JSON event.
										LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "16", "0", webLinkURL);
									}

								} catch (Exception e) {
								}     
							}
						});    
					}

					// View.GONE also removes the space of an empty source line, so the title and
					// description close up.
					TextView NewsSourceText = (TextView) NewRow_ImageView.findViewById(R.id.NewsSourceText);
					if (_mNews.getSource() == null || _mNews.getSource().length() == 0) {
						NewsSourceText.setVisibility(View.GONE);
					} else {
						NewsSourceText.setVisibility(View.VISIBLE);
						NewsSourceText.setText(_mNews.getSource());
						NewsSourceText.setTypeface(MyGlobalApp.mOpenSanstf);
						if (MyGlobalApp.SETTING_TEXT_COLOR != null && MyGlobalApp.SETTING_TEXT_COLOR.length() > 0) {
							try {
								NewsSourceText.setTextColor(Color.parseColor(MyGlobalApp.SETTING_TEXT_COLOR));
							} catch (Exception e) {
							}
						}
					}

					TextView newsDescriptionText = (TextView) NewRow_ImageView.findViewById(R.id.newsDescriptionText);
					if (_mNews.getDescription() == null || _mNews.getDescription().length() == 0) {
						newsDescriptionText.setVisibility(View.GONE);
					} else {
						newsDescriptionText.setVisibility(View.VISIBLE);
						newsDescriptionText.setText(Html.fromHtml(_mNews.getDescription()));
						newsDescriptionText.setTypeface(MyGlobalApp.mOpenSanstf);
						// The description is cut at six lines so that every row keeps a bounded
						// height inside the flipper.
						newsDescriptionText.setMaxLines(6);
						if (MyGlobalApp.SETTING_TEXT_COLOR != null && MyGlobalApp.SETTING_TEXT_COLOR.length() > 0) {
							try {
								newsDescriptionText.setTextColor(Color.parseColor(MyGlobalApp.SETTING_TEXT_COLOR));
							} catch (Exception e) {
							}
						}
					}
					mNewsViewFlipper.addView(NewRow_ImageView);
				}

				// Only when items exist is the first child selected and fading switched on, so
				// every later showNext or showPrevious fades.
				if (mNewsSize > 0) {
					mNewsViewFlipper.setDisplayedChild(mNewsIndex);
					mNewsViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.fade_in));
					mNewsViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.fade_out));
				}

				// The runnable is posted here as well because the one queued by onResume may
				// already have run while the count was still 0 and stopped without posting itself
				// again; a single item gets no rotation.
				if (result != null && result.length() > 1) {
					mAppDataHandler.removeCallbacks(mNewsUpdateResults);
					mAppDataHandler.postDelayed(mNewsUpdateResults, 4500L);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Placed outside the try so the host is told even when building a row threw;
			// instanceof is false for null and for any other activity type, and then nothing is
			// called.
			if (mNewsSize > 0) {
				if (mActivity instanceof MainActivity)
					((MainActivity) mActivity).ShowNewsfragment();
			} else {
				if (mActivity instanceof MainActivity)
					((MainActivity) mActivity).HideNewsfragment();
			}
		}

	}

	/**
	 * Parses an RSS feed with a pull parser, collecting title, link, description and pubDate for
	 * each item, and takes the item image from the first img tag in the description.
	 */
	private class mGetGoogleNewsTask extends AsyncTask<String, Void, ArrayList<NewsItem>> {

		/**
		 * Names the element whose text the TEXT events are collecting; start tags set it, and any
		 * end tag other than item sets it back to IGNORETAG.
		 */
		private RSSXMLTag currentTag;

		@Override
		protected ArrayList<NewsItem> doInBackground(String... params) {

			URL url;
			try {
				HttpURLConnection Connection    = null;

				url = new URL(params[0]);
				Connection =  (HttpURLConnection) url.openConnection();
				Connection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
				Connection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
				Connection.setRequestMethod("GET");
				Connection.connect();

				// The status code is only logged and does not gate parsing; for an error status,
				// getInputStream below throws and the task returns null.
				Log.e("debug News", "The news response is: " + Connection.getResponseCode());

				ArrayList<NewsItem> articles = new ArrayList<NewsItem>();

				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				// Namespace awareness makes getName return the local part of prefixed elements, so
				// a prefixed name such as media:title does not equal "title" and is not collected.
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();

				// A null encoding lets the parser take the charset from the XML declaration or the
				// byte stream.
				xpp.setInput(Connection.getInputStream(), null);

				NewsItem currentArticle = null;
				int eventType = xpp.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_DOCUMENT) {

					} else if (eventType == XmlPullParser.START_TAG) { 

						// A new article starts at each item; TEXT events before the first item are
						// skipped because currentArticle is still null, so channel-level title and
						// link are not collected.
						if (xpp.getName().equals("item")) {
							currentArticle = new NewsItem();
							currentTag = RSSXMLTag.IGNORETAG;

						} else if (xpp.getName().equals("title")) {
							currentTag = RSSXMLTag.TITLE;

						} else if (xpp.getName().equals("link")) {
							currentTag = RSSXMLTag.LINK;

						} else if (xpp.getName().equals("description")) {
							currentTag = RSSXMLTag.CONTENT;

						} else if (xpp.getName().equals("pubDate")) {
							currentTag = RSSXMLTag.DATE;

						}

					} else if (eventType == XmlPullParser.END_TAG) { 

						if (xpp.getName().equals("item")) {
							try {
								String description = currentArticle.getDescription();

								// Use the first <img> in the description as the article image
								Pattern patternImage = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
								// A null description makes the matcher throw NullPointerException,
								// which the empty catch swallows, and the item is still added
								// without an image.
								Matcher matcherImage = patternImage.matcher(description);
								if (matcherImage.find())
								{
									String img_src = matcherImage.group(1);
									if (img_src != null && img_src.length() > 0) {
										if (img_src.startsWith("http://") || img_src.startsWith("https://"))
											currentArticle.setImageURL(img_src);
										else if (img_src.startsWith("//"))
											currentArticle.setImageURL(String.format("http:%s", img_src));
										else
											currentArticle.setImageURL(String.format("http://%s", img_src));
									}
								}

								description = currentArticle.getDescription();

								// Keeps the text between the first <div class="lh"> (16
								// characters, hence the + 16) and the last </div>, then unwraps
								// each link and keeps its text, e.g. <a href="x">Story</a> becomes
								// Story; if substring throws, the catch leaves the description as
								// it was.
								currentArticle.setDescription(description.substring(description.indexOf("<div class=\"lh\">") + 16, description.lastIndexOf("</div>")).replaceAll("<a[^>]*>(.*?)</a>" , "$1"));

							} catch (Exception e) {
							}

							// An item whose title equals this notice, ignoring case, is not added,
							// so such a placeholder is never shown as news.
							if (!currentArticle.getTitle().equalsIgnoreCase("This RSS feed URL is deprecated")) 
								articles.add(currentArticle);

						} else {
							// Resetting on every other end tag keeps whitespace between elements
							// from being appended to the last field.
							currentTag = RSSXMLTag.IGNORETAG;
						}

					} else if(eventType == XmlPullParser.TEXT) { 

						String content = xpp.getText(); 
						// NOTE: content may be null! You need to account for that...
						// you also need to trim the text() you get:
						if (content != null)
							content = content.trim();

						if (currentArticle != null) {
							// Each case appends to any text already held for that field instead of
							// replacing it, so text that arrives in several TEXT events for one
							// element is kept whole.
							switch (currentTag) {
							case TITLE:
								if (content != null && content.length() != 0) 
									if (currentArticle.getTitle() != null)
										currentArticle.setTitle(currentArticle.getTitle() + content);
									else
										currentArticle.setTitle(content);
								break;
							case CONTENT:
								if (content != null && content.length() != 0) 
									if (currentArticle.getDescription() != null)
										currentArticle.setDescription(currentArticle.getDescription() + content);
									else
										currentArticle.setDescription(content);
								break;
							case LINK:
								if (content != null && content.length() != 0) 
									if (currentArticle.getTitleLink() != null)
										currentArticle.setTitleLink(currentArticle.getTitleLink() + content);
									else
										currentArticle.setTitleLink(content);
								break;
							case DATE:
								if (content != null && content.length() != 0) {
									try {
										// The English locale lets day and month names such as
										// "Mon" and "Jan" parse on any device locale; a date that
										// does not parse leaves pubDate null and the row then
										// hides its date line.
										currentArticle.setPubDate(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH).parse(content));
									} catch (Exception e) {
									}
								}
								break;
							default:
								break;
							}
						}
					}

					eventType = xpp.next();
				}

				// The list is returned even when empty, which hides the section; null comes back
				// only when an exception escapes the parse.
				return articles;
			} catch (Exception e1) {
				e1.printStackTrace();
			}	

			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<NewsItem> articles) {

			mNewsSize = 0;

			try {
				if (articles == null)
					mNewsSize = 0;
				else
					mNewsSize = articles.size();

				mNewsIndex = 0;

				for (int i = 0; i < mNewsSize; i++) {
					NewsItem _mNews = articles.get(i);
					mNewsList.add(_mNews);

					LinearLayout NewRow_ImageView = (LinearLayout) mInflater.inflate(R.layout.news_row, null);

					ImageView newsImageView = (ImageView) NewRow_ImageView.findViewById(R.id.newsImageView);

					try {
						if (_mNews.getImageURL() != null && _mNews.getImageURL().length() > 0) {
							// Images are 80 dp wide; height is 80 dp, or 160/3 dp for one
							// START_SEARCH_LOCATION value. At density 2.0 that gives 160 px wide
							// and either 160 px or (int)(320 / 3.0) = 106 px high.
							DisplayMetrics metrics = new DisplayMetrics();
							getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

							// The cast holds only while the row layout places the image inside a
							// LinearLayout; a ClassCastException lands in the catch below and the
							// row is built without the image sizing.
							LinearLayout.LayoutParams params_newsImageView = (LinearLayout.LayoutParams) newsImageView.getLayoutParams();
							if (MyGlobalApp.START_SEARCH_LOCATION.equalsIgnoreCase("GuamFoodie")) {
								params_newsImageView.width = (int) (80 * metrics.density);
								params_newsImageView.height = (int) (160 * metrics.density / 3.0f);
							} else {
								params_newsImageView.width = (int) (80 * metrics.density);
								params_newsImageView.height = (int) (80 * metrics.density);
							}
							newsImageView.setLayoutParams(params_newsImageView);
							newsImageView.setVisibility(View.VISIBLE);

							// Glide loads the image asynchronously after the row is added, tied to
							// the activity's lifecycle.
							Glide.with(getActivity()).load(_mNews.getImageURL()).into(newsImageView);
						} else {
							newsImageView.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError ex) {
						System.gc();
					}
					
					TextView NewsTitleText = (TextView) NewRow_ImageView.findViewById(R.id.NewsTitleText);
					NewsTitleText.setText(Html.fromHtml(_mNews.getTitle()));
					NewsTitleText.setTypeface(MyGlobalApp.mOpenSansBoldtf);

					if (getActivity().getPackageName().equalsIgnoreCase("com.surfyellow.www")) {
						NewsTitleText.setTextColor(Color.parseColor("#3399ff"));
					} else if (MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK != null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK.length() > 0) {
						try {
							NewsTitleText.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK));
						} catch (Exception e) {
						}
					}

					final String webLinkURL = _mNews.getTitleLink();
					if (webLinkURL != null && webLinkURL.length() > 0) {
						NewRow_ImageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Bundle analyticsbundle = new Bundle();
								analyticsbundle.putString("business_name", MyGlobalApp.SETTING_NEWS_TITLE);
								analyticsbundle.putString("url", webLinkURL);
								mFirebaseAnalytics.logEvent("web_clicks", analyticsbundle);

								Bundle bundle = new Bundle();
								bundle.putString("news_clicks", "1");
								mFirebaseAnalytics.logEvent("news_clicks", bundle);

								ImprintAccessory accessory = new ImprintAccessory("Online", MyGlobalApp.SETTING_NEWS_TITLE , 0, "profile_web", "profile_option_bg",  webLinkURL);
								Intent profile_intent = new Intent(mActivity, ImprintWebsiteViewActivity.class);
								Bundle profile_extras = accessory.toBundle();
								profile_extras.putStringArrayList("WebFileURLList", null);
								profile_intent.putExtras(profile_extras);
								mActivity.startActivity(profile_intent);

								try {
									String ipaddress =  Settings.Secure.getString(getActivity().getContentResolver(),Settings.Secure.ANDROID_ID);

									if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
										JSONObject _log_event = new JSONObject();

										_log_event.put("eventType", 7);
										_log_event.put("eventTime", System.currentTimeMillis() / 1000L);
										_log_event.put("ipAddress", ipaddress);
										_log_event.put("sectionID", 0);
										_log_event.put("data1", 0);
										_log_event.put("data2", 16);
										_log_event.put("data3", webLinkURL);
										_log_event.put("status", 0);
										_log_event.put("view", 21);
										_log_event.put("appid", MyGlobalApp.APP_ID);
										_log_event.put("pubid", MyGlobalApp.PUB_ID);
										MyGlobalApp.Log_Event_List.put(_log_event);

										MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, getActivity());
									} else {
										LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "16", "0", webLinkURL);
									}

								} catch (Exception e) {
								}     
							}
						});    
					}

					TextView NewsSourceText = (TextView) NewRow_ImageView.findViewById(R.id.NewsSourceText);
					if (_mNews.getSource() == null || _mNews.getSource().length() == 0) {
						NewsSourceText.setVisibility(View.GONE);
					} else {
						NewsSourceText.setVisibility(View.VISIBLE);
						NewsSourceText.setText(_mNews.getSource());
						NewsSourceText.setTypeface(MyGlobalApp.mOpenSanstf);
						if (MyGlobalApp.SETTING_TEXT_COLOR != null && MyGlobalApp.SETTING_TEXT_COLOR.length() > 0) {
							try {
								NewsSourceText.setTextColor(Color.parseColor(MyGlobalApp.SETTING_TEXT_COLOR));
							} catch (Exception e) {
							}
						}
					}

					TextView newspubdateView = (TextView) NewRow_ImageView.findViewById(R.id.newspubdateView);
					if (_mNews.getPubDate() == null) {
						newspubdateView.setVisibility(View.GONE);
					} else {
						newspubdateView.setVisibility(View.VISIBLE);
						newspubdateView.setTypeface(MyGlobalApp.mOpenSanstf);
						if (MyGlobalApp.SETTING_TEXT_COLOR != null && MyGlobalApp.SETTING_TEXT_COLOR.length() > 0) {
							try {
								newspubdateView.setTextColor(Color.parseColor(MyGlobalApp.SETTING_TEXT_COLOR));
							} catch (Exception e) {
							}
						}
						try {
							// The pattern uses the device's default locale, giving full weekday
							// and month names and a 12-hour time with an AM/PM marker.
							SimpleDateFormat sdf = new SimpleDateFormat ("EEEE, MMMM dd, yyyy hh:mm:ss a");
							newspubdateView.setText(sdf.format(_mNews.getPubDate()));
						} catch (Exception e) {
						}
					}

					TextView newsDescriptionText = (TextView) NewRow_ImageView.findViewById(R.id.newsDescriptionText);
					if (_mNews.getDescription() == null || _mNews.getDescription().length() == 0) {
						newsDescriptionText.setVisibility(View.GONE);
					} else {
						newsDescriptionText.setVisibility(View.VISIBLE);
						newsDescriptionText.setText(Html.fromHtml(_mNews.getDescription()));
						newsDescriptionText.setTypeface(MyGlobalApp.mOpenSanstf);
						newsDescriptionText.setMaxLines(6);
						if (MyGlobalApp.SETTING_TEXT_COLOR != null && MyGlobalApp.SETTING_TEXT_COLOR.length() > 0) {
							try {
								newsDescriptionText.setTextColor(Color.parseColor(MyGlobalApp.SETTING_TEXT_COLOR));
							} catch (Exception e) {
							}
						}
					}
					mNewsViewFlipper.addView(NewRow_ImageView);
				}

				if (mNewsSize > 0) {
					mNewsViewFlipper.setDisplayedChild(mNewsIndex);
					mNewsViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.fade_in));
					mNewsViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.fade_out));
				}

				// As in the JSON task, rotation starts only with two or more items, and posting
				// here covers the case where onResume's post ran before the data arrived.
				if (articles != null && articles.size() > 1) {
					mAppDataHandler.removeCallbacks(mNewsUpdateResults);
					mAppDataHandler.postDelayed(mNewsUpdateResults, 4500L);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			if (mNewsSize > 0) {
				if (mActivity instanceof MainActivity)
					((MainActivity) mActivity).ShowNewsfragment();
			} else {
				if (mActivity instanceof MainActivity)
					((MainActivity) mActivity).HideNewsfragment();
			}
		}
	}

	/**
	 * Only TITLE, LINK, CONTENT and DATE select a field in the TEXT switches; any other value
	 * falls to default, and its text is dropped.
	 */
	private enum RSSXMLTag {
		TITLE, DATE, LINK, CONTENT, GUID, IMAGE, IGNORETAG
	}    

	/**
	 * Parses an RSS feed whose item link comes from feedburner:origLink and whose image comes from
	 * an image enclosure, trims each description, and stops early once SETTING_RSS_FEED_LIMIT
	 * items are collected.
	 */
	private class mGetGuamFoodieNewsTask extends AsyncTask<String, Void, ArrayList<NewsItem>> {

		private RSSXMLTag currentTag;

		@Override
		protected ArrayList<NewsItem> doInBackground(String... params) {

			URL url;

			try {
				HttpURLConnection Connection    = null;

				url = new URL(params[0]);
				Connection =  (HttpURLConnection) url.openConnection();
				Connection.setConnectTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
				Connection.setReadTimeout(MyGlobalApp.SETTING_HTTP_TIME_OUT_IN_MILLISECONDS);
				Connection.setRequestMethod("GET");
				Connection.connect();
				// Reads the response status; the value is not checked, and an error status makes
				// getInputStream throw, so the task returns null.
				Connection.getResponseCode();

				ArrayList<NewsItem> articles = new ArrayList<NewsItem>();

				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();

				xpp.setInput(Connection.getInputStream(), null);

				NewsItem currentArticle = null;
				int eventType = xpp.getEventType();

				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_DOCUMENT) {

					} else if (eventType == XmlPullParser.START_TAG) { 

						if (xpp.getName().equals("item")) {
							currentArticle = new NewsItem();
							currentTag = RSSXMLTag.IGNORETAG;

						} else if (xpp.getName().equals("title")) {
							currentTag = RSSXMLTag.TITLE;

						} else if (xpp.getName().equals("origLink") && xpp.getPrefix().equals("feedburner")) {
							currentTag = RSSXMLTag.LINK;

						} else if (xpp.getName().equals("enclosure")) {
							currentTag = RSSXMLTag.IMAGE;
							// The attributes are read at the start tag because an enclosure
							// carries its data in attributes; an enclosure with any other type
							// sets the image URL to null, replacing one set by an earlier
							// enclosure in the same item.
							String enclosure = xpp.getAttributeValue(null, "type");
							String imageURL = null;
							if (enclosure.equalsIgnoreCase("image/jpeg") || enclosure.equalsIgnoreCase("image/png") || enclosure.equalsIgnoreCase("image/gif"))
								imageURL = xpp.getAttributeValue(null, "url");
							currentArticle.setImageURL(imageURL);
						} else if (xpp.getName().equals("description")) {
							currentTag = RSSXMLTag.CONTENT;

						} else if (xpp.getName().equals("pubDate")) {
							currentTag = RSSXMLTag.DATE;

						}

					} else if (eventType == XmlPullParser.END_TAG) { 

						if (xpp.getName().equals("item")) {
							try {
								String description = currentArticle.getDescription();
								if (description != null && description.length() > 0) {

									// Keeps only the text before <div style="clear:left">; when
									// that marker is absent, indexOf returns -1, substring throws,
									// and the catch leaves the description unchanged.
									description = description.substring(0, description.indexOf("<div style=\"clear:left\">"));
									currentArticle.setDescription(description);
								}
							} catch (Exception e) {
							}

							if (!currentArticle.getTitle().equalsIgnoreCase("This RSS feed URL is deprecated")) 
								articles.add(currentArticle);

							// Checked after each added item: with a limit of 5 the method returns
							// as soon as the fifth item is added and leaves the rest of the feed
							// unread; 0 or a negative limit means no limit.
							if (MyGlobalApp.SETTING_RSS_FEED_LIMIT > 0 && MyGlobalApp.SETTING_RSS_FEED_LIMIT <= articles.size())
								return articles;

						} else {
							currentTag = RSSXMLTag.IGNORETAG;
						}

					} else if(eventType == XmlPullParser.TEXT) { 

						String content = xpp.getText(); 
						// NOTE: content may be null! You need to account for that...
						// you also need to trim the text() you get:
						if (content != null)
							content = content.trim();

						if (currentArticle != null) {
							switch (currentTag) {
							case TITLE:
								if (content == null || content.length() == 0)
									break;
								
								if (currentArticle.getTitle() != null)
									currentArticle.setTitle(currentArticle.getTitle() + content);
								else
									currentArticle.setTitle(content);
								
								break;
							case LINK:
								if (content == null || content.length() == 0)
									break;

								if (currentArticle.getTitleLink() != null)
									currentArticle.setTitleLink(currentArticle.getTitleLink() + content);
								else
									currentArticle.setTitleLink(content);
								
								break;
							case CONTENT:
								if (content == null || content.length() == 0)
									break;
								
								if (currentArticle.getDescription() != null)
									currentArticle.setDescription(currentArticle.getDescription() + content);
								else
									currentArticle.setDescription(content);

								break;
							case DATE:
								if (content == null || content.length() == 0)
									break;
								
								try {
									// ZZZ parses a numeric zone offset such as -0800, and
									// SimpleDateFormat also accepts general zone names when
									// parsing; a failure leaves pubDate null.
									currentArticle.setPubDate(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZ", Locale.ENGLISH).parse(content));
								} catch (Exception e) {
								}
								break;
							default:
								break;
							}
						}
					}

					eventType = xpp.next();
				}

				return articles;
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;

		}

		/**
		 * The suppression covers deprecated calls in this method, such as the single-argument
		 * Html.fromHtml and getDefaultDisplay.
		 */
		@Override
		@SuppressWarnings("deprecation")
		protected void onPostExecute(ArrayList<NewsItem> articles) {

			mNewsSize = 0;

			try {
				if (articles == null)
					mNewsSize = 0;
				else
					mNewsSize = articles.size();

				mNewsIndex = 0;

				for (int i = 0; i < mNewsSize; i++) {
					NewsItem _mNews = articles.get(i);
					mNewsList.add(_mNews);

					LinearLayout NewRow_ImageView = (LinearLayout) mInflater.inflate(R.layout.news_row, null);

					ImageView newsImageView = (ImageView) NewRow_ImageView.findViewById(R.id.newsImageView);
					try {
						if (_mNews.getImageURL() != null && _mNews.getImageURL().length() > 0) {
							DisplayMetrics metrics = new DisplayMetrics();
							getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

							LinearLayout.LayoutParams params_newsImageView = (LinearLayout.LayoutParams) newsImageView.getLayoutParams();
							if (MyGlobalApp.START_SEARCH_LOCATION.equalsIgnoreCase("GuamFoodie")) {
								params_newsImageView.width = (int) (80 * metrics.density);
								params_newsImageView.height = (int) (160 * metrics.density / 3.0f);
							} else {
								params_newsImageView.width = (int) (80 * metrics.density);
								params_newsImageView.height = (int) (80 * metrics.density);
							}
							newsImageView.setLayoutParams(params_newsImageView);
							newsImageView.setVisibility(View.VISIBLE);

							Glide.with(getActivity()).load(_mNews.getImageURL()).into(newsImageView);
						} else {
							newsImageView.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError ex) {
						System.gc();
					}
					
					TextView NewsTitleText = (TextView) NewRow_ImageView.findViewById(R.id.NewsTitleText);
					NewsTitleText.setText(Html.fromHtml(_mNews.getTitle()));
					NewsTitleText.setTypeface(MyGlobalApp.mOpenSansBoldtf);

					if (getActivity().getPackageName().equalsIgnoreCase("com.surfyellow.www")) {
						NewsTitleText.setTextColor(Color.parseColor("#3399ff"));
					} else if (MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK != null && MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK.length() > 0) {
						try {
							NewsTitleText.setTextColor(Color.parseColor(MyGlobalApp.SETTING_BOOTTRAP_COLOR_GLOBAL_LINK));
						} catch (Exception e) {
						}
					}

					final String webLinkURL = _mNews.getTitleLink();
					if (webLinkURL != null && webLinkURL.length() > 0) {
						NewRow_ImageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Bundle analyticsbundle = new Bundle();
								analyticsbundle.putString("business_name", MyGlobalApp.SETTING_NEWS_TITLE);
								analyticsbundle.putString("url", webLinkURL);
								mFirebaseAnalytics.logEvent("web_clicks", analyticsbundle);

								Bundle bundle = new Bundle();
								bundle.putString("news_clicks", "1");
								mFirebaseAnalytics.logEvent("news_clicks", bundle);

								ImprintAccessory accessory = new ImprintAccessory("Online", MyGlobalApp.SETTING_NEWS_TITLE , 0, "profile_web", "profile_option_bg",  webLinkURL);
								Intent profile_intent = new Intent(mActivity, ImprintWebsiteViewActivity.class);
								Bundle profile_extras = accessory.toBundle();
								profile_extras.putStringArrayList("WebFileURLList", null);
								profile_intent.putExtras(profile_extras);
								mActivity.startActivity(profile_intent);

								try {
									String ipaddress =  Settings.Secure.getString(getActivity().getContentResolver(),Settings.Secure.ANDROID_ID);

									if (MyGlobalApp.LOGGER_API_URL != null && MyGlobalApp.LOGGER_API_URL.length() > 0) {
										JSONObject _log_event = new JSONObject();

										_log_event.put("eventType", 7);
										_log_event.put("eventTime", System.currentTimeMillis() / 1000L);
										_log_event.put("ipAddress", ipaddress);
										_log_event.put("sectionID", 0);
										_log_event.put("data1", 0);
										_log_event.put("data2", 16);
										_log_event.put("data3", webLinkURL);
										_log_event.put("status", 0);
										_log_event.put("view", 21);
										_log_event.put("appid", MyGlobalApp.APP_ID);
										_log_event.put("pubid", MyGlobalApp.PUB_ID);
										MyGlobalApp.Log_Event_List.put(_log_event);

										MyGlobalApp.logDailyViewEvents(MyGlobalApp.Log_Event_List, getActivity());
									} else {
										LogEvent.log(MyGlobalApp.SearchServerURL, MyGlobalApp.DomainDeviceID, 0, 7, "16", "0", webLinkURL);
									}

								} catch (Exception e) {
								}     
							}
						});    
					}

					TextView NewsSourceText = (TextView) NewRow_ImageView.findViewById(R.id.NewsSourceText);
					if (_mNews.getSource() == null || _mNews.getSource().length() == 0) {
						NewsSourceText.setVisibility(View.GONE);
					} else {
						NewsSourceText.setVisibility(View.VISIBLE);
						NewsSourceText.setText(_mNews.getSource());
						NewsSourceText.setTypeface(MyGlobalApp.mOpenSanstf);
						if (MyGlobalApp.SETTING_TEXT_COLOR != null && MyGlobalApp.SETTING_TEXT_COLOR.length() > 0) {
							try {
								NewsSourceText.setTextColor(Color.parseColor(MyGlobalApp.SETTING_TEXT_COLOR));
							} catch (Exception e) {
							}
						}
					}

					TextView newspubdateView = (TextView) NewRow_ImageView.findViewById(R.id.newspubdateView);
					if (_mNews.getPubDate() == null) {
						newspubdateView.setVisibility(View.GONE);
					} else {
						newspubdateView.setVisibility(View.VISIBLE);
						newspubdateView.setTypeface(MyGlobalApp.mOpenSanstf);
						if (MyGlobalApp.SETTING_TEXT_COLOR != null && MyGlobalApp.SETTING_TEXT_COLOR.length() > 0) {
							try {
								newspubdateView.setTextColor(Color.parseColor(MyGlobalApp.SETTING_TEXT_COLOR));
							} catch (Exception e) {
							}
						}
						try {
							SimpleDateFormat sdf = new SimpleDateFormat ("EEEE, MMMM dd, yyyy hh:mm:ss a");
							newspubdateView.setText(sdf.format(_mNews.getPubDate()));
						} catch (Exception e) {
						}
					}

					TextView newsDescriptionText = (TextView) NewRow_ImageView.findViewById(R.id.newsDescriptionText);
					if (_mNews.getDescription() == null || _mNews.getDescription().length() == 0) {
						newsDescriptionText.setVisibility(View.GONE);
					} else {
						newsDescriptionText.setVisibility(View.VISIBLE);
						newsDescriptionText.setText(Html.fromHtml(_mNews.getDescription()));
						newsDescriptionText.setTypeface(MyGlobalApp.mOpenSanstf);
						newsDescriptionText.setMaxLines(6);
						if (MyGlobalApp.SETTING_TEXT_COLOR != null && MyGlobalApp.SETTING_TEXT_COLOR.length() > 0) {
							try {
								newsDescriptionText.setTextColor(Color.parseColor(MyGlobalApp.SETTING_TEXT_COLOR));
							} catch (Exception e) {
							}
						}
					}
					mNewsViewFlipper.addView(NewRow_ImageView);
				}

				if (mNewsSize > 0) {
					mNewsViewFlipper.setDisplayedChild(mNewsIndex);
					mNewsViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.fade_in));
					mNewsViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.fade_out));
				}

				// Rotation is posted only for two or more items; the removal first keeps a single
				// chain even if onResume already queued one.
				if (articles != null && articles.size() > 1) {
					mAppDataHandler.removeCallbacks(mNewsUpdateResults);
					mAppDataHandler.postDelayed(mNewsUpdateResults, 4500L);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			if (mNewsSize > 0) {
				if (mActivity instanceof MainActivity)
					((MainActivity) mActivity).ShowNewsfragment();
			} else {
				if (mActivity instanceof MainActivity)
					((MainActivity) mActivity).HideNewsfragment();
			}
		}

	}    
	/**
	 * Rotates the news flipper every 4.5 seconds while more than one item is loaded, and re-posts
	 * itself each time it runs. mNewsIndex tracks the shown child so the two-item case can step
	 * back. Otherwise it advances and wraps: for five items at index 4, 4 + 1 = 5
	 * and 5 % 5 = 0.
	 */
	final Runnable mNewsUpdateResults = new Runnable() 
	{ 
		@Override
		public void run() {

			// With zero or one item the runnable neither moves the flipper nor posts itself again,
			// so the chain ends until onResume or a finished task posts it.
			if (mNewsSize > 1) {
				// With two items the index alternates 0, 1, 0, so showPrevious after showNext
				// brings back the first row.
				if (mNewsSize == 2 && mNewsIndex > 0) {
					mNewsViewFlipper.showPrevious();
					mNewsIndex = 0;
				} else {
					mNewsViewFlipper.showNext();
					mNewsIndex++;
					mNewsIndex = mNewsIndex % mNewsSize;
				}
				// Posting from inside run keeps the chain going every 4.5 seconds; onPause and
				// onStop remove it.
				mAppDataHandler.postDelayed(this, 4500L);
			}
		} 
	};
}
