/*
 * Builds every domain path from one base folder and the lower-cased domain name, and caches one
 * tutor tree per root topic in static state. loadTopicRoots builds a Sequencer for the root and
 * one for each domain, and has loadSubtopicRoot load each subtopic's tree through the asset
 * manager, noting in loadedFiles the files that were not loaded yet. unloadTopicRoots unloads
 * exactly those files and empties the cache, so the next load builds everything afresh. The static
 * collections are a plain HashMap and ArrayList with no locking.
 */
package com.ixrefen.scienceengine.app.utils;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.ScienceAssetManager;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.reports.Syllabus;
import com.ixrefen.scienceengine.app.services.loaders.AsyncTutorLoader;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.utils.Utils;
import com.ixrefen.scienceengine.tutor.AbstractTutorGroup;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorData;
import com.ixrefen.scienceengine.tutor.TutorType;
import com.ixrefen.scienceengine.tutor.manager.AbstractTutorManager;
import com.ixrefen.scienceengine.tutor.manager.Sequencer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Where the files of a topic are, and the tree of all tutors: root, then one root per domain
 * topic ("topicId$Topic"), then the root of each subtopic loaded from its .mls file.
 */
public class TopicUtil {
	private static final String DOMAINS = "com/ixrefen/scienceengine/domains/";
	/**
	 * One built tree per root topic; loading the same root again returns the cached tree, and the
	 * controller and syllabus passed that time are not used.
	 */
	private static final Map<Topic, AbstractTutorManager> topicRoots = new HashMap<Topic, AbstractTutorManager>();
	/**
	 * Only the .mls files that this class caused to load, so unloading leaves alone the trees the
	 * asset manager already held.
	 */
	private static final List<String> loadedFiles = new ArrayList<String>();

	/** e.g. com/ixrefen/scienceengine/domains/electricity/data/ElectricCircuits.mls */
	public static String getSubTopicFilename(Topic topic, Topic subTopic, String suffix) {
		// The domain folder is lower case, but the file name keeps the subtopic's enum name as
		// written.
		return DOMAINS + topic.name().toLowerCase() + "/data/" + subTopic.name() + suffix;
	}

	public static String getTopicImageAtlasName(Topic topic) {
		return AbstractLearningGame.getAtlasPath(DOMAINS + topic.name().toLowerCase() + "/images");
	}

	public static String getTopicRecFilename(Topic topic, String fileName) {
		return DOMAINS + topic.name().toLowerCase() + "/data/" + fileName;
	}

	/** e.g. "physics/igcse" is the question bank qb/physics/igcse.json (on the class path). */
	public static String getQbFilePath(String qbName) {
		return "qb/" + qbName + ".json";
	}

	/** The tree of all tutors under the root topic, loaded once and kept until unloadTopicRoots. */
	public static AbstractTutorManager loadTopicRoots(ScienceAssetManager assetManager, Topic root,
			IScience2DController science2DController, Syllabus syllabus) {
		AbstractTutorManager rootTutor = topicRoots.get(root);
		if (rootTutor != null) {
			return rootTutor;
		}
		// The top node has no parent; its label is the message under "<root>.ShortName".
		rootTutor = new Sequencer(TutorType.Root, root, null, new TutorData(root.name(),
				AbstractLearningGame.getMsg().getMessage(root.name() + ".ShortName")));
		List<ITutor> topicTutors = new ArrayList<ITutor>();
		for (Topic topic : root.getChildren()) {
			// Domains are the topics with subtopics
			if (topic.getChildren().length == 0) continue;
			// Each domain node is a child of rootTutor and is the parent handed to its subtopics'
			// loader.
			AbstractTutorManager topicRoot = new Sequencer(TutorType.Root, topic, rootTutor,
					new TutorData(topic.name(), AbstractLearningGame.getMsg().getMessage(topic.name() + ".ShortName")));
			List<ITutor> subTopicTutors = new ArrayList<ITutor>();
			for (Topic subTopic : topic.getChildren()) {
				String fileName = getSubTopicFilename(topic, subTopic, ".mls");
				// A subtopic without a .mls file on the class path is left out without notice, so
				// a domain can end up with no children.
				if (Utils.getExternalClasspathInternalFile(fileName) == null) continue;
				// Recorded before loading, while isLoaded still tells whether this call is the one
				// that loads the file.
				if (!assetManager.isLoaded(fileName)) loadedFiles.add(fileName);
				subTopicTutors.add(loadSubtopicRoot(assetManager, science2DController, topic, subTopic,
						topicRoot, syllabus));
			}
			// initialize runs only once all children exist: for each domain first, then for the
			// root.
			topicRoot.initialize(subTopicTutors);
			topicTutors.add(topicRoot);
		}
		rootTutor.initialize(topicTutors);
		// Cached only after the whole tree is built.
		topicRoots.put(root, rootTutor);
		return rootTutor;
	}

	/** The root of the tutors of a subtopic, loaded now from its .mls file. */
	public static AbstractTutorManager loadSubtopicRoot(ScienceAssetManager assetManager,
			IScience2DController science2DController, Topic topic, Topic subTopic,
			AbstractTutorGroup parentTutor, Syllabus syllabus) {
		String fileName = getSubTopicFilename(topic, subTopic, ".mls");
		// A file already loaded is returned as it is, so the parentTutor given now does not change
		// it.
		if (!assetManager.isLoaded(fileName)) {
			// loadImmediate blocks until the loader has built the tree; the parameter carries the
			// controller, subtopic and parent tutor to it.
			assetManager.loadImmediate(new AssetDescriptor<AbstractTutorManager>(fileName,
					AbstractTutorManager.class, new AsyncTutorLoader.TutorLoaderParameter(
							science2DController, subTopic, parentTutor, subTopic.name())));
		}
		return assetManager.get(fileName, AbstractTutorManager.class);
	}

	/** Drops the tree of all tutors, e.g. when the language changes, so it is loaded afresh. */
	public static void unloadTopicRoots(ScienceAssetManager assetManager) {
		// Files that were already loaded when first met are not in the list and stay loaded.
		for (String fileName : loadedFiles) {
			assetManager.unload(fileName);
		}
		// Both emptied, so the next loadTopicRoots builds every tree and loads every file again.
		loadedFiles.clear();
		topicRoots.clear();
	}
}
