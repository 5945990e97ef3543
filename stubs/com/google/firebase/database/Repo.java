// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database): the in-memory
// tree behind every reference, with its value listeners.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

final class Repo {
  private static final Gson GSON = new Gson();

  // the database root: nested maps with String, Long, Double or Boolean leaves; empty nodes are
  // not kept
  private Object root;
  private final List<Registration> registrations = new ArrayList<>();
  // events are raised on the main thread, as the real client does
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  private static final class Registration {
    final List<String> path;
    final ValueEventListener listener;

    Registration(List<String> path, ValueEventListener listener) {
      this.path = path;
      this.listener = listener;
    }
  }

  synchronized Object get(List<String> path) {
    Object node = root;
    for (String key : path) {
      if (!(node instanceof Map)) {
        return null;
      }
      node = ((Map<?, ?>) node).get(key);
    }
    return copy(node);
  }

  synchronized void set(List<String> path, Object tree) {
    List<Object> before = new ArrayList<>();
    for (Registration r : registrations) {
      before.add(get(r.path));
    }
    root = put(root, path, 0, tree);
    for (int i = 0; i < registrations.size(); i++) {
      Registration r = registrations.get(i);
      Object after = get(r.path);
      if (!Objects.equals(before.get(i), after)) {
        raise(r.listener, r.path, after);
      }
    }
  }

  synchronized void listen(List<String> path, ValueEventListener listener, boolean once) {
    if (!once) {
      registrations.add(new Registration(path, listener));
    }
    raise(listener, path, get(path));
  }

  synchronized void unlisten(List<String> path, ValueEventListener listener) {
    for (int i = registrations.size() - 1; i >= 0; i--) {
      Registration r = registrations.get(i);
      if (r.listener == listener && r.path.equals(path)) {
        registrations.remove(i);
      }
    }
  }

  void post(Runnable runnable) {
    mainHandler.post(runnable);
  }

  private void raise(final ValueEventListener listener, List<String> path, Object value) {
    final DataSnapshot snapshot =
        new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), value);
    post(new Runnable() {
      @Override public void run() {
        listener.onDataChange(snapshot);
      }
    });
  }

  // returns the node with the value written at path, or null when nothing is left of it
  private static Object put(Object node, List<String> path, int depth, Object tree) {
    if (depth == path.size()) {
      return tree;
    }
    // Keys sort as plain strings here, so "10" comes before "2", while the real database puts keys
    // that parse as 32-bit integers first, in numeric order.
    Map<String, Object> map = node instanceof Map ? asMap(node) : new TreeMap<String, Object>();
    Object child = put(map.get(path.get(depth)), path, depth + 1, tree);
    if (child == null) {
      map.remove(path.get(depth));
    } else {
      map.put(path.get(depth), child);
    }
    return map.isEmpty() ? null : map;
  }

  @SuppressWarnings("unchecked")
  private static Map<String, Object> asMap(Object node) {
    return node == null ? new TreeMap<String, Object>() : (Map<String, Object>) node;
  }

  private static Object copy(Object node) {
    if (!(node instanceof Map)) {
      return node;
    }
    Map<String, Object> copy = new TreeMap<>();
    for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
      copy.put((String) e.getKey(), copy(e.getValue()));
    }
    return copy;
  }

  // an object is stored as the map of its fields; lists become maps keyed "0", "1", ...
  static Object toTree(Object value) {
    // Gson stores an object's declared fields, private ones too, under their field names, while
    // the real client maps public fields and getters.
    return value == null ? null : fromJson(GSON.toJsonTree(value));
  }

  private static Object fromJson(JsonElement json) {
    if (json == null || json.isJsonNull()) {
      return null;
    }
    if (json.isJsonPrimitive()) {
      JsonPrimitive p = json.getAsJsonPrimitive();
      if (p.isBoolean()) {
        return p.getAsBoolean();
      }
      if (p.isString()) {
        return p.getAsString();
      }
      double d = p.getAsDouble();
      boolean whole = d == Math.rint(d) && Math.abs(d) < 9.2e18;
      return whole ? (Object) p.getAsLong() : (Object) d;
    }
    Map<String, Object> map = new TreeMap<>();
    if (json.isJsonArray()) {
      JsonArray array = json.getAsJsonArray();
      for (int i = 0; i < array.size(); i++) {
        putChild(map, String.valueOf(i), fromJson(array.get(i)));
      }
    } else {
      for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
        putChild(map, e.getKey(), fromJson(e.getValue()));
      }
    }
    return map.isEmpty() ? null : map;
  }

  private static void putChild(Map<String, Object> map, String key, Object value) {
    if (value != null) {
      map.put(key, value);
    }
  }

  static <T> T toObject(Object tree, Class<T> valueType) {
    // Gson fills fields directly, so a class needs no no-argument constructor here, while the real
    // client throws without one.
    return tree == null ? null : GSON.fromJson(toJson(tree), valueType);
  }

  // a map whose keys are indices filling more than half of 0..max reads back as a list
  private static JsonElement toJson(Object tree) {
    if (tree instanceof Map) {
      Map<?, ?> map = (Map<?, ?>) tree;
      int max = -1;
      for (Object key : map.keySet()) {
        String k = (String) key;
        if (!k.matches("0|[1-9][0-9]{0,8}")) {
          max = Integer.MAX_VALUE;
          break;
        }
        max = Math.max(max, Integer.parseInt(k));
      }
      if (max < 2 * map.size()) {
        JsonArray array = new JsonArray();
        for (int i = 0; i <= max; i++) {
          Object child = map.get(String.valueOf(i));
          array.add(child == null ? null : toJson(child));
        }
        return array;
      }
      JsonObject object = new JsonObject();
      for (Map.Entry<?, ?> e : map.entrySet()) {
        object.add((String) e.getKey(), toJson(e.getValue()));
      }
      return object;
    }
    if (tree instanceof Boolean) {
      return new JsonPrimitive((Boolean) tree);
    }
    if (tree instanceof Number) {
      return new JsonPrimitive((Number) tree);
    }
    return new JsonPrimitive((String) tree);
  }
}
