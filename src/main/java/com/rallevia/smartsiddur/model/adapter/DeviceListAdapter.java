/*
 * Converts between a JSON array and a RealmList of Device in both directions, passing each element
 * to the Gson context so that Device's field mappings do the per-item work. deserialize forwards
 * to deserializeDevices, which fills a new list in array order; serialize turns the list back into
 * an array in the same order.
 */
package com.rallevia.smartsiddur.model.adapter;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.rallevia.smartsiddur.model.user.Device;

import io.realm.RealmList;

import java.lang.reflect.Type;

/**
 * Gson serializer and deserializer for a {@link RealmList} of {@link Device} objects.
 */
public class DeviceListAdapter implements JsonDeserializer, JsonSerializer<RealmList<Device>> {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return deserializeDevices(json, typeOfT, context);
        }

        public RealmList<Device> deserializeDevices(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            RealmList<Device> results = new RealmList<Device>();

            // getAsJsonArray throws when the element is not an array, so non-array input fails.
            JsonArray devices = json.getAsJsonArray();
            for(JsonElement device : devices){
                results.add(context.deserialize(device, Device.class));
            }
            return results;
        }

        @Override
        public JsonElement serialize(RealmList<Device> src, Type typeOfSrc, JsonSerializationContext context) {
            JsonArray array = new JsonArray();

            // An empty list produces an empty JSON array, not null.
            for (Device device : src) {
                array.add(context.serialize(device));
            }
            return array;
        }
}
