/*
 * Saves downloaded content images on background threads for three kinds of lists: tour
 * attractions, all attractions and home-guide entries. After each batch it stores, in preferences
 * keyed by the current language, the batch's last-update date and, for the attraction lists, the
 * config version. Each method starts its own Thread and returns at once, so callers cannot tell
 * when saving ends. `init` must run first because every worker reads the static context. Any
 * exception is printed and swallowed; one thrown inside the loop skips the preference writes for
 * that batch.
 */
package com.taltelin.hohoapp.helper;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.taltelin.hohoapp.model.AllAttractionEntity;
import com.taltelin.hohoapp.model.TourAttraction;
import com.taltelin.hohoapp.model.appconfigdata.Data;
import com.taltelin.hohoapp.model.homeguide.Guidelist;
import com.taltelin.hohoapp.utility.ApplicationPreferences;
import com.taltelin.hohoapp.utility.CommonParamsUtil;
import com.taltelin.hohoapp.utility.UDF;

import java.util.ArrayList;

public class DownloadImageHelper {
    /**
     * Set by init and read from the worker threads; it stays null until init is called.
     */
    private static Context context;
    /**
     * Key prefixes: the language key is appended, so each language keeps its own date and version,
     * for example PREFTOURATTRACTIONVERSION plus the language key.
     */
    private static String PREFTOURATTRACTIONLASTUPGRADE = "prefTourAttractionLastUpgrade";
    private static String PREFTOURATTRACTIONVERSION = "prefTourAttractionVersion";
    private static String PREFALLATTRACTIONLASTUPGRADE = "prefAllAttractionLastUpgrade";
    private static String PREFALLATTRACTIONVERSION = "prefAllAttractionVersion";
    private static String PREFHOMEGUIDELASTUPGRADE = "prefHomeGuideLastUpgrade";

    public static void init(@NonNull Context con) {
        context = con;
    }

    public static void tourAtractionDownload(@NonNull final ArrayList<TourAttraction> images, @NonNull final Data data) {
        new Thread(() -> {
            // The language is read once per batch, and the same key is used for every preference
            // write in that run.
            String lanKey = CommonParamsUtil.getLanguage(context);
            try {
                for (int i = 0; i < images.size(); i++) {
                    // Each image URL is saved under its entity id, so a later batch with the same
                    // id passes the same name to the save call.
                    UDF.saveToInternalSorage(images.get(i).getImage(), context, images.get(i).getId());
                }
                if (data != null) {
                    String tempLastUpdate=null;
                    try {
                        // Only the first element's date stands for the whole batch; on an empty
                        // list get(0) throws, and this catch lets the fallback below apply.
                        tempLastUpdate = images.get(0).getLastUpdatedDate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (tempLastUpdate==null)
                    {
                        // A fixed fallback, so a date is still recorded when the list is empty or
                        // the first entry has no date.
                        tempLastUpdate="2015-01-01";
                    }
                    // Without a language key neither the date nor the version is stored.
                    if (lanKey!=null) {
                        ApplicationPreferences.setValue(PREFTOURATTRACTIONLASTUPGRADE + lanKey, tempLastUpdate, context);
                        ApplicationPreferences.setValue(PREFTOURATTRACTIONVERSION + lanKey, data.getVersion(), context);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    public static void allAtractionDownload(@NonNull final ArrayList<AllAttractionEntity> images, @NonNull final Data data) {
        new Thread(() -> {
            String lanKey = CommonParamsUtil.getLanguage(context);
            try  {
                for (int i = 0; i < images.size(); i++) {
                    // Entries with a null or empty main path are skipped entirely, including any
                    // square image they carry.
                    if (images.get(i).getImgPath() != null && !images.get(i).getImgPath().equalsIgnoreCase("")) {
                        UDF.saveToInternalSorage(images.get(i).getImgPath(), context, images.get(i).getId());
                        // A square image is saved only alongside a main image, under the same id,
                        // through the square variant of the save call.
                        if(!TextUtils.isEmpty(images.get(i).getSquareImgPath())) {
                            UDF.saveToInternalSorageSquare(images.get(i).getSquareImgPath(), context, images.get(i).getId());
                        }
                    }
                }

                if (data != null) {
                    String tempLastUpdate=null;
                    try {
                        tempLastUpdate = images.get(0).getLastUpdatedDate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(tempLastUpdate == null)
                    {
                        tempLastUpdate = "2015-01-01";
                    }
                    if (lanKey!=null) {
                        ApplicationPreferences.setValue(PREFALLATTRACTIONLASTUPGRADE + lanKey, tempLastUpdate, context);
                        ApplicationPreferences.setValue(PREFALLATTRACTIONVERSION + lanKey, data.getVersion(), context);
                    }
                }


            } catch (Exception e){
                e.printStackTrace();
            }
        }).start();
    }

    public static void alHomeGuideDownload(@NonNull final ArrayList<Guidelist> images, @NonNull final String lastupdate ) {
        new Thread(() -> {
            String localPathImage;
            String lanKey = CommonParamsUtil.getLanguage(context);
            try  {
                for (int i = 0; i < images.size(); i++) {
                    if (images.get(i).getImageurl()!=null && !images.get(i).getImageurl().equalsIgnoreCase(""))

                    {
                      // The storage key is "icon_" plus the entry's screen code; the returned
                      // local path is only logged.
                      localPathImage =  UDF.saveKeyToInternalSoragePNG(images.get(i).getImageurl(), context, "icon_"+images.get(i).getScreencode());
                        Log.d("Imag Pater",localPathImage);

                    }
                }
                // Written after the loop whatever number of entries had URLs, using the caller's
                // lastupdate rather than a date taken from the list.
                ApplicationPreferences.setValue(PREFHOMEGUIDELASTUPGRADE +lanKey, lastupdate, context);
            } catch (Exception e){
                e.printStackTrace();
            }
        }).start();
    }

}
