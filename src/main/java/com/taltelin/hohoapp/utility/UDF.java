package com.taltelin.hohoapp.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.picasso.Picasso;
import com.taltelin.hohoapp.exploremap.generic.GenericLatLng;
import com.taltelin.hohoapp.model.FeedbackEntity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers shared by the whole app: network state, request bodies, dates, files under the app's
 * private storage and the images kept there.
 *
 * Downloaded images live in the private folder "imageDir": a feed image as "id.jpg", its square
 * version as "id_square.jpg", a route pin as "id.png", a bus icon as "bus_id.png" and a key or
 * icon image as "key_key.png". The loaders show the stored file when there is one, else the URL.
 */
public class UDF {

    private static final String IMAGE_FOLDER = "imageDir";
    private static final String SERVER_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /** The activity in front, kept by the lifecycle code; weak so that it never leaks. */
    private static WeakReference<Activity> runningActivity;

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager != null ? manager.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * The fields every user-API request carries, the same values the query strings of the other
     * calls send. Callers add their own fields to it.
     */
    public static JSONObject generateCommonJsonRequest(Activity activity) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language", CommonParamsUtil.getLanguage(activity));
            jsonObject.put("currency", CommonParamsUtil.getCurrency(activity));
            jsonObject.put("deviceid", CommonParamsUtil.getAndroidId(activity));
            jsonObject.put("devicetype", "android");
            jsonObject.put("appversion", CommonParamsUtil.getVersion(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Shows the text in a popup built from the given layout, below the anchor, tinted with the
     * colour. The text goes into the layout's first TextView. A touch outside closes it.
     */
    public static void showTooltip(Activity activity, ImageView anchor, String text, int layoutId, int color) {
        View content = LayoutInflater.from(activity).inflate(layoutId, null);
        TextView textView = findFirstTextView(content);
        if (textView != null) {
            textView.setText(text);
        }
        if (content.getBackground() != null) {
            content.getBackground().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        } else {
            content.setBackgroundColor(color);
        }
        PopupWindow popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor);
    }

    private static TextView findFirstTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findFirstTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static boolean EmailValidation(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static JsonObject convertJSONobjectToJsonObject(JSONObject jsonObject) {
        return new JsonParser().parse(jsonObject.toString()).getAsJsonObject();
    }

    /**
     * The density bucket of the screen, in the names the route feed uses for its image sizes:
     * XXHDPI, XHDPI, HDPI or MDPI.
     */
    public static String getDeviceResolution(Activity activity) {
        int densityDpi = activity.getResources().getDisplayMetrics().densityDpi;
        if (densityDpi >= DisplayMetrics.DENSITY_XXHIGH) {
            return "XXHDPI";
        } else if (densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
            return "XHDPI";
        } else if (densityDpi >= DisplayMetrics.DENSITY_HIGH) {
            return "HDPI";
        }
        return "MDPI";
    }

    /** The number in the text; 0 when the text is empty or not a number. */
    public static Double validateDouble(String value) {
        try {
            return Double.valueOf(value.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return 0.0;
        }
    }

    /** A "yyyy-MM-dd" date at the start of that day, or null when the text is not such a date. */
    public static Date convertToDate(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Whole days from the first date to the second, counted toward zero: a later second date gives
     * a positive number, the same day 0 and an earlier day a negative one. A missing date gives -1.
     */
    public static long dateDifference(Date from, Date to) {
        if (from == null || to == null) {
            return -1;
        }
        return (to.getTime() - from.getTime()) / (24L * 60 * 60 * 1000);
    }

    /** A folder under the app's private files folder, e.g. "hoho/route"; it is not created here. */
    public static File getChildrenFolder(String path, Activity activity) {
        return new File(activity.getFilesDir(), path);
    }

    public static File getDownloadFolder(String path, Context context) {
        return new File(context.getFilesDir(), path);
    }

    public static File getChildrenFolderDownloadAsync(String path, Context context) {
        return new File(context.getFilesDir(), path);
    }

    /** Folds the layout up to nothing, then hides it and gives it back its own height. */
    public static void collapse(final LinearLayout layout) {
        final int initialHeight = layout.getMeasuredHeight();
        final int paramsHeight = layout.getLayoutParams().height;
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    layout.setVisibility(View.GONE);
                    layout.getLayoutParams().height = paramsHeight;
                } else {
                    layout.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                }
                layout.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration((int) (initialHeight / layout.getContext().getResources().getDisplayMetrics().density));
        layout.startAnimation(animation);
    }

    public static void showSnakBar(TextView view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /** "2019-05-31 23:59:00" gives "31 May 2019"; text in another form comes back unchanged. */
    public static String formatDate(String dateTime) {
        return reformat(dateTime, "dd MMM yyyy");
    }

    /** "2019-05-31 23:59:00" gives "23:59"; text in another form comes back unchanged. */
    public static String formatTime(String dateTime) {
        return reformat(dateTime, "HH:mm");
    }

    /** "2019-05-31 18:05:00" gives "31 May 2019, 18:05"; text in another form comes back unchanged. */
    public static String formatDateTimeStringForNotification(String dateTime) {
        return reformat(dateTime, "dd MMM yyyy, HH:mm");
    }

    private static String reformat(String dateTime, String pattern) {
        try {
            Date date = new SimpleDateFormat(SERVER_DATE_TIME, Locale.US).parse(dateTime);
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
        } catch (ParseException | NullPointerException e) {
            return dateTime;
        }
    }

    /** Distance in metres between two points on the earth. */
    public static float distanceInMeter(GenericLatLng from, GenericLatLng to) {
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }

    /** Draws a marker layout, sized against the activity's screen, into a bitmap. */
    public static Bitmap createDrawableFromView(Activity activity, View view) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(displayMetrics.heightPixels, View.MeasureSpec.AT_MOST));
        return drawView(view);
    }

    /** Draws a marker layout at its own natural size into a bitmap; safe off the main thread. */
    public static Bitmap createDrawableFromView1(Activity activity, View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return drawView(view);
    }

    private static Bitmap drawView(View view) {
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Reads a route file kept in files/hoho/route as JSON; null when it is missing or unreadable. */
    public static JSONObject getDataFromInternalStorage(Context context, String fileName) {
        File file = new File(new File(context.getFilesDir(), "hoho/route"), fileName);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new JSONObject(readText(file));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String readText(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, "UTF-8");
        } finally {
            in.close();
        }
    }

    /** Plays the default notification sound once. */
    public static void ringtone(Context context) {
        try {
            Ringtone ringtone = RingtoneManager.getRingtone(context,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A message with one OK button that runs the listener. */
    public static void showAlertDialog(String message, DialogInterface.OnClickListener listener, Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Before a sliding drawer opens over a form: the keyboard goes away and the field loses focus. */
    public static void drawerOpenKeyboardSetting(Activity activity) {
        hideKeyboard(activity);
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            focused.clearFocus();
        }
    }

    /** The activity in front, or null when none has been kept (see setRunningActivity). */
    public static Context getRunningActivity() {
        return runningActivity != null ? runningActivity.get() : null;
    }

    /** Called by the lifecycle code when an activity comes to the front. */
    public static void setRunningActivity(Activity activity) {
        runningActivity = new WeakReference<>(activity);
    }

    public static String generateFeedbackJsonRequest(FeedbackEntity feedbackEntity) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", feedbackEntity.getName());
            jsonObject.put("emailaddress", feedbackEntity.getEmailAddress());
            jsonObject.put("category", feedbackEntity.getCategory());
            jsonObject.put("message", feedbackEntity.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private static File getImageFolder(Context context) {
        return context.getDir(IMAGE_FOLDER, Context.MODE_PRIVATE);
    }

    /**
     * Downloads the image and keeps it in the image folder under the given name. Blocks, so it
     * runs off the main thread. Returns the file's path, or null when nothing could be saved.
     */
    private static String saveImage(String url, Context context, String fileName, Bitmap.CompressFormat format) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File file = new File(getImageFolder(context), fileName);
        try {
            Bitmap bitmap = Picasso.with(context).load(url).get();
            if (bitmap == null) {
                return null;
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(format, 100, out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void saveToInternalSorage(String url, Context context, String id) {
        saveImage(url, context, id + ".jpg", Bitmap.CompressFormat.JPEG);
    }

    public static void saveToInternalSorageSquare(String url, Context context, String id) {
        saveImage(url, context, id + "_square.jpg", Bitmap.CompressFormat.JPEG);
    }

    public static String saveToInternalSoragePNG(String url, Activity activity, String id) {
        return saveImage(url, activity, id + ".png", Bitmap.CompressFormat.PNG);
    }

    public static void saveToInternalSorageBusImagePNG(String url, Activity activity, String id) {
        saveImage(url, activity, "bus_" + id + ".png", Bitmap.CompressFormat.PNG);
    }

    public static String saveKeyToInternalSoragePNG(String url, Context context, String key) {
        return saveImage(url, context, "key_" + key + ".png", Bitmap.CompressFormat.PNG);
    }

    public static void deleteImage(String id, Activity activity) {
        new File(getImageFolder(activity), id + ".jpg").delete();
    }

    public static void deleteSquareImage(String id, Activity activity) {
        new File(getImageFolder(activity), id + "_square.jpg").delete();
    }

    /** Route pin of the route with this id, or null before it has been downloaded. */
    public static Bitmap loadImageFromStoragePNG(String id, Context context) {
        return BitmapFactory.decodeFile(new File(getImageFolder(context), id + ".png").getAbsolutePath());
    }

    /** Bus icon of the route with this id, or null before it has been downloaded. */
    public static Bitmap loadBusImageFromStoragePNG(String id, Context context) {
        return BitmapFactory.decodeFile(new File(getImageFolder(context), "bus_" + id + ".png").getAbsolutePath());
    }

    private static void loadImage(Context context, String url, String fileName, ImageView imageView) {
        File file = new File(getImageFolder(context), fileName);
        if (file.isFile()) {
            Picasso.with(context).load(file).into(imageView);
        } else if (!TextUtils.isEmpty(url)) {
            Picasso.with(context).load(url).into(imageView);
        }
    }

    public static void loadWithPiccasoJpg(Activity activity, String url, String id, ImageView imageView) {
        loadImage(activity, url, id + ".jpg", imageView);
    }

    public static void loadWithPiccasoSquareJpg(Context context, String url, String id, ImageView imageView) {
        loadImage(context, url, id + "_square.jpg", imageView);
    }

    public static void loadKeyImageWithPiccasoPng(Activity activity, String url, String key, ImageView imageView) {
        loadImage(activity, url, "key_" + key + ".png", imageView);
    }
}
