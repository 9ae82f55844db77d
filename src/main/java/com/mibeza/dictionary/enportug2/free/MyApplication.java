/*
 * Holds the dictionary's database helper, a pending look-up word and the theme-based styling that
 * screens read from default shared preferences. prepareArticle turns an entry's markup into a full
 * HTML page, colouring its tags by the theme stored under listTheme. When contextWordSearch is on,
 * it passes the body to BuildJavascriptsForWords so each word calls android.findword on click.
 * setWordToLocate either returns a Word at once or stashes the text in wordToLocate.
 * getWordToLocate later consumes that text by shortening it until the database finds a prefix
 * match. The five resource-ID getters parse the same listTheme preference (default "2") and return
 * 0 for theme ids outside 1 to 8.
 */
package com.mibeza.dictionary.enportug2.free;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

public class MyApplication extends Application {

	/**
	 * Created in onCreate but not opened there; onResume replaces and opens it, and onPause and
	 * onDestroy close it. getDB hands out this field, so callers get whichever helper onResume
	 * last built.
	 */
	DataBaseHelper db;
	/**
	 * Stays null until setDBUpdateRequired is called, so getDBUpdateRequired can return null.
	 */
	Boolean updaterequired;
	/**
	 * Holds a word that setWordToLocate found no row for; empty means nothing is pending.
	 * getWordToLocate clears it on read, so each stashed word is resolved at most once.
	 */
	String wordToLocate = "";
	
    @Override 
    public void onCreate() { 
        super.onCreate(); 
        // Only constructs the helper; the database is opened later by onResume.
        db = new DataBaseHelper(this);
        wordToLocate = "";
    }
    
    /**
     * Application defines no onDestroy, onPause or onResume callback, so these three methods run
     * only when other code calls them.
     */
    public void onDestroy() { 
    	if (db.isOpened()) db.close();
    }
    
    public void onPause() { 
    	if (db.isOpened()) db.close();
    }
    
    public void onResume() { 
    	// Builds a fresh helper rather than reopening the closed one.
    	if (!db.isOpened()) {
    		try {
        		db = new DataBaseHelper(this);
        		db.openDataBase();
    		} catch (Exception e) {
    			// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
    			// application context, not from an activity.
    			Intent myIntent = new Intent(getBaseContext(), DBCopyActivity.class);
    			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			startActivity(myIntent);	    			
    		}
    		// Checked again after the try, so an open that returns without throwing but leaves the
    		// database closed also leads to DBCopyActivity.
    		if (!db.isOpened()) {
    			Intent myIntent = new Intent(getBaseContext(), DBCopyActivity.class);
    			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			startActivity(myIntent);	
    		}
    	}
    }
    
    /**
     * The returned helper may be closed after onPause, or not yet opened if onResume has not run.
     */
    public DataBaseHelper getDB() {
    	return db;
    }
    
    /**
     * Builds a complete HTML page for one entry: a head with the CSS font, colour and size, then
     * the body with its markers rewritten to coloured font elements. For theme ids outside 1 to 8
     * the body keeps its original tags and the text colour stays #000000.
     */
    public String prepareArticle(String article){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.this);
		
	    String theme = prefs.getString("listTheme", "2");
	    // Integer.valueOf throws NumberFormatException if the stored theme is not a number.
	    int themeid=Integer.valueOf(theme);
	    
	    String textcolor = "#000000";
	    // Font size is the preference minus 6 points. The default "20" gives 14.0, which
	    // Float.toString writes into the CSS as "14.0pt".
	    Float fontSizeFloat = Float.valueOf(prefs.getString("fontsize", "20")) - 6;
	    String fontsize = fontSizeFloat.toString();
	    
	    // Sets the CSS body colour from the theme's descr string resource.
	    switch (themeid) {
	    case 1:
	    	textcolor = getString(R.string.blackdescr);
	    	break;
		case 2:
	    	textcolor = getString(R.string.bluedescr);
			break;
		case 3:
			textcolor = getString(R.string.greendescr);
			break;
		case 4:
			textcolor = getString(R.string.greydescr);
			break;
		case 5:
			textcolor = getString(R.string.orangedescr);
			break;
		case 6:
			textcolor = getString(R.string.pinkdescr);
			break;
		case 7:
			textcolor = getString(R.string.purpledescr);
			break;
		case 8:
			textcolor = getString(R.string.whitedescr);
			break;
		}
	    
	    
	    
		Boolean useembeddedfont = prefs.getBoolean("useEmbeddedFont", false);	    
	    
	    String head = "";
	    
	    if (getString(R.string.direction1locale).equals("HY") || getString(R.string.direction2locale).equals("HY")) {
	    	if (useembeddedfont) {
	    		head = "<head><style>@font-face {font-family: 'arnamu';" +
	    		"src: url('file://"+this.getApplicationContext().getFilesDir().getAbsolutePath()+"/arnamu.ttf');" +
	    		"}body { font-family: 'arnamu'; color:" + textcolor + "; font-size: " + fontsize +"pt; }</style></head>";
		    } else {
		    	head = "<head><style>body { color:" + textcolor + "; font-size: " + fontsize +"pt; }</style></head>";
		    }    	
	    } else {
	    	if (useembeddedfont) {
	    		head = "<head><style>@font-face {font-family: 'DroidSansFallback';" +
	    		"src: url('file://"+this.getApplicationContext().getFilesDir().getAbsolutePath()+"/DroidSansFallback.ttf');" +
	    		"}body { font-family: 'DroidSansFallback'; color:" + textcolor + "; font-size: " + fontsize +"pt; }</style></head>";
		    } else {
		    	head = "<head><style>body { color:" + textcolor + "; font-size: " + fontsize +"pt; }</style></head>";
		    }    	
	    }
	    
	    // Curly-brace labels such as {n} are wrapped in b1 markers, which the theme switch below
	    // turns into coloured fonts.
	    String body = article.replaceAll("(\\{[a-z]+\\})", "<b1>$1</b1>"); //b1
	    // Without the MULTILINE flag, ^ matches only at the start of the article. So numbering
	    // like "1. " is marked only there or right after a '>'. The next line does the same for
	    // "2) " with b2.
	    body = body.replaceAll("([>]|^)([0-9]+[\\.][\\s])", "$1<b1>$2</b1>");
	    body = body.replaceAll("([>]|^)([0-9]+[\\)][\\s])", "$1<b2>$2</b2>");
	    // A single lowercase letter from the listed Cyrillic or Latin sets followed by ") ", as in
	    // "b) ", gets b3. The preceding space or '>' is kept in $1, and the consumed trailing
	    // space is written back.
	    body = body.replaceAll("([\\s]|[>]|^)([абвгдеёжзиклмнопрстуфхцчшъыьэюяa-z])[\\)] ", "$1<b3>$2)</b3> ");

		// Each case swaps the same markers for font elements in that theme's colours. The b1 to b3
		// markers added above are converted only here, so those passes must stay before this
		// switch. The content of <t> and <tr> is put in square brackets, which
		// BuildJavascriptsForWords treats as untouchable text. In the colour strings, $ and \
		// would be special to replaceAll.
		switch (themeid) {
		case 1:
			body = body.replaceAll("<t>", "<font color="+getText(R.string.blacksynonim)+">[");
			body = body.replaceAll("</t>", "]</font>");
			
			body = body.replaceAll("<tr>", "<font color="+getText(R.string.blacksynonim)+">[");
			// Unlike </t>, </tr> also ends the line with <br />.
			body = body.replaceAll("</tr>", "]</font><br />");
			
			body = body.replaceAll("<synonims>", "<font color="+getText(R.string.blacksynonim)+">");
			body = body.replaceAll("</synonims>", "</font>");
			
			body = body.replaceAll("<num>", "<font color="+getText(R.string.blacknum)+">");
		   	body = body.replaceAll("</num>", "</font>");

		   	body = body.replaceAll("<descr>", "<font color="+getText(R.string.blackdescr)+">");
		   	body = body.replaceAll("</descr>", "</font>");
		   	
		   	body = body.replaceAll("<sppart>", "<font color="+getText(R.string.blacksppart)+">");
		   	body = body.replaceAll("</sppart>", "</font>");
		   	
		   	body = body.replaceAll("<b1>", "<font color="+getText(R.string.blackb1)+">");
		   	body = body.replaceAll("</b1>", "</font>");
		   	body = body.replaceAll("<b2>", "<font color="+getText(R.string.blackb2)+">");
		   	body = body.replaceAll("</b2>", "</font>");
		   	body = body.replaceAll("<b3>", "<font color="+getText(R.string.blackb3)+">");
		   	body = body.replaceAll("</b3>", "</font>");
		   	body = body.replaceAll("<b4>", "<font color="+getText(R.string.blackb4)+">");
		   	body = body.replaceAll("</b4>", "</font>");
		   	
		   	// The #tavtrn and #tavsp placeholders in the article become the bare synonym and
		   	// part-of-speech colour strings.
		   	body = body.replaceAll("#tavtrn", (String) getText(R.string.blacksynonim));
		   	body = body.replaceAll("#tavsp", (String) getText(R.string.blacksppart));
		   	
			break;
		// Theme 2 is also the preference default.
		case 2:
			body = body.replaceAll("<t>", "<font color="+getText(R.string.bluesynonim)+">[");
			body = body.replaceAll("</t>", "]</font>");
			
			body = body.replaceAll("<tr>", "<font color="+getText(R.string.bluesynonim)+">[");
			body = body.replaceAll("</tr>", "]</font><br />");
			
			body = body.replaceAll("<synonims>", "<font color="+getText(R.string.bluesynonim)+">");
			body = body.replaceAll("</synonims>", "</font>");
			
			body = body.replaceAll("<num>", "<font color="+getText(R.string.bluenum)+">");
		   	body = body.replaceAll("</num>", "</font>");

		   	body = body.replaceAll("<descr>", "<font color="+getText(R.string.bluedescr)+">");
		   	body = body.replaceAll("</descr>", "</font>");
		   	
		   	body = body.replaceAll("<sppart>", "<font color="+getText(R.string.bluesppart)+">");
		   	body = body.replaceAll("</sppart>", "</font>");
		   	
		   	body = body.replaceAll("<b1>", "<font color="+getText(R.string.blueb1)+">");
		   	body = body.replaceAll("</b1>", "</font>");
		   	body = body.replaceAll("<b2>", "<font color="+getText(R.string.blueb2)+">");
		   	body = body.replaceAll("</b2>", "</font>");
		   	body = body.replaceAll("<b3>", "<font color="+getText(R.string.blueb3)+">");
		   	body = body.replaceAll("</b3>", "</font>");
		   	body = body.replaceAll("<b4>", "<font color="+getText(R.string.blueb4)+">");
		   	body = body.replaceAll("</b4>", "</font>");
		   	
		   	body = body.replaceAll("#tavtrn", (String) getText(R.string.bluesynonim));
		   	body = body.replaceAll("#tavsp", (String) getText(R.string.bluesppart));
		   	
			break;
		case 3:
			body = body.replaceAll("<t>", "<font color="+getText(R.string.greensynonim)+">[");
			body = body.replaceAll("</t>", "]</font>");
			
			body = body.replaceAll("<tr>", "<font color="+getText(R.string.greensynonim)+">[");
			body = body.replaceAll("</tr>", "]</font><br />");
			
			body = body.replaceAll("<synonims>", "<font color="+getText(R.string.greensynonim)+">");
			body = body.replaceAll("</synonims>", "</font>");
			
			body = body.replaceAll("<num>", "<font color="+getText(R.string.greennum)+">");
		   	body = body.replaceAll("</num>", "</font>");

		   	body = body.replaceAll("<descr>", "<font color="+getText(R.string.greendescr)+">");
		   	body = body.replaceAll("</descr>", "</font>");
		   	
		   	body = body.replaceAll("<sppart>", "<font color="+getText(R.string.greensppart)+">");
		   	body = body.replaceAll("</sppart>", "</font>");
		   	
		   	body = body.replaceAll("<b1>", "<font color="+getText(R.string.greenb1)+">");
		   	body = body.replaceAll("</b1>", "</font>");
		   	body = body.replaceAll("<b2>", "<font color="+getText(R.string.greenb2)+">");
		   	body = body.replaceAll("</b2>", "</font>");
		   	body = body.replaceAll("<b3>", "<font color="+getText(R.string.greenb3)+">");
		   	body = body.replaceAll("</b3>", "</font>");
		   	body = body.replaceAll("<b4>", "<font color="+getText(R.string.greenb4)+">");
		   	body = body.replaceAll("</b4>", "</font>");
		   	
		   	body = body.replaceAll("#tavtrn", (String) getText(R.string.greensynonim));
		   	body = body.replaceAll("#tavsp", (String) getText(R.string.greensppart));
		   	
			break;
		case 4:
			body = body.replaceAll("<t>", "<font color="+getText(R.string.greysynonim)+">[");
			body = body.replaceAll("</t>", "]</font>");
			
			body = body.replaceAll("<tr>", "<font color="+getText(R.string.greysynonim)+">[");
			body = body.replaceAll("</tr>", "]</font><br />");
			
			body = body.replaceAll("<synonims>", "<font color="+getText(R.string.greysynonim)+">");
			body = body.replaceAll("</synonims>", "</font>");
			
			body = body.replaceAll("<num>", "<font color="+getText(R.string.greynum)+">");
		   	body = body.replaceAll("</num>", "</font>");

		   	body = body.replaceAll("<descr>", "<font color="+getText(R.string.greydescr)+">");
		   	body = body.replaceAll("</descr>", "</font>");
		   	
		   	body = body.replaceAll("<sppart>", "<font color="+getText(R.string.greysppart)+">");
		   	body = body.replaceAll("</sppart>", "</font>");
		   	
		   	body = body.replaceAll("<b1>", "<font color="+getText(R.string.greyb1)+">");
		   	body = body.replaceAll("</b1>", "</font>");
		   	body = body.replaceAll("<b2>", "<font color="+getText(R.string.greyb2)+">");
		   	body = body.replaceAll("</b2>", "</font>");
		   	body = body.replaceAll("<b3>", "<font color="+getText(R.string.greyb3)+">");
		   	body = body.replaceAll("</b3>", "</font>");
		   	body = body.replaceAll("<b4>", "<font color="+getText(R.string.greyb4)+">");
		   	body = body.replaceAll("</b4>", "</font>");
		   	
		   	body = body.replaceAll("#tavtrn", (String) getText(R.string.greysynonim));
		   	body = body.replaceAll("#tavsp", (String) getText(R.string.greysppart));
		   	
			break;
		case 5:
			body = body.replaceAll("<t>", "<font color="+getText(R.string.orangesynonim)+">[");
			body = body.replaceAll("</t>", "]</font>");
			
			body = body.replaceAll("<tr>", "<font color="+getText(R.string.orangesynonim)+">[");
			body = body.replaceAll("</tr>", "]</font><br />");
			
			body = body.replaceAll("<synonims>", "<font color="+getText(R.string.orangesynonim)+">");
			body = body.replaceAll("</synonims>", "</font>");
			
			body = body.replaceAll("<num>", "<font color="+getText(R.string.orangenum)+">");
		   	body = body.replaceAll("</num>", "</font>");

		   	body = body.replaceAll("<descr>", "<font color="+getText(R.string.orangedescr)+">");
		   	body = body.replaceAll("</descr>", "</font>");
		   	
		   	body = body.replaceAll("<sppart>", "<font color="+getText(R.string.orangesppart)+">");
		   	body = body.replaceAll("</sppart>", "</font>");
		   	
		   	body = body.replaceAll("<b1>", "<font color="+getText(R.string.orangeb1)+">");
		   	body = body.replaceAll("</b1>", "</font>");
		   	body = body.replaceAll("<b2>", "<font color="+getText(R.string.orangeb2)+">");
		   	body = body.replaceAll("</b2>", "</font>");
		   	body = body.replaceAll("<b3>", "<font color="+getText(R.string.orangeb3)+">");
		   	body = body.replaceAll("</b3>", "</font>");
		   	body = body.replaceAll("<b4>", "<font color="+getText(R.string.orangeb4)+">");
		   	body = body.replaceAll("</b4>", "</font>");
		   	
		   	body = body.replaceAll("#tavtrn", (String) getText(R.string.orangesynonim));
		   	body = body.replaceAll("#tavsp", (String) getText(R.string.orangesppart));
		   	
			break;
		case 6:
			body = body.replaceAll("<t>", "<font color="+getText(R.string.pinksynonim)+">[");
			body = body.replaceAll("</t>", "]</font>");
			
			body = body.replaceAll("<tr>", "<font color="+getText(R.string.pinksynonim)+">[");
			body = body.replaceAll("</tr>", "]</font><br />");
			
			body = body.replaceAll("<synonims>", "<font color="+getText(R.string.pinksynonim)+">");
			body = body.replaceAll("</synonims>", "</font>");
			
			body = body.replaceAll("<num>", "<font color="+getText(R.string.pinknum)+">");
		   	body = body.replaceAll("</num>", "</font>");

		   	body = body.replaceAll("<descr>", "<font color="+getText(R.string.pinkdescr)+">");
		   	body = body.replaceAll("</descr>", "</font>");
		   	
		   	body = body.replaceAll("<sppart>", "<font color="+getText(R.string.pinksppart)+">");
		   	body = body.replaceAll("</sppart>", "</font>");
		   	
		   	body = body.replaceAll("<b1>", "<font color="+getText(R.string.pinkb1)+">");
		   	body = body.replaceAll("</b1>", "</font>");
		   	body = body.replaceAll("<b2>", "<font color="+getText(R.string.pinkb2)+">");
		   	body = body.replaceAll("</b2>", "</font>");
		   	body = body.replaceAll("<b3>", "<font color="+getText(R.string.pinkb3)+">");
		   	body = body.replaceAll("</b3>", "</font>");
		   	body = body.replaceAll("<b4>", "<font color="+getText(R.string.pinkb4)+">");
		   	body = body.replaceAll("</b4>", "</font>");
		   	
		   	body = body.replaceAll("#tavtrn", (String) getText(R.string.pinksynonim));
		   	body = body.replaceAll("#tavsp", (String) getText(R.string.pinksppart));
		   	
			break;
		case 7:
			body = body.replaceAll("<t>", "<font color="+getText(R.string.purplesynonim)+">[");
			body = body.replaceAll("</t>", "]</font>");
			
			body = body.replaceAll("<tr>", "<font color="+getText(R.string.purplesynonim)+">[");
			body = body.replaceAll("</tr>", "]</font><br />");
			
			body = body.replaceAll("<synonims>", "<font color="+getText(R.string.purplesynonim)+">");
			body = body.replaceAll("</synonims>", "</font>");
			
			body = body.replaceAll("<num>", "<font color="+getText(R.string.purplenum)+">");
		   	body = body.replaceAll("</num>", "</font>");

		   	body = body.replaceAll("<descr>", "<font color="+getText(R.string.purpledescr)+">");
		   	body = body.replaceAll("</descr>", "</font>");
		   	
		   	body = body.replaceAll("<sppart>", "<font color="+getText(R.string.purplesppart)+">");
		   	body = body.replaceAll("</sppart>", "</font>");
		   	
		   	body = body.replaceAll("<b1>", "<font color="+getText(R.string.purpleb1)+">");
		   	body = body.replaceAll("</b1>", "</font>");
		   	body = body.replaceAll("<b2>", "<font color="+getText(R.string.purpleb2)+">");
		   	body = body.replaceAll("</b2>", "</font>");
		   	body = body.replaceAll("<b3>", "<font color="+getText(R.string.purpleb3)+">");
		   	body = body.replaceAll("</b3>", "</font>");
		   	body = body.replaceAll("<b4>", "<font color="+getText(R.string.purpleb4)+">");
		   	body = body.replaceAll("</b4>", "</font>");
		   	
		   	body = body.replaceAll("#tavtrn", (String) getText(R.string.purplesynonim));
		   	body = body.replaceAll("#tavsp", (String) getText(R.string.purplesppart));
		   	
			break;
		case 8:
			body = body.replaceAll("<t>", "<font color="+getText(R.string.whitesynonim)+">[");
			body = body.replaceAll("</t>", "]</font>");
			
			body = body.replaceAll("<tr>", "<font color="+getText(R.string.whitesynonim)+">[");
			body = body.replaceAll("</tr>", "]</font><br />");
			
			body = body.replaceAll("<synonims>", "<font color="+getText(R.string.whitesynonim)+">");
			body = body.replaceAll("</synonims>", "</font>");
			
			body = body.replaceAll("<num>", "<font color="+getText(R.string.whitenum)+">");
		   	body = body.replaceAll("</num>", "</font>");

		   	body = body.replaceAll("<descr>", "<font color="+getText(R.string.whitedescr)+">");
		   	body = body.replaceAll("</descr>", "</font>");
		   	
		   	body = body.replaceAll("<sppart>", "<font color="+getText(R.string.whitesppart)+">");
		   	body = body.replaceAll("</sppart>", "</font>");
		   	
		   	body = body.replaceAll("<b1>", "<font color="+getText(R.string.whiteb1)+">");
		   	body = body.replaceAll("</b1>", "</font>");
		   	body = body.replaceAll("<b2>", "<font color="+getText(R.string.whiteb2)+">");
		   	body = body.replaceAll("</b2>", "</font>");
		   	body = body.replaceAll("<b3>", "<font color="+getText(R.string.whiteb3)+">");
		   	body = body.replaceAll("</b3>", "</font>");
		   	body = body.replaceAll("<b4>", "<font color="+getText(R.string.whiteb4)+">");
		   	body = body.replaceAll("</b4>", "</font>");
		   	
		   	body = body.replaceAll("#tavtrn", (String) getText(R.string.whitesynonim));
		   	body = body.replaceAll("#tavsp", (String) getText(R.string.whitesppart));
		   	
			break;
		}
		
       	// contextWordSearch defaults to true, so words are clickable unless the preference is
       	// turned off.
       	Boolean js = prefs.getBoolean("contextWordSearch", true);

       	if (js) {
           	// Only the body goes through the word pass, so the head's CSS is never split into
           	// spans.
           	String readyhtml = BuildJavascriptsForWords(body);
           	return "<html>" + head + "<body>" + readyhtml + "</body></html>";
       	} else {
           	return "<html>" + head + "<body>" + body + "</body></html>";
       	}
	}
	
	/**
	 * Returns a drawable resource ID for the main background, or 0 when the theme id is outside 1
	 * to 8.
	 */
	public int getBackground() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.this);
	    String theme = prefs.getString("listTheme", "2");
	    int themeid=Integer.valueOf(theme);
	    int r = 0;
	    
		switch (themeid) {
		case 1:
			r = R.drawable.mainbg_black;
			break;
		case 2:
			r = R.drawable.mainbg_blue;
			break;
		case 3:
			r = R.drawable.mainbg_green;
			break;
		case 4:
			r = R.drawable.mainbg_grey;
			break;
		case 5:
			r = R.drawable.mainbg_orange;
			break;
		case 6:
			r = R.drawable.mainbg_pink;
			break;
		case 7:
			r = R.drawable.mainbg_purple;
			break;
		case 8:
			r = R.drawable.mainbg_white;
			break;
		}
		
		return r;
	}
	

	public int getTopBackground() {
		// The switch always overwrites this initial value, because its default branch sets 0.
		// Themes 3 and 4 both map to topbg_green.
		int r = R.drawable.topbg_green;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.this);
	    String theme = prefs.getString("listTheme", "2");
	    int themeid=Integer.valueOf(theme);
	    
		switch (themeid) {
		case 1:
			r = R.drawable.topbg_black;
			break;
		case 2:
			r = R.drawable.topbg_blue;
			break;
		case 3:
			r = R.drawable.topbg_green;
			break;
		case 4:
			r = R.drawable.topbg_green;
			break;
		case 5:
			r = R.drawable.topbg_orange;
			break;
		case 6:
			r = R.drawable.topbg_pink;
			break;
		case 7:
			r = R.drawable.topbg_purple;
			break;
		case 8:
			r = R.drawable.topbg_white;
			break;
		default:
			r = 0;
			break;
		}
		return r;
	}
	
	/**
	 * Returns a colour resource ID, not a resolved colour value, so callers must resolve it
	 * through Resources. Themes outside 1 to 8 give 0.
	 */
	public int getTextColor() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.this);
	    String theme = prefs.getString("listTheme", "2");
	    int themeid=Integer.valueOf(theme);
		
		int r = 0;
		
		switch (themeid) {
		case 1:
			r = R.color.blackword;
			break;
		case 2:
			r = R.color.blueword;
			break;
		case 3:
			r = R.color.greenword;
			break;
		case 4:
			r = R.color.greyword;
			break;
		case 5:
			r = R.color.orangeword;
			break;
		case 6:
			r = R.color.pinkword;
			break;
		case 7:
			r = R.color.purpleword;
			break;
		case 8:
			r = R.color.whiteword;
			break;
		}
		
		return r;
	}
	
	/**
	 * Same mapping scheme as getTextColor, for button colours.
	 */
	public int getButtonColor() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.this);
	    String theme = prefs.getString("listTheme", "2");
	    int themeid=Integer.valueOf(theme);
		
		int r = 0;
		
		switch (themeid) {
		case 1:
			r = R.color.blackbutton;
			break;
		case 2:
			r = R.color.bluebutton;
			break;
		case 3:
			r = R.color.greenbutton;
			break;
		case 4:
			r = R.color.greybutton;
			break;
		case 5:
			r = R.color.orangebutton;
			break;
		case 6:
			r = R.color.pinkbutton;
			break;
		case 7:
			r = R.color.purplebutton;
			break;
		case 8:
			r = R.color.whitebutton;
			break;
		}
	
		return r;
	}
	
	/**
	 * Returns the R.color id for descriptions, whereas prepareArticle reads the same-named
	 * R.string entries for its CSS text colour.
	 */
	public int getDescrColor() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.this);
	    String theme = prefs.getString("listTheme", "2");
	    int themeid=Integer.valueOf(theme);
		
		int r = 0;
		
		switch (themeid) {
		case 1:
			r = R.color.blackdescr;
			break;
		case 2:
			r = R.color.bluedescr;
			break;
		case 3:
			r = R.color.greendescr;
			break;
		case 4:
			r = R.color.greydescr;
			break;
		case 5:
			r = R.color.orangedescr;
			break;
		case 6:
			r = R.color.pinkdescr;
			break;
		case 7:
			r = R.color.purpledescr;
			break;
		case 8:
			r = R.color.whitedescr;
			break;
		}
	
		return r;
	}
	

	/**
	 * Consumes the pending word: the field is cleared before any query, so a second call returns
	 * "" until setWordToLocate stashes another word. The result is the longest prefix of the
	 * trimmed word for which fetchWordsByQuery returns a row, or "" if there is none.
	 */
	public String getWordToLocate() {
		String trimmedStr = "";
		if (wordToLocate.equals("")) {
			return "";
		} else {
			String word = wordToLocate;
			wordToLocate = "";
			trimmedStr = word.trim();
			if (trimmedStr.length() >= 1) {
				Cursor cur = getDB()
						.fetchWordsByQuery(trimmedStr, 0);
				if (cur == null) {
					return "";
				} else {
					// shorten the word until some entry matches its prefix
					while (true) {
						// Stops on the first non-empty result or once every character is gone.
						// Example: if "houses" returns no rows, "house" is queried; if that
						// returns rows, "house" is returned. Reaching the empty string returns "".
						if (cur.moveToFirst() || (trimmedStr.length() <= 0)) break;
						trimmedStr = trimmedStr.substring(0,
								trimmedStr.length() - 1);
						// Each replaced cursor is closed before the next query, so only one stays
						// open.
						cur.close();
						cur = getDB().fetchWordsByQuery(trimmedStr,
								0);
						// A null cursor mid-loop abandons the search and returns "", with the
						// pending word already cleared.
						if (cur == null) return "";
					}
					cur.close();
				}
			} else {
				return "";
			}
		}
		return trimmedStr;
	}
	
	
	/**
	 * Looks up the trimmed word through fetchDescrsByQueryNonCase. If a row comes back, it returns
	 * a Word built from that row's columns and clears any pending word. If there is no row or the
	 * cursor is null, it returns null and stashes the trimmed text for getWordToLocate's prefix
	 * shortening. Blank input clears the pending word and returns null, and a null word throws at
	 * trim.
	 */
	public Word setWordToLocate(String word) {
		Word result = null;
		String trimmedStr = word.trim();
		if (trimmedStr.length() >= 1) {
			Cursor cur = getDB().fetchDescrsByQueryNonCase(trimmedStr);
			if (cur == null) {				
				wordToLocate = trimmedStr;
				} else {
					if (cur.moveToFirst()) {
						// Columns are found by name, so the query must return descr, word,
						// caseword, _id and direction.
						int descrColumn = cur.getColumnIndex("descr");
						int wordColumn = cur.getColumnIndex("word");
						int casewordColumn = cur.getColumnIndex("caseword");
						int idColumn = cur.getColumnIndex("_id");
						int directionColumn = cur.getColumnIndex("direction");

						String descrhtml = cur.getString(descrColumn);
						String wrd = cur.getString(wordColumn);
						String dbcaseword = cur.getString(casewordColumn);
						Integer direction = cur.getInt(directionColumn);							
						Integer dict_id = cur.getInt(idColumn);

						wordToLocate = "";							
						result = new Word(wrd,
								dbcaseword, descrhtml,
								direction,dict_id);							
						cur.close();						
					} else {
						wordToLocate = trimmedStr;							
						cur.close();					
					}
			}
		} else {
			wordToLocate = "";
		}
		return result;
	}
	

	/**
	 * Reports whether a word is pending without clearing it, unlike getWordToLocate.
	 */
	public boolean haveWordToLocate() {
		if (wordToLocate.equals("")) {
			return false;
		} else {
			return true;
		}	
	}
	
	/**
	 * Direction 1 uses direction1locale; every other value, including 0 or 2, uses
	 * direction2locale. The locale code picks a voice name, and codes not listed give "none". Each
	 * code is distinct, so at most one branch matches.
	 */
	public String getVoiceType(int direction) {
		String voice = "none";
		
		String langID;
		if (direction == 1) {
			langID = getString(R.string.direction1locale);
		} else {
			langID = getString(R.string.direction2locale);
		}
		
        if (langID.equals("EN")) {
            voice = "ukenglishfemale";
        }
        if (langID.equals("ZH")) {
        	voice = "chchinesefemale";
        }        
        if (langID.equals("HK")) {
        	voice = "hkchinesefemale";
        }
        if (langID.equals("TW")) {
        	voice = "twchinesefemale";  
        }    		
        if (langID.equals("JP")) {
            voice = "jpjapanesefemale";
        }
        if (langID.equals("KO")) {
        	voice = "krkoreanfemale";
        }
        if (langID.equals("HU")) {
        	voice = "huhungarianfemale";
        }
        if (langID.equals("PT")) {
            voice = "eurportuguesefemale";
        }
        if (langID.equals("CZ")) {
        	voice = "eurczechfemale";
        }   
        if (langID.equals("DA")) {
        	voice = "eurdanishfemale";
        }   
        if (langID.equals("FI")) {
        	voice = "eurfinnishfemale";
        }   
        if (langID.equals("FR")) {
        	voice = "eurfrenchfemale";
        }   
        if (langID.equals("NO")) {
        	voice = "eurnorwegianfemale";
        }
        if (langID.equals("NL")) {
        	voice = "eurdutchfemale";
        }    
        if (langID.equals("PL")) {
        	voice = "eurpolishfemale";
        }           
        if (langID.equals("IT")) {
        	voice = "euritalianfemale";
        }
        if (langID.equals("TR")) {
        	voice = "eurturkishfemale";
        }   
        if (langID.equals("EL")) {
        	voice = "eurgreekfemale";
        }   
        if (langID.equals("DE")) {
        	voice = "eurgermanfemale";
        }   
        if (langID.equals("RU")) {
        	voice = "rurussianfemale";
        }   
        
        if (langID.equals("SW")) {
        	voice = "swswedishfemale";
        }    
        
        if (langID.equals("AR")) {
        	voice = "arabicmale";
        }
        
        return voice;
	}
	
	/**
	 * Copies the HTML character by character and wraps each word of plain text in a span. Its
	 * onclick calls android.findword with the word's letters, digits, hyphens and apostrophes, so
	 * the page needs a JavaScript object named android that exposes findword. Text inside <...>
	 * tags and [...] brackets is copied unchanged.
	 */
	public String BuildJavascriptsForWords(String readyhtml) {
		int beg = -1;
		int maxlength = readyhtml.length();
        // A capacity of ten times the input leaves room for the added span markup.
        StringBuilder builder = new StringBuilder(maxlength*10);
		// tagopened is true from a '<' through its '>', and transcropened from a '[' through its
		// ']'. Both are cleared only after the current character is handled, so the closing
		// character is still copied as part of the tag or bracket.
		boolean tagopened = false;
		boolean transcropened = false;
		for (int i=0; i < maxlength; i++) {

			char currSymbol = readyhtml.charAt(i);
			
			if (currSymbol == '[') 
				transcropened = true;
			if (currSymbol == '<')
				tagopened = true;
			
			// A word already started is finished even when a '<' or '[' has just opened, so the
			// text before the tag still gets its span. Example: in "<b>go</b> run", "go" ends at
			// '<', and " run" (starting at the space) ends at the last character. This gives spans
			// calling findword('go') and findword('run'), while the tags are copied unchanged.
			if ((!tagopened && !transcropened) || (beg >= 0)) {
				// A word's first character is not copied here; it is written out with the rest of
				// the word when the word closes.
				if (beg == -1) {
					beg = i;
				} else if (currSymbol == ' ' || 
						currSymbol == ';' || 
						currSymbol == '.' || 
						currSymbol == ',' || 
						currSymbol == '['  || 
						currSymbol == '<'  || 
						currSymbol == '{'  || 
						currSymbol == '}'  || 
						currSymbol == '(' ||
						currSymbol == ')' ||
						currSymbol == '|' ||
						currSymbol == '/' ||
						currSymbol == '\\' ||
						currSymbol == '=' ||
						currSymbol == '@' ||
						currSymbol == '$' ||
						currSymbol == '\n' ||
						currSymbol == '\r' ||
						(i == (maxlength - 1))) {
					
					StringBuilder wrd = new StringBuilder(50);
					// When a '<' or '[' ends the word, that opener is left out of wrd and appended
					// below. Any other separator, or the final character, is kept at the end of
					// wrd and so sits inside the span.
					if ((tagopened) || (transcropened)) {
						wrd.append(readyhtml.substring(beg, i));
					} else {
						wrd.append(readyhtml.substring(beg, i+1));
					}
					
					// Entities such as "&amp;" reach here whole, because ';' ends a word and stays
					// on it. They are copied without a span.
					if (!(wrd.toString().startsWith("&") && wrd.toString().endsWith(";"))) {
						
						StringBuilder newwrd=new StringBuilder(50);
						
						for (int j = 0;j <= wrd.length() - 1; j++) {
		            		char c = wrd.charAt(j);
		            		if (Character.isLetter(c) || Character.isDigit(c) || c == '-' || c == '\'') {
		            			newwrd.append(c);
		            		}
		            	}
						
						// Words with fewer than two kept characters, such as "a " or a lone digit,
						// are copied without a span.
						if (newwrd.length() > 1) {
							builder.append("<span onclick=\"android.findword('");
		            		// Apostrophes are escaped so the word stays one JavaScript string
		            		// literal inside the single quotes.
		            		builder.append(newwrd.toString().replace("'", "\\'"));
							builder.append("');\">");
							builder.append(wrd);
							builder.append("</span>");
						} else {
							builder.append(wrd);
						}
					} else {
						builder.append(wrd);
					}
					beg=-1;
				}
				// Here currSymbol is the '<' or '[' that was kept out of wrd, so it is copied
				// right after the closed word.
				if ((tagopened) || (transcropened)) {
					builder.append(currSymbol);
				} 
			} else {
				builder.append(currSymbol);
			}
			if (tagopened)
				if (currSymbol == '>')
					tagopened = false;
			if (transcropened)
				if (currSymbol == ']')
					transcropened = false;
		}
		// A word that starts on the last character has had no separator to end it
		if (beg >= 0)
			builder.append(readyhtml.substring(beg));
		return builder.toString();
	}

	/**
	 * Only stores the flag; nothing in this class reads it except getDBUpdateRequired.
	 */
	public void setDBUpdateRequired(Boolean required) {
		updaterequired = required;	
	}
	
	public Boolean getDBUpdateRequired() {
		return updaterequired;		
	}
}
