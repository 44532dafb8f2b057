/*
 * Turns one tutor JSON file into a tree of tutors rooted at a manager, in the three stages
 * libGDX's AssetManager drives. getDependencies queues the texture atlases of ancestor topics,
 * loadAsync parses the file text off the render thread, and loadSync builds the tutors through
 * TutorLoader. The parsed tree passes from loadAsync to loadSync in the rootElem field, so one
 * loader instance must handle one file at a time between those two calls. A parse failure leaves
 * rootElem null, which yields an empty root manager rather than an error.
 */
package com.ixrefen.scienceengine.app.services.loaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.ScienceAssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.SerializationException;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.utils.TopicUtil;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.utils.Utils;
import com.ixrefen.scienceengine.tutor.AbstractTutorGroup;
import com.ixrefen.scienceengine.tutor.manager.AbstractTutorManager;

/**
 * Loads tutors async.
 */
public class AsyncTutorLoader extends
		AsynchronousAssetLoader<AbstractTutorManager, AsyncTutorLoader.TutorLoaderParameter> {

	private AbstractTutorManager rootTutor;
	private JsonReader jsonReader;
	JsonValue rootElem;

	public AsyncTutorLoader(final FileHandleResolver resolver) {
		super(resolver);
		jsonReader = new JsonReader();
	}

	@Override
	public void loadAsync(final AssetManager manager, final String fileName,
			final FileHandle file, final TutorLoaderParameter parameter) {
		try {
			final String str = file.readString();
			rootElem = jsonReader.parse(str);
		} catch (final SerializationException e) {
			// Clearing the field stops a tree left from an earlier file being used for this one;
			// loadSync treats null as an empty tutor file.
			rootElem = null;
			Gdx.app.error("com.ixrefen.scienceengine",
				"Error in json parsing: " + file.name(), e);
		}
	}

	@Override
	public AbstractTutorManager loadSync(final AssetManager assetManager, final String fileName, final FileHandle file,
			final TutorLoaderParameter parameter) {
		final IScience2DController science2DController = parameter.science2DController;
		TutorLoader tutorLoader = new TutorLoader((ScienceAssetManager) assetManager, 
			science2DController, science2DController.getTopic(), parameter.subTopic);
		// The controller, sub topic, parent tutor and root id all come from the parameter; with a
		// null rootElem, loadTutors returns a root that has no child tutors.
		rootTutor = tutorLoader.loadTutors(rootElem, parameter.subTopic, parameter.parentTutor, parameter.rootTutorId);
		// Files without a version key, and failed parses, get an empty version string.
		rootTutor.setVersion(rootElem != null ? rootElem.getString("version", "") : "");
		return rootTutor;
	}

	@Override
	public Array<AssetDescriptor> getDependencies(final String fileName, final FileHandle file,
			final TutorLoaderParameter parameter) {
		// Add image atlases of the ancestor topics, where present
		final Array<AssetDescriptor> dependentAssets = new Array<AssetDescriptor>();
		// Starts at the domain parent of the sub topic and climbs parent links, stopping before
		// Topic.ROOT or at a null parent, so this loop never adds the sub topic's own atlas.
		for (Topic t = parameter.subTopic.getDomainParent(); t != Topic.ROOT
				&& t != null; t = t.getParent()) {
			String topicImageAtlasName = TopicUtil.getTopicImageAtlasName(t);
			// Only atlases whose file can be found are queued, so a missing atlas does not fail
			// the load.
			if (Utils.getExternalClasspathInternalFile(topicImageAtlasName) != null) {
				dependentAssets.add(new AssetDescriptor(topicImageAtlasName, TextureAtlas.class));
			}
			
		}
		return dependentAssets;
	}

	public static class TutorLoaderParameter extends
			AssetLoaderParameters<AbstractTutorManager> {
		public final IScience2DController science2DController;
		private Topic subTopic;
		public String rootTutorId;
		public AbstractTutorGroup parentTutor;

		public TutorLoaderParameter(final IScience2DController science2DController,
				final Topic subTopic, AbstractTutorGroup parentTutor, String rootTutorId) {
			this.science2DController = science2DController;
			this.subTopic = subTopic;
			this.rootTutorId = rootTutorId;
			this.parentTutor = parentTutor;
		}
	}
}
