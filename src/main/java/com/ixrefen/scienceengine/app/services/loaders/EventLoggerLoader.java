/*
 * Reads an EventLogger from a JSON file through the libGDX AssetManager in two steps. loadAsync
 * parses the file on a worker thread and keeps the result in a field, then loadSync hands that
 * result back and clears the field. That field is the only state the two calls share, so they must
 * run in that order for one file at a time.
 */
package com.ixrefen.scienceengine.app.services.loaders;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.ixrefen.scienceengine.app.services.EventLogger;

public class EventLoggerLoader extends AsynchronousAssetLoader<EventLogger, EventLoggerLoader.EventLoggerLoaderParameters>
{
  private EventLogger eventLogger;

  public static class EventLoggerLoaderParameters extends
      AssetLoaderParameters<EventLogger> {
  }

  public EventLoggerLoader(FileHandleResolver resolver) { 
    super(resolver);
  }

  @Override
  public void loadAsync(AssetManager manager, String fileName, FileHandle file,
      EventLoggerLoaderParameters parameter) {
    Json json = new Json();
    // Keys in the file that match no EventLogger field are skipped instead of failing the parse.
    json.setIgnoreUnknownFields(true);
    eventLogger = json.fromJson(EventLogger.class, file);
  }

  @SuppressWarnings("rawtypes")
  @Override
  public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file,
      EventLoggerLoaderParameters parameter) {
    return null;
  }

  @Override
  public EventLogger loadSync(AssetManager manager, String fileName, FileHandle file,
      EventLoggerLoaderParameters parameter) {
    EventLogger loaded = eventLogger;
    // Clearing the field means this loader holds no reference once the asset is handed over.
    eventLogger = null;
    return loaded;
  }
}
