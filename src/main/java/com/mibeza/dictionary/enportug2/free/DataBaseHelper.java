/*
 * Wraps two SQLite files that sit in one directory named by a stored preference: a dictionary that
 * is only read here, and a favourites and history file that is read and written. The helper's own
 * onCreate and onUpgrade do nothing; openDataBase opens both files directly by path. Every query
 * method checks dbOpened and, if it is false, calls openDataBase first. If opening fails, fetch
 * methods return null and write methods do nothing. The dbOpened flag is shared state:
 * openDataBase sets it, close clears it, and isOpened recomputes it.
 */
package com.mibeza.dictionary.enportug2.free;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

public class DataBaseHelper extends SQLiteOpenHelper{
	 
    private static String DB_NAME = "dict.db";
 
    private SQLiteDatabase myDataBase;
	private SQLiteDatabase myFavDataBase;
    private static String FAV_DB_NAME = "fav.db";
 
    /**
     * Becomes true only after both files have opened. While it is false, the next query method
     * calls openDataBase again.
     */
    private boolean dbOpened = false;
    
    Context _context;
    
    public DataBaseHelper(Context context) {
    	// The name and version passed here configure the base helper only. All queries use the
    	// handles opened in openDataBase.
    	super(context, DB_NAME, null, 1);
        _context = context;
    	    	
    }	

    /**
     * Returns true only when both opens succeed. On failure dbOpened keeps its previous value, so
     * later calls retry the open.
     */
    public boolean openDataBase() throws SQLException{
    	
    	boolean opened = true;
    	
    	try {
    		// Both databases live in the directory stored under the "dbpath" preference
    		String myPath = PreferenceManager.getDefaultSharedPreferences(_context).getString("dbpath", "");
    		    		    		    		    		    		    		    		    		 
    		myDataBase = SQLiteDatabase.openDatabase(myPath + "/" + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
    		    		    		    		    		    		   
            myFavDataBase = SQLiteDatabase.openDatabase(myPath + "/" + FAV_DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
            
            dbOpened = true;

	    }
	    catch (Exception e) {
	    	// A dictionary handle opened before the favourites file failed is closed, not left open
	    	if(myDataBase != null)
	    		myDataBase.close();
	    	opened = false;    	
	    }

    	return opened;    	
    	    
    }
 
    @Override
	public synchronized void close() {
    	
    	try {
	
		    	if(myDataBase != null)
		    	    myDataBase.close();		       
	
	    		if(myFavDataBase != null)
	        	    myFavDataBase.close();
	    		
	    		dbOpened = false;
	    		
	    		super.close();
    		
    	} catch (Exception e) {}
	    
	}
 
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}
 
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion) {
 
	}
        
        public Cursor fetchWordsByQuery(String query, Integer direction)
    	{    	    	    	   	    		    	    	
    		
    		Cursor dbcursor = null;
    		
    		if(dbOpened || openDataBase()) {
    		
	    		// Prefix search: words in the range [query, query + '\uffff')
	    		if(direction.equals(0)) {
	    		
	    			dbcursor =  myDataBase.rawQuery("SELECT _id, word, caseword, direction" +
	    					" FROM dictionary WHERE (word >= ?) AND (word < ?)" +
	    					" ORDER BY word" +
	    					" LIMIT 100", new String[] { query.toLowerCase(), query.toLowerCase()  +  '\uffff'});
	
	    		}
	    		else {
	    			dbcursor =  myDataBase.rawQuery("SELECT _id, word, caseword, direction" +
	    					" FROM dictionary WHERE (word >= ?) AND (word < ?) AND (direction = ?)" +
	    					" ORDER BY word" +
	    					" LIMIT 100", new String[] { query.toLowerCase(), query.toLowerCase()  +  '\uffff',  direction.toString()});
	    		}
    		}
    		    		
    		return dbcursor;
    	}
        
        /**
         * Fetches the single row with this _id, including its descr column, or returns null when
         * opening fails.
         */
        public Cursor fetchDescrsByQuery(Integer id)
    	{

    		Cursor dbcursor = null;
    		
    		if(dbOpened || openDataBase())
    			dbcursor =  myDataBase.rawQuery("SELECT _id, word, caseword, descr, direction" +
    					" FROM dictionary WHERE _id = ?" +
    					" LIMIT 1", new String[] { id.toString() });			
    		
    		return dbcursor;
    	}    
    
    /**
     * Matches the word column exactly, using the query as given. Unlike fetchWordsByQuery, it does
     * not lowercase the query.
     */
    public Cursor fetchDescrsByQueryNonCase(String query)
	{
		
		Cursor dbcursor = null;
		
		if(dbOpened || openDataBase())
			dbcursor =  myDataBase.rawQuery("SELECT _id, word, caseword, descr, direction" +
					" FROM dictionary WHERE word = ?" +
					" LIMIT 1", new String[] { query });			
		    		
		return dbcursor;
	}
    
    /**
     * Keyed by the dictionary row id. An existing entry only gets its updatetime refreshed, and
     * the word, caseword and direction arguments are then ignored. Otherwise a new row is inserted
     * with the current time in milliseconds.
     */
    public void SetFavoriteItemByQuery(String word, String caseword, Integer direction, Integer dict_id)
    {    	    	    	   	    		    	    	
    		
    		if(dbOpened || openDataBase()) {
    		
	    		Cursor dbcursor =  myFavDataBase.rawQuery("SELECT _id FROM favorites WHERE dict_id = ? LIMIT 1", new String[] { dict_id.toString() });			    			    		
		    								
				Long currdt = System.currentTimeMillis(); 
				
				if(dbcursor.moveToFirst())
	    		{
	    			int idColumn = dbcursor.getColumnIndex("_id");	    		
			    	Integer id = dbcursor.getInt(idColumn);
	    			
	    			myFavDataBase.execSQL("UPDATE favorites SET updatetime=? WHERE _id=?", new Object[] {currdt, id});
	    		}
	    		else {
	    			myFavDataBase.execSQL("INSERT INTO favorites (word, caseword, direction, dict_id, updatetime)" +
	                " VALUES (?, ?, ?, ?, ?)", new Object[] {word, caseword, direction, dict_id, currdt});
	    		}
	    		dbcursor.close();
    		}
    	}
    
    
    /**
     * The argument is the dictionary id stored in dict_id, the same key IsInFavorites checks, not
     * the favourites row's own _id.
     */
    public void RemoveWordFromFavorite(Integer id)
    {    	    	    	   	    		    	    	
    	
    		if(dbOpened || openDataBase())
    		{	    			    	
    			myFavDataBase.execSQL("DELETE FROM favorites WHERE dict_id = ?", new String [] { id.toString() });    		
    		}    		
    }
    
    public void RemoveWordFromHistory(Integer id)
    {    	    	    	   	    		    	    	
    	
    		if(dbOpened || openDataBase())
    		{	    			    	
    			myFavDataBase.execSQL("DELETE FROM history WHERE dict_id = ?", new Object [] { id.toString() });    		
    		}    		
    }
    
        /**
         * Returns true when at least one favourites row carries this dict_id. It also returns
         * false when the files cannot be opened.
         */
        public Boolean IsInFavorites(Integer id)
    {    	    	    	   	    		    	    	
    	Boolean result = false;
    	
    		if(dbOpened || openDataBase())
    		{
    			Cursor cur = myFavDataBase.rawQuery("SELECT _id FROM favorites WHERE dict_id = ? LIMIT 1", new String[] { id.toString() });			    			    		
	    								
	    		if(cur.moveToFirst())
	    			result = true;    					    		
	    		cur.close();
    		}    	
    		
    		return result;
    }
    
    
    /**
     * Follows the same pattern as SetFavoriteItemByQuery. Here, though, the UPDATE sets updatetime
     * on every history row with this dict_id, not only on the row the SELECT found.
     */
    public void SetHistoryItemByQuery(String word, String caseword, Integer direction, Integer dict_id)
    {    	    	    	   	    		    	    	
		if(dbOpened || openDataBase()) {
    		Cursor cur =  myFavDataBase.rawQuery("SELECT _id FROM history WHERE dict_id = ? ORDER BY caseword LIMIT 1", new String[] { dict_id.toString() });
								
			Long currdt = System.currentTimeMillis(); 
								
			if(cur.moveToFirst())
			{
	    		myFavDataBase.execSQL("UPDATE history SET updatetime = ? WHERE dict_id = ?", new Object[] {currdt, dict_id});    			    			
			}
	    	else {    		
	    		
	    		myFavDataBase.execSQL("INSERT INTO history (word, caseword, direction, dict_id, updatetime)" +
	            " VALUES (?, ?, ?, ?, ?)", new Object[] {word, caseword, direction, dict_id, currdt});    			    			    			
	    	}
	    	cur.close();
		}
    }
    
    
        /**
         * Returns rows in alphabetical order, at most 300.
         */
        public Cursor FetchFavorites()
    	{
    		Cursor dbcursor = null;
    		
    		if(dbOpened || openDataBase())			    		
				dbcursor =  myFavDataBase.rawQuery("SELECT * FROM favorites" +
						" ORDER BY word ASC" +
						" LIMIT 300", null);
    		
    		return dbcursor;
    	} 
        
        /**
         * Newest first, so refreshing an entry's updatetime in SetHistoryItemByQuery moves it to
         * the top of this list.
         */
        public Cursor FetchHistory()
    	{
    		Cursor dbcursor = null;
    		
    		if(dbOpened || openDataBase())			    		
				dbcursor =  myFavDataBase.rawQuery("SELECT * FROM history" +
						" ORDER BY updatetime DESC" +
						" LIMIT 300", null);
    		
    		return dbcursor;
    	} 
    
    public void ClearFavorites()
    {
    	if(dbOpened || openDataBase()) {
    		// VACUUM runs after the delete and rebuilds the file to reclaim the freed space.
    		myFavDataBase.execSQL("DELETE FROM favorites", new Object[]{});
    		
    		myFavDataBase.execSQL("VACUUM", new Object[]{});
    	}    		    
    }
    
    public void ClearHistory()
    {
    	if(dbOpened || openDataBase()) {
    		myFavDataBase.execSQL("DELETE FROM history", new Object[]{});
    		
    		myFavDataBase.execSQL("VACUUM", new Object[]{});
    	}    		    
    }
    
    /**
     * Recomputes dbOpened from the handles' real state. If either handle was closed elsewhere, the
     * flag resets and the next query method reopens both files.
     */
    public boolean isOpened() {
    	if(myDataBase != null && myFavDataBase != null) {
    		if(myDataBase.isOpen() && myFavDataBase.isOpen()) 
    			dbOpened = true;    		
    		else
    			dbOpened = false;
    	}
    	else
    		dbOpened = false;
    	
    	return dbOpened;
    }
}
