/*
 * Stores and reads the app's settings as key-value pairs in the default SharedPreferences of the
 * given Context, and holds text, image, device and theming helpers that other screens call
 * statically. Each setter writes with apply(), so the value is visible to the matching getter at
 * once while the disk write happens in the background. The flag stored under TYPE_ENVIROMENT
 * drives getTypeConfigurationsEnviroment, validateVersion and putEnvironmentText, choosing dev or
 * prod/qa strings. Theming reads three strings from a separate preferences file and maps each view
 * to one of them by a per-view color code.
 */
package com.android.americanassist.afiliado.general.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.americanassist.afiliado.R;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigUtils {

    /**
     * Keys in the default preferences; changing one of these strings leaves values already stored
     * under the old key unread, with getters falling back to their defaults.
     */
    private static final String DISPLAY_BUTTON_ASSISTANCE = "display_button_assistance";
    private static final String DISPLAY_ADD_VEHICLE = "display_add_vehicle";
    private static final String SKIP_VEHICLE = "skip_vehicle";
    private static final String PHOTO_USER = "url_foto_perfil";
    private static final String NAME_USER = "nombre";
    private static final String LAST_NAME_USER = "apellido";
    private static final String DISPLAY_REMEMBER_DATA = "remember_data";
    private static final String DISPLAY_PHONE_REMEMBER = "remember_phone";
    private static final String DISPLAY_NAME_REMEMBER = "remember_name";
    private static final String DISPLAY_EMAIL_REMEMBER = "remember_email";
    private static final String DOCUMENT_ID = "document_id";
    private static final String OPEN_FQR = "abrir_fqr";
    private static final String URL_FQR = "url_fqr";
    private static final String DISTANCE_GOOGLE = "distance_google";

    private static final String ITEM_SHOPPING_LIST = "item_lista_de_compras";
    private static final String ITEM_BENEFICIARIES = "item_beneficiarios";
    private static final String ITEM_VEHICLES = "item_vehiculos";
    private static final String ITEM_PROFILE = "perfil";
    private static final String ITEM_HISTORY = "item_historial";
    private static final String LANGUAGE = "language_app";
    private static final String SHOW_PANIC = "display_button_panic";
    private static final String PROGRAM_ID = "programId";
    private static final String ASSOCIATE_ACCOUNT = "accountAssociate";
    private static final String ENTITY_ONE = "entidad_uno";
    private static final String ENTITY_TWO = "entidad_dos";
    private static final String API_KEY_DISTANCE_MATRIX = "distance_matrix_api_key";

    /**
     * The first four are selectors passed as typeUrl to getTypeConfigurationsEnviroment; only
     * TYPE_ENVIROMENT is also used as a preferences key in this class.
     */
    public static final String TYPE_URL_SERVER = "type_url_server";
    public static final String TYPE_COORDINATES_BENEFICIARY = "type_coordinates_beneficiary";
    public static final String TYPE_CONFIG_BENEFICIARY = "type_config_beneficiary";
    public static final String TYPE_TRACKING_MAP = "type_tracking_map";
    public static final String TYPE_ENVIROMENT = "type_enviroment";
    private static final String VIEW_USAGE_GUIDE_STATUS = "status_usage_view_guide";

    /**
     * Codes used as map values in personalizeViews: 1 picks the primary color, any other nonzero
     * value picks the accent color, and 0 asks for a per-type special treatment.
     */
    public static final int PRIMARY_COLOR = 1;
    public static final int ACCENT_COLOR = 2;

    public static final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

    /**
     * Fetched on every call rather than cached, so each accessor works with whatever Context it is
     * given.
     */
    private static SharedPreferences getSharedPreferences(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns null when never set, unlike most string getters here, which return an empty string.
     */
    public static String getActiveDistanceMatrixApiKey(final Context context) {
        return getSharedPreferences(context).getString(API_KEY_DISTANCE_MATRIX, null);
    }

    public static void setActiveDistanceMatrixApiKey(final Context context, final String apiKey) {
        getSharedPreferences(context).edit().putString(API_KEY_DISTANCE_MATRIX, apiKey).apply();
    }

    /**
     * The int is stored as given under DISTANCE_GOOGLE; getDistanceConfiguration reads it back and
     * yields 0 until this runs once.
     */
    public static void setTimeAndDistanceLocation(final Context context, final int seconds) {
        getSharedPreferences(context).edit().putInt(DISTANCE_GOOGLE, seconds).apply();
    }

    public static int getDistanceConfiguration(final Context context) {
        return getSharedPreferences(context).getInt(DISTANCE_GOOGLE, 0);

    }

    /**
     * Decodes the image at reduced size, turns it upright from its EXIF orientation, and writes it
     * as JPEG into the given file, returning that same file. Any exception is only printed, and
     * the file is returned anyway, so a returned file does not show that the write succeeded.
     */
    public static File getCompressImage(String path, File file) {
        Bitmap bitmap = null;
        Bitmap rotatedBitmap = null;
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            // Each side is divided by 4, so a 4000x3000 photo decodes to 1000x750, a sixteenth of
            // the pixels.
            options.inSampleSize = 4;
            // decodeFile yields null for an unreadable or non-image path; the getWidth call below
            // then throws, and the catch block absorbs it.
            bitmap = BitmapFactory.decodeFile(path, options);
            ExifInterface ei = new ExifInterface(path);
            // A missing orientation tag gives ORIENTATION_UNDEFINED, which reaches the default
            // branch and leaves the matrix as identity.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Matrix matrix = new Matrix();

            // Only the three plain rotations are handled; mirrored orientation values fall to
            // default and the image is written unrotated.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    break;
            }
            // With a 90 or 270 degree matrix the output's width and height swap, e.g. 1000x750
            // becomes 750x1000; an identity matrix gives a same-size copy.
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            FileOutputStream fos = new FileOutputStream(file);
            // Quality runs from 0 to 100; 50 trades detail for a smaller file.
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Like every int-taking display setter here, only 1 stores true; 0, 2 or -1 all store false.
     */
    public static void setDisplayButtonAccident(final Context context, final int valor) {
        getSharedPreferences(context).edit().putBoolean(DISPLAY_BUTTON_ASSISTANCE, valor == 1).apply();
    }

    /**
     * Reads true until a value has been stored, the same default as most display flags here.
     */
    public static boolean displayButtonAccident(Context context) {
        return getSharedPreferences(context).getBoolean(DISPLAY_BUTTON_ASSISTANCE, true);
    }

    public static void setDisplayAddVehicle(final Context context, final int valor) {
        getSharedPreferences(context).edit().putBoolean(DISPLAY_ADD_VEHICLE, valor == 1).apply();
    }

    public static boolean displayAddVehicle(Context context) {
        return getSharedPreferences(context).getBoolean(DISPLAY_ADD_VEHICLE, true);
    }

    public static void setDisplaySkipVehicle(final Context context, final int valor) {
        getSharedPreferences(context).edit().putBoolean(SKIP_VEHICLE, valor == 1).apply();
    }

    public static boolean displaySkipVehicle(Context context) {
        return getSharedPreferences(context).getBoolean(SKIP_VEHICLE, true);
    }

    /**
     * Passing null to putString removes the key, so displayPhotoUser then returns "" again, as it
     * does before any value is set.
     */
    public static void setDisplayPhotoUser(final Context context, final String valor) {
        getSharedPreferences(context).edit().putString(PHOTO_USER, valor).apply();
    }

    public static String displayPhotoUser(Context context) {
        return getSharedPreferences(context).getString(PHOTO_USER, "");
    }

    public static void setDisplayLastNameUser(final Context context, final String valor) {
        getSharedPreferences(context).edit().putString(LAST_NAME_USER, valor).apply();
    }

    public static String displayLastNameUser(Context context) {
        return getSharedPreferences(context).getString(LAST_NAME_USER, "");
    }

    public static void setDisplayNameUser(final Context context, final String valor) {
        getSharedPreferences(context).edit().putString(NAME_USER, valor).apply();
    }

    public static String displayNameUser(Context context) {
        return getSharedPreferences(context).getString(NAME_USER, "");
    }

    public static void setDisplayItemProfile(final Context context, final int valor) {
        getSharedPreferences(context).edit().putBoolean(ITEM_PROFILE, valor == 1).apply();
    }

    public static boolean displayItemProfile(Context context) {
        return getSharedPreferences(context).getBoolean(ITEM_PROFILE, true);
    }

    public static void setDisplayShoppingList(final Context context, final int valor) {
        getSharedPreferences(context).edit().putBoolean(ITEM_SHOPPING_LIST, valor == 1).apply();
    }

    public static boolean displayShoppingList(Context context) {
        return getSharedPreferences(context).getBoolean(ITEM_SHOPPING_LIST, true);
    }

    public static boolean displayItemBeneficiaries(Context context) {
        return getSharedPreferences(context).getBoolean(ITEM_BENEFICIARIES, true);
    }

    public static void setDisplayItemBeneficiaries(final Context context, final int valor) {
        getSharedPreferences(context).edit().putBoolean(ITEM_BENEFICIARIES, valor == 1).apply();
    }

    public static boolean displayItemVehicles(Context context) {
        return getSharedPreferences(context).getBoolean(ITEM_VEHICLES, true);
    }

    public static void setDisplayItemVehicles(final Context context, final int valor) {
        getSharedPreferences(context).edit().putBoolean(ITEM_VEHICLES, valor == 1).apply();
    }

    /**
     * The Boolean is unboxed by putBoolean, so a null argument throws NullPointerException.
     */
    public static void setDisplayRememberData(final Context context, final Boolean recordar) {
        getSharedPreferences(context).edit().putBoolean(DISPLAY_REMEMBER_DATA, recordar).apply();
    }

    /**
     * Defaults to true, so remembering is on until explicitly turned off.
     */
    public static boolean displayRememberData(Context context) {
        return getSharedPreferences(context).getBoolean(DISPLAY_REMEMBER_DATA, true);
    }

    public static void setDisplayPhoneRemember(final Context context, final String phone) {
        getSharedPreferences(context).edit().putString(DISPLAY_PHONE_REMEMBER, phone).apply();
    }

    public static String displayPhoneRemember(Context context) {
        return getSharedPreferences(context).getString(DISPLAY_PHONE_REMEMBER, "");
    }

    public static void setDisplayNameRemember(final Context context, final String nombre) {
        getSharedPreferences(context).edit().putString(DISPLAY_NAME_REMEMBER, nombre).apply();
    }

    public static String displayNameRemember(Context context) {
        return getSharedPreferences(context).getString(DISPLAY_NAME_REMEMBER, "");
    }

    public static void setDisplayEmailRemember(final Context context, final String email) {
        getSharedPreferences(context).edit().putString(DISPLAY_EMAIL_REMEMBER, email).apply();
    }

    public static String displayEmailRemember(Context context) {
        return getSharedPreferences(context).getString(DISPLAY_EMAIL_REMEMBER, "");
    }

    /**
     * Stored under OPEN_FQR; displayOpenFQR reads true until this has been called.
     */
    public static void setDisplayOpenFQR(final Context context, final int valor) {
        getSharedPreferences(context).edit().putBoolean(OPEN_FQR, valor == 1).apply();
    }

    public static boolean displayOpenFQR(Context context) {
        return getSharedPreferences(context).getBoolean(OPEN_FQR, true);
    }

    /**
     * Read back by displayUrlFQR further down, which returns "" when unset.
     */
    public static void setDisplayUrlFQR(final Context context, final String url) {
        getSharedPreferences(context).edit().putString(URL_FQR, url).apply();
    }

    public static void setDisplayDocument(final Context context, final String id) {
        getSharedPreferences(context).edit().putString(DOCUMENT_ID, id).apply();
    }

    public static String displayDocument(Context context) {
        return getSharedPreferences(context).getString(DOCUMENT_ID, "");
    }

    public static void setDisplayButtonPanic(final Context context, final int valor) {
        getSharedPreferences(context).edit().putBoolean(SHOW_PANIC, valor == 1).apply();
    }

    /**
     * Unlike the other display flags, this one defaults to false until setDisplayButtonPanic
     * stores a value.
     */
    public static boolean displayButtonPanic(Context context) {
        return getSharedPreferences(context).getBoolean(SHOW_PANIC, false);
    }

    /**
     * A null argument removes the key, and displayProgramId then falls back to "".
     */
    public static void setDisplayProgramId(final Context context, final String programId) {
        getSharedPreferences(context).edit().putString(PROGRAM_ID, programId).apply();
    }

    public static String displayProgramId(Context context) {
        return getSharedPreferences(context).getString(PROGRAM_ID, "");
    }

    public static void setDisplayAssociateAccount(final Context context, final String associate) {
        getSharedPreferences(context).edit().putString(ASSOCIATE_ACCOUNT, associate).apply();
    }

    public static String displayAssociateAccount(Context context) {
        return getSharedPreferences(context).getString(ASSOCIATE_ACCOUNT, "");
    }

    public static void setEntityOne(final Context context, final String entity){
        getSharedPreferences(context).edit().putString(ENTITY_ONE, entity).apply();

    }

    /**
     * Returns null rather than "" when unset, as does displayEntityTwo.
     */
    public static String displayEntityOne(Context context){
        return getSharedPreferences(context).getString(ENTITY_ONE, null);
    }

    public static void setEntityTwo(final Context context, final String association){
        getSharedPreferences(context).edit().putString(ENTITY_TWO, association).apply();

    }

    public static String displayEntityTwo(Context context){
        return getSharedPreferences(context).getString(ENTITY_TWO, null);
    }

    /**
     * Boxed result; false until setStatusViewUsageGuide stores a value, whose Boolean argument
     * must not be null because it is unboxed.
     */
    public static Boolean getStatusViewUsageGuide(Context context) {
        return getSharedPreferences(context).getBoolean(VIEW_USAGE_GUIDE_STATUS, false);
    }

    public static void setStatusViewUsageGuide(Context context, Boolean status) {
        getSharedPreferences(context).edit().putBoolean(VIEW_USAGE_GUIDE_STATUS, status).apply();
    }

    public static String displayUrlFQR(Context context) {
        return getSharedPreferences(context).getString(URL_FQR, "");
    }

    /**
     * Defaults to true; true selects the prod patterns and the server_qa address below, false the
     * dev ones.
     */
    public static boolean getTypeEnviroment(Context context) {
        return getSharedPreferences(context).getBoolean(TYPE_ENVIROMENT, true);
    }

    public static void setTypeEnviroment(Context context,  boolean typeEnviroment) {
        getSharedPreferences(context).edit().putBoolean(TYPE_ENVIROMENT, typeEnviroment).apply();
    }

    /**
     * Rejects null, "", and, ignoring case, "null", "0" and "0.0". Anything else passes, including
     * " ", "00" and "0.00".
     */
    public static boolean validateString(String string) {
        return string != null && !string.isEmpty() && !string.equalsIgnoreCase("null") && !string.equalsIgnoreCase("0") && !string.equalsIgnoreCase("0.0");
    }

    public static String convertToLowerCase(String word) {
        return word.toLowerCase();
    }

    /**
     * Lowercases everything, then uppercases only the first char: "mARIA" gives "Maria". An empty
     * string throws ArrayIndexOutOfBoundsException at index 0, and null throws
     * NullPointerException.
     */
    public static String putCapitalInitial(String word) {
        char[] arrChar = word.toLowerCase().toCharArray();
        arrChar[0] = Character.toUpperCase(arrChar[0]);
        return String.valueOf(arrChar);
    }

    public static String convertTextToUpperCase(String text) {
        return text.toUpperCase();
    }

    /**
     * The address of one of the hosts the app talks to: the setting "afiliado.url." + name of the
     * process (a system property), else the given default.
     */
    public static String getUrlSetting(String name, String defaultUrl) {
        return System.getProperty("afiliado.url." + name, defaultUrl);
    }

    /**
     * For the three data selectors it returns a pattern with two %s slots meant for String.format,
     * e.g. TYPE_TRACKING_MAP with the flag false gives "coords_prov__dev__%s__%s", which formatted
     * with "12" and "34" becomes "coords_prov__dev__12__34". For TYPE_URL_SERVER it returns a
     * server address, and for any other selector "".
     */
    public static String getTypeConfigurationsEnviroment(Context context, String typeUrl) {
        // Compared ignoring case, yet the checks inside use exact equals, so a selector differing
        // from TYPE_URL_SERVER only in case enters the server branch and ends with "".
        if (!typeUrl.equalsIgnoreCase(ConfigUtils.TYPE_URL_SERVER)) {
            // A false flag picks the dev patterns; the switch is case-sensitive, so an unknown or
            // differently cased selector returns "".
            if (!getTypeEnviroment(context)) {
                switch (typeUrl) {
                    case ConfigUtils.TYPE_COORDINATES_BENEFICIARY:
                        return "coordenadas__beneficiario_dev__%s__%s";
                    case ConfigUtils.TYPE_TRACKING_MAP:
                        return "coords_prov__dev__%s__%s";
                    case ConfigUtils.TYPE_CONFIG_BENEFICIARY:
                        return "notificaciones__beneficiario_dev__%s__%s";
                    default:
                        return "";
                }
            } else {
                switch (typeUrl) {
                    case ConfigUtils.TYPE_COORDINATES_BENEFICIARY:
                        return "coordenadas__beneficiario_prod__%s__%s";
                    case ConfigUtils.TYPE_TRACKING_MAP:
                        return "coords_prov__prod__%s__%s";
                    case ConfigUtils.TYPE_CONFIG_BENEFICIARY:
                        return "notificaciones__beneficiario_prod__%s__%s";
                    default:
                        return "";
                }
            }
        } else {
            // A false flag reads the server_dev setting, a true flag the server_qa setting, each
            // falling back to its built-in address through getUrlSetting.
            if (!getTypeEnviroment(context)) {
                if (ConfigUtils.TYPE_URL_SERVER.equals(typeUrl)) {
                    return getUrlSetting("server_dev", "https://www.service-host.example/ws_dev/app/");
                }
            } else {
                if (ConfigUtils.TYPE_URL_SERVER.equals(typeUrl)) {
                    return getUrlSetting("server_qa", "https://www.service-host.example/ws_qa/app/");
                }
            }
        }
        return "";
    }

    /**
     * Returns false when the connectivity service is missing or there is no active network. An
     * active network counts only if it is both connected-or-connecting and available, so a network
     * that is still connecting still yields true.
     */
    public static boolean checkConnection(Context context) {
        boolean isConnected = false;
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr == null) {
            return isConnected;
        }
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo != null) {
            isConnected = true;
            if (!netInfo.isConnectedOrConnecting()) {
                isConnected = false;
            }
            if (!netInfo.isAvailable()) {
                isConnected = false;
            }
        }
        return isConnected;
    }

    /**
     * showLabel adds the localized version label in front and must not be null, as it is unboxed.
     * The dev flag appends the marker. For example, showLabel false with the flag true gives
     * "4.2", and showLabel true with the flag false gives the label, " 4.2" and "   DESARROLLO".
     */
    public static String validateVersion(Boolean showLabel, Context context) {
        String version = "4.2";
        if (showLabel) {
            if (!getTypeEnviroment(context)) {
                version = context.getString(R.string.versi_n) + " " + version + "   DESARROLLO";
            } else {
                version = context.getString(R.string.versi_n) + " " + version;
            }
        } else {
            if (!getTypeEnviroment(context)) {
                version = version + "   DESARROLLO";
            }
        }
        return version;
    }

    /**
     * The comparison ignores case, so "Secret12" and "SECRET12" count as matching, and the length
     * check runs on password1 only after the match. "" means valid; otherwise the result is the
     * resource id written as decimal text, not the message, so showing it means parsing it back to
     * an int and resolving the string resource.
     */
    public static String validatePassword(String password1, String password2) {
        if (password1.equalsIgnoreCase(password2)) {
            if (password1.length() < 8) {
                return String.valueOf(R.string.contrasenna_debe_tener_minimo_caracteres);
            } else {
                return "";
            }
        } else {
            return String.valueOf(R.string.contrasennas_no_coinciden);
        }
    }

    /**
     * Same text as validateVersion with showLabel true, except the dev suffix comes from a
     * localized string resource instead of a fixed word.
     */
    public static String putEnvironmentText(Context context) {
        String version = "4.2";
        if (!getTypeEnviroment(context)) {
            version = context.getString(R.string.versi_n) + " " + version + "   " + context.getString(R.string.desarrollo_mayuscula);
        } else {
            version = context.getString(R.string.versi_n) + " " + version;
        }
        return version;
    }

    /**
     * Sets the JVM default locale, saves the language code, and returns what ContextWrapper.wrap
     * builds from the context and locale. The language is saved before recreate, and apply()
     * updates the in-memory value at once, so getLanguage already sees the new code while the
     * activity rebuilds. reload must not be null.
     */
    public static Context setLocale(Activity activity, String language, Boolean reload, Context context) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        ContextWrapper contextWrapper = ContextWrapper.wrap(context, locale);
        getSharedPreferences(context).edit().putString(LANGUAGE, language).apply();
        if (reload) {
            activity.recreate();
        }
        return contextWrapper;
    }

    /**
     * Only "en" maps to the English name; any other stored code, such as "es" or "fr", gives the
     * Spanish name.
     */
    public static String getNameOfLanguage(Context context, Boolean defaultLanguage) {
        if ("en".equals(getLanguage(context))) {
            return context.getResources().getString(R.string.ingl_s);
        } else {
            return context.getResources().getString(R.string.espa_ol);
        }
    }

    /**
     * Falls back to the current default locale's language, which setLocale itself changes.
     */
    public static String getLanguage(Context context) {
        return getSharedPreferences(context).getString(LANGUAGE, Locale.getDefault().getLanguage());
    }

    /**
     * A null email throws from matcher(); see the pattern's comment for which forms pass.
     */
    public static boolean validateEmail(String email) {
        final Matcher matcher = ConfigUtils.VALID_EMAIL_ADDRESS_REGEX.matcher(email);
        return matcher.find();
    }

    /**
     * True only when the name has a space and splitting gives at least two parts. "Ana Ruiz" gives
     * true. "Ana " gives false because split drops the trailing empty part, while " Ana" gives
     * true because of the leading empty part.
     */
    public static boolean validateSpace(String name) {
        boolean validateName = false;
        if (name.indexOf(' ') != -1) {
            validateName = name.split(" ").length >= 2;
        }
        return validateName;
    }

    /**
     * Every space-separated piece must have at least 3 chars: "Ana Ruiz" passes and "Al Ruiz"
     * fails. A double space creates an empty piece and fails, while trailing spaces are dropped by
     * split and do not count.
     */
    public static boolean validateMinimunCharacters(String name) {
        String[] strings = name.split(" ");
        for (String nameSplit : strings) {
            if (nameSplit.length() < 3) {
                return false;
            }
        }
        return true;
    }

    /**
     * The index order is what personalizeViews relies on: 0 is the logo path, 1 the primary color
     * and 2 the accent color, each "" when missing.
     */
    public static String[] getPersonalizeStringFromPreferences(SharedPreferences prefs) {
        String[] colors = new String[3];
        colors[0] = prefs.getString("logo_main", "");
        colors[1] = prefs.getString("primary_color", "");
        colors[2] = prefs.getString("accent_color", "");

        return colors;
    }

    /**
     * Reads colors from the private PamData preferences file, not the default preferences, and
     * does nothing unless all three values are non-empty. The color strings must be in a form
     * Color.parseColor accepts, such as "#RRGGBB", or it throws IllegalArgumentException.
     * Subclasses are tested before their parents: Button before TextView, ImageButton inside
     * ImageView and TextInputLayout inside LinearLayout, so moving those checks would send views
     * down the wrong branch.
     */
    public static void personalizeViews(Activity activity, HashMap<View, Integer> views) {
        Window window = activity.getWindow();
        SharedPreferences prefs = activity.getSharedPreferences("PamData", Context.MODE_PRIVATE);
        String[] colorsValues = ConfigUtils.getPersonalizeStringFromPreferences(prefs);

        if (!colorsValues[0].isEmpty() && !colorsValues[1].isEmpty() && !colorsValues[2].isEmpty()) {

            // Status bar coloring needs API 21 (LOLLIPOP) or later; older devices keep their
            // default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                window.setStatusBarColor(Color.parseColor(colorsValues[1]));

            for (View view : views.keySet()) {
                // Unboxing the map value means every view key must map to a non-null Integer, or
                // this throws NullPointerException.
                int originColor = views.get(view);

                if (view instanceof TextView) {
                    if (view instanceof Button) {
                        // Code 0 on a button gives a fixed background and primary-colored text,
                        // and only on API 21 or later; other codes color the background instead.
                        if (originColor == 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                ((Button) view).setBackgroundColor(activity.getResources().getColor(R.color.backgroundImgPersonalized));
                                ((Button) view).setTextColor(Color.parseColor(colorsValues[1]));
                            }
                        } else {
                            ((Button) view).setBackgroundColor(Color.parseColor(originColor == PRIMARY_COLOR ? colorsValues[1] : colorsValues[2]));
                        }
                    } else {
                        ((TextView) view).setTextColor(Color.parseColor(originColor == PRIMARY_COLOR ? colorsValues[1] : colorsValues[2]));
                    }
                } else if (view instanceof ImageView) {
                    // Code 0 on an image sets a fixed background and loads the logo from the
                    // images base address followed by the stored logo path.
                    if (originColor == 0) {
                        ((ImageView) view).setBackgroundColor(activity.getResources().getColor(R.color.backgroundImgPersonalized));
                        Picasso.get().load(getUrlSetting("images", "https://api-images.service-host.example/") + colorsValues[0]).into((ImageView) view);
                    } else {
                        // Any ImageButton entry is cast to FloatingActionButton, so only
                        // FloatingActionButton instances may be passed here with a nonzero code.
                        if (view instanceof ImageButton) {
                            ((FloatingActionButton) view).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(originColor == PRIMARY_COLOR ? colorsValues[1] : colorsValues[2])));
                        } else {
                            // Tints the view's existing background drawable, so such an ImageView
                            // needs a background set.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                ((ImageView) view).getBackground().setTint(Color.parseColor(originColor == PRIMARY_COLOR ? colorsValues[1] : colorsValues[2]));
                        }
                    }
                } else if (view instanceof ProgressBar) {
                    // Only the indeterminate tint is changed, so a determinate progress bar keeps
                    // its look.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        ((ProgressBar) view).setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(originColor == PRIMARY_COLOR ? colorsValues[1] : colorsValues[2])));
                } else if (view instanceof LinearLayout) {
                    // Both hint colors are set, so the hint shows the color whether the field is
                    // focused or not.
                    if (view instanceof TextInputLayout) {
                        ((TextInputLayout) view).setHintTextColor(ColorStateList.valueOf(Color.parseColor(originColor == PRIMARY_COLOR ? colorsValues[1] : colorsValues[2])));
                        ((TextInputLayout) view).setDefaultHintTextColor(ColorStateList.valueOf(Color.parseColor(originColor == PRIMARY_COLOR ? colorsValues[1] : colorsValues[2])));
                    } else {
                        ((LinearLayout) view).setBackgroundColor(Color.parseColor(originColor == PRIMARY_COLOR ? colorsValues[1] : colorsValues[2]));
                    }
                } else if (view instanceof BottomNavigationView) {
                    ((BottomNavigationView) view).setItemIconTintList(ColorStateList.valueOf(Color.parseColor(originColor == PRIMARY_COLOR ? colorsValues[1] : colorsValues[2])));
                } else if (view instanceof Spinner) {
                    // Spinners react only to code 0; any other code leaves them unchanged.
                    if (originColor == 0) {
                        ((Spinner) view).setBackgroundColor(Color.parseColor("#FAFAFA"));
                    }
                } else if (view instanceof BottomAppBar) {
                    ((BottomAppBar) view).setBackgroundTint(ColorStateList.valueOf(Color.parseColor(originColor == PRIMARY_COLOR ? colorsValues[1] : colorsValues[2])));
                } else if (view instanceof Toolbar) {
                    ((Toolbar) view).setBackgroundColor(Color.parseColor(originColor == PRIMARY_COLOR ? colorsValues[1] : colorsValues[2]));
                } else {
                    // Any view type not matched above gets the chosen color as its background.
                    view.setBackgroundColor(Color.parseColor(originColor == PRIMARY_COLOR ? colorsValues[1] : colorsValues[2]));
                }
            }
        }
    }

    /**
     * Uses the preferences passed in, not the PamData file, and skips the work when the primary
     * color is empty or the API level is below 21. The activity must have a support action bar,
     * since its result is used directly.
     */
    public static void personalizedActionBar(AppCompatActivity activity, SharedPreferences prefs) {
        String primaryColor = prefs.getString("primary_color", "");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !primaryColor.isEmpty()) {

            Drawable backgroundActionBar = ContextCompat.getDrawable(activity, R.drawable.background_img_white);
            backgroundActionBar.setTint(Color.parseColor(primaryColor));
            activity.getSupportActionBar().setBackgroundDrawable(backgroundActionBar);

        }
    }

    /**
     * Registering a null receiver for the sticky battery broadcast returns the last battery Intent
     * without registering anything. The float cast avoids integer division: level 45 with scale
     * 200 gives 22.5 rather than 22. If both extras are missing, -100 divided by -1 gives 100.0.
     */
    public static float getBatteryStatus(Context context) {
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        return (level * 100) / (float)scale;
    }

    /**
     * 3 hours gives 180; results pass the int range above about 35.7 million hours.
     */
    public static int convertHourToMinutes(int hour) {
        return hour * 60;
    }
}
