/*
 * Static helpers for saving media: fixed storage locations per platform, a parser that pulls media
 * URLs out of Instagram post JSON, a DownloadManager-based downloader, a copier into the WhatsApp
 * folder, and a counter that loads an interstitial ad every fifth download. The File fields are
 * absolute directories that createDownloadDirectories creates. The folder strings are relative
 * paths that downloadFile appends to the public Download folder. The only state kept between calls
 * is these static paths and the "pref_media_count" preference.
 */
package com.elvorio.socialmediadownloader.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.elvorio.socialmediadownloader.R;
import com.elvorio.socialmediadownloader.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadHelper {

    /**
     * Absolute directories under external storage's Download folder, one per platform, built once
     * when the class loads; copyToWhatsAppDir writes into whatsappDir.
     */
    public static File tikTokDir = new File(Environment.getExternalStorageDirectory() + "/Download/Social Media Downloader/TikTok");
    public static File twitterDir = new File(Environment.getExternalStorageDirectory() + "/Download/Social Media Downloader/Twitter");
    public static File likeeDir = new File(Environment.getExternalStorageDirectory() + "/Download/Social Media Downloader/Likee");
    public static File shareChatDir = new File(Environment.getExternalStorageDirectory() + "/Download/Social Media Downloader/ShareChat");
    public static File roposoDir = new File(Environment.getExternalStorageDirectory() + "/Download/Social Media Downloader/Roposo");
    public static File whatsappDir = new File(Environment.getExternalStorageDirectory() + "/Download/Social Media Downloader/WhatsApp");
    /**
     * Passed to downloadFile as subFolder; both slashes matter because downloadFile joins
     * subFolder + fileName with no separator, e.g. instagramFolder + "a.jpg" gives "/Social Media
     * Downloader/Instagram/a.jpg".
     */
    public static String facebookFolder = "/Social Media Downloader/Facebook/";
    public static String instagramFolder = "/Social Media Downloader/Instagram/";
    public static String tikTokFolder = "/Social Media Downloader/TikTok/";
    public static String twitterFolder = "/Social Media Downloader/Twitter/";
    public static String likeeFolder = "/Social Media Downloader/Likee/";
    public static String shareChatFolder = "/Social Media Downloader/ShareChat/";
    public static String roposoFolder = "/Social Media Downloader/Roposo/";
    public static String whatsappFolder = "/Social Media Downloader/WhatsApp/";
    public static String whatsappStatusSourcePath = "Android/media/com.whatsapp/WhatsApp/Media/.Statuses";
    public static String whatsappStatusSubPath = "/WhatsApp/Media/.Statuses";

    /**
     * Returns an empty list on any parse error or missing key.
     */
    public static ArrayList<String> parseInstagramMediaUrls(String json) {
        ArrayList<String> mediaUrls = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // If graphql or shortcode_media is absent, nothing is added and the empty list comes
            // back.
            if (jsonObject.has("graphql")) {
                JSONObject graphqlObject = jsonObject.getJSONObject("graphql");
                if (graphqlObject.has("shortcode_media")) {
                    JSONObject shortcodeMedia = graphqlObject.getJSONObject("shortcode_media");
                    // With edge_sidecar_to_children, each entry of its edges array adds at most
                    // one URL, in array order; without it, shortcode_media itself is the single
                    // item.
                    if (shortcodeMedia.has("edge_sidecar_to_children")) {
                        JSONObject edgeSidecarToChildren = shortcodeMedia.getJSONObject("edge_sidecar_to_children");
                        if (edgeSidecarToChildren.has("edges")) {
                            JSONArray contentArray = edgeSidecarToChildren.getJSONArray("edges");
                            if (contentArray != null && contentArray.length() > 0) {
                                for (int i = 0; i < contentArray.length(); i++) {
                                    JSONObject contentObject = contentArray.getJSONObject(i);
                                    if (contentObject.has("node")) {
                                        String media = "";
                                        JSONObject nodeObject = contentObject.getJSONObject("node");
                                        // A node lacking is_video is skipped, as is a video
                                        // without video_url or an image without display_url, while
                                        // the other nodes still count; e.g. three nodes whose
                                        // second is a video with no video_url give two URLs, the
                                        // first and third.
                                        if (nodeObject.has("is_video")) {
                                            if (nodeObject.getBoolean("is_video")) {
                                                if (nodeObject.has("video_url")) {
                                                    media = nodeObject.getString("video_url");
                                                } else continue;
                                            } else {
                                                if (nodeObject.has("display_url")) {
                                                    media = nodeObject.getString("display_url");
                                                } else continue;
                                            }
                                            mediaUrls.add(media);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Single-item case: a missing is_video adds nothing, and a missing URL for
                        // the chosen kind returns the still-empty list at once.
                        if (shortcodeMedia.has("is_video")) {
                            String media = "";
                            if (shortcodeMedia.getBoolean("is_video")) {
                                if (shortcodeMedia.has("video_url")) {
                                    media = shortcodeMedia.getString("video_url");
                                } else return mediaUrls;
                            } else {
                                if (shortcodeMedia.has("display_url")) {
                                    media = shortcodeMedia.getString("display_url");
                                } else return mediaUrls;
                            }
                            mediaUrls.add(media);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // URLs added before a JSON error stay in the list, so an error midway through the
            // edges loop returns a partial result rather than an empty one.
            e.printStackTrace();
        }
        return mediaUrls;
    }

    /**
     * Creates each missing platform directory, parents included; the mkdirs results are not
     * checked.
     */
    public static void createDownloadDirectories() {
        if (!tikTokDir.exists()) {
            tikTokDir.mkdirs();
        }
        if (!twitterDir.exists()) {
            twitterDir.mkdirs();
        }
        if (!likeeDir.exists()) {
            likeeDir.mkdirs();
        }
        if (!shareChatDir.exists()) {
            shareChatDir.mkdirs();
        }
        if (!roposoDir.exists()) {
            roposoDir.mkdirs();
        }
        if (!whatsappDir.exists()) {
            whatsappDir.mkdirs();
        }
    }

    public static void countDownloadAndShowAd(final Context context) {
        // A missing key reads as -1, so the first call stores 0, and 0 % 5 == 0 loads an ad; after
        // that, ads come on counts 5, 10, 15 and so on.
        AppUtils.putIntPreference(context, "pref_media_count", AppUtils.getIntPreference(context, "pref_media_count") + 1);
        if (AppUtils.getIntPreference(context, "pref_media_count") % 5 == 0) {
            final InterstitialAd interstitialAd = new InterstitialAd(context, context.getString(R.string.ad_interstitial_id));
            // Create listeners for the Interstitial Ad
            InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial ad displayed callback
                    Log.e("FacebookAd", "Interstitial ad displayed.");
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    Log.e("FacebookAd", "Interstitial ad dismissed.");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    Log.e("FacebookAd", "Interstitial ad failed to load: " + adError.getErrorMessage());
                }

                // The ad is shown only here, once loading finishes; if onError fires instead,
                // nothing is shown.
                @Override
                public void onAdLoaded(Ad ad) {
                    // Interstitial ad is loaded and ready to be displayed
                    Log.e("FacebookAd", "Interstitial ad is loaded and ready to be displayed!");
                    // Show the ad
                    interstitialAd.show();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    Log.e("FacebookAd", "Interstitial ad clicked!");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                    Log.e("FacebookAd", "Interstitial ad impression logged!");
                }
            };
            interstitialAd.setAdListener(interstitialAdListener);

            // The listener must be set before this call so that the asynchronous load result
            // reaches it.
            interstitialAd.loadAd();
        }
    }

    /**
     * Queues url with the system DownloadManager over Wi-Fi or mobile data, with a notification
     * shown while the download runs and after it completes, then asks the media scanner to index
     * the target path. Exceptions from the scan step are printed and swallowed; those from
     * building or enqueueing the request are not caught.
     */
    @SuppressLint("WrongConstant")
    public static void downloadFile(String url, String subFolder, Context context, String fileName) {
        Toast.makeText(context, "Downloading Started...", Toast.LENGTH_SHORT).show();

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle("" + fileName);
        request.setVisibleInDownloadsUi(true);
        // The finished file is handed to the media scanner by the download manager itself.
        request.allowScanningByMediaScanner();

        // Example: subFolder "/Social Media Downloader/TikTok/" and fileName "v.mp4" save to
        // Download/Social Media Downloader/TikTok/v.mp4; the scan below rebuilds this same path,
        // so both must stay in step.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, subFolder + fileName);

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        // Enqueue returns at once; the file may not exist yet when the scan below runs.
        manager.enqueue(request);
        try {
            // KitKat and later scan the single file path; older releases broadcast
            // ACTION_MEDIA_MOUNTED with the file's URI instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(context,
                        new String[]{new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), subFolder + fileName).getAbsolutePath()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(final String path, final Uri uri) {
                            }
                        });
            } else {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), subFolder + fileName))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides from the name's extension alone, e.g. "clip.mp4" maps to a video/ type and returns
     * true, while an unknown extension returns false; same logic as AppUtils.isVideoUrl.
     */
    public static boolean isVideoUrl(String url) {
        String type = URLConnection.guessContentTypeFromName(url);
        return type != null && type.startsWith("video");
    }

    /**
     * Copies f into whatsappDir under its own name, e.g. /storage/x/abc.jpg becomes abc.jpg there,
     * returning false after printing any exception.
     */
    public static boolean copyToWhatsAppDir(Context context, File f) {
        try {
            String newName = f.getAbsolutePath().substring(f.getAbsolutePath().lastIndexOf("/") + 1);
            File dest = new File(whatsappDir.getPath() + File.separator + newName);
            if (!dest.getParentFile().exists())
                dest.getParentFile().mkdirs();

            if (!dest.exists()) {
                dest.createNewFile();
            }

            FileChannel src = null;
            FileChannel dst = null;
            try {
                src = new FileInputStream(f).getChannel();
                // The output stream starts the file empty, so an existing file of that name is
                // overwritten.
                dst = new FileOutputStream(dest).getChannel();
                // Copies the whole source in one transferFrom call from offset 0; the finally
                // block closes both channels whether or not it throws.
                dst.transferFrom(src, 0, src.size());
            } finally {
                if (src != null)
                    src.close();
                if (dst != null)
                    dst.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
