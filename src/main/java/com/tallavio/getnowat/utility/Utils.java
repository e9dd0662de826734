/*
 * Static helpers shared across the app: string keys for passing data, lazily cached fonts, a
 * single reusable toast, date and character conversions, null checks, network and device queries,
 * and builders for Retrofit RestAdapters. Nothing needs an instance. All state lives in static
 * fields (the cached Typefaces and the current Toast) and lasts as long as the process. Each
 * RestAdapter builder installs CustomErrorHandler, so services built from them log 500 and 404
 * responses before the error reaches the caller. The string-to-date helpers return null instead of
 * throwing when the text cannot be parsed.
 */
package com.tallavio.getnowat.utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class Utils {
    private static final String TAG = "Utils";
    /**
     * The path constants carry no leading slash and this base ends in one, so a base plus a path
     * joins without a doubled or missing separator.
     */
    public static final String PHP_SERVER_URL = "http://shop.example/";
    public static final String PHP_MAINCAT_URL = "img/subcategory/";
    public static final String PHP_FAQ_URL = "page_contents/faqs";
    public static final String PHP_IMAGE_URL = "img/product/";
    public static final String PHP_API_URL = "new_app_apis";
    public static final String PHP_FLASH_IMAGE_URL = "img/app_imgs/flashslider/";
    public static final String PHP_OTHER_IMAGE_URL = "img/app_imgs/";

    /* intant sent constant */
    public static final String VERSION_UPDATE = "VERSION_UPDATE";
    /**
     * Each key's value equals its constant name, and sender and receiver must use the same
     * constant; changing a value stops old data from being found under the new key.
     */
    public static final String PRARENT_LIST = "PRARENT_LIST";
    public static final String CHILD_LIST = "CHILD_LIST";
    public static final String PRODUCT_SELECTED = "PRODUCT_SELECTED";
    public static final String EDIT_POSITION = "EDIT_POSITION";
    public static final String ADD = "ADD";
    public static final String USER_ADDRESS = "USER_ADDRESS";
    public static final String LEVEL_ONE_CAT = "LEVEL_ONE_CAT";
    public static final String LEVEL_TWO_CAT = "LEVEL_TWO_CAT";

    public static final String SPECIAL_OBJECT = "SPECIAL_OBJECT";
    // bundle
    public static final String IS_BANNER = "IS_BANNER";
    public static final String BANNER = "BANNER";
    public static final String FOOTER_IMAGE = "FOOTER_IMAGE";
    public static final String USER_ADDRESS_LIST = "USER_ADDRESS_LIST";
    public static final String CHANGE_ADDRESS = "CHANGE_ADDRESS";
    public static final String ORDER_NO = "ORDER_NO";
    public static final String LOGIN_CLICK = "LOGIN_CLICK";
    public static final String LOCATION_DATA = "LOCATION_DATA";
    public static final String ORDER_HEADER = "ORDER_HEADER";
    public static final String MY_ORDERS = "MY_ORDERS";
    public static final String LOCATION_DATA_EXTRA = "LOCATION_DATA_EXTRA";
    public static final String GOOGLE_PROJ_ID = "YOUR_GOOGLE_PROJECT_ID";
    public static final String GOOGLE_PLAY_REG_ID = "GOOGLE_PLAY_REG_ID";
    public static final String APP_VERSION = "APP_VERSION";
    public static final String OTP = "OTP";
    public static final String STORE_DATA = "STORE_DATA";
    public static final String NO_LOCATION = "NO_LOCATION";
    public static final String NEW_NOTIFICATION = "NEW_NOTIFICATION";
    public static final String POPUP_DIALOG = "POPUP_DIALOG";
    public static final String LOGIN_DATA = "LOGIN_DATA";
    public static final String FEEDBACK_POJO = "FEEDBACK_POJO";
    /**
     * Typefaces are created once and then kept for the life of the process, because every
     * createFromAsset call builds a new Typeface from the font file.
     */
    private static Typeface robotoThin;
    private static Typeface roboroRegular;
    private static Typeface robotoBold;
    private static Typeface opnsansReguler;
    private static Typeface opnsansLight;
    /**
     * Only the most recent toast is kept, so a new message can cancel the one still on screen
     * instead of queueing behind it.
     */
    private static Toast mToast;

    /**
     * Cancels whatever toast either helper showed last, then shows the new one, so rapid calls
     * replace messages rather than stacking them up.
     */
    public static void showLongToast(Context context, String message) {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        mToast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        mToast.show();
    }

    /**
     * Same cancel-then-show sequence as showLongToast, with the short display duration.
     */
    public static void showShortToast(Context context, String message) {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        mToast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public static final int HOME = android.R.id.home;

    /**
     * Loads OpenSans-Light.ttf from assets on the first call and returns the cached instance
     * afterwards; the context is only used for that first load.
     */
    public static Typeface getOpneSansLight(Context context) {
        if (opnsansLight == null) {
            opnsansLight = Typeface.createFromAsset(context.getAssets(),
                    "OpenSans-Light.ttf");
        }
        return opnsansLight;
    }

    /**
     * Same lazy load and cache as the light variant, for OpenSans-Regular.ttf.
     */
    public static Typeface getOpneSansRegular(Context context) {
        if (opnsansReguler == null) {
            opnsansReguler = Typeface.createFromAsset(context.getAssets(),
                    "OpenSans-Regular.ttf");
        }
        return opnsansReguler;
    }

    /**
     * method to parse String to date
     *
     * @param dateString
     * @return Date
     */
    public static Date parseStringToDate(String dateString) {
        Date date = null;
        // Null input skips parsing and returns null.
        if (dateString != null) {
            // Time fields default to zero, so a date-only string yields midnight.
            int HH = 0;
            int mm = 0;
            int ss = 0;
            try {
                // check if content has time and date both (dd-MM-yyyy
                // hh:mm:ss)
                if (dateString.trim().contains(" ")) {
                    String[] dateSplit = dateString.split(" ");
                    dateString = dateSplit[0];
                    // A time part with fewer than three colon-separated fields throws
                    // ArrayIndexOutOfBoundsException; the inner handler does not catch it, so the
                    // outer handler does and the method returns null.
                    String[] timeSplit = dateSplit[1].split(":");
                    try {
                        // A non-numeric field stops parsing here. The fields already read are kept
                        // and the rest stay at zero.
                        HH = Integer.parseInt(timeSplit[0]);
                        mm = Integer.parseInt(timeSplit[1]);
                        ss = Integer.parseInt(timeSplit[2]);

                    } catch (NumberFormatException e) {
                        // Do Nothing
                    }
                }
                // split the date part only
                String[] dateSplit = dateString.split("-");
                int dd = Integer.parseInt(dateSplit[0]);
                // java.util.Date counts months from 0, so a month field of 3 becomes 2.
                int MM = Integer.parseInt(dateSplit[1]) - 1;
                // The Date constructor takes years since 1900, so the four-digit year is reduced
                // by 1900; a two-digit year is not widened and lands in the first century.
                int yyyy = Integer.parseInt(dateSplit[2]) - 1900;
                // Interpreted in the device's default time zone. Out-of-range fields roll over
                // instead of failing, so day 32 moves into the following month.
                date = new Date(yyyy, MM, dd, HH, mm, ss);
            } catch (Exception e) {
                // Any failure, including fewer than three dash-separated date fields or
                // non-numeric date parts, is logged and leaves the result null.
                Log.e(TAG, e.getMessage(), e);
            }

        }
        return date;
    }

    /**
     * method to parse String to date with specific pattern
     *
     * @param date
     * @param pattern (eg. dd-MM-yyyy)
     * @return date
     */
    public static Date parseStringToDate(String date, String pattern) {
        Date date2 = null;
        try {
            // The pattern uses the default locale, so month or day names in the text must match
            // it. Text that does not match gives a printed ParseException and a null result, and
            // trailing text after a match is ignored.
            SimpleDateFormat simpleDate = new SimpleDateFormat(pattern);
            date2 = simpleDate.parse(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date2;

    }

    /**
     * method to parse date to string in a specific format
     *
     * @param date
     * @param pattern (eg. dd-MM-yyyy)
     * @return date String
     */
    public static String parseDateToString(Date date, String pattern) {
        String dateString = null;

        // A null date yields null rather than an empty string.
        if (date != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
            dateString = dateFormat.format(date);
        }

        return dateString;
    }

    /**
     * method to parse String to Character
     *
     * @param string
     * @return Character
     */
    public static Character parseStringToChar(String string) {
        Character character = null;
        // Keeps only the first character, so "abc" gives 'a'; null or empty input returns null.
        if (string != null && string.length() > 0) {
            character = Character.valueOf(string.charAt(0));
        }
        return character;
    }

    /**
     * method to parse Character to String
     *
     * @param character
     * @return String
     */
    public static String parseCharToString(Character character) {
        // Starts from an empty string, so a null character maps to "" rather than null, unlike
        // parseStringToChar.
        String string = "";
        if (character != null) {
            string = character.toString();
        }
        return string;
    }

    /**
     * Method to check for a null or non initialized String
     *
     * @param object
     */
    public static boolean isNullString(String object) {
        // True for null, for whitespace-only text, or for the word null in any case with
        // surrounding spaces, so " NULL " counts as absent.
        boolean isValid = false;

        try {
            if (object == null) {
                isValid = true;
            } else if (object.trim().isEmpty()) {
                isValid = true;
            } else if (object.trim().equalsIgnoreCase("null")) {
                isValid = true;
            }
        } catch (Exception e) {
            System.err.println("Error in isNullString:" + e.getMessage());
        }
        return isValid;
    }

    /**
     * Method to check for a null or empty any Object
     */
    public static boolean isNull(Object object) {
        // Stricter than isNullString: only null or an exactly empty String count, so " " and
        // "null" return false, and a non-null non-String object returns false unless its equals
        // accepts "".
        boolean isValid = false;

        try {
            if (object == null) {
                isValid = true;
            } else if (object.equals("")) {
                isValid = true;
            }
        } catch (Exception e) {
            System.err.println("Error in isNull:" + e.getMessage());
        }
        return isValid;
    }

    /**
     * Method to get the value of an Object that cannot be null
     */
    public static Object NVL(Object object1, Object object2) {
        // Returns object2 when object1 is null or "", otherwise object1. NVL("", "x") gives "x"
        // while NVL(" ", "x") keeps " ". The result is typed Object, so callers must cast it.
        Object object = null;
        try {
            if (isNull(object1)) {
                object = object2;
            } else {
                object = object1;
            }
        } catch (Exception e) {
            System.err.println("Error in NVL:" + e.getMessage());
        }
        return object;
    }

    /**
     * method to check network availvility
     *
     * @param context
     * @return boolean
     */

    public static boolean isNetwrokAvial(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null and is reported as unavailable; a network that is still
        // connecting already counts as available.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();

    }

    public static RestAdapter getRestAdaptor(String serverURL, Gson gson) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setEndpoint(serverURL).setConverter(new GsonConverter(gson))
                .setErrorHandler(new CustomErrorHandler())
                .setClient(new OkClient(new OkHttpClient())).build();

        return restAdapter;

    }

    /**
     * Same as the Gson overload, except that it uses Retrofit's default converter, a plain Gson
     * instance.
     */
    public static RestAdapter getRestAdaptor(String serverURL) {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setEndpoint(serverURL).setErrorHandler(new CustomErrorHandler())
                .setClient(new OkClient(new OkHttpClient())).build();

        return restAdapter;
    }

    public static RestAdapter getRestAdaptorTimeOut(String serverURL) {
        OkHttpClient okHttpClient = new OkHttpClient();
        // The read and connect limits of 20 seconds each apply only to adapters built here; the
        // other builders keep the HTTP client's default timeouts.
        okHttpClient.setReadTimeout(20, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(20, TimeUnit.SECONDS);

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setEndpoint(serverURL).setErrorHandler(new CustomErrorHandler())
                .setClient(new OkClient(okHttpClient)).build();

        return restAdapter;
    }

    public static void makeCallDialog(Context context, String phoneNo) {
        try {
            // Creates an intent which opens the dialer with the given number.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call,
            // so no call permission is needed.
            intent.setData(Uri.parse("tel:" + phoneNo));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Thrown when no installed app handles ACTION_DIAL; the user gets a short message
            // instead of a crash.
            Toast.makeText(context,
                    "There are no Dialer clients installed.",
                    Toast.LENGTH_SHORT).show();
        }

    }

    public static int getAppVersion(Context context) {
        try {
            // Flag 0 asks for no extra package details, since only versionCode is read. A lookup
            // of the app's own package is expected to succeed, so a failure becomes an unchecked
            // exception instead of a return value.
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static String getDeviceId(Context context) {

        TelephonyManager tm = null;
        String device_id = null;

        // Any exception, such as a missing telephony service or a refused permission, is printed
        // and leaves the result null, and getDeviceId itself may also return null; callers must
        // handle a null id.
        try {
            tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            device_id = tm.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return device_id;
    }

}
