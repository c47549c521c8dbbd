/*
 * Parses a JSON string into plain Java values: objects become insertion-ordered maps, arrays
 * become lists, strings, booleans and null stay as they are, and numbers become Long or Double.
 * parse uses the PlainJsonParser type as the key that sends Gson to ObjectTypeAdapter. The adapter
 * reads from a NumberAwareJsonReader, so it can choose the number type from the reader's lookahead
 * state.
 */
package com.minebex.common.analyse;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlainJsonParser {

    /**
     * Built on the first parse call and reused after that.
     */
    private static Gson gson;

    public static Object parse(String s) {
        if (gson == null)
            gson = new GsonBuilder()
                    .registerTypeAdapter(PlainJsonParser.class, new ObjectTypeAdapter()).create();
        // PlainJsonParser.class only selects the registered adapter; the result is whatever the
        // adapter returns, never a PlainJsonParser instance.
        return gson.fromJson(new NumberAwareJsonReader(new StringReader(s)), PlainJsonParser.class);
    }

    public static class ObjectTypeAdapter extends TypeAdapter<Object> {

        @Override public Object read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            switch (token) {
                case BEGIN_ARRAY:
                    List<Object> list = new ArrayList<>();
                    in.beginArray();
                    while (in.hasNext()) {
                        // Recursion handles nesting, because each element goes back through the
                        // same switch.
                        list.add(read(in));
                    }
                    in.endArray();
                    return list;

                case BEGIN_OBJECT:
                    Map<String, Object> map = new LinkedTreeMap<>();
                    in.beginObject();
                    while (in.hasNext()) {
                        // A repeated key replaces the earlier value, so the last one in the text
                        // wins.
                        map.put(in.nextName(), read(in));
                    }
                    in.endObject();
                    return map;

                case STRING:
                    return in.nextString();

                case NUMBER:
                    // Only the number-aware reader can tell numbers apart; any other reader gives
                    // a Double for every number.
                    if (in instanceof NumberAwareJsonReader) {
                        NumberAwareJsonReader jsonReader = (NumberAwareJsonReader) in;
                        // Lookahead state 16 gives a Double, and any other number state gives a
                        // Long through nextLong.
                        if (jsonReader.isLongNumber()) {
                            return in.nextDouble();
                        }
                        return in.nextLong();
                    }
                    return in.nextDouble();

                case BOOLEAN:
                    return in.nextBoolean();

                case NULL:
                    in.nextNull();
                    return null;

                default:
                    throw new IllegalStateException();
            }
        }

        @Override public void write(JsonWriter out, Object value) {
            // Only reading is supported; serializing through this adapter throws.
            throw new RuntimeException("can't used in serialize");
        }
    }

    public static class NumberAwareJsonReader extends JsonReader {
        /**
         * Creates a new instance that reads a JSON-encoded stream from {@code in}.
         */
        public NumberAwareJsonReader(Reader in) {
            super(in);
        }

        public boolean isLongNumber() {
            try {
                // peeked is JsonReader's private lookahead state; 16 selects reading the number as a double
                Field field = getClass().getSuperclass().getDeclaredField("peeked");
                field.setAccessible(true);
                int peek = field.getInt(this);
                if (peek == 16)
                    return true;
                else
                    return false;
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // When the field can't be read, the number is treated as a double and comes back as a
            // Double.
            return true;
        }
    }
}
