/*
 * When started, deletes the downloaded content of each purchase whose valid-till time has passed.
 * onCreate first loads the user's selected languages from preferences into alLanguageEntity, then
 * reads every purchase from the purchase database. That order matters because the deletion loop
 * walks alLanguageEntity for each expired purchase. For each one it removes a folder in the
 * download area named by language code and product id.
 */
package com.taltelin.hohoapp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.taltelin.hohoapp.database.PurchasedDB;
import com.taltelin.hohoapp.model.PurchasedEntity;
import com.taltelin.hohoapp.model.appconfigdata.Language;
import com.taltelin.hohoapp.preferences.LanguagePreferences;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.UDF;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

public class CleanUpService extends Service {
    ArrayList<PurchasedEntity> alPurchased = new ArrayList<>();
    PurchasedEntity purchasedEntity;

    private String dbName;
    private PurchasedDB purchasedDB;
    private ArrayList<Language> alLanguageEntity =  new ArrayList<>();

    public CleanUpService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused with an exception, so the work only happens through onCreate when the
        // service is started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate(){
        super.onCreate();

        // Must run before getAllPurchaseData, which reads alLanguageEntity; with no languages
        // selected, no folder is deleted.
        getPreferenceLanguage();
        try {


            getAllPurchaseData();

        } catch (ParseException e) {

            // A ParseException from any entry ends the pass at that entry, and only the stack
            // trace is printed.
            e.printStackTrace();

        }
    }


    private void getAllPurchaseData() throws ParseException {
        // Stored valid-till values are expected in this pattern, for example "yyyy-MM-dd
        // HH:mm:ss", and are parsed in the device's default time zone.
        SimpleDateFormat sdfNetwork = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        dbName = CommonParamsUtil.getDatabaseName(this);
        purchasedDB = new PurchasedDB(this, dbName);
        alPurchased = purchasedDB.selectData();

        Log.e("purchase_data_size", "getAllPurchaseData: "+alPurchased.size() );

        if (alPurchased.size() > 0 && alPurchased != null) {
            String date;
            for (int i = 0; i < alPurchased.size(); i++) {


                // A purchase with no valid-till value is never treated as expired and keeps its
                // files.
                if(TextUtils.isEmpty(alPurchased.get(i).getValidTillDate()))
                    continue;

                 date = alPurchased.get(i).getValidTillDate();

                Date d= sdfNetwork.parse(date);
               Date c = new Date();
                // Expired only when the current time is strictly after the valid-till time.
                if(c.after(d))
                {
                    // expired purchase: remove its downloaded files for every selected language
                    for (int j = 0; j < alLanguageEntity.size(); j++) {

                        // For example, language code " IT " and product id 42 give the path
                        // "hoho/it/42" inside the download folder.
                        deleteFolder(UDF.getDownloadFolder("hoho/"
                                + alLanguageEntity.get(j).getCode().toLowerCase().trim() + "/"
                                + alPurchased.get(i).getProductid(), this));
                    }

                }
            }

        }
    }

    /**
     * Deletes the directory's direct entries and then the directory itself; a path that is not a
     * directory, including one that does not exist, is left alone.
     */
    private void deleteFolder(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
            dir.delete();
        }
    }

    /**
     * Rebuilds the list from scratch out of the stored code set, pairing each code with its stored
     * display name.
     */
    public  void getPreferenceLanguage() {
        Set<String> lan = LanguagePreferences.getLanguageCodeSet(CleanUpService.this);
        alLanguageEntity = new ArrayList<>();

        for (String code : lan) {
            String name = LanguagePreferences.getLanguageName(code, CleanUpService.this);
            alLanguageEntity.add(new Language(code, name));
        }

    }



    public void deleteAudioIfAvailable(PurchasedEntity entity){
    }


}
