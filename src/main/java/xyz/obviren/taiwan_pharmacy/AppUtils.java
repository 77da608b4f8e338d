package xyz.obviren.taiwan_pharmacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.util.Linkify;
import android.util.Xml;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

/**
 * Utility methods for displaying messages and dialogs.
 */
public class AppUtils {
    /**
     * Get integer value from SharedPreferences.
     *
     * @param activity
     * @param key
     * @param defaultValue
     * @return integer value from SharedPreferences
     */
    public static int getPrefInt(final Activity activity, String key, int defaultValue) {
        // All preference helpers here use the file name "pref_Taiwan_Pharmacy"; a value is only
        // read back if writer and reader use exactly this name.
        SharedPreferences preferences =
                activity.getSharedPreferences("pref_Taiwan_Pharmacy", Context.MODE_PRIVATE);

        return preferences.getInt(key, defaultValue);
    }

    /**
     * Returns current date and time in format of {@code "yyyy-MM-dd HH:mm"}
     *
     * @return date string
     */
    public static String currentTimestamp() {
        // Minute precision in the default locale and time zone; isTimeExpired parses the same
        // "yyyy-MM-dd HH:mm" pattern, so the two must change together.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
    }

    /**
     * Display a message
     * <ul>
     *     <li>If container for Snackbar is specified, show the message
     *     with Snackbar.</li>
     *     <li>otherwise display message with toast notification.</li>
     * </ul>
     *
     * @param activity
     * @param message
     * @param container container for Snackbar.
     */
    public static void showMessage(final Activity activity, final String message, final RelativeLayout container) {
        // Null, blank or whitespace-only messages and finishing activities are ignored rather than
        // shown.
        if (activity == null || activity.isFinishing() || message == null || message.trim().isEmpty())
            return;
        // Toast and Snackbar are posted to the UI thread, so this may be called from a background
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without a container there is no view to anchor a Snackbar, so a Toast is used
                // instead.
                if (container == null) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(container, message, Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Shows the text as a toast notification.
     *
     * @param activity the activity
     * @param isLong   <ul><li>{@code true} Make it last time longer.</li>
     *                 <li>{@code false} Make it last time shorter.</li></ul>
     * @param message  message to show
     */
    public static void showToast(final Activity activity, final boolean isLong, final String message) {
        if (activity == null || activity.isFinishing() || message == null || message.trim().isEmpty())
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the activity can start finishing between posting and
                // running.
                if (activity == null || activity.isFinishing())
                    return;

                // Any failure while showing the toast is printed and swallowed.
                try {
                    int duration = (isLong) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
                    if (message != null)
                        Toast.makeText(activity, message, duration).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Store string value in shared preference with associated key.
     *
     * @param context
     * @param key
     * @param value
     */
    public static void savePref(Context context, String key, String value) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("pref_Taiwan_Pharmacy", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(key, value);
        // commit() writes synchronously on the calling thread, so the value is stored before this
        // returns.
        editor.commit();
    }

    /**
     * Checks if network is connected
     *
     * @param context
     * @return {@code true} if network is connected properly. {@code false} otherwise.
     */
    public static final boolean isNetworkConnected(Context context) {
        boolean result = false;

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // Any network in CONNECTED state counts, whatever its type; this does not test whether
            // a remote host is reachable.
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Checks if given date string is expired (timed out) by comparing it to the time of current.<br>
     *
     * @param timestamp           Date string or timestamp to be compared with
     * @param minutesToKeepBefore Duration time (in minute) to compare it to the time of now
     * @return {@code true} if expired. {@code false} otherwise.
     */
    public static boolean isTimeExpired(String timestamp, int minutesToKeepBefore) {
        // Null, blank, too-short or unparsable timestamps and negative durations all yield false
        // (not expired).
        boolean result = false;
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

        // Strings shorter than 10 characters are rejected early; a 10-character date with no
        // "HH:mm" part still fails to parse and ends up as false in the catch.
        if (timestamp == null || timestamp.trim().isEmpty() || timestamp.length() < "yyyy-mm-dd".length())
            return result;

        if (minutesToKeepBefore < 0)
            return result;

        try {
            // DateFormat.parse reads from the start of the text and ignores anything after the
            // minutes, so a trailing seconds part is dropped.
            Date parsedDate = sdf.parse(timestamp.trim());
            Calendar lastUpdateTime = Calendar.getInstance();
            lastUpdateTime.setTime(parsedDate);
            Calendar now = Calendar.getInstance();

            // Example: a timestamp of 10:00 with 60 minutes gives a deadline of 11:00; at exactly
            // 11:00 it is not expired, and from 11:01 on it is, because after() is strict.
            lastUpdateTime.add(Calendar.MINUTE, minutesToKeepBefore);

            // Holds the timestamp plus minutesToKeepBefore, whatever that count is.
            Date deadline = lastUpdateTime.getTime();
            Date currentTime = now.getTime();

            // test if expiration is occurred or not
            if (currentTime.after(deadline)) result = true;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Get string value from Shared Preferences.
     *
     * @param activity
     * @param key
     * @param defaultValue
     * @return String value from Shared Preferences
     */
    public static String getPrefString(final Activity activity, String key, String defaultValue) {
        SharedPreferences preferences = activity.getSharedPreferences("pref_Taiwan_Pharmacy", Context.MODE_PRIVATE);
        // A missing key yields defaultValue.
        return preferences.getString(key, defaultValue);
    }

    /**
     * Show short toast.
     *
     * @param activity
     * @param message
     */
    public static void showShortToast(final Activity activity, final String message) {
        showToast(activity, false, message);
    }

    /**
     * Store integer value to Shared Preferences.
     *
     * @param activity
     * @param key
     * @param value
     */
    public static void savePrefInt(final Activity activity, String key, int value) {
        SharedPreferences preferences = activity.getSharedPreferences("pref_Taiwan_Pharmacy", Context.MODE_PRIVATE);
        if (preferences == null)
            return;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        // Synchronous write, so the value is persisted before this returns.
        editor.commit();
    }

    /**
     * Returns the name of application version. ex) 1.1
     *
     * @param context
     * @return the name of application version
     */
    public String getAppVersion(Activity context) {
        // Returned unchanged when the package lookup fails.
        String result = "0.0";

        PackageManager packageManager = context.getPackageManager();
        try {
            result = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Read gzipped text file (extension is {@code ".txt.gz"}) from assets directory of this
     * Android application package.
     *
     * @param activity
     * @param text_file_fullname File name including extension name. ex) install-info.txt.gz
     * @param wantBig5           If it is {@code true} decode the text as big5. Or else, UTF-8.
     * @param keepLineBreaks     If it is {@code true} keep line breaks. Or else remove them.
     * @return text content
     */
    public String readAssetText(final Activity activity,
                                String text_file_fullname,
                                boolean wantBig5,
                                boolean keepLineBreaks) {
        // Null is returned both for bad arguments and for any read failure, since result stays
        // null when an exception is caught.
        if (activity == null || text_file_fullname == null || text_file_fullname.trim().isEmpty()) return null;

        AssetManager assetManager = activity.getAssets();
        if (assetManager == null) return null;

        // The enum name is "UTF_8"; replacing the underscore gives the charset name "UTF-8".
        String encoding = (wantBig5) ? "big5" : Xml.Encoding.UTF_8.toString().replace('_', '-');

        String result = null;
        InputStream is = null, temp = null;
        InputStreamReader isr = null;

        try {
            // read gzip file
            is = assetManager.open(text_file_fullname);
            // The asset must be gzip-compressed; a plain file fails here and the method returns
            // null.
            temp = new GZIPInputStream(is);
            isr = new InputStreamReader(temp, encoding);

            // Read text by lines.
            BufferedReader reader = new BufferedReader(isr);
            String str = "";
            StringBuilder sb = new StringBuilder();
            while ((str = reader.readLine()) != null) {
                // With line breaks kept, each line is trimmed and "\n" is appended. Without them,
                // lines are joined untrimmed with no separator, so "a" and "b" become "ab".
                if (keepLineBreaks) {
                    str = str.trim() + "\n";
                }
                sb.append(str);
            }
            reader.close();

            // The final trim also drops the "\n" added after the last line.
            result = sb.toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // close streams.
            try {
                if (isr != null)
                    isr.close();
                if (temp != null)
                    temp.close();
                if (is != null)
                    is.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
                // A failure while closing makes the method return null even when the text was read
                // completely.
                return null;
            }
        }

        return result;
    }

    /**
     * Replace scheme portion of URL from HTTP to HTTPS.
     *
     * @param originalUrl
     * @return URL replaced its scheme with HTTPS or given URL if there is no "http:" in it.
     */
    public String toHttps(String originalUrl) {
        // Null or blank input gives null, not the input.
        if (originalUrl == null || originalUrl.trim().isEmpty()) return null;
        String url = originalUrl;
        if (url.toLowerCase().startsWith("http:"))
            url = "https:" + url.substring("http:".length());
        return url;
    }

    /**
     * Shows a message dialog.
     *
     * @param activity Parent activity
     * @param message  Text to display in dialog
     */
    public void showMessageDialog(final Activity activity, String message) {
        showTitledDialog(activity, null, message);
    }

    /**
     * Shows a dialog with title and content.
     *
     * @param hostActivity
     * @param title
     * @param message
     */
    public void showTitledDialog(final Activity hostActivity, final String title, final String message) {
        if (hostActivity == null || hostActivity.isFinishing()) return;

        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hostActivity == null || hostActivity.isFinishing())
                    return;

                AlertDialog.Builder builder = new AlertDialog.Builder(hostActivity);
                // The title is omitted when it is null or empty, and trimmed otherwise.
                if (title != null && !title.isEmpty())
                    builder.setTitle(title.trim());
                builder.setMessage(message);
                // A null listener means OK only dismisses the dialog.
                builder.setPositiveButton(R.string.str_ok, null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * Shows a confirmation dialog for opening a URL with external browser application.
     *
     * @param activity         Parent activity
     * @param urlToBrowse      URL to browse
     * @param additionalDesc   Additional description
     * @param enableNoButton   if it is {@code true}, create button for NO. Or else, never create it.
     * @param enableExitButton if it is {@code true}, create button for that finishs the activity.
     *                         Or else, never create it.
     */
    public void confirmOpenBrowser(final Activity activity,
                                   final String urlToBrowse,
                                   String additionalDesc,
                                   boolean enableNoButton,
                                   boolean enableExitButton) {
        if (activity == null || activity.isFinishing()) return;
        // Null URLs and URLs of 3 characters or fewer are ignored without showing anything.
        if (urlToBrowse == null || (urlToBrowse != null && urlToBrowse.length() <= 3))
            return;

        String targetUrl = urlToBrowse;
        // A bare host name without a scheme is opened as https.
        if (!targetUrl.startsWith("http://") && !targetUrl.startsWith("https://"))
            targetUrl = "https://" + targetUrl;

        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(activity.getString(R.string.menu_external_browser));
        // The warning is placed in parentheses; additionalDesc, when given, goes above it with a
        // blank line between them.
        String message = "(" + activity.getString(R.string.use_external_browser_warning) + ")";
        if (additionalDesc != null)
            message = additionalDesc + "\n\n" + message;
        alertDialog.setMessage(message);

        if (enableExitButton)
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, activity.getString(R.string.menu_exit), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    activity.finish();
                }
            });

        final String url = targetUrl;
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.str_yes) + "," + activity.getString(R.string.menu_external_browser), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Checked again at click time because the activity may be finishing by then. A
                    // missing browser or a bad URL is caught and printed.
                    if (activity == null || activity.isFinishing() || url == null || (url != null && url.length() <= 3))
                        return;

                    Intent openUrl = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(openUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        if (enableNoButton)
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.str_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

        // The dialog is shown directly rather than posted, so this must be called on the UI
        // thread.
        alertDialog.show();
    }

    /**
     * Show an options-dialog.
     *
     * @param activity   Parent activity
     * @param isCancel   if it is {@code true}, create button for cancel. Or else, never create it.
     * @param needToExit if it is {@code true}, create button for that finishs the activity.
     *                   Or else, never create it.
     * @param message    Text to display in dialog
     */
    public void showOptionsDialog(Activity activity, boolean isCancel, boolean needToExit, String message) {
        // Never offers the back button.
        showCustomDialog(activity, isCancel, needToExit, false, message);
    }

    /**
     * Show customized options-dialog.
     *
     * @param activity            Parent activity
     * @param isCancel            if it is {@code true}, create button for cancel. Or else, never create it.
     * @param needExitForClose    if it is {@code true}, create button for that finishs the activity.
     *                            Or else, never create it.
     * @param needExitForBackLink if it is {@code true}, create button for back.
     * @param message             Text to display in dialog
     */
    public void showCustomDialog(Activity activity, boolean isCancel, boolean needExitForClose, boolean needExitForBackLink, String message) {
        if (activity == null || activity.isFinishing()) return;
        // The dialog is built inside MessageDialog.run on the UI thread.
        activity.runOnUiThread(new MessageDialog(this, activity, message, isCancel, needExitForClose, needExitForBackLink));
    }

    /**
     * Shows dialog to ask if you want to go to google play to get other related applications.
     *
     * @param activity
     */
    public void showMoreApps(Activity activity) {
        if (activity == null || activity.isFinishing())
            return;

        if ("https://play.google.com/store/apps/dev?id=DEVELOPER_ID".trim().isEmpty())
            return;

        // The dialog is built inside MoreAppsDialog.run on the UI thread.
        activity.runOnUiThread(new MoreAppsDialog(this, activity));
    }

    /**
     * Shows 'about' dialog.
     *
     * @param activity Parent activity
     */
    public final void showAboutDialog(final Activity activity) {
        if (activity == null || activity.isFinishing())
            return;

        // Combined with the "v" prefix below this gives, for example, "v1.1" on its own line.
        String version = getAppVersion(activity) + "\n";

        String appName = activity.getString(R.string.app_name) + ".\n";
        String copyright = activity.getString(R.string.author_copyright) + "\n";
        String email = activity.getString(R.string.email) + "\n\n";
        String adDesc = activity.getString(R.string.ad_desc) + "\n\n";
        String dataSourceStart = activity.getString(R.string.str_data_source_start) + "\n";
        String dataSource1 = activity.getString(R.string.str_data_source1) + "\n";
        String dataSource2 = activity.getString(R.string.str_data_source2) + "\n";
        String dataSourceEnd = activity.getString(R.string.str_data_source_end) + "\n\n";
        // The concatenation order is the line order of the dialog text; the "\n\n" suffixes add
        // blank lines after the email, the ad description and the data-source block.
        final String messageToHtml = "v" + version + appName + copyright + email + adDesc + dataSourceStart + dataSource1 + dataSource2 + dataSourceEnd;
        final TextView tv = new TextView(activity);
        // setPadding takes pixels, not dp.
        tv.setPadding(50, 50, 50, 50);
        tv.setTypeface(null, Typeface.BOLD);
        // Only email addresses become tappable; other text in the message stays plain.
        tv.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
        tv.setText(messageToHtml);
        // setTextAppearance(int) exists only from API 23 (M); older releases need the overload
        // that takes a Context.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            tv.setTextAppearance(activity, android.R.style.TextAppearance_Medium);
        } else {
            tv.setTextAppearance(android.R.style.TextAppearance_Medium);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.menu_about)
                        .setIcon(R.mipmap.ic_launcher)
                        .setView(tv)
                        .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }
}
