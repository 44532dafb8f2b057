package com.ixrefen.scienceengine.core.utils;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Base64Coder;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.SerializationException;

import java.util.List;

/**
 * General utility functions
 * 
 */
public class Utils {
    /**
     * Shuffles a list in place into a random order. Swaps element i with a
     * randomly chosen element among 0, 1, ..., i.
     * 
     * @param list list to be shuffled
     */
    public static <T> void shuffle(List<T> list) {
        // This permutation only mirrors the swaps made on the list and is never returned.
        int[] permutation = new int[list.size()];
        for (int i = 0; i < permutation.length; i++) {
            permutation[i] = i;
        }
        for (int i = list.size() - 1; i >= 1; i--) {
            T tmp = list.get(i);
            // j may equal i, so an element can keep its position, which every Fisher-Yates shuffle
            // requires.
            int j = Rand.random(i); // an int between 0 and i
            list.set(i, list.get(j));
            list.set(j, tmp);
            int t = permutation[i];
            permutation[i] = permutation[j];
            permutation[j] = t;
        }
    }
    
    /**
     * Produces a random permutation of 0, 1, ..., N-1. Swaps element i with a
     * randomly chosen element among 0, 1, ..., i.
     * 
     * @param N size of sequence to be shuffled
     * @return the shuffled sequence
     */
    public static <T> int[] shuffle(int N) {
        int[] permutation = new int[N];
        for (int i = 0; i < permutation.length; i++) {
            permutation[i] = i;
        }
        // N of 0 or 1 skips the loop and returns the identity order.
        for (int i = N - 1; i >= 1; i--) {
            int j = Rand.random(i);
            int t = permutation[i];
            permutation[i] = permutation[j];
            permutation[j] = t;
        }
        return permutation;
    }
    
    /**
     * Loads a String array
     */
    public static String[] loadStringArray(String name, JsonValue json) {
        JsonValue js = json == null ? null : name == null ? json : json.get(name);
        // A missing node gives an empty array instead of null.
        String[] array = js == null ? new String[0] : new String[js.size];
        for (int i = 0; i < array.length; i++) {
            array[i] = js.get(i).asString();
        }
        return array;
    }

    /**
     * Encode as base 64 string. This is a bit different from the libgdx version
     * when running as webgl app.
     * 
     * @param text
     * @return base 64 encoded version of string
     */
    public static String encodeBase64String(String text) {
        // A null Gdx.app also takes this branch, so the method works without a running
        // application; the byte-array overload below has no such check.
        if (Gdx.app == null || Gdx.app.getType() == Application.ApplicationType.WebGL) {
            StringBuffer b = new StringBuffer();
            // getBytes uses the platform default charset.
            for (char c : Base64Coder.encode(text.getBytes())) {
                b.append(c);
            }
            return b.toString();
        }
        return Base64Coder.encodeString(text);
    }

    /**
     * Encode byte array as base 64 encoded string
     * @param bytes
     * @return base 64 encoded string
     */
    public static String encodeBase64String(byte[] bytes) {
        if (Gdx.app.getType() == Application.ApplicationType.WebGL) {
            StringBuffer b = new StringBuffer();
            for (char c : Base64Coder.encode(bytes)) {
                b.append(c);
            }
            return b.toString();
        } 
        return new String(Base64Coder.encode(bytes));
    }

    /**
     * Generates a random string of lowercase letters.
     * @param length number of characters
     * @return the random string
     */
    public static String randomString(int length) {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // Rand.random(0, 25) is added to 'a', so each character falls between a and z.
            b.append((char) (Rand.random(0, 25) + 'a')); // a character in the range a-z
        }
        return b.toString();
    }

    /**
     * Looks up a file in external storage, then on the classpath, then
     * among internal files.
     * @param jsonFileName
     * @return FileHandle of the file found, or null if none exists
     */
    public static FileHandle getExternalClasspathInternalFile(String jsonFileName) {
        FileHandle jsonFile = null;
        if (Gdx.app.getType() != Application.ApplicationType.WebGL) {
            try {
                // Any lookup that throws is treated as not found, and the next location is tried.
                jsonFile = Gdx.files.external(jsonFileName);
            } catch (GdxRuntimeException e) {
            }
        }
        try {
            if (jsonFile == null || !jsonFile.exists()) {
                jsonFile = Gdx.files.classpath(jsonFileName);
            }
        } catch (GdxRuntimeException e) {
        }
        try {
            if (jsonFile == null || !jsonFile.exists()) {
                jsonFile = Gdx.files.internal(jsonFileName);
            }
        } catch (GdxRuntimeException e) {
        }
        // A handle to a file that does not exist is never returned.
        if (jsonFile == null || !jsonFile.exists()) {
            jsonFile = null;
        }
        return jsonFile;
    }
    
    public static JsonValue getJsonFromFile(FileHandle jsonFile) {
        JsonValue json = null;
        if (jsonFile == null || !jsonFile.exists()) {
            // A missing file or a parse error is logged and gives null rather than an exception.
            Gdx.app.error("com.ixrefen.scienceengine", "Could not open json file");
        } else {
            String jsonText = jsonFile.readString();
            try {
                json = new JsonReader().parse(jsonText);
            } catch (SerializationException e) {
                Gdx.app.error("com.ixrefen.scienceengine",
                        "Error parsing json:" + jsonFile, e);
            }
        }
        return json;
    }

    /**
     * Entries that are missing, or that are not numbers, keep the defaults passed in r. More
     * entries than r has throw ArrayIndexOutOfBoundsException. The defaults array is changed in
     * place and returned.
     */
    public static float[] getRange(String[] range, float ... r) {
        if (range != null) {
            for (int i = 0; i < range.length; i++) {
                try {
                    r[i] = Float.parseFloat(range[i]);
                } catch (NumberFormatException e) {
                    // keep the default value for entries that are not numbers
                }
            }
        }
        return r;
    }
}
