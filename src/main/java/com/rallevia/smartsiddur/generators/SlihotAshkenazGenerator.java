package com.rallevia.smartsiddur.generators;

import android.content.res.Resources;

import com.google.gson.Gson;
import com.rallevia.smartsiddur.R;
import com.rallevia.smartsiddur.model.ExpandState;
import com.rallevia.smartsiddur.model.PrayerTextItem;
import com.rallevia.smartsiddur.model.TfilaRow;
import com.rallevia.smartsiddur.util.SSApp;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Generates slihot rows from the slihot.json asset.
 */
public final class SlihotAshkenazGenerator extends TfilaGenerator {

    public static final GeneratorCreator<SlihotAshkenazGenerator> CREATOR = new GeneratorCreator<>(SlihotAshkenazGenerator.class);

    private boolean isAshkenaz() {
        return SSApp.getInstance().getNusach() == SSApp.Nusach.ASHKENAZ;
    }

    /**
     * Reads the list for this nusach and the calendar's purim offset from slihot.json and turns
     * each entry into rows; if the asset cannot be read, returns the list unchanged.
     */
    @Override
    public ArrayList<TfilaRow> generate() {
        try {
            String jsonString = loadSlihotJson();
            int selichotDay;

            if (jsonString != null) {
                JSONObject slihotObject;
                slihotObject = new JSONObject(jsonString);
                JSONObject nusachObject = slihotObject
                        .getJSONObject(isAshkenaz() ? "ashkenaz" : "sfarad");

                // The Selichot day, as a string, is the key of the entry array for the day; a missing
                // key makes getJSONArray throw a JSONException.
                selichotDay = calendar.getSelichotDay();

                JSONArray contentsArray = nusachObject.getJSONArray(String.valueOf(selichotDay));
                int size = contentsArray.length();

                for (int i = 0; i < size; i++) {
                    PrayerTextItem prayerTextItem = new Gson().fromJson(contentsArray.getString(i), PrayerTextItem.class);

                    String idName = prayerTextItem.getText();
                    // Entries whose text is a kadish type name are expanded by KadishGenerator,
                    // which adds its rows and menu entries straight into rows and menu.
                    if(SSApp.KadishType.HATZI.name().equals(idName) || SSApp.KadishType.DERABANAN.name().equals(idName) || SSApp.KadishType.TITKABAL.name().equals(idName))
                    {
                        KadishGenerator kadishGenerator = new KadishGenerator(SSApp.KadishType.valueOf(prayerTextItem.getText()), ExpandState.EXPAND, rows, menu);
                        kadishGenerator.generate();
                    }
                    else{
                        String title;
                        if (prayerTextItem.getTitle() != null) {
                            if(prayerTextItem.getTitle().contains("{")) {
                                // A title like "name{3}" is split into the resource name before
                                // the brace and the number inside it, which is shown as a Hebrew
                                // numeral after the looked-up text.
                                int index = Integer.parseInt(prayerTextItem.getTitle().split("\\{", 2)[1].split("\\}", 2)[0]);
                                String hebrewNumber = SSApp.getInstance().getHebrewDateFormatter().formatHebrewNumber(index);
                                title = lookupString(prayerTextItem.getTitle().split("\\{", 2)[0]);
                                if (title != null)
                                    title += hebrewNumber;
                            }
                            else
                                title = lookupString(prayerTextItem.getTitle());
                            // fall back to the item id when no string resource matches
                            if (title == null)
                                title = prayerTextItem.getId();
                        } else {
                            title = prayerTextItem.getId();
                        }

                        // Entries without a title still get a row, shown under their id but marked
                        // invisible.
                        rows.add(TfilaRow.builder().setTitle(title)
                                .setVisible(prayerTextItem.getTitle() != null)
                                .setText(lookupString(prayerTextItem.getText()))
                                .setExpandState(prayerTextItem.getExpandState())
                                .build());

                        // The menu key is the list size after the add, the same as in the other
                        // generators.
                        if(prayerTextItem.getAddToMenu())
                            menu.put(rows.size(), title);
                    }
                }
            }
            return rows;
        } catch (Throwable exc) {
            // Any failure, checked ones included, is passed on unchanged without being wrapped.
            throw rethrow(exc);
        }
    }

    /**
     * Get the String resource for a given id, which is stored in the JSON object.
     *
     * @param id the string id in the JSON object
     * @return the actual String.
     */
    private String lookupString(String id) {
        // Returns null when no R.string field has this name or the resource is missing; callers
        // fall back to the id for titles.
        String text = null;
        try {
            Field field = R.string.class.getField(id);
            text = resources.getString(field.getInt(field));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Load the slihot.json file from the assets directory.
     *
     * @return content of the slihot.json file.
     */
    private String loadSlihotJson() {
        String json = null;
        try {
            InputStream is = SSApp.getInstance().getAssets().open("slihot.json");

            // The whole asset is read in one call, sized by available(), and decoded as UTF-8; on
            // IOException null is returned.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, Charset.forName("UTF-8"));

        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public LinkedHashMap<Integer, String> getMenu() {
        return menu;
    }

    // rethrows checked exceptions unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception escape without being declared; the return
        // type only lets callers write "throw rethrow(e)".
        throw (T) thrown;
    }
}
