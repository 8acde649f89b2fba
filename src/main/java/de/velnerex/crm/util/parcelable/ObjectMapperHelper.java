/*
 * Converts JSON text to Parcelable objects, to lists and maps of them, and back again, through one
 * Jackson ObjectMapper held by the single enum constant. When Jackson fails to read or write, each
 * method logs the error and returns null instead of throwing, so callers must check the result for
 * null.
 */
package de.velnerex.crm.util.parcelable;

import android.os.Parcelable;
import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.MapType;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public enum ObjectMapperHelper {
    /**
     * The single enum constant makes the mapper one per process, created when the enum class is
     * first used.
     */
    INSTANCE;

    /**
     * Unknown JSON properties are ignored instead of failing. Dates use a zone offset such as
     * +0200 with Latin digits whatever the device language, and the SimpleDateFormat instance is
     * shared by every caller of this mapper.
     */
    public ObjectMapper OBJECT_MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setDateFormat(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US));

    @SuppressWarnings("unused")
    public <T extends Parcelable> Map<String, T> getMappedMapParcelable(String json, Class<T> className) {
        Map<String, T> tmp_map = null;
        try {
            // Builds the type HashMap<String, T> so Jackson creates T objects for the values
            // instead of plain maps. For example, {"a":{...}} gives a map with key a and one T.
            MapType mapType = this.OBJECT_MAPPER.getTypeFactory().constructMapType(
                    HashMap.class, String.class, className
            );
            tmp_map = this.OBJECT_MAPPER.readValue(json, mapType);
        } catch (final IOException e) {
            Log.e(className.getName(), "Error mapping to ArrayList of parcelables", e);
        }
        return tmp_map;
    }

    public <T extends Parcelable> Map<String, List<T>> getMappedMapArrayListParcelable(String json, Class<T> className) {
        Map<String, List<T>> tmp_map = null;
        try {
            // The type List<T> becomes the map's value type, and Jackson fills a List declared
            // this way with an ArrayList.
            CollectionType type = this.OBJECT_MAPPER.getTypeFactory()
                    .constructCollectionType(List.class, className);

            JavaType stringType =  this.OBJECT_MAPPER.getTypeFactory().constructType(String.class);
            MapType mapType = this.OBJECT_MAPPER.getTypeFactory()
                    .constructMapType(HashMap.class,
                            stringType, type);

            tmp_map = this.OBJECT_MAPPER.readValue(json, mapType);
        } catch (final IOException e) {
            Log.e(className.getName(), "Error mapping to ArrayList of parcelables", e);
        }
        return tmp_map;

    }


    public <T extends Parcelable> ArrayList<T> getMappedArrayListParcelable(String json, Class<T> className) {
        ArrayList<T> tmp_list = null;
        try {
            CollectionType type = this.OBJECT_MAPPER.getTypeFactory()
                    .constructCollectionType(ArrayList.class, className);
                    tmp_list = this.OBJECT_MAPPER.readValue(json, type);
        } catch (final IOException e) {
            Log.e(className.getName(), "Error mapping to ArrayList of parcelables", e);
        }
        return tmp_list;
    }

    public <T extends Parcelable> T getMappedParcelable(String json, Class<T> className) {
        T tmp = null;
        try {
            // The mapper skips unknown JSON properties, so extra fields in the JSON do not make
            // this return null.
            tmp = this.OBJECT_MAPPER.readValue(json, className);
        } catch (final IOException e) {
            Log.e(className.getName(), "Error mapping to " + className.getSimpleName(), e);
        }
        return tmp;
    }

    public String getMappedJson(Object parcelable) {
        String json = null;
        try {
            // Dates in the object are written with the mapper's shared date format.
            json = this.OBJECT_MAPPER.writeValueAsString(parcelable);
        } catch (final JsonProcessingException e) {
            Log.e(parcelable.getClass().getName(), "Error mapping parcelable " + parcelable + " to json!", e);
        }
        return json;
    }
}
