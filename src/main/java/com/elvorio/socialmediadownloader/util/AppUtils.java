/*
 * Static helpers shared across the app: an int store in the private "video_downloader" preferences
 * file, alert dialogs, runtime-permission checks, date formatting, the device ANDROID_ID, and MIME
 * or JSON checks on strings. getIntPreference and putIntPreference read and write the same file,
 * so a value written by one is what the other returns. The three dialog methods show nothing
 * unless given an Activity that is not finishing, and they swallow exceptions.
 */
package com.elvorio.socialmediadownloader.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.elvorio.socialmediadownloader.R;

import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    /**
     * A key never written reads as -1, not 0, so a caller that counts up from this value, such as
     * the download counter, starts from -1.
     */
    public static int getIntPreference(Context context, String key) {
        return context.getSharedPreferences("video_downloader", Context.MODE_PRIVATE).getInt(key, -1);
    }

    /**
     * getting unique device id
     *
     * @param context
     * @return unique android id
     */

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Formats the current time with the given SimpleDateFormat pattern in the default locale and
     * time zone; an invalid pattern throws IllegalArgumentException to the caller.
     */
    public static String getFormattedDate(String dateFormat) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat);
        return dateFormatter.format(calendar.getTime());
    }

    /**
     * function to show custom dialog
     *
     * @param ctx     Activity context
     * @param title   title string
     * @param message dialog message
     */
    public static void showMessageDialog(Context ctx, String title, String message) {
        try {
            // A non-Activity context or a finishing Activity shows nothing, because a dialog needs
            // a live window; any exception from building or showing it is printed and swallowed.
            if (ctx instanceof Activity) {
                if (!((Activity) ctx).isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setTitle(title);
                    builder.setMessage(message);
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * function to show custom dialog
     *
     * @param ctx                Activity context
     * @param title              title string
     * @param message            dialog message
     * @param cancelable         cancelable or not
     * @param positiveBtnText    button one title
     * @param negativeBtnText    button two title
     * @param positiveClickEvent button one click listener
     * @param negativeClickEvent button two click listener
     */
    public static void showConfirmDialog(Context ctx, String title, String message, boolean cancelable, String positiveBtnText, String negativeBtnText, DialogInterface.OnClickListener positiveClickEvent, DialogInterface.OnClickListener negativeClickEvent) {
        try {
            if (ctx instanceof Activity) {
                if (!((Activity) ctx).isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setTitle(title);
                    builder.setMessage(message);
                    // Only cancelable decides whether back or an outside tap dismisses it; a
                    // button with a null listener still closes the dialog when pressed.
                    builder.setCancelable(cancelable);
                    builder.setPositiveButton(positiveBtnText, positiveClickEvent);
                    builder.setNegativeButton(negativeBtnText, negativeClickEvent);
                    builder.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*Save int data in shared preference*/
    public static boolean putIntPreference(Context context, String key, int value) {
        // commit writes synchronously and returns whether the write succeeded, so the next
        // getIntPreference sees the new value.
        SharedPreferences.Editor editor = context.getSharedPreferences("video_downloader", Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    /* Function to check multiple permissions */
    public static boolean hasPermissions(Context mContext, String... permissions) {
        // Below Android M, or with a null context or permission array, returns true without
        // checking, since such releases grant permissions at install time; an empty array also
        // returns true. Otherwise the first permission not granted returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mContext != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /* Check if all the requested permissions has granted or not */
    public static boolean allGranted(int[] grantResults) {
        // An empty result array means the request was interrupted, so nothing was granted.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /* To get the media type */
    public static String getMimeType(String url) {
        String type = null;
        // Uses only the extension found in the URL, e.g. "a/b.mp4" gives "video/mp4"; an unknown
        // or missing extension gives an empty string rather than null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return (TextUtils.isEmpty(type)) ? "" : type;
    }

    public static void showErrorDialog(Context context, String msg) {
        try {
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getString(R.string.app_name));
                    builder.setMessage(msg);
                    builder.setPositiveButton("OK", null);
                    builder.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Guesses from the name's extension; a null guess counts as neither video nor image.
     */
    public static boolean isVideoUrl(String url) {
        String type = URLConnection.guessContentTypeFromName(url);
        return type != null && type.startsWith("video");
    }

    public static boolean isImageUrl(String url) {
        String type = URLConnection.guessContentTypeFromName(url);
        return type != null && type.startsWith("image");
    }

    public static boolean isJsonString(String jsonString) {
        try {
            // Accepts text that parses as a JSON object or, failing that, as a JSON array: "{}"
            // and "[1,2]" return true, while "abc" fails both and returns false.
            new JSONObject(jsonString);
        } catch (JSONException e) {
            try {
                new JSONArray(jsonString);
            } catch (JSONException ne) {
                return false;
            }
        }
        return true;
    }
}
