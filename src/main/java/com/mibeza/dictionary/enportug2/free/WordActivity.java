/*
 * Shows one dictionary article in a WebView, with a header for the word, a favorites toggle, a
 * speech button, an optional "get full version" offer and a banner ad slot. onCreate reads the
 * word data from intent extras, decides whether the ad or the offer is shown, and wires the
 * buttons. onResume re-applies display preferences and renders the article HTML through the
 * application's prepareArticle. Article JavaScript calls findword on the "android" bridge, which
 * stores wordtolocate and slides in a search bar; the locate button then replaces all word fields
 * with the looked-up entry. The fields descrhtml, word, caseword, direction and dict_id are shared
 * state: the locate button rewrites them, and favorites, speech, the menu and onResume read them
 * afterwards.
 */
package com.mibeza.dictionary.enportug2.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.HashMap;
import java.util.Map;

import org.ispeech.SpeechSynthesis;
import org.ispeech.SpeechSynthesisEvent;
import org.ispeech.error.BusyException;
import org.ispeech.error.InvalidApiKeyException;
import org.ispeech.error.NoNetworkException;

public class WordActivity extends Activity
{
	
	/**
	 * Database id of the shown word; the header favorites button does nothing while it is 0.
	 */
	Integer dict_id;
	/**
	 * descrhtml is the raw article body, turned into readyhtml by prepareArticle; caseword is the
	 * form shown in the header, word the form spoken and stored.
	 */
	String descrhtml, word, caseword;
	String readyhtml;
    Integer direction;
	Context _context;
	/**
	 * Set by the JavaScript bridge and read later by the locate button.
	 */
	String wordtolocate;
	private AdView adView;
	
	/**
	 * The counter starts at 0 and rises by one per article view until it equals this value, so the
	 * offer shows on every 101st view: views 1 to 100 raise it to 100, view 101 shows the offer
	 * and resets it to 0.
	 */
	static final int OFFER_FULL_VERSION_TRANSLATIONS_COUNT = 100;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	  super.onCreate(savedInstanceState);
	  requestWindowFeature(Window.FEATURE_NO_TITLE);
	  setContentView(R.layout.word);
	  _context = getApplicationContext();
	  final FrameLayout wordfind = (FrameLayout) findViewById(R.id.word_wordtopbar);
	  wordfind.setVisibility(View.GONE);
	  
	  
	//Ads
	  LinearLayout adlayout = (LinearLayout) findViewById(R.id.word_AdLinearLayout);
	  
	  
	  // When the offer is shown, no AdView is created for this view, so adView stays null.
	  if (CountTranslationsAndOfferFull())
			{
			  //User reached the translation count and has been offered to purchase full version
			  //Hiding ads for one translation.
			  adlayout.setVisibility(View.GONE);
			}else
			{
		  
	  // The isfree string resource set to "false" marks the full version; ads are also hidden
	  // while the active network is roaming.
	  if(getString(R.string.isfree).equals("false")||isRoaming(_context))
	  {
		  //not show ads for full version or roaming
		  adlayout.setVisibility(View.GONE);
	  } else
	  {
		  //show ads for free version if not roaming
		  adlayout.setVisibility(View.VISIBLE);
		  // BANNER is the default; large screens get IAB_BANNER and extra-large screens
		  // IAB_LEADERBOARD. The masked size matches at most one constant, so at most one override
		  // applies.
		  AdSize banner_size = AdSize.BANNER;
		  if((getResources().getConfiguration().screenLayout &
		        Configuration.SCREENLAYOUT_SIZE_MASK) ==
		        Configuration.SCREENLAYOUT_SIZE_LARGE) {
		       
			banner_size = AdSize.IAB_BANNER;  
		  }
		        
		  if((getResources().getConfiguration().screenLayout &
		        Configuration.SCREENLAYOUT_SIZE_MASK) ==
		        Configuration.SCREENLAYOUT_SIZE_XLARGE) {
		       
			banner_size = AdSize.IAB_LEADERBOARD;   
		  }
		  
		  adView = new AdView(this, banner_size , getString(R.string.admob_publisher_id));
		  
		  // Ad colours come from string resources and travel with the request as extras.
		  Map<String, Object> extras = new HashMap<String, Object>();
    	  extras.put("color_bg", getString(R.string.ad_bg));
    	  extras.put("color_bg_top", getString(R.string.ad_bg_top));
    	  extras.put("color_border", getString(R.string.ad_border));
    	  extras.put("color_link", getString(R.string.ad_link));
    	  extras.put("color_text", getString(R.string.ad_text));
    	  extras.put("color_url", getString(R.string.ad_url));
    	  adlayout.addView(adView);
          AdRequest adRequest = new AdRequest();
          adRequest.setExtras(extras);
          adView.loadAd(adRequest);
	   }
			}
	  
	  
	  // The application object owns the database and the per-direction voice settings.
	  MyApplication appState = (MyApplication)getApplicationContext();
	  
	  //============ Extract Word data =============	
	   Bundle b = getIntent().getExtras();
	   // The intent must carry descrhtml, word and caseword, or toString fails on null.
	   descrhtml = b.get("descrhtml").toString();
	   word = b.get("word").toString();
	   caseword = b.get("caseword").toString();
	   // getInt yields 0 for a missing key, which for dictid disables the header favorites button.
	   direction=b.getInt("direction");
	   dict_id=b.getInt("dictid");
	  //===========================================
	   
	   
	   
	   String voiceType = appState.getVoiceType(direction);
	   
	 //============ Manage SpeechButton ====================
	    final Button speechbutton = (Button) findViewById(R.id.word_SpeechButton);
	    // A voice type of "none" means this direction has no speech; the locate button repeats
	    // this check after changing direction.
	    if(voiceType.equals("none"))
		{
	    	speechbutton.setVisibility(View.GONE);
		}
	    else
		{
		   speechbutton.setVisibility(View.VISIBLE);
		}
	  //===========================================
	    
	  //==================Put data to layouts =====================     
	    
	    //==================Header==================================
	    final TextView wordtv = (TextView) findViewById(R.id.word_wordtextView);
	    wordtv.setText(caseword);
	    final Button addtofavbutton = (Button) findViewById(R.id.word_AddFavButton);
	    // Sets the initial star icon; every toggle re-queries the database instead of caching this
	    // flag.
	    Boolean isinfav = appState.getDB().IsInFavorites(dict_id);
	    
	    if (isinfav.equals(true))
	    {
	    addtofavbutton.setBackgroundResource(R.drawable.favorites);
	    }
	    else
	    {
	    addtofavbutton.setBackgroundResource(R.drawable.favoritesgrey);
	    }
	    
	    //=================Body=====================================
	    final WebView webtv = (WebView) findViewById(R.id.word_webViewHtml);
        // JavaScript is enabled so the article can call findword through the "android" bridge; the
        // HTML itself is loaded only in onResume, which runs after onCreate.
        webtv.getSettings().setJavaScriptEnabled(true); 
        webtv.addJavascriptInterface(new JsInterface(), "android");
	    
       //==========================================================
        
       //=================BUTTONS======================================
       // Add to favorites button
        addtofavbutton.setOnClickListener(new OnClickListener(){
            @Override
           	public void onClick(View v)
           {
           	if(!dict_id.equals(0))
           	{
           	MyApplication appState = (MyApplication)getApplicationContext();
           	// Re-queried on each click so the state stays right after a menu toggle or a locate
           	// has changed dict_id.
           	Boolean isinfav = appState.getDB().IsInFavorites(dict_id);
           	if (isinfav.equals(true))
           	{
           	//in favorites
           	appState.getDB().RemoveWordFromFavorite(dict_id);
           	Toast.makeText(getApplicationContext(), getText(R.string.removedfromfav), Toast.LENGTH_SHORT).show();
		               
           	addtofavbutton.setBackgroundResource(R.drawable.favoritesgrey);
           	}
           	else
           	{
           	//not in favorites
           	appState.getDB().SetFavoriteItemByQuery(word, caseword, direction, dict_id);
           	Toast.makeText(getApplicationContext(), getText(R.string.addedtofav), Toast.LENGTH_SHORT).show();
           	   	   
           	addtofavbutton.setBackgroundResource(R.drawable.favorites);
           	}
           } 
           	}
        
           	
        });
        
        // Speech button
        speechbutton.setOnClickListener(new OnClickListener(){
            @Override
           	public void onClick(View v)
           {
        	    // The engine is prepared on each tap with the voice type for the current
        	    // direction, because the locate button can change direction.
        	    if(checkInternetConnection(_context))
				{
        	    	MyApplication appState = (MyApplication)getApplicationContext();
					String type = appState.getVoiceType(direction);
					
					SpeechSynthesis synthesis = prepareTTSEngine(type);
					
					// prepareTTSEngine returns null only after an invalid API key, in which case
					// it has already shown its own toast.
					if(synthesis != null)
					{
						try {
							synthesis.speak(word);
						} catch (BusyException e) {
							e.printStackTrace();
							Toast.makeText(_context, getString(R.string.err_sdkbusy), Toast.LENGTH_LONG).show();
						} catch (NoNetworkException e) {
							Toast.makeText(_context, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
						}
					} else
					{
						Toast.makeText(_context, getString(R.string.ttsnotinit), Toast.LENGTH_LONG).show();
					}
				} else
				{
					Toast.makeText(_context, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
				}
           } 
        });
                
        //Locate button
        final Button wordlocatebutton = (Button) findViewById(R.id.word_LocateButton);
        wordlocatebutton.setOnClickListener(new OnClickListener(){
           @Override
           	public void onClick(View v)
           {
        	  MyApplication appState = (MyApplication)getApplicationContext();
           	  // Returns the matching entry or null; with null the activity closes.
           	  Word wordfound=appState.setWordToLocate(wordtolocate);
           	  
           	  if (wordfound!=null)
           	  {
           		// Every word field is replaced before rendering, so favorites, speech, the menu
           		// and later onResume calls all act on the located entry.
           		descrhtml = wordfound.getDescr();
      	        readyhtml = appState.prepareArticle(descrhtml);
           	    word = wordfound.getWord();   
           	    caseword = wordfound.getCaseWord();
           	    direction = wordfound.getDir();
           	    dict_id = wordfound.getID();
           	    
           	    WebView webtv = (WebView) findViewById(R.id.word_webViewHtml);
           	    webtv.loadDataWithBaseURL(null, readyhtml, "text/html", "utf-8", "about:blank");
           	    
           	    TextView wordtv = (TextView) findViewById(R.id.word_wordtextView);
           	    wordtv.setText(caseword);
           	    
           	    Boolean isinfav = appState.getDB().IsInFavorites(dict_id);
           	    
           	    if (isinfav.equals(true))
           	    {
           	    addtofavbutton.setBackgroundResource(R.drawable.favorites);
           	    }
           	    else
           	    {
           	    addtofavbutton.setBackgroundResource(R.drawable.favoritesgrey);
           	    }
           	    
           	     // Records the located word in history, as opening an entry from the list would.
           	     appState.getDB().SetHistoryItemByQuery(word, caseword, direction, dict_id);
           	     
           	     // Hides the search bar again once the new article is shown.
           	     FrameLayout wordfind = (FrameLayout) findViewById(R.id.word_wordtopbar);	
         		 wordfind.setVisibility(View.GONE);
         		 
         		 
         			if(appState.getVoiceType(direction).equals("none"))
         			{
         				speechbutton.setVisibility(View.GONE);
         			} else
         			{
         				speechbutton.setVisibility(View.VISIBLE);
         			}
         		} else
         		{
         		finish();		
         	  }
           } 
        });
        
        
        //Get full button
        Button getfullbutton = (Button) findViewById(R.id.word_ButtonGetFull);
        getfullbutton.setOnClickListener(new OnClickListener(){
            @Override
  			public void onClick(View v)
  	    {
  			 // Opens the store page for the package named in the linktofull string resource.
  			 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+getString(R.string.linktofull)));
  		     startActivity(browserIntent);
  	    }
        });
      //=============================================================
       
	}
	
	
	  @Override
	  public void onDestroy()
	    {
	   // adView is null whenever no ad was created: full version, roaming, or the offer view.
	   if (adView != null)
		   adView.destroy();
	   super.onDestroy();
	  }
	  
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
    	MenuInflater inflater = getMenuInflater();
    	inflater.inflate(R.layout.context_menu_word, menu);
    	return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		
		// Depends on the add-to-favorites entry being the third item in context_menu_word;
		// reordering that menu changes which item gets this icon.
		MenuItem addfavmenuitem = menu.getItem(2);
		 MyApplication appState = (MyApplication)getApplicationContext();
		 // Runs each time the menu opens, so the title and icon follow the current dict_id.
		 if (appState.getDB().IsInFavorites(dict_id).equals(true))
		 {
			 addfavmenuitem.setIcon(R.drawable.favoritesbig);
			 addfavmenuitem.setTitle(R.string.removefromfav);
		 }
		 else
		 {
			 addfavmenuitem.setIcon(R.drawable.favoritesbiggrey);
			 addfavmenuitem.setTitle(R.string.addtofav);
		 }
		 return true;
	 }
	 
	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	     // Handled items return true; anything else goes to the default handler.
	     boolean result = true;

	     switch (item.getItemId()) {
	     case R.id.word_submenu_settings:
	     	
	     	Intent i = new Intent(getBaseContext(), Preferences.class);
				// Preference changes take effect when onResume runs on return from this screen.
				startActivityForResult(i, 0);
				
	         break;
	       
	     case R.id.word_submenu_viewinfo:
	    	 
	    	 Intent j = new Intent(getBaseContext(), InfoActivity.class);
		     startActivityForResult(j, 0);
	    	 break;
	         
	         
	     // Same toggle as the header button, also keeping the header icon in step.
	     case R.id.word_submenu_addtofav:
	     	
	        final Button addtofavbutton = (Button) findViewById(R.id.word_AddFavButton);
	     	MyApplication appState = (MyApplication)getApplicationContext();
	     	
	     	Boolean isinfav = appState.getDB().IsInFavorites(dict_id);
	     	if (isinfav.equals(true))
	     	{
	     		//in favorites
	     		appState.getDB().RemoveWordFromFavorite(dict_id);
	     		Toast.makeText(getApplicationContext(), getText(R.string.removedfromfav), Toast.LENGTH_SHORT).show();
	     		addtofavbutton.setBackgroundResource(R.drawable.favoritesgrey);
	     		
	     		
	     	}
	     	else
	     	{
	     		//not in favorites
	     		appState.getDB().SetFavoriteItemByQuery(word, caseword, direction, dict_id);
	     		Toast.makeText(getApplicationContext(), getText(R.string.addedtofav), Toast.LENGTH_SHORT).show();
	     		addtofavbutton.setBackgroundResource(R.drawable.favorites);
	     		
	     	}
	     break;
	         
	         
	     default:
	         result = super.onOptionsItemSelected(item);
	     } 
	     
	     return result;
	    }
	 
	  @Override
	  public void onResume()
	  {
	  	super.onResume();
	  	
	  	
	  	MyApplication appState = (MyApplication)getApplicationContext();
	  	// Opens the database if it is closed, since the favorites calls below and in the handlers
	  	// use it.
	  	if (!appState.getDB().isOpened())
	  	appState.getDB().openDataBase();	
	  	
	  //Manage fullscreen
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// With showFullScreen on (default off) the top bar is hidden and the window goes
		// fullscreen; both are reset when it is off.
		Boolean fullscreen = sharedPreferences.getBoolean("showFullScreen", false);
		
		LinearLayout toplayout = (LinearLayout) findViewById(R.id.word_topLinearLayout);
		
		if (fullscreen)
		{
			toplayout.setVisibility(View.GONE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		else
		{
			toplayout.setVisibility(View.VISIBLE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		  
		  TextView word = (TextView) findViewById(R.id.word_wordtextView);
		  TextView wordtolocate = (TextView) findViewById(R.id.word_wordSrch);
		  // Font size is stored as a string, default "20"; the header word gets 2 more, so 20
		  // gives 22 for the word and 20 for the search text. A non-numeric value makes
		  // Float.valueOf throw.
		  Float fontsize=Float.valueOf(sharedPreferences.getString("fontsize", "20"));
		  word.setTextSize(fontsize+2);
		  wordtolocate.setTextSize(fontsize);
		  
		  
		  getWindow().setBackgroundDrawableResource(appState.getBackground());
		  toplayout.setBackgroundResource(appState.getTopBackground());
		  word.setTextColor(getResources().getColor(appState.getTextColor()));
		  wordtolocate.setTextColor(getResources().getColor(appState.getDescrColor()));

	      word.setText(caseword);
		  WebView webtv = (WebView) findViewById(R.id.word_webViewHtml);
	      // The article is rebuilt on every resume so style changes from Preferences appear, using
	      // the current descrhtml so a located word is kept.
	      readyhtml = appState.prepareArticle(descrhtml);
		  webtv.loadDataWithBaseURL(null, readyhtml, "text/html", "utf-8", "about:blank");
		  // Colour 0 is fully transparent, letting the window background set above show through.
		  webtv.setBackgroundColor(0);
	  }

	  private class JsInterface {
		       // Called from the article's JavaScript to show the word search bar
		       @JavascriptInterface
		       public void findword(String word)
		       {
		    	   
		    	   // Bridge calls arrive off the UI thread, so the word is stored here and the
		    	   // view changes are posted through runOnUiThread.
		    	   wordtolocate=word;
		    	   
		    	   runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						TextView wordtextview = (TextView) findViewById(R.id.word_wordSrch);
						wordtextview.setText(wordtolocate);
				
						FrameLayout wordfind = (FrameLayout) findViewById(R.id.word_wordtopbar);
						
						// The search bar slides down and becomes visible; the locate button or a
						// later locate hides it again.
						Animation slideDown = AnimationUtils.loadAnimation(_context, R.anim.slide_down_in);
						wordfind.startAnimation(slideDown);
						wordfind.setVisibility(View.VISIBLE);	
					}
				});
		    	   
		       }
		  }
	  
	  /**
	   * Returns false when there is no active network.
	   */
	  public static boolean isRoaming(Context context){


   	    ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
   	    
   	    if(conMgr.getActiveNetworkInfo()!=null)
   	   return conMgr.getActiveNetworkInfo().isRoaming(); else
   		   return(false);
   	  }
	  
/**
 * True only when an active network exists and is both available and connected.
 */
public static boolean checkInternetConnection(Context context){


   	    ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
   	    
   	    if(conMgr.getActiveNetworkInfo()!=null)
   	   return (conMgr.getActiveNetworkInfo().isAvailable()&&conMgr.getActiveNetworkInfo().isConnected()) ; else
   		   return(false);
   	  }

/**
 * Returns a SpeechSynthesis set to the given voice type, or null after showing a toast when the
 * API key is rejected. Only playback failures are handled, by printing the stack trace.
 */
private SpeechSynthesis prepareTTSEngine(String _type){
	
	SpeechSynthesis tts = null;
	
	try {
		tts = SpeechSynthesis.getInstance(this);
		
		tts.setSpeechSynthesisEvent(new SpeechSynthesisEvent() {
			
			@Override
			public void onPlayStart() {
			}
			
			@Override
			public void onPlaySuccessful() {
				
			}
			
			@Override
			public void onPlayStopped() {
				
			}
			
			@Override
			public void onPlayFailed(Exception e) {
				
				e.printStackTrace();
			}
			
			@Override
			public void onPlayCanceled() {
				
			}
		});
		
		tts.setVoiceType(_type);
		return tts;

	} catch (InvalidApiKeyException e) {
		Toast.makeText(_context, "ERROR: Invalid API key", Toast.LENGTH_LONG).show();
		return null;
	}
}


/**
 * Returns true only when the offer was shown on this call. In the full version the offer is hidden
 * and the counter left alone; otherwise the "TranslationsMade" counter in default preferences is
 * checked, then reset or increased and committed.
 */
public boolean CountTranslationsAndOfferFull()
{
	boolean result=false;
	if(getString(R.string.isfree).equals("false"))
	{
		//full version - hide the offer
		LinearLayout getfulllayout = (LinearLayout) findViewById(R.id.word_OfferFullVer);
		getfulllayout.setVisibility(View.GONE);
	} else
	{
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		Integer transmade=sharedPreferences.getInt("TranslationsMade", 0);
		
		// Integer.equals compares with the boxed constant, so only an exact match shows the offer.
		if (transmade.equals(OFFER_FULL_VERSION_TRANSLATIONS_COUNT))
		{
		//		show offer		
		transmade=0;
		LinearLayout getfulllayout = (LinearLayout) findViewById(R.id.word_OfferFullVer);
		getfulllayout.setVisibility(View.VISIBLE);
		
		SharedPreferences.Editor editsp = sharedPreferences.edit();
		editsp.putInt("TranslationsMade", transmade);
		// commit writes synchronously, so the reset counter is saved before the next view reads
		// it.
		editsp.commit();
		
        result=true;
		}
		else
		{
			
		//not show offer		
		LinearLayout getfulllayout = (LinearLayout) findViewById(R.id.word_OfferFullVer);
		getfulllayout.setVisibility(View.GONE);
			
		transmade++;
		SharedPreferences.Editor editsp = sharedPreferences.edit();
		editsp.putInt("TranslationsMade", transmade);
		editsp.commit();
		}
	}
	
	return result;
}


}
