/*
 * Decides where the dictionary database lives, checks any copy already installed, and otherwise
 * downloads and unpacks it on a background task. onResume reads the saved path and the
 * "basewascreated" flag, then validates dict.db and fav.db there and moves on to MainActivity when
 * both pass. Otherwise dbCreatePrepare measures free space on internal memory and on the external
 * card and fills the radio buttons. The install button starts CopyDatabaseTask, which downloads
 * the zip, unpacks dict.db, copies fav.db and a font from the assets, and then stores the path and
 * flag in the default shared preferences. Progress flows from DownloadFromUrl and unzip through
 * the task to the progress bar, and each fills one half of it.
 */
package com.mibeza.dictionary.enportug2.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The UI thread and the task's background thread share these fields. The check methods fill the
 * sizes and paths that dbCreatePrepare shows and the install reads, and the copy methods report
 * progress through cdt.
 */
public class DBCopyActivity extends Activity {
    private static String DB_NAME = "dict.db";
    private static String FAV_DB_NAME = "fav.db";
    private static String SD_PATH_PREFIX = "/Android/data/";
    private static String PHONE_MEM_PATH_PREFIX = "/data/data/";
    private static String PHONE_MEM_PATH_POSTFIX = "/databases";
    /**
     * The task started by the last install click. DownloadFromUrl and unzip publish progress
     * through it, so it must be set before either of them runs.
     */
    CopyDatabaseTask cdt;
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;
    Long cardFreeSpace = 0L;
    Long memFreeSpace = 0L;
    /**
     * Several methods overwrite this with different meanings. The two space checks and
     * checkDataBase store the dictdbsize resource here, and checkDataBase stores -1 when that
     * resource is not a number. checkFavDataBase stores the fav.db asset length here.
     */
    Long dbFileVolume = 0L;
    /**
     * Expected size of the unpacked dict.db. It is part of the required space total and the
     * divisor for the unzip half of the progress.
     */
    Long dbsize = 0L;
    /**
     * Expected zip size from the dictdbzipsize resource. It is the divisor for the download half
     * of the progress.
     */
    Long zipDbSize = 0L;
    String dbpath = "";
    String dbpath_mem = "";
    String dbpath_card = "";
    /**
     * Kept as a double so the progress ratios divide in floating point. Both the download and the
     * unzip reset it to zero when they start.
     */
    Double copiedBytes = 0.0d;
    /**
     * The background thread sets this true as the download begins, and it is cleared when the task
     * ends or is cancelled. While it is true, onResume skips its checks so a running install is
     * left alone.
     */
    Boolean isDownloading = false;
    /**
     * Starts true, so a first install always copies fav.db. checkFavDataBase sets it false only
     * when an existing fav.db is long enough and opens read-write, which keeps the user's
     * favourites across a reinstall.
     */
    Boolean CopyFavDB = true;

    @Override
    protected void onStop() {
        // cancel(true) interrupts the background thread, and the copy loops check for that, so a
        // partial install stops when the screen leaves. onPostExecute does not run after a cancel.
        // Clearing isDownloading lets the next onResume call dbCreatePrepare, which re-enables the
        // controls.
        super.onStop();
        if (this.cdt != null) {
            this.cdt.cancel(true);
            this.isDownloading = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dbcopy);
        Button installbutton = (Button) findViewById(R.id.dbc_buttonInstall);
        ((TextView) findViewById(R.id.dbc_status)).setText("");
        ((ProgressBar) findViewById(R.id.dbc_progressBar)).setVisibility(View.GONE);
        installbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton rb_card = (RadioButton) DBCopyActivity.this.findViewById(R.id.dbc_cardRadioButton);
                RadioButton rb_mem = (RadioButton) DBCopyActivity.this.findViewById(R.id.dbc_memRadioButton);
                Button installbutton = (Button) DBCopyActivity.this.findViewById(R.id.dbc_buttonInstall);
                ProgressBar progressBar = (ProgressBar) DBCopyActivity.this.findViewById(R.id.dbc_progressBar);
                TextView statusText = (TextView) DBCopyActivity.this.findViewById(R.id.dbc_status);
                // An install starts only when the checked option has a usable path. dbpath_card
                // and dbpath_mem are "" when that storage was unavailable or too small. All three
                // controls are disabled first so a second tap cannot start a second task.
                if (rb_card.isChecked() && !DBCopyActivity.this.dbpath_card.equals("")) {
                    rb_card.setEnabled(false);
                    rb_mem.setEnabled(false);
                    installbutton.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                    statusText.setText(DBCopyActivity.this.getString(R.string.downloading));
                    DBCopyActivity.this.cdt = new CopyDatabaseTask();
                    DBCopyActivity.this.cdt.execute(DBCopyActivity.this.dbpath_card);
                } else if (rb_mem.isChecked() && !DBCopyActivity.this.dbpath_mem.equals("")) {
                    rb_card.setEnabled(false);
                    rb_mem.setEnabled(false);
                    installbutton.setEnabled(false);
                    progressBar.setVisibility(View.VISIBLE);
                    statusText.setText(DBCopyActivity.this.getString(R.string.downloading));
                    DBCopyActivity.this.cdt = new CopyDatabaseTask();
                    DBCopyActivity.this.cdt.execute(DBCopyActivity.this.dbpath_mem);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is rechecked during a download, because checkDataBase deletes a dict.db of
        // unexpected size, and that includes the file being written.
        if (!this.isDownloading) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            this.dbpath = sharedPreferences.getString("dbpath", "");
            Boolean basewascreated = sharedPreferences.getBoolean("basewascreated", false);
            ((ProgressBar) findViewById(R.id.dbc_progressBar)).setVisibility(View.GONE);
            TextView statusText = (TextView) findViewById(R.id.dbc_status);
            // The connection check only sets the status message. It does not stop the user from
            // starting an install.
            if (!checkInternetConnection(getBaseContext())) {
                statusText.setText(getString(R.string.no_internet_connection));
            } else {
                statusText.setText("");
            }
            // The saved location is used only after both files pass. checkDataBase deletes a
            // dict.db of unknown size and checkFavDataBase deletes a short fav.db, so any failure
            // falls through to dbCreatePrepare and a fresh install. Both checks always run, so
            // CopyFavDB is settled before the install button can be used.
            if (basewascreated.equals(true)) {
                if (!this.dbpath.equals("")) {
                    boolean dbExist = checkDataBase(this.dbpath);
                    boolean dbFavExist = checkFavDataBase(this.dbpath);
                    if (dbExist && dbFavExist) {
                        Intent myIntent = new Intent(getBaseContext(), MainActivity.class);
                        startActivity(myIntent);
                        finish();
                        return;
                    }
                    dbCreatePrepare();
                    return;
                }
                dbCreatePrepare();
                return;
            }
            dbCreatePrepare();
        }
    }

    /**
     * Rebuilds the storage choices from the current free space. The memory check runs first and
     * always sets dbsize and zipDbSize, so the required total below is valid even when the card is
     * unmounted. When both are available, the card is checked last, and because the buttons share
     * a RadioGroup it ends up as the selected default.
     */
    private void dbCreatePrepare() {
        RadioButton rb_card = (RadioButton) findViewById(R.id.dbc_cardRadioButton);
        RadioButton rb_mem = (RadioButton) findViewById(R.id.dbc_memRadioButton);
        RadioGroup rb_grp = (RadioGroup) findViewById(R.id.dbc_RadioGroup);
        rb_grp.clearCheck();
        String s = "";
        TextView comment = (TextView) findViewById(R.id.dbc_commenttext);
        this.dbpath_mem = assumeMemoryCopy();
        if (this.dbpath_mem.equals("")) {
            rb_mem.setEnabled(false);
            rb_mem.setChecked(false);
            s += getString(R.string.phonememnotavailable) + "\n";
        } else {
            rb_mem.setEnabled(true);
            rb_mem.setChecked(true);
            // Bytes are shown as megabytes with two decimals. For example, 157286400 bytes is 150
            // MB, 100 times that is 15000, and rounding and dividing by 100 shows 150.0.
            Float memFreeSpaceMB = Math.round(100.0f * this.memFreeSpace / 1024.0f / 1024.0f) / 100.0f;
            s += getString(R.string.phonememavailable) + " " + memFreeSpaceMB.toString() + getString(R.string.mbfree) + "\n";
        }
        this.dbpath_card = assumeCardCopy();
        if (this.dbpath_card.equals("")) {
            rb_card.setEnabled(false);
            rb_card.setChecked(false);
            s += getString(R.string.cardmemnotavailable) + "\n";
        } else {
            rb_card.setEnabled(true);
            rb_card.setChecked(true);
            Float cardFreeSpaceMB = Math.round(100.0f * this.cardFreeSpace / 1024.0f / 1024.0f) / 100.0f;
            s += getString(R.string.cardmemavailable) + " " + cardFreeSpaceMB.toString() + getString(R.string.mbfree) + "\n";
        }
        // The same total the two space checks use. A 10485760-byte database and a 4194304-byte zip
        // give 14688256 bytes, which is 1400.78 after multiplying by 100 and dividing by 1048576,
        // rounds to 1401 and shows as 14.01 MB.
        float requiredSpace = (float) this.dbsize + (float) this.zipDbSize + 8192.0f;
        Float dbsizeMB = Math.round(100.0f * requiredSpace / 1024.0f / 1024.0f) / 100.0f;
        Button installbutton = (Button) findViewById(R.id.dbc_buttonInstall);
        // With no usable storage, the message is replaced rather than appended, so only the
        // shortage and the required size are shown.
        if (this.dbpath_card.equals("") && this.dbpath_mem.equals("")) {
            installbutton.setEnabled(false);
            s = getString(R.string.nomemavailable) + " " + dbsizeMB.toString() + getString(R.string.mbrequired) + "\n";
        } else {
            installbutton.setEnabled(true);
            s += dbsizeMB.toString() + getString(R.string.mbrequired) + "\n";
        }
        comment.setText(s);
    }

    /**
     * Returns the folder on the card for the files, creating it if needed, or "" when the card is
     * not writeable or lacks room. It also records cardFreeSpace, dbsize and zipDbSize for
     * dbCreatePrepare.
     */
    private String assumeCardCopy() {
        String state = Environment.getExternalStorageState();
        // Only a read-write mount counts. A read-only mount marks the card available but not
        // writeable, so this returns "".
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            this.mExternalStorageAvailable = true;
            this.mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            this.mExternalStorageAvailable = true;
            this.mExternalStorageWriteable = false;
        } else {
            this.mExternalStorageAvailable = false;
            this.mExternalStorageWriteable = false;
        }
        String path = "";
        if (this.mExternalStorageAvailable && this.mExternalStorageWriteable) {
            String cardRoot = Environment.getExternalStorageDirectory().getPath();
            StatFs stat = new StatFs(cardRoot);
            // Free bytes are the block size times the free block count. The block size is cast to
            // long first, so the product is computed in long arithmetic.
            this.cardFreeSpace = (long) stat.getBlockSize() * stat.getFreeBlocks();
            // The sizes come from string resources, and Integer.parseInt throws if the text is not
            // a number.
            this.dbFileVolume = Long.valueOf(Integer.parseInt(getString(R.string.dictdbsize)));
            this.zipDbSize = Long.valueOf(Integer.parseInt(getString(R.string.dictdbzipsize)));
            this.dbsize = this.dbFileVolume;
            // Both the zip and the unpacked database must fit, plus a small reserve
            if (this.dbFileVolume + this.zipDbSize + 8192 > this.cardFreeSpace) {
                return "";
            }
            path = cardRoot + SD_PATH_PREFIX + getPackageName();
            File storeDirectory = new File(path);
            storeDirectory.mkdirs();
        }
        return path;
    }

    /**
     * Returns the app's databases folder in internal storage, creating it if needed. Unlike the
     * card check it looks at no mount state, so only free space decides the result, and it sets
     * memFreeSpace, dbsize and zipDbSize as it goes.
     */
    private String assumeMemoryCopy() {
        String dataDir = Environment.getDataDirectory().getPath();
        StatFs stat = new StatFs(dataDir);
        this.memFreeSpace = (long) stat.getBlockSize() * stat.getFreeBlocks();
        this.dbFileVolume = Long.valueOf(Integer.parseInt(getString(R.string.dictdbsize)));
        this.zipDbSize = Long.valueOf(Integer.parseInt(getString(R.string.dictdbzipsize)));
        this.dbsize = this.dbFileVolume;
        // An empty return means there is too little free space. The free space is measured on the
        // data partition, where the files go under /data/data/<package>/databases.
        if (this.dbFileVolume + this.zipDbSize + 8192 > this.memFreeSpace) {
            return "";
        }
        String path = PHONE_MEM_PATH_PREFIX + getPackageName() + PHONE_MEM_PATH_POSTFIX;
        File storeDirectory = new File(path);
        storeDirectory.mkdirs();
        return path;
    }

    /**
     * Validates dict.db first by exact byte length and then by opening it read-only. A missing
     * file has length 0, which never matches, so it is deleted, which does nothing, and false is
     * returned.
     */
    private boolean checkDataBase(String dbpath) {
        MyApplication appState = (MyApplication) getApplicationContext();
        String outFileName = dbpath + "/" + DB_NAME;
        File file = new File(outFileName);
        Long volume = file.length();
        // The older accepted sizes start at -1, a length no file can have, so a resource that is
        // absent or not a number never matches.
        long dbFileVolume1 = -1;
        long dbFileVolume2 = -1;
        long dbFileVolume3 = -1;
        long dbFileVolume4 = -1;
        long dbFileVolume5 = -1;
        long dbFileVolume6 = -1;
        long dbFileVolume7 = -1;
        long dbFileVolume8 = -1;
        long dbFileVolume9 = -1;
        try {
            this.dbFileVolume = Long.valueOf(Integer.parseInt(getString(R.string.dictdbsize)));
        } catch (Exception e) {
            this.dbFileVolume = -1L;
        }
        try {
            dbFileVolume1 = Integer.parseInt(getString(R.string.dictdbsize1));
        } catch (Exception e) {
        }
        try {
            dbFileVolume2 = Integer.parseInt(getString(R.string.dictdbsize2));
        } catch (Exception e) {
        }
        try {
            dbFileVolume3 = Integer.parseInt(getString(R.string.dictdbsize3));
        } catch (Exception e) {
        }
        try {
            dbFileVolume4 = Integer.parseInt(getString(R.string.dictdbsize4));
        } catch (Exception e) {
        }
        try {
            dbFileVolume5 = Integer.parseInt(getString(R.string.dictdbsize5));
        } catch (Exception e) {
        }
        try {
            dbFileVolume6 = Integer.parseInt(getString(R.string.dictdbsize6));
        } catch (Exception e) {
        }
        try {
            dbFileVolume7 = Integer.parseInt(getString(R.string.dictdbsize7));
        } catch (Exception e) {
        }
        try {
            dbFileVolume8 = Integer.parseInt(getString(R.string.dictdbsize8));
        } catch (Exception e) {
        }
        try {
            dbFileVolume9 = Integer.parseInt(getString(R.string.dictdbsize9));
        } catch (Exception e) {
        }
        // The update flag depends only on the current size. An older accepted size passes the
        // check below but still tells the rest of the app that a newer database exists.
        if (!volume.equals(this.dbFileVolume)) {
            appState.setDBUpdateRequired(true);
        } else {
            appState.setDBUpdateRequired(false);
        }
        // Older database sizes are still accepted, anything else is discarded
        if (!volume.equals(this.dbFileVolume) && !volume.equals(dbFileVolume1) && !volume.equals(dbFileVolume2) && !volume.equals(dbFileVolume3) && !volume.equals(dbFileVolume4) && !volume.equals(dbFileVolume5) && !volume.equals(dbFileVolume6) && !volume.equals(dbFileVolume7) && !volume.equals(dbFileVolume8) && !volume.equals(dbFileVolume9)) {
            file.delete();
            return false;
        }
        // If the open throws, the file is not a readable SQLite database, so the location is
        // rejected even when its size matched.
        SQLiteDatabase edtDB;
        try {
            edtDB = SQLiteDatabase.openDatabase(outFileName, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            return false;
        }
        if (edtDB != null) {
            edtDB.close();
        }
        return edtDB != null;
    }

    /**
     * Validates fav.db against the bundled asset and records in CopyFavDB whether the install must
     * copy it. An IOException while opening the asset returns false and leaves CopyFavDB
     * unchanged.
     */
    private boolean checkFavDataBase(String dbpath) {
        boolean result = true;
        String outFileName = dbpath + "/" + FAV_DB_NAME;
        File file = new File(outFileName);
        Long volume = file.length();
        try {
            InputStream myInput = getAssets().open(FAV_DB_NAME);
            // available() is taken as the full asset length. A file shorter than the asset,
            // including a missing one, is deleted and flagged for copying, and that path returns
            // false so that the install runs again.
            this.dbFileVolume = Long.valueOf(myInput.available());
            myInput.close();
            if (volume < this.dbFileVolume) {
                file.delete();
                this.CopyFavDB = true;
                result = false;
            } else {
                // A file at least as long as the asset is kept if it opens read-write, and the
                // install will then leave it alone. If the open fails, the file is marked for
                // copying and the check fails.
                SQLiteDatabase edtDB = null;
                try {
                    edtDB = SQLiteDatabase.openDatabase(outFileName, null, SQLiteDatabase.OPEN_READWRITE);
                    this.CopyFavDB = false;
                } catch (SQLiteException e) {
                    this.CopyFavDB = true;
                }
                if (edtDB != null) {
                    edtDB.close();
                }
                if (edtDB == null) {
                    result = false;
                }
            }
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies an asset into dir under the same name, in 1 KB chunks. The old file is deleted first,
     * and the copy ends at the first read of zero or less and returns true. Any IOException goes
     * to the caller, and doInBackground turns it into -1.
     */
    private boolean copyAsset(String dir, String name) throws IOException {
        InputStream myInput = getAssets().open(name);
        String outFileName = dir + "/" + name;
        File file = new File(outFileName);
        file.delete();
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        while (true) {
            int length = myInput.read(buffer);
            if (length > 0) {
                myOutput.write(buffer, 0, length);
            } else {
                myOutput.flush();
                myOutput.close();
                myInput.close();
                return true;
            }
        }
    }

    /**
     * Runs the install for the path passed as its single argument, and onPostExecute receives the
     * result code on the UI thread.
     */
    private class CopyDatabaseTask extends AsyncTask<String, Void, Integer> {
        ProgressBar progressBar;

        @Override
        protected Integer doInBackground(String... dbpath) {
            // A screen-dim wake lock keeps the device awake for the download and unpack, and each
            // return below releases it first.
            PowerManager powerManager = (PowerManager) DBCopyActivity.this.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Example App");
            wl.acquire();
            this.progressBar = (ProgressBar) DBCopyActivity.this.findViewById(R.id.dbc_progressBar);
            String outFileName = dbpath[0] + "/" + DBCopyActivity.DB_NAME;
            File file = new File(outFileName);
            // The old dict.db is removed up front, so checkDataBase finds no leftover file after a
            // failed install. The zip is written beside it as dict.db.zip.
            file.delete();
            // Result codes: 0 means success, -1 means copying fav.db or the font failed, -2 means the
            // download failed and -3 means the unzip failed or had no dict.db entry. Only 0 counts
            // as success in onPostExecute.
            if (!DBCopyActivity.this.DownloadFromUrl(DBCopyActivity.this.getString(R.string.dictweblocation), outFileName + ".zip")) {
                wl.release();
                return -2;
            }
            if (!DBCopyActivity.this.unzip(outFileName + ".zip", outFileName)) {
                wl.release();
                return -3;
            }
            try {
                // fav.db is copied only when the check asked for it, so an existing favourites
                // file survives. The font always goes to the app's files directory.
                if (DBCopyActivity.this.CopyFavDB) {
                    DBCopyActivity.this.copyAsset(dbpath[0], DBCopyActivity.FAV_DB_NAME);
                }
                DBCopyActivity.this.copyAsset(DBCopyActivity.this.getFilesDir().getPath(), "DroidSansFallback.ttf");
                // The path and flag are saved only after every step has succeeded, so onResume
                // never sees "basewascreated" for a half-finished install.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(DBCopyActivity.this.getBaseContext());
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("dbpath", dbpath[0]);
                editor.putBoolean("basewascreated", true);
                editor.commit();
                wl.release();
                return 0;
            } catch (IOException e) {
                e.printStackTrace();
                wl.release();
                return -1;
            }
        }

        @Override
        protected void onPostExecute(Integer res) {
            this.progressBar = (ProgressBar) DBCopyActivity.this.findViewById(R.id.dbc_progressBar);
            if (res.equals(0)) {
                this.progressBar.setVisibility(View.GONE);
                DBCopyActivity.this.isDownloading = false;
                MyApplication appState = (MyApplication) DBCopyActivity.this.getApplicationContext();
                appState.setDBUpdateRequired(false);
                Intent myIntent = new Intent(DBCopyActivity.this.getBaseContext(), MainActivity.class);
                DBCopyActivity.this.startActivity(myIntent);
                DBCopyActivity.this.finish();
                return;
            }
            this.progressBar.setVisibility(View.GONE);
            TextView statusText = (TextView) DBCopyActivity.this.findViewById(R.id.dbc_status);
            statusText.setText(DBCopyActivity.this.getString(R.string.copydberror));
            RadioButton rb_card = (RadioButton) DBCopyActivity.this.findViewById(R.id.dbc_cardRadioButton);
            RadioButton rb_mem = (RadioButton) DBCopyActivity.this.findViewById(R.id.dbc_memRadioButton);
            Button installbutton = (Button) DBCopyActivity.this.findViewById(R.id.dbc_buttonInstall);
            if (DBCopyActivity.this.dbpath_card.equals("")) {
                rb_card.setEnabled(false);
            } else {
                rb_card.setEnabled(true);
            }
            if (DBCopyActivity.this.dbpath_mem.equals("")) {
                rb_mem.setEnabled(false);
            } else {
                rb_mem.setEnabled(true);
            }
            if (DBCopyActivity.this.dbpath_card.equals("") && DBCopyActivity.this.dbpath_mem.equals("")) {
                installbutton.setEnabled(false);
            } else {
                installbutton.setEnabled(true);
            }
            DBCopyActivity.this.isDownloading = false;
        }

        /**
         * DownloadFromUrl and unzip call this to set the bar to the first value they pass, a value
         * they derive on a 0 to 100 scale.
         */
        protected final void publishProgress(Integer... progress) {
            this.progressBar.setProgress(progress[0].intValue());
        }
    }

    /**
     * Streams fileURL into outFileName with a 64 KB buffer. It returns true only when the stream
     * ended without the thread being interrupted, so a cancelled task's partial zip is never
     * unpacked.
     */
    public boolean DownloadFromUrl(String fileURL, String outFileName) {
        try {
            this.isDownloading = true;
            BufferedInputStream bis = new BufferedInputStream(new URL(fileURL).openConnection().getInputStream());
            FileOutputStream myOutput = new FileOutputStream(outFileName);
            BufferedOutputStream bufOutput = new BufferedOutputStream(myOutput);
            this.copiedBytes = 0.0d;
            byte[] buffer = new byte[65536];
            while (true) {
                int length = bis.read(buffer);
                // A read of 0 or -1, or the task's cancel interrupting its thread, ends the copy.
                // The file is closed only on this path, and an IOException just returns false.
                if (length <= 0 || Thread.currentThread().isInterrupted()) {
                    break;
                }
                bufOutput.write(buffer, 0, length);
                this.copiedBytes += length;
                // The download fills the first half of the progress bar
                Double progress = 50.0d / (this.zipDbSize / this.copiedBytes);
                this.cdt.publishProgress((int) Math.round(progress));
            }
            bufOutput.flush();
            bufOutput.close();
            myOutput.flush();
            myOutput.close();
            bis.close();
            // The interrupt flag is checked again so that a cancel during the last read still
            // counts as a failure.
            return !Thread.currentThread().isInterrupted();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * True only when an active network exists and is both available and connected. With no active
     * network, getActiveNetworkInfo returns null and this returns false.
     */
    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable() && conMgr.getActiveNetworkInfo().isConnected();
    }

    /**
     * Scans the archive for an entry named exactly dict.db and writes it to outFileName, and
     * closeEntry skips all other entries. It returns false when no such entry exists, on any
     * exception, or after an interrupt.
     */
    public boolean unzip(String zipFile, String outFileName) {
        try {
            FileInputStream fin = new FileInputStream(zipFile);
            BufferedInputStream bfin = new BufferedInputStream(fin);
            ZipInputStream zin = new ZipInputStream(bfin);
            Boolean dictdbfound = false;
            this.copiedBytes = 0.0d;
            byte[] buffer = new byte[65536];
            while (true) {
                ZipEntry ze = zin.getNextEntry();
                if (ze == null) {
                    break;
                }
                // A second dict.db entry would overwrite the first, because FileOutputStream
                // truncates, while copiedBytes keeps counting from where it was.
                if (ze.getName().equals(DB_NAME)) {
                    dictdbfound = true;
                    FileOutputStream fout = new FileOutputStream(outFileName);
                    BufferedOutputStream bfout = new BufferedOutputStream(fout);
                    while (true) {
                        int length = zin.read(buffer);
                        // The inner loop ends at the end of the entry or on interruption, and the
                        // output is closed on either path.
                        if (length > 0 && !Thread.currentThread().isInterrupted()) {
                            bfout.write(buffer, 0, length);
                            this.copiedBytes += length;
                            // Unpacking fills the second half of the progress bar
                            Double progress = 50.0d + (50.0d / (this.dbsize / this.copiedBytes));
                            this.cdt.publishProgress((int) Math.round(progress));
                        } else {
                            bfout.flush();
                            bfout.close();
                            fout.flush();
                            fout.close();
                            break;
                        }
                    }
                }
                zin.closeEntry();
            }
            zin.close();
            bfin.close();
            fin.close();
            // The zip is deleted only after every entry has been read. Any exception returns false
            // before this line and leaves the zip behind. A cancelled task returns false too.
            File file = new File(zipFile);
            file.delete();
            return dictdbfound && !Thread.currentThread().isInterrupted();
        } catch (Exception e) {
            return false;
        }
    }
}
