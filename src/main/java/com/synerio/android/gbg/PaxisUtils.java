/*
 * Static helpers for the screens. The save methods write PaxisApplication's models as JSON under
 * the keys it reads back at start. The flush methods turn its change flags into a save plus an
 * upload through AppDataService, so a screen sets a flag and then calls a flush. The rest stand
 * alone: day, week and school-year dates, cache files and images, keyboard and view toggles, and
 * small conversions.
 */
package com.synerio.android.gbg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.exifinterface.media.ExifInterface;

import com.google.gson.Gson;
import com.synerio.android.gbg.Models.PaxisDataModel;
import com.synerio.android.gbg.Models.PaxisGamesModel;
import com.synerio.android.gbg.Models.PaxisPartnerModel;
import com.synerio.android.gbg.Models.PaxisPrizesModel;
import com.synerio.android.gbg.Models.StateModel;
import com.synerio.android.gbg.Services.AppDataService;
import com.synerio.android.gbg.analytics.AppGuid;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

public final class PaxisUtils {

    public enum StoreSource {
        GooglePlay,
        Amazon,
        Unknown
    }

    //region Saved models
    // The keys follow PAXISDATA_JSON and PAXISPARTNER_JSON, which the migration reads.
    static final String DATA_KEY = "PAXISDATA_JSON";
    /**
     * Package-private so that PaxisApplication.loadModels reads the same keys that the save
     * methods below write.
     */
    static final String GAMES_KEY = "PAXISGAMES_JSON";
    static final String GAMES_SHARED_KEY = "PAXISGAMESSHARED_JSON";
    static final String PRIZES_KEY = "PAXISPRIZES_JSON";
    static final String STATE_KEY = "PAXISSTATE_JSON";
    static final String PARTNER_KEY = "PAXISPARTNER_JSON";

    private static void saveJson(Context context, String key, Object model) {
        PreferenceStore.putString(context, key, new Gson().toJson(model));
    }

    public static void savePaxisData(Context context, PaxisDataModel model) {
        saveJson(context, DATA_KEY, model);
    }

    public static void savePaxisGames(Context context, PaxisGamesModel model) {
        saveJson(context, GAMES_KEY, model);
    }

    /**
     * The games of the reports (PaxisApplication.gameModels), kept apart from the games played here.
     */
    public static void savePaxisGamesShared(Context context, PaxisGamesModel model) {
        saveJson(context, GAMES_SHARED_KEY, model);
    }

    public static void savePaxisPrizes(Context context, PaxisPrizesModel model) {
        saveJson(context, PRIZES_KEY, model);
    }

    public static void savePaxisState(Context context, StateModel model) {
        saveJson(context, STATE_KEY, model);
    }

    public static void savePaxisPartner(Context context, PaxisPartnerModel model) {
        saveJson(context, PARTNER_KEY, model);
    }

    /**
     * Saves the classes when they changed and uploads the app data. A detached fragment passes null.
     */
    public static void flushPaxisData(Context context) {
        // The flag gates both the save and the upload, so a call with nothing changed does
        // nothing. The flag is cleared before uploadAppData, and the upload sends the games model
        // too.
        if (PaxisApplication.dataModelChanged) {
            // A null context falls back to the Application instance that PaxisApplication.onCreate
            // sets.
            context = context != null ? context : PaxisApplication.getInstance();
            savePaxisData(context, PaxisApplication.dataModel);
            PaxisApplication.dataModelChanged = false;
            uploadAppData(context);
        }
    }

    /**
     * Saves the games when they changed and uploads the app data. A detached fragment passes null.
     */
    public static void flushPaxisGames(Context context) {
        // Same steps as flushPaxisData, but with the games flag; either flush uploads both models
        // together.
        if (PaxisApplication.gamesModelChanged) {
            context = context != null ? context : PaxisApplication.getInstance();
            savePaxisGames(context, PaxisApplication.gamesModel);
            PaxisApplication.gamesModelChanged = false;
            uploadAppData(context);
        }
    }

    /**
     * Both models are turned into JSON now, so the service gets them as of this call. AppGuid must
     * already be initialised, which PaxisApplication.onCreate does.
     */
    private static void uploadAppData(Context context) {
        Gson gson = new Gson();
        Intent intent = new Intent(context, AppDataService.class).setAction("ACTION_SAVE_APP_DATA")
                .putExtra("EXTRA_PAXIS_DATA", gson.toJson(PaxisApplication.dataModel))
                .putExtra("EXTRA_PAXIS_GAMES", gson.toJson(PaxisApplication.gamesModel))
                .putExtra("EXTRA_APP_GUID", AppGuid.getInstance().getGuid());
        context.startService(intent);
    }
    //endregion

    //region Dates
    public static Date getStartOfToday() {
        // Clears the time fields of the current local time, so the result is midnight at the start
        // of today in the device's time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date getEndOfToday() {
        return new Date(getStartOfToday().getTime() + 24L * 60 * 60 * 1000 - 1);
    }

    /**
     * A fresh calendar whose week numbers are the same on every device: weeks start on Monday and
     * the first week of the year has at least four days.
     */
    public static Calendar getWeekCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setMinimalDaysInFirstWeek(4);
        return calendar;
    }

    /**
     * The week of getWeekCalendar that holds the date, told apart from the same week number of
     * another year: the year of the week's Thursday times 100 plus the number, so 29 December 2025
     * gives 202601.
     */
    public static int getWeekKey(Date date) {
        Calendar calendar = getWeekCalendar();
        calendar.setTime(date);
        // The number is read before the date moves. The Thursday only decides the year, because a
        // week belongs to the year that holds its Thursday.
        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        // Monday (2) moves 3 days on, Sunday (1) 3 days back.
        calendar.add(Calendar.DAY_OF_YEAR, 3 - (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7);
        // Example: Sunday 3 January 2027 falls in week 53. Moving 3 days back reaches Thursday 31
        // December 2026, which gives 202653.
        return calendar.get(Calendar.YEAR) * 100 + week;
    }

    /**
     * The start of the school year: the latest wipe day and month, at midnight, that is not after
     * now. Without a wipe date (no state yet) the year starts on January 1.
     */
    public static Date getWipeDate(StateModel state) {
        Calendar now = Calendar.getInstance();
        Calendar wipe = Calendar.getInstance();
        // clear() zeroes every field, so once year, month and day are set the result is at
        // midnight.
        wipe.clear();
        // No state, or a month outside 1..12, counts as unknown. The stored month is 1-based while
        // Calendar's is 0-based, hence the minus one.
        boolean known = state != null && state.getWipeDateMonth() >= 1 && state.getWipeDateMonth() <= 12;
        wipe.set(now.get(Calendar.YEAR), known ? state.getWipeDateMonth() - 1 : Calendar.JANUARY,
                known ? Math.max(1, state.getWipeDateDay()) : 1);
        // Example: with a wipe date of 1 September and today 15 March 2024, this year's date is
        // after now, so the result is 1 September 2023. On 1 September itself, midnight is not
        // after now, so this year's date stays.
        if (wipe.after(now)) {
            wipe.add(Calendar.YEAR, -1);
        }
        return wipe.getTime();
    }

    /**
     * Whole days from one date to the other; negative when "to" is before "from".
     */
    public static int daysBetween(Date from, Date to) {
        // Integer division truncates toward zero, so 36 hours gives 1 and minus 36 hours gives -1;
        // a partial day never counts.
        return (int) ((to.getTime() - from.getTime()) / (24L * 60 * 60 * 1000));
    }

    /**
     * HH:MM:SS, zero-padded.
     */
    public static String formatDuration(long millis) {
        // Sub-second parts are dropped and hours are not capped, because %02d only sets a minimum
        // width. So 3,725,000 ms gives 01:02:05 and 100 hours gives 100:00:00.
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }
    //endregion

    //region Files
    public static File createImageFile(Context context) throws IOException {
        // createTempFile puts a unique number between the prefix and the suffix, so two calls in
        // the same millisecond still get different files.
        return File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", context.getCacheDir());
    }

    public static String createAttachmentPath(Context context) {
        return new File(context.getCacheDir(), "ATT_" + UUID.randomUUID() + ".jpg").getAbsolutePath();
    }

    public static void copyUriToFile(Context context, Uri uri, File file) {
        // openInputStream can return null, which is why NullPointerException is caught along with
        // I/O errors. Either is only printed; the caller is not told.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the body into the cache under the file name, replacing an older copy.
     */
    public static void saveStreamToCache(Context context, ResponseBody body, String fileName) {
        // Reads the body to its end, so the caller cannot read it again afterwards; errors are
        // only printed.
        try (InputStream in = body.byteStream();
             OutputStream out = new FileOutputStream(new File(context.getCacheDir(), fileName))) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean cacheFileExists(Context context, String fileName) {
        return new File(context.getCacheDir(), fileName).exists();
    }

    public static String readAssetText(String assetFileName, Context context) {
        try (InputStream in = context.getAssets().open(assetFileName)) {
            // The buffer is sized from available(), and the loop fills it until it is full or the
            // stream ends. The string is built as UTF-8 from the bytes actually read.
            byte[] bytes = new byte[in.available()];
            int read = 0;
            for (int n; read < bytes.length && (n = in.read(bytes, read, bytes.length - read)) > 0; ) {
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable asset gives an empty string rather than an exception.
            return "";
        }
    }

    public static Intent createOpenDocumentIntent() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        return intent;
    }

    /**
     * Rewrites the image upright (from its EXIF orientation) with its longest side at most maxSize.
     */
    public static void resizeAndRotateImage(String path, int maxSize) {
        try {
            int degrees = new ExifInterface(path).getRotationDegrees();
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            // A file that does not decode as an image is left untouched.
            if (bitmap == null) {
                return;
            }
            // The scale never exceeds 1, so small images are not enlarged. For example, 4000x3000
            // with maxSize 1600 gives 0.4 and a 1600x1200 result.
            float scale = Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // Scales first, then rotates by the EXIF degrees; createBitmap with filter set to true
            // smooths the scaled pixels.
            matrix.postRotate(degrees);
            Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            try (OutputStream out = new FileOutputStream(path)) {
                result.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region Views
    public static void hideKeyboard(Activity activity) {
        // With no focused view, the decor view still supplies a window token, so the keyboard is
        // hidden either way.
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Makes an input read-only or editable.
     */
    public static void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setFocusable(enabled);
        view.setFocusableInTouchMode(enabled);
    }
    //endregion

    //region Other
    private static final Pattern EMAIL = Pattern.compile("[a-z0-9._%+'-]+@[a-z0-9.-]+\\.[a-z]{2,}", Pattern.CASE_INSENSITIVE);

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static String md5Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            // %02x on a byte adds 256 to negative values, so every byte gives two hex digits and
            // the result is 32 characters. A null text throws NullPointerException.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int[] toIntArray(List<Integer> list) {
        int[] result = new int[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    public static StoreSource getInstallerSource(Context context) {
        // The installer name may be null. The equals calls are made on the constants, so null
        // falls through to Unknown.
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        if ("com.android.vending".equals(installer)) {
            return StoreSource.GooglePlay;
        }
        return "com.amazon.venezia".equals(installer) ? StoreSource.Amazon : StoreSource.Unknown;
    }
    //endregion
}
