/*
 * Runs a Quick Settings tile that shows today's Hebrew date and, when tapped, opens a dialog with
 * the day's zmanim and a shortcut to the prayer for the current time of day. Each time the panel
 * starts listening, the tile's label and its text-bitmap icon are rebuilt from the app-wide
 * formatter and Jewish date. On a click, the current time is compared with the active location's
 * calendar to pick a prayer slot 0, 1 or 2. That slot drives the button label, the deep link and,
 * when no holiday or Friday applies, the picture and its credit link. The zmanim are built as
 * plain strings and shown in a two-column grid through a small adapter. Without an active
 * location, refreshing does nothing, a click opens MainActivity, and adding the tile shows an
 * error dialog instead.
 */
package com.rallevia.smartsiddur.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallevia.smartsiddur.MainActivity;
import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.model.RightsImage;
import com.rallevia.smartsiddur.util.DeepLinkRouter;
import com.rallevia.smartsiddur.util.JewishDate;
import com.rallevia.smartsiddur.util.SSApp;
import com.rallevia.smartsiddur.util.UiUtils;
import com.rallevia.smartsiddur.util.analytics.AnalyticsManager;
import com.rallevia.smartsiddur.views.RtlGridLayoutManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;

/**
 * TileService only exists from API 24 (Nougat), so the whole class is restricted to that level.
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class HebrewDateTile extends TileService {

    @Override
    public void onStartListening() {
        super.onStartListening();
        // Refreshing here means the date and label are recomputed each time the panel is opened,
        // not only when the tile is added.
        refreshTile();
    }

    private void refreshTile() {
        // Returning early leaves the tile with whatever label and icon it already had.
        if (SSApp.getInstance().getActiveLocation() == null) return;

        HebrewDateFormatter formatter = SSApp.getInstance().getHebrewDateFormatter();
        JewishDate now = SSApp.getInstance().getJewishDate();
        String occasion = formatter.formatRoshChodesh(now);
        String yomTov = formatter.formatYomTov(now);
        // Without a Rosh Chodesh name it falls back to the Yom Tov name. The label check below
        // then uses monthAndYear only when both are empty.
        if (TextUtils.isEmpty(occasion)) occasion = yomTov;

        // Only the language code "iw" is treated as right-to-left here. Under RTL the day numbers
        // are rendered through formatter.formatHebrewNumber(); otherwise they are plain digits.
        boolean isRtl = SSApp.getInstance().getLocale().getLanguage().equals("iw");

        // With a non-RTL locale and Jewish year 5784, the year part is the plain digits "5784";
        // under "iw" it becomes Hebrew letters instead.
        String monthAndYear = formatter.formatMonth(now) + " " + (isRtl ? formatter.formatHebrewNumber(now.getJewishYear())
                : String.valueOf(now.getJewishYear()));
        String shortDay = isRtl ? formatter.formatHebrewNumber(now.getJewishDayOfMonth())
                : String.valueOf(now.getJewishDayOfMonth());

        Tile tile = getQsTile();
        // The label shows the occasion when there is one and falls back to the month and year on
        // an ordinary day.
        tile.setLabel(TextUtils.isEmpty(occasion) ? monthAndYear : occasion);
        // The icon is the day number drawn as white text at size 14; updateTile() must follow, or
        // none of these changes reach the system UI.
        tile.setIcon(Icon.createWithBitmap(UiUtils.createTextBitmap(shortDay, 14.0F, SSApp.getInstance().getColor(android.R.color.white))));
        tile.updateTile();
    }

    @Override
    public void onClick() {
        super.onClick();
        if (SSApp.getInstance().getActiveLocation() == null) {
            // A service context has no task of its own, so NEW_TASK is needed to start an
            // activity; startActivityAndCollapse also closes the panel.
            startActivityAndCollapse(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        HebrewDateFormatter formatter = SSApp.getInstance().getHebrewDateFormatter();
        JewishDate now = SSApp.getInstance().getJewishDate();
        ComplexZmanimCalendar zmanim = SSApp.getInstance().getActiveLocation().getCalendar();

        // Declared final because the anonymous prayer-button listener below captures it.
        final int index;
        // Compared against the times of the calendar held by the active location, so the slot
        // depends on that location's sunrise and sunset.
        Date currentTime = new Date();
        // Index picks the prayer slot: 0 is strictly between getAlos72() and getChatzos(), 2 is
        // after getSunset() or before getAlos72(), and anything else is 1. At exactly getAlos72()
        // neither of the first two tests matches, so that instant falls to 1.
        if (currentTime.after(zmanim.getAlos72()) && currentTime.before(zmanim.getChatzos()))
            index = 0;
        else if (currentTime.after(zmanim.getSunset()) || currentTime.before(zmanim.getAlos72())) index = 2;
        else index = 1;

        // The dialog is built on the service context and displayed through
        // TileService.showDialog() below rather than Dialog.show().
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.tile);

        TextView day = (TextView) dialog.findViewById(R.id.date);
        day.setText(formatter.format(now));
        // The slot index is passed on so that, on a plain weekday, the picture matches the prayer
        // offered by the button.
        showRights((ImageView) dialog.findViewById(R.id.image),
                (TextView) dialog.findViewById(R.id.rights_text_view), index);
        setupZmanimList((RecyclerView) dialog.findViewById(R.id.zmanimList));

        Button prayerButton = (Button) dialog.findViewById(R.id.prayerButton);
        prayerButton.setText(getPrayerLabel(index));
        prayerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first keeps the dialog from staying over the panel while the activity
                // starts.
                dialog.dismiss();
                startActivityAndCollapse(getPrayerIntent(index));
            }
        });

        Button zmanimButton = (Button) dialog.findViewById(R.id.zmanimButton);
        zmanimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivityAndCollapse(DeepLinkRouter.instance.build(Uri.parse("zmanim"), HebrewDateTile.this).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        // The wrap-content layout is applied to the window after it has been shown.
        showDialog(dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Any index other than 0 or 1 yields arvit; onClick only ever produces 0, 1 or 2.
     */
    private String getPrayerLabel(int index) {
        if (index == 0) {
            return getString(R.string.shacharit);
        } else if (index == 1) {
            return getString(R.string.mincha);
        } else {
            return getString(R.string.arvit);
        }
    }

    /**
     * Each slot maps to the menu deep link matching the label from getPrayerLabel().
     */
    private Intent getPrayerIntent(int index) {
        Uri uri = null;
        if (index == 0) uri = Uri.parse("prayer/shacharit_menu");
        else if (index == 1) uri = Uri.parse("prayer/mincha_menu");
        else if (index == 2) uri = Uri.parse("prayer/arvit_menu");

        // NEW_TASK is added here for the same reason as in onClick: the launch comes from a
        // service.
        Intent intent = DeepLinkRouter.instance.build(uri, HebrewDateTile.this);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Sets the picture and a credit line that is an HTML anchor, with the author as its text and
     * the license as its target.
     */
    private void showRights(ImageView imageView, TextView copyrights, int prayerTime) {
        RightsImage rightsImage = getRightsImage(prayerTime);

        imageView.setImageDrawable(rightsImage.getDrawable());

        String linkStr = "<a href=\"" + rightsImage.getLicense() + "\">" + rightsImage.getAuthor() + "</a>";
        copyrights.setText(Html.fromHtml(linkStr, Html.FROM_HTML_MODE_LEGACY));
        // Without LinkMovementMethod the anchor would be styled as a link but taps on it would do
        // nothing.
        copyrights.setMovementMethod(new LinkMovementMethod());
    }

    /**
     * Each call builds a fresh RightsImage. The holiday tests read SSApp's Jewish date, while the
     * Friday test reads the device's civil weekday; for example, a Friday morning with slot 0
     * returns the Shabbat picture, not the morning one.
     */
    public RightsImage getRightsImage(int prayerTime) {
        JewishDate date = SSApp.getInstance().getJewishDate();
        // The holiday checks come before the weekday and prayer-time checks, so a holiday
        // image always wins. The final else only runs when prayerTime is outside 0 to 2.
        if (date.getYomTovIndex() == JewishDate.YOM_HAATZMAUT) {
            return new RightsImage("Israel Photo Gallery", "https://flic.kr/p/oxb92Q", R.drawable.independence_day);
        } else if (date.getYomTovIndex() == JewishDate.LAG_BAOMER) {
            return new RightsImage("Tamar Levin", "https://photos.example/p/omer", R.drawable.omer_photo);
        } else if (date.getYomTovIndex() == JewishDate.CHOL_HAMOED_PESACH) {
            return new RightsImage("photouser42", "https://photos.example/p/passover", R.drawable.passover_photo);
        } else if (date.getYomTovIndex() == JewishDate.CHOL_HAMOED_SUCCOS) {
            return new RightsImage("Noa Barak", "https://photos.example/p/succot", R.drawable.succot_photo);
        } else if (date.getYomTovIndex() == JewishDate.CHANUKAH) {
            return new RightsImage("Noa Barak", "https://photos.example/p/hanuka", R.drawable.hanuka_photo);
        } else if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
            return new RightsImage("photouser42", "https://photos.example/p/shabbat", R.drawable.shabbat_photo);
        } else if (prayerTime == 0) {
            return new RightsImage("Eli Shapiro", "https://photos.example/p/default", R.drawable.default_img);
        } else if (prayerTime == 1) {
            return new RightsImage("Ari Golan", "https://photos.example/p/mincha", R.drawable.mincha_img);
        } else if (prayerTime == 2) {
            return new RightsImage("Israel Photo Gallery", "https://flic.kr/p/ow6QNf", R.drawable.arvit_photo);
        } else {
            return new RightsImage("Eli Shapiro", "https://photos.example/p/default", R.drawable.default_img);
        }
    }

    /**
     * Items are added in a fixed order: sunrise, sunset, then the Shabbat or holiday block, fast
     * start, fast end, omer count and daf yomi.
     */
    private void setupZmanimList(RecyclerView recyclerView) {

        // Two columns, laid out through the app's RTL-aware grid manager.
        RtlGridLayoutManager layoutManager = new RtlGridLayoutManager(recyclerView.getContext(), 2);
        recyclerView.setLayoutManager(layoutManager);

        List<String> items = new ArrayList<>();

        // This is only called from onClick after its active-location check, so getActiveLocation()
        // is non-null here.
        ComplexZmanimCalendar zmanim = SSApp.getInstance().getActiveLocation().getCalendar();
        JewishDate now = SSApp.getInstance().getJewishDate();
        // Sunrise mode 0 uses getSunrise(); any other value uses sea-level sunrise. The sunset
        // line below always uses getSunset().
        items.add(getString(R.string.sunriseZmanTitle) + ": " + UiUtils.formatTime(SSApp.getInstance().getSunriseMode() == 0 ? UiUtils.toAppDateTime(zmanim.getSunrise()) : UiUtils.toAppDateTime(zmanim.getSeaLevelSunrise()), SSApp.getInstance().is24Hours()));
        items.add(getString(R.string.sunsetZmanTitle) + ": " + UiUtils.formatTime(UiUtils.toAppDateTime(zmanim.getSunset()), SSApp.getInstance().is24Hours()));
        // The chosen hour in milliseconds divided by 60: one proportional minute, in milliseconds.
        double halachicMinute = (SSApp.getInstance().getZamnKlali() == 1 ? zmanim.getShaahZmanisGra() : zmanim.getShaahZmanisMGA()) / 60L;

        // This block runs on Friday or an erev yom tov. The next civil day is labelled with
        // formatYomTov() on an erev yom tov and with formatParsha() otherwise.
        if (now.getDayOfWeek() == Calendar.FRIDAY || now.isErevYomTov()) {//Shabbat
            // The next day is taken from the device's civil calendar plus one day and then
            // converted, so it is tomorrow's date as a JewishDate.
            Calendar nextDayC = Calendar.getInstance();
            nextDayC.add(Calendar.DAY_OF_MONTH, 1);
            JewishDate nextDay = new JewishDate(nextDayC);
            if (now.isErevYomTov())
                items.add(SSApp.getInstance().getHebrewDateFormatter().formatYomTov(nextDay));
            else items.add(SSApp.getInstance().getHebrewDateFormatter().formatParsha(nextDay));
            // For the end time, a 60-minute shaah zmanis gives halachicMinute 60,000 ms, so
            // setting 2 adds 40 × 60,000 = 2,400,000 ms, forty minutes after sunset; setting 3
            // adds 4,320,000 ms, which still fits the int cast.
            String shabbatEnterTitle = getString(R.string.shabbatEnterZmanTitle);
            // setCandleLightingOffset() is given the user's Shabbat start setting before
            // getCandleLighting() is read, so moving this call below the next item would show an
            // entry time that ignores that setting.
            zmanim.setCandleLightingOffset(SSApp.getInstance().getShabbatStart());
            items.add(shabbatEnterTitle + ": "
                    + UiUtils.formatTime(UiUtils.toAppDateTime(zmanim.getCandleLighting()), SSApp.getInstance().is24Hours()));
            // Shabbat end depends on getShabbatEnds(): 0, 2 and 3 add the halachic minute times 20, 40
            // or 72 to sunset, and any other value uses the fixed nightfall directly.
            items.add(getString(R.string.shabbat_end_title) + ": " + UiUtils.formatTime(SSApp.getInstance().getShabbatEnds() == 0 ? UiUtils.toAppDateTime(zmanim.getSunset()).plusMillis(((int) halachicMinute) * 20) :
                    SSApp.getInstance().getShabbatEnds() == 2 ? UiUtils.toAppDateTime(zmanim.getSunset()).plusMillis(((int) halachicMinute) * 40) :
                            SSApp.getInstance().getShabbatEnds() == 3 ? UiUtils.toAppDateTime(zmanim.getSunset()).plusMillis(((int) halachicMinute) * 72) :
                                    UiUtils.toAppDateTime(zmanim.getTzaisGeonim8Point5Degrees()), SSApp.getInstance().is24Hours()));
            // The Rabbeinu Tam time always comes from getTzais72() and ignores the Shabbat end
            // setting.
            items.add(getString(R.string.rabenuTam) + ": " + UiUtils.formatTime(UiUtils.toAppDateTime(zmanim.getTzais72()), SSApp.getInstance().is24Hours()));
        }
        // On erev Tisha B'Av the fast start is shown at sea-level sunset, unlike the sunset item
        // above.
        if (now.isErevTishaBav()) {
            items.add(getString(R.string.zomStartZmanTitle) + ": " + UiUtils.formatTime(UiUtils.toAppDateTime(zmanim.getSeaLevelSunset()), SSApp.getInstance().is24Hours()));
        }
        if (now.isTaanis()) {
            // On Tisha B'Av (index 7) the fast ends at the later nightfall.
            items.add(getString(R.string.zomZmanTitle) + ": "
                    + (now.getYomTovIndex() == JewishDate.TISHA_BEAV ? UiUtils.formatTime(UiUtils.toAppDateTime(zmanim.getTzaisGeonim6Point45Degrees()), SSApp.getInstance().is24Hours())
                    : UiUtils.formatTime(UiUtils.toAppDateTime(zmanim.getTzaisGeonim4Point61Degrees()), SSApp.getInstance().is24Hours())));
        }
        // The omer count is only listed on days that fall within the Omer.
        if (now.isOmer()) {
            items.add(SSApp.getInstance().getHebrewDateFormatter().formatOmer(now));
        }
        // The daf yomi entry is always last, after every conditional item.
        items.add(SSApp.getInstance().getHebrewDateFormatter().formatDafYomiBavli(now.getDafYomiBavli()));

        // The adapter keeps this list as is; the list is not changed after this point.
        ZmanimAdapter recyclerViewAdapter = new ZmanimAdapter(items);

        recyclerView.setAdapter(recyclerViewAdapter);
    }

    @Override
    public void onTileAdded() {
        super.onTileAdded();
        // With no location the tile cannot compute zmanim, so an error dialog is shown whose OK
        // button opens MainActivity.
        if (SSApp.getInstance().getActiveLocation() == null) {
            Dialog dialog = new AlertDialog.Builder(this)
                    .setMessage(R.string.tile_error)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivityAndCollapse(new Intent(HebrewDateTile.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    })
                    .create();

            showDialog(dialog);
        } else {
            // The "Added" event is only sent when a location exists; adding the tile without one
            // sends nothing.
            new AnalyticsManager("Tile")
                    .setParam("Action", "Added", false)
                    .send();
        }
    }

    @Override
    public void onTileRemoved() {
        super.onTileRemoved();
        // Removal is reported whether or not a location is set.
        new AnalyticsManager("Tile")
                .setParam("Action", "Removed", false)
                .send();
    }

    /**
     * Shows one text row per string, in list order; there is a single row type.
     */
    class ZmanimAdapter extends RecyclerView.Adapter<TextRowViewHolder> {
        List<String> items;

        public ZmanimAdapter(List<String> items) {
            this.items = items;
        }

        @Override
        public TextRowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is ignored because every row uses the same layout.
            return createRow(parent, viewType);
        }

        @Override
        public void onBindViewHolder(TextRowViewHolder holder, int position) {
            bindRow(holder, position);
        }

        public TextRowViewHolder createRow(ViewGroup parent, int viewType) {

            // Inflated with attachToRoot false because RecyclerView attaches the row view itself.
            return new TextRowViewHolder(LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.tile_zmanim_row, parent, false));
        }

        public void bindRow(TextRowViewHolder holder, int position) {
            // Binding only swaps the text, so recycled rows take on the string at their new
            // position.
            holder.textView.setText(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    class TextRowViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public TextRowViewHolder(View view) {
            super(view);
            // The TextView is looked up once per holder, so bindRow() does no view search.
            textView = (TextView) view.findViewById(R.id.text);
        }
    }
}
