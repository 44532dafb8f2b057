package com.badlogic.gdx.assets;

import com.badlogic.gdx.assets.loaders.AssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.ixrefen.scienceengine.app.services.loaders.AssetBundleLoader;

/**
 * Extends default asset manager with following features:
 *  1. Bulk loading for asset bundles of assets with dependencies (group of assets)
 *  2. Unloading an asset by name only if it is loaded
 */
public final class ScienceAssetManager extends AssetManager {

    public ScienceAssetManager(FileHandleResolver resolver) {
        super(resolver);
        // Bundles are registered as String assets, so a bundle file name maps to the
        // AssetBundleLoader rather than to any other loader.
        setLoader(String.class, new AssetBundleLoader(resolver));
    }

    public <T> void addAsset(final String fileName, Class<T> type, T asset) {
        super.addAsset(fileName, type, asset);
    }

	/**
	 * The bundle and its dependents are queued as one asset; the callback only logs completion and
	 * does not touch the dependents.
	 */
	public void loadAssetBundle(String fileName, Array<AssetDescriptor> dependents) {
	    AssetBundleLoader.AssetBundleParameter parameter = new AssetBundleLoader.AssetBundleParameter(dependents);
	    parameter.loadedCallback = new AssetLoaderParameters.LoadedCallback() {
	        public void finishedLoading (AssetManager assetManager, String fileName, Class type) {
	            log.info("FInished loading " + fileName);
	        }
	    };
		super.load(fileName, String.class, parameter);
	}

	/**
	 * Loads the asset contained in the given {@link AssetDescriptor}, blocking until the asset is loaded or an
	 * exception occurs.
	 * 
	 * @param assetDesc
	 *            The AssetDescriptor
	 * @return true, if loading succeeded.
	 */
	public boolean loadImmediate (AssetDescriptor<?> assetDesc) {
		AssetLoader<?, ?> loader = getLoader(assetDesc.type, assetDesc.fileName);
		if (loader == null) throw new GdxRuntimeException("No loader for type: " + ClassReflection.getSimpleName(assetDesc.type));
		// Pushing a task then finishing just that file name loads only this asset synchronously; a
		// missing loader throws before anything is queued.
		tasks.add(new AssetLoadingTask(this, assetDesc, loader, executor));
		finishLoadingAsset(assetDesc.fileName);
		// Returns true whenever no exception escapes, so failures surface as exceptions, not as
		// false.
		return true;
	}	
	
	public void unload(String assetName) {
	    // Guards the base unload so that unloading a name that is not loaded only logs instead of
	    // failing.
	    if (super.isLoaded(assetName)) {
	        super.unload(assetName);
	    } else {
            log.info("Asset not loaded: " + assetName);
	    }
    }    
}
