package com.dorvatec.util;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.View;

import com.dorvatec.DorvaTec;
import com.dorvatec.DorvaTecConst;
import com.dorvatec.DorvaTecHelper;
import com.dorvatec.Logger;

import java.io.File;

/**
 * Static helpers. The version check and the rating prompt test DorvaTec.isInitialized()
 * first; if it is false they only log a warning and do no other work.
 */
public class ActivityHelper {

    /**
     * Checks for a newer version of the application
     *
     * @param context A pointer of activity calling the method
     * @return true if the stored version code is newer than the installed one, false in other cases
     */
    public static boolean checkNewVersion(Context context) {

        // Stays false when the tracker is not initialized, when package info is missing, when the
        // stored code is not a number, or on any other exception.
        boolean isNewVersion = false;
        if (!DorvaTec.isInitialized())
            Logger.warn("Application not initialized");
        else {
            try {

                // A null result makes pInfo.versionCode throw; the catch below then leaves the
                // result false.
                PackageInfo pInfo = ActivityHelper.getApplicationInfo(context);
                int appVersion = pInfo.versionCode;

                SharedPreferences pref = context.getSharedPreferences(DorvaTecConst.PREFERENCE_NAME, Context.MODE_PRIVATE);
                // A missing key defaults to "0", which is never greater than a non-negative
                // installed versionCode, so nothing is reported as newer.
                int serverVersion = Integer.parseInt(pref.getString(DorvaTecConst.PREF_appVersionCode, "0"));

                // Strictly greater: equal codes are not newer. Example: installed 12, stored 13
                // gives true.
                isNewVersion = appVersion < serverVersion;

            } catch (Exception e) {
                Logger.trace("Excetpion in method checkNewVersion: %s", e.getMessage());
            }
        }

        return isNewVersion;
    }


    /**
     * This method shows a prompt to users asking whether they would like to rate your application. If they taps 'Rate Now', they're taken directly to the Google Play listing for your application.
     *
     * @param context       Context used to show the dialog
     * @param daysUntil     Days until prompt
     * @param launchesUntil Launches until prompt
     */
    public static void rateApplication(final Context context, int daysUntil, int launchesUntil) {
        // Null labels make the full overload fall back to its built-in English texts.
        rateApplication(context, daysUntil, launchesUntil, null, null, null, null, null);
    }

    /**
     * This method shows a prompt to users asking whether they would like to rate your application. If they taps 'Rate Now', they're taken directly to the Google Play listing for your application.
     *
     * @param context       Context used to show the dialog
     * @param daysUntil     Days until prompt
     * @param launchesUntil Launches until prompt
     */
    public static void rateApplication(final Context context, final int daysUntil, final int launchesUntil, String labelDialogTitle, String labelDialogMessage, String labelButtonRateNow, String labelButtonRateLater, String labelButtonNo) {

        if (!DorvaTec.isInitialized())
            Logger.warn("Application not initialized");
        else {

            // All prompt state lives in this one file: launch counter, first-launch timestamp and
            // the dontShowAgain flag.
            final SharedPreferences pref = context.getSharedPreferences("rateApplication", Context.MODE_PRIVATE);

            // Once Yes or No has set this flag, calls stop counting and never prompt again.
            boolean dontShowAgain = pref.getBoolean("dontShowAgain", false);

            if (!dontShowAgain) {
                final String dialogTitle = labelDialogTitle == null ? "Rate Application" : labelDialogTitle;
                final String dialogMessage = labelDialogMessage == null ? "If you enjoy using this app, please take a moment to rate it. Thanks for your support!" : labelDialogMessage;
                final String dialogButtonNo = labelButtonNo == null ? "No thanks" : labelButtonNo;
                final String dialogButtonRateLater = labelButtonRateLater == null ? "Later" : labelButtonRateLater;
                final String dialogButtonRateNow = labelButtonRateNow == null ? "Yes" : labelButtonRateNow;

                // One editor serves both this method and the three button listeners. Counter and
                // timestamp are committed at the end of this call; each button commits its own
                // change when clicked.
                final SharedPreferences.Editor editor = pref.edit();

                // Every call counts, including the one that shows the prompt. With launchesUntil 7
                // the prompt can first appear on the seventh call.
                long launch_count = pref.getLong("launchCounter", 0);
                launch_count++;
                editor.putLong("launchCounter", launch_count);

                long date_firstLaunch = pref.getLong("firstLaunchTimeStamp", 0);
                // 0 means no first launch is recorded yet. The first call stamps the current time
                // and later calls keep it.
                if (date_firstLaunch == 0) {
                    date_firstLaunch = System.currentTimeMillis();
                    editor.putLong("firstLaunchTimeStamp", date_firstLaunch);
                }

                // Wait at least n days before opening
                if (launch_count >= launchesUntil) {
                    // 24L keeps the product in long. Example: 15 days = 1,296,000,000 ms. In int
                    // the product would pass 2,147,483,647 from 25 days on. When either threshold
                    // is unmet, no dialog appears but the counter is still committed.
                    if (System.currentTimeMillis() >= date_firstLaunch + (daysUntil * 24L * 60 * 60 * 1000)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        // Back and outside touches cannot dismiss the dialog, so the user must
                        // pick one of the three buttons.
                        builder.setCancelable(false);
                        builder.setTitle(dialogTitle);
                        builder.setMessage(dialogMessage);

                        builder.setPositiveButton(dialogButtonRateNow, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, MarketHelper.getGoogleMarketURI(context));
                                context.startActivity(intent);
                                if (editor != null) {
                                    // Rate Now also stops future prompts.
                                    editor.putBoolean("dontShowAgain", true);
                                    editor.commit();
                                }
                                dialog.dismiss();
                            }
                        });
                        builder.setNeutralButton(dialogButtonRateLater, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                                if (editor != null) {
                                    // Later wipes every key in this file: counter, timestamp and
                                    // flag. The next call counts from 1 with a fresh timestamp, so
                                    // the prompt returns only after both thresholds are met again.
                                    editor.clear();
                                    editor.commit();
                                }
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(dialogButtonNo, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (editor != null) {
                                    // No thanks stops prompts like Rate Now, without opening the
                                    // store.
                                    editor.putBoolean("dontShowAgain", true);
                                    editor.commit();
                                }
                                dialog.dismiss();
                            }
                        });
                        // show() returns at once, so the commit below always runs before any
                        // button click.
                        builder.create().show();
                    }
                }

                // Runs on every call, whether or not the dialog appeared.
                editor.commit();
            }
        }
    }

    /**
     * Get application info
     *
     * @param context context of calling activity
     * @return AppInfo form android content manager OR null
     */
    public static PackageInfo getApplicationInfo(Context context) {

        // Returns null on any failure, so callers must handle null.
        PackageInfo pInfo = null;

        try {
            // A ComponentName built from a Context carries that context's package name, so this
            // looks up the app's own installed package. Flags 0 request no extra sections.
            ComponentName comp = new ComponentName(context, DorvaTecHelper.class);
            pInfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
        } catch (Exception e) {
            Logger.error("Error retrieving application info: %s", e.getMessage());
        }

        return pInfo;
    }


    /**
     * Is the device rooted?
     *
     * @return <code>true</code> if this is probably a rooted device, or <code>false</code> otherwise.
     */
    public static boolean isDeviceRooted() {
        // Only tests whether su exists at these fixed paths; nothing is executed.
        String[] paths = {"/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su"};
        for (String path : paths) {
            // Stops at the first path found.
            if (new File(path).exists()) return true;
        }
        return false;
    }


    /**
     * Check if a permission is available to the calling application
     *
     * @param context        Calling activity activity
     * @param permissionName Android permission name to check
     *                       May be "android.permission.INTERNET" or "INTERNET"
     * @return true if the permission is granted, false otherwise
     */
    public static boolean isPermissionAvailable(Context context, String permissionName) {

        // A null permissionName throws NullPointerException at startsWith below.
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        // A name without the prefix gets it prepended: "INTERNET" becomes
        // "android.permission.INTERNET".
        if (!permissionName.startsWith("android.permission."))
            permissionName = "android.permission." + permissionName;
        // Checks the grant against this app's own package name.
        boolean res = (pm.checkPermission(permissionName, packageName) == PackageManager.PERMISSION_GRANTED);

        Logger.trace("The permission %s is %s for package %s", permissionName, res ? "GRANTED" : "DENIED", packageName);

        return res;
    }


    /**
     * Send an async message to an handler
     *
     * @param hHandler the Handler
     * @param msgWhat  the integer what of the message
     * @param extra    the object forwarded
     * @param msgArg1  an argument
     * @param msgArg2  another argument
     */
    public static void sendAsyncMessage(Handler hHandler, int msgWhat, Object extra, int msgArg1, int msgArg2) {

        try {
            // A null handler throws here; the catch only logs it.
            Message m = hHandler.obtainMessage();
            m.arg1 = msgArg1;
            m.arg2 = msgArg2;
            m.obj = extra;
            m.what = msgWhat;

            // The message is queued and handled later on the handler's thread, not during this
            // call.
            hHandler.sendMessage(m);
        } catch (Exception ex) {
            // Failures are only logged; the caller is not told.
            Logger.error("Error sending message. What:%d, arg1:%d, arg2:%d", msgWhat, msgArg1, msgArg2);
        }
    }


    /**
     * Internal available memory size
     *
     * @return availlable memory size
     */
    public static long getAvailableInternalMemorySize() {

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // The block size and count arrive as int and are widened to long before multiplying.
        // Example: 4,096 × 1,000,000 = 4,096,000,000, which exceeds the int range.
        long blockSize = stat.getBlockSize();
        // Counts only blocks available to non-root apps.
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;

    }

    /**
     * total internal memory size
     *
     * @return total memory size
     */
    public static long getTotalInternalMemorySize() {

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        // Covers the whole data partition, not just this app's files.
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;

    }


    /**
     * show Dialog
     *
     * <p>
     * A button is shown only if both its label and its listener are provided. If the positive label or listener is
     * <code>null</code>, an OK button that closes the dialog is shown instead.
     * </p>
     *
     * Example implementation
     * --- Without Custom view:
     * <pre class="prettyprint lang-java">
     * ActivityHelper.showDialog(MainActivity.this, android.R.drawable.ic_dialog_alert, "Title", "Message",
     *  "BtnPositive", new DialogInterface.OnClickListener() {
     *
     *  @Override
     *  public void onClick(DialogInterface dialog, int which) {
     *      // Action for button positive
     *      dialog.dismiss();
     *    }
     *  },
     *  "BtnNeutral", new DialogInterface.OnClickListener() {
     *
     *  @Override
     *  public void onClick(DialogInterface dialog, int which) {
     *      // Action for button neutral
     *      dialog.dismiss();
     *    }
     *  }, "BtnNegative", new DialogInterface.OnClickListener() {
     *
     *  @Override
     *  public void onClick(DialogInterface dialog, int which) {
     *      // Action for button negative
     *      dialog.dismiss();
     *    }
     *  }
     * );
     * </pre>
     *
     * @param context       A pointer to activity
     * @param dialogIcon    R.drawable value to show. Pass -1 to disable
     * @param dialogTitle   Dialog title
     * @param dialogMessage Dialog message
     * @param positiveBtnLabel label for positive button
     * @param positiveBtnOcl   listener for positive button
     * @param neutralBtnLabel  label for neutral button
     * @param neutralBtnOcl  listener for neutral button
     * @param negativeBtnLabel label for negative button
     * @param negativeBtnOcl    listener for negative button
     */
    public static void showDialog(Context context, int dialogIcon,
                                  String dialogTitle, String dialogMessage,
                                  String positiveBtnLabel, DialogInterface.OnClickListener positiveBtnOcl,
                                  String neutralBtnLabel, DialogInterface.OnClickListener neutralBtnOcl,
                                  String negativeBtnLabel, DialogInterface.OnClickListener negativeBtnOcl) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Only positive ids set an icon, so both -1 and 0 skip it.
        if(dialogIcon>0)
            builder.setIcon(dialogIcon);

        // The dialog cannot be cancelled, so some button must always close it; that is why a
        // default OK is added below.
        builder.setCancelable(false);
        builder.setTitle(dialogTitle);
        builder.setMessage(dialogMessage);

        // A label without a listener, or a listener without a label, falls back to the OK button.
        if(positiveBtnLabel!=null && positiveBtnOcl!=null)
            builder.setPositiveButton(positiveBtnLabel, positiveBtnOcl);
        else
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        // The neutral and negative buttons are left out unless both label and listener are given.
        if(neutralBtnLabel != null && neutralBtnOcl != null)
            builder.setNeutralButton(neutralBtnLabel, neutralBtnOcl);

        if(negativeBtnLabel != null && negativeBtnOcl != null)
            builder.setNegativeButton(negativeBtnLabel, negativeBtnOcl);

        builder.create().show();

    }



    /**
     * Show Dialog
     *
     * Wrapper to ActivityHelper#showDialog to call an easy dialog
     *
     * @param context A pointer to activity
     * @param dialogIcon R.drawable value to show. Pass -1 to disable
     * @param dialogTitle Dialog title
     * @param dialogMessage Dialog message
     */
    public static void showSimpleDialog(Context context, int dialogIcon, String dialogTitle, String dialogMessage) {
        // All nulls leave only the default OK button.
        ActivityHelper.showDialog(context, dialogIcon, dialogTitle, dialogMessage, null, null, null, null, null, null);
    }


    /**
     * Show Dialog
     *
     * This method is a variant to ActivityHelper#showDialog to show a custom view
     *
     * <p>
     * A button is shown only if both its label and its listener are provided. If the positive label or listener is
     * <code>null</code>, an OK button that closes the dialog is shown instead.
     * </p>
     *
     * Example implementation
     * --- With Custom view:
     * <ol>
     *     <li>
     * Create xml layout
     * <pre class="prettyprint lang-xml">
     *     &lt;LinearLayout xmlns:android="http://schemas.android.com/apk/res/android"
     *     xmlns:tools="http://schemas.android.com/tools"
     *     android:id="@+id/view_custom_dialog"
     *     android:layout_width="match_parent"
     *     android:layout_height="match_parent"
     *     android:orientation="vertical"
     *     android:padding="@dimen/activity_horizontal_margin"&gt;
     *     &lt;EditText
     *     android:id="@+id/edittext"
     *     android:layout_width="match_parent"
     *     android:layout_height="wrap_content" /&gt;
     *     &lt;/LinearLayout&gt;
     * </pre>
     *         </li>
     *     <li>
     *         <pre class="prettyprint lang-java">
     *     LayoutInflater inflater = getLayoutInflater();
     *     View dialogView = inflater.inflate(R.layout.view_custom_dialog, null);
     *
     *     ActivityHelper.showDialogWithView(MainActivity.this, android.R.drawable.ic_dialog_alert,
     *     "Title",dialogView,
     *     "BtnPositive", new DialogInterface.OnClickListener() {
     *
     *     @Override
     *     public void onClick(DialogInterface dialog, int which) {
     *     // Action for button positive
     *     dialog.dismiss();
     *     }
     *     },
     *     "BtnNeutral", new DialogInterface.OnClickListener() {
     *
     *     @Override
     *     public void onClick(DialogInterface dialog, int which) {
     *     // Action for button neutral
     *     dialog.dismiss();
     *     }
     *     }, "BtnNegative", new DialogInterface.OnClickListener() {
     *
     *     @Override
     *     public void onClick(DialogInterface dialog, int which) {
     *     // Action for button negative
     *     dialog.dismiss();
     *     }
     *     });
     *         </pre>
     *     </li>
     * </ol>
     *
     * @param context       A pointer to activity
     * @param dialogIcon    R.drawable value to show. Pass -1 to disable
     * @param dialogTitle   Dialog title
     * @param alertView     View to show instead of dialog message
     * @param positiveBtnLabel label for positive button
     * @param positiveBtnOcl   listener for positive button
     * @param neutralBtnLabel  label for neutral button
     * @param neutralBtnOcl  listener for neutral button
     * @param negativeBtnLabel label for negative button
     * @param negativeBtnOcl    listener for negative button
     */
    public static void showDialogWithView(Context context, int dialogIcon,
                                  String dialogTitle, View alertView,
                                  String positiveBtnLabel, DialogInterface.OnClickListener positiveBtnOcl,
                                  String neutralBtnLabel, DialogInterface.OnClickListener neutralBtnOcl,
                                  String negativeBtnLabel, DialogInterface.OnClickListener negativeBtnOcl) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Same icon rule as showDialog: -1 and 0 skip the icon.
        if(dialogIcon>0)
            builder.setIcon(dialogIcon);

        builder.setCancelable(false);
        builder.setTitle(dialogTitle);

        // The view takes the place of the message body; no message is set.
        builder.setView(alertView);

        // Same fallback as showDialog: an incomplete positive pair yields the OK button.
        if(positiveBtnLabel != null && positiveBtnOcl != null)
            builder.setPositiveButton(positiveBtnLabel, positiveBtnOcl);
        else
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        if(neutralBtnLabel != null && neutralBtnOcl != null)
            builder.setNeutralButton(neutralBtnLabel, neutralBtnOcl);

        if(negativeBtnLabel != null && negativeBtnOcl != null)
            builder.setNegativeButton(negativeBtnLabel, negativeBtnOcl);

        builder.create().show();

    }

}
