package com.welvotec.library.json;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of keys leading through nested JSON objects, built with JsonPathBuilder.
 */
public class JsonPath {

    public static class JsonPathBuilder {
        private List<String> keys = new ArrayList<>();

        public JsonPathBuilder add(String key) {
            keys.add(key);
            return this;
        }

        public JsonPath buildPath() {
            return new JsonPath(keys);
        }
    }

    final List<String> keys;

    private JsonPath(List<String> keys) {
        this.keys = new ArrayList<>(keys);
    }
}
