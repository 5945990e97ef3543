/*
 * Converts between a JSON array and a RealmList of App in both directions, handing each element to
 * the Gson context so that App's own field mappings apply. deserialize only forwards to
 * deserializeApps, which builds a new list in array order; serialize walks the list and emits one
 * array entry per App.
 */
package com.rallevia.smartsiddur.model.adapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.rallevia.smartsiddur.model.user.App;

import io.realm.RealmList;

import java.lang.reflect.Type;

/**
 * Gson serializer and deserializer for a {@link RealmList} of {@link App} objects.
 */
public class AppListAdapter implements JsonDeserializer, JsonSerializer<RealmList<App>> {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return deserializeApps(json, typeOfT, context);
        }

        public RealmList<App> deserializeApps(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            RealmList<App> results = new RealmList<App>();

            // getAsJsonArray throws if the element is not an array, so an object or primitive here
            // fails instead of yielding an empty list.
            JsonArray apps = json.getAsJsonArray();
            for(JsonElement app : apps){
                results.add(context.deserialize(app, App.class));
            }
            return results;
        }

        @Override
        public JsonElement serialize(RealmList<App> src, Type typeOfSrc, JsonSerializationContext context) {
            JsonArray array = new JsonArray();

            for (App app : src) {
                array.add(context.serialize(app));
            }
            return array;
        }
}
