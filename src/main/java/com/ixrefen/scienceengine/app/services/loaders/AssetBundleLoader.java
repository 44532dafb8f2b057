package com.ixrefen.scienceengine.app.services.loaders;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

/**
 * Asset loader that uses a list of AssetDescriptor dependencies as 
 * its dependencies. Enables us to use AssetManager for bundling any
 * list of assets of different types.
 * 
 *
 */
public final class AssetBundleLoader extends AsynchronousAssetLoader<String, AssetBundleLoader.AssetBundleParameter> {
	
	/**
	 * Parameter is the list of dependent assets
	 */
	public static class AssetBundleParameter extends AssetLoaderParameters<String> {
		
		public final Array<AssetDescriptor> dependents;
		
		public AssetBundleParameter(Array<AssetDescriptor> dependents) {
			// Shallow copy, so later changes to the caller's array do not change this bundle's
			// dependencies.
			this.dependents = new Array<AssetDescriptor>(dependents);
		}
	}
	
	public AssetBundleLoader(FileHandleResolver resolver) {
		super(resolver);
	}

	/**
	 * A bundle has no content of its own, so there is nothing to load off the render thread.
	 */
	@Override
	public void loadAsync(AssetManager manager, String fileName, FileHandle file, AssetBundleParameter parameter) {
	}

	@Override
	public String loadSync(AssetManager manager, String fileName,
			FileHandle file, AssetBundleParameter parameter) {
		// The loaded asset is just its own name. It becomes available only after every dependent
		// asset has loaded.
		return fileName;
	}

	@Override
	public Array<AssetDescriptor> getDependencies(String fileName,
			FileHandle file, AssetBundleParameter parameter) {
		// A bundle must be loaded with a parameter. A null parameter fails here with a
		// NullPointerException.
		return parameter.dependents;
	}

}
