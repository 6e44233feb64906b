/*
 * Converts between JSON text and model objects with one Gson instance shared through a
 * synchronized lazy singleton. That Gson registers a factory that handles only String: a JSON null
 * read into a String becomes "", and a null String is written as "". All other types go to Gson's
 * default adapters. A second factory and adapter pair does the same null-to-empty mapping but is
 * built separately and is not registered here.
 */
package com.game.mobile.utils.json;

import com.game.mobile.utils.LogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * <b>JSON工具类</b>
 *
 */
public class GsonUtil {

    /**
     * This is an instance field, so the inner factory can be created here from the instance
     * context. For example, {"name":null} parsed into a model gives name "", while a field that is
     * absent from the JSON never reaches the adapter and stays at its Java default.
     */
    private Gson gson = new GsonBuilder().registerTypeAdapterFactory ( new StringAdapterFactory ( ) ).create ( );
    private static  GsonUtil gsonUtil;

    /**
     * Synchronized so that two threads cannot each create their own instance on first use.
     */
    public synchronized static GsonUtil getInstance(){
        if(gsonUtil==null){
            gsonUtil = new GsonUtil();
        }
        return gsonUtil;
    }


    /**
     * Returns null when parsing throws, for example on malformed JSON or a type mismatch. The
     * error is logged, not thrown again.
     */
    public <T> T toModel(String json, Class<T> clz) {
        T t = null;
        try {
                t = gson.fromJson(json, clz);

        }catch (Exception e){
            e.printStackTrace();
            LogUtil.e("error"+e.toString());
        }
        return t;
    }


    /**
     * The TypeToken carries the element type that a Class object cannot express, so elements are
     * built as T and not as generic maps.
     */
    public <T> List<T> toModelList(String json, TypeToken<List<T>> typeToken) {
        List<T> t = null;
        try {
            t = gson.fromJson(json, typeToken.getType());

        }catch (Exception e){
            e.printStackTrace();
            LogUtil.e("error"+e.toString());
        }
        return t;
    }

    /**
     * Values are read as String through the same adapter. For example, {"a":1,"b":null} gives
     * a="1" and b="". Parse errors here are not caught.
     */
    public Map toMap(String json){
        Type type = new TypeToken<Map<String, String>>(){}.getType();

        return  gson.fromJson( json, type );
    }

    public String toJson(Object object){
        return gson.toJson(object);
    }



    class StringAdapterFactory implements TypeAdapterFactory {

        /**
         * Returning null for any non-String type tells Gson to look for another adapter, so only
         * String handling changes.
         */
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            Class<T> rawType = (Class<T>) typeToken.getRawType();
            if (rawType != String.class) {
                return null;
            }
            return (TypeAdapter<T>) new EmptyStringAdapter();
        }

    }

    public class EmptyStringAdapter extends TypeAdapter<String> {
        @Override
        public String read(JsonReader reader) throws IOException {
            return readNullAsEmpty(reader);
        }

        @Override
        public void write(JsonWriter jsonWriter, String value) throws IOException {
            writeNullAsEmpty(jsonWriter, value);
        }

        public void writeNullAsEmpty(JsonWriter out, String value) throws IOException {
            if (value == null) {
                out.value("");
            } else {
                out.value(value);
            }
        }

        /**
         * nextString also accepts number and boolean tokens and returns them as text. For example,
         * {"id":12} read into a String gives "12", while an object or array token throws.
         */
        public String readNullAsEmpty(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return "";
            }
            return in.nextString();
        }
    }
    /**
     * Behaves the same as EmptyStringAdapter, with the same mapping in both directions.
     */
    public class StringNullAdapter extends TypeAdapter<String> {
        @Override
        public String read(JsonReader reader) throws IOException {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return "";
            }
            return reader.nextString();
        }
        @Override
        public void write(JsonWriter writer, String value) throws IOException {
            if (value == null) {
                writer.value("");
                return;
            }
            writer.value(value);
        }
    }

    /**
     * Same String-only check as StringAdapterFactory, but it returns StringNullAdapter.
     */
    class NullStringToEmptyAdapterFactory implements TypeAdapterFactory {

        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<T> rawType = (Class<T>) type.getRawType();
            if (rawType != String.class) {
                return null;
            }
            return (TypeAdapter<T>) new StringNullAdapter();
        }
    }



}
