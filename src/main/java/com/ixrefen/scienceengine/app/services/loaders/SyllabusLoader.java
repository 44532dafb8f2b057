/*
 * Loads a board's syllabus from a JSON data file chosen by topic root and board. When parsing
 * fails it falls back to the GENERIC board's file, and then to an empty syllabus. Parsed syllabi
 * are initialized and kept in a static map keyed by board and subtopic. The map is bypassed while
 * dev mode's no-cache flag is set, and clearCache empties it. A custom serializer reads JSON
 * arrays into string sets.
 */
package com.ixrefen.scienceengine.app.services.loaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.SerializationException;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.reports.Syllabus;
import com.ixrefen.scienceengine.app.services.ProfileData;
import com.ixrefen.scienceengine.core.utils.Utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SyllabusLoader {
  private static Map<String, Syllabus> cache = new HashMap<>();

  public static Syllabus loadSyllabus(Topic subTopic, ProfileData.Board board) {
    String cacheKey = board + "." + subTopic;
    Syllabus syllabus = cache.get(cacheKey);
    if (syllabus != null && ! AbstractLearningGame.DEV_MODE.isNoCache()) {
      return syllabus;
    }
    Json json = new Json();
    json.setIgnoreUnknownFields(true);
    json.setSerializer(Set.class, new SetSerializer());
    
    // Only MATHROOT reads from the mathroot data folder; every other subtopic reads from the root
    // folder, for example "com/ixrefen/scienceengine/domains/root/data/" followed by the board and
    // ".json".
    Topic root = (subTopic != Topic.MATHROOT) ? Topic.ROOT : Topic.MATHROOT;
    String fileName = "com/ixrefen/scienceengine/domains/" + root.name().toLowerCase() + "/data/" +
            board + ".json";
    try {
      syllabus = json.fromJson(Syllabus.class, Utils.getExternalClasspathInternalFile(fileName));
    } catch (SerializationException se) {
      try {
        Gdx.app.error("com.ixrefen.scienceengine", "Could not parse fileName", se);
        // A null board is the GENERIC fallback's own failure: the recursion ends with an empty syllabus.
        if (board == null) {
          return new Syllabus();
        }
        // Fall back to the GENERIC syllabus
        syllabus = ProfileData.Board.GENERIC.equals(board) ? new Syllabus() : json.fromJson(Syllabus.class,
            Utils.getExternalClasspathInternalFile(fileName.substring(0, fileName.lastIndexOf('/') + 1) + ProfileData.Board.GENERIC + ".json"));
      } catch (SerializationException se2) {
        Gdx.app.error("com.ixrefen.scienceengine", "Could not parse fileName", se2);
        // This empty syllabus is returned directly, so it is neither initialized nor cached,
        // unlike the results that reach the end of the method.
        return new Syllabus();
      }
    }
    syllabus.initialize(board, AbstractLearningGame.getMsg(), subTopic);
    cache.put(cacheKey, syllabus);
    return syllabus;
  }

  public static void clearCache() {
    cache.clear();
  }

  static class SetSerializer implements Json.Serializer<Set> {

    @SuppressWarnings("unchecked")
    @Override
    public Set read(Json json, JsonValue jsonData, Class type) {
        if (jsonData.isNull()) {
            return null;
        }
        // Each array element is read as a string; a JSON null yields a null set rather than an
        // empty one.
        Set set = new HashSet<String>();
        for (int i = 0; i < jsonData.size; i++) {
            String property = jsonData.getString(i);
            set.add(property);
        }
        return set;
    }

    @Override
    public void write(Json json, Set object, Class knownType) { }
  }
}
