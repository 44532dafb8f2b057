/*
 * Builds tutor trees from parsed JSON. loadTutors wraps the top-level tutors array in a root
 * Sequencer, and loadChildTutors reads each array element into TutorData and hands it to the
 * subclass's loadTutor, which can recurse through makeTutorManager for nested childtutors or use
 * makeReviewer for question banks. makeReviewer parses each question-bank file and registers the
 * result with the ScienceAssetManager, so later reviewers reuse those tutors unless development
 * mode turns caching off. A parent is initialized only after its whole child list is built.
 */
package com.ixrefen.scienceengine.app.services.loaders;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.ScienceAssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.Logger;
import com.badlogic.gdx.utils.SerializationException;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.utils.TopicUtil;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.utils.Utils;
import com.ixrefen.scienceengine.tutor.AbstractTutor;
import com.ixrefen.scienceengine.tutor.AbstractTutorGroup;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorData;
import com.ixrefen.scienceengine.tutor.TutorType;
import com.ixrefen.scienceengine.tutor.manager.AbstractTutorManager;
import com.ixrefen.scienceengine.tutor.manager.Sequencer;
import com.ixrefen.scienceengine.tutor.worker.McqTutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads tutor jsons into TutorManagers, each of which may have sub-tutor-managers.
 */
public abstract class BasicTutorLoader {
	protected Logger log;
	protected final IScience2DController science2DController;
	private ScienceAssetManager assetManager;
	protected final Topic topic;
	protected final Topic subTopic;
	private Json json;

	public BasicTutorLoader(final ScienceAssetManager assetManager, 
		final IScience2DController science2DController, final Topic topic, final Topic subTopic) {
		this.science2DController = science2DController;
		this.assetManager = assetManager;
		// At ERROR level the info and debug calls below print nothing; only log.error output
		// appears.
		this.log = new Logger("TutorLoader", Logger.ERROR);
		this.topic = topic;
		this.subTopic = subTopic;
		this.json = new Json();
		// Keys in tutor JSON that TutorData does not declare are skipped instead of raising
		// SerializationException.
		json.setIgnoreUnknownFields(true);
		json.setSerializer(String.class, new Json.Serializer<String>() {
			@Override
			public String read(Json json, JsonValue jsonData, Class type) {
				// A String field given a JSON array receives the array's text in javascript output
				// form instead of failing, while other values go through asString.
				return jsonData.isArray() ? jsonData.toJson(JsonWriter.OutputType.javascript) : jsonData.asString();
			}

			@Override
			public void write(Json json, String object, Class knownType) {
			}
		});
	}


	public AbstractTutorManager loadTutors(final JsonValue rootElem, final Topic subTopic, 
		AbstractTutorGroup parentTutor, String rootTutorId) {
		// The root's display name is the message for the sub topic name plus .ShortName, and its
		// id is the caller's rootTutorId.
		AbstractTutorManager rootTutor =
			new Sequencer(TutorType.Root, subTopic, parentTutor, new TutorData(rootTutorId,
				AbstractLearningGame.getMsg().getMessage(subTopic.name() + ".ShortName")));
		// With no parsed JSON the root is returned without initialize being called.
		if (rootElem != null) {
			final List<ITutor> tutors =
				loadChildTutors(subTopic, rootTutor, rootElem.get("tutors"));
			rootTutor.initialize(tutors);
		}
		return rootTutor;
	}

	/**
	 * Create a reviewer from the qb by adding all tutors across the qbs into one.
	 */
	protected AbstractTutor makeReviewer(final TutorData tutorData, 
		final AbstractTutorManager reviewer) {
		log.info("Loading Reviewer");
		final List<ITutor> qbTutors = new ArrayList<ITutor>();
		final String[] qb = tutorData.qb;
		if (qb != null) {
			for (int i = 0; i < qb.length; i++) {
				final String fileName = qb[i];
				final String filePath = TopicUtil.getQbFilePath(fileName);
				Gdx.app.log("com.ixrefen.scienceengine", "Getting qb from file: " + filePath);
				// A loaded question bank is reused only when caching is on; in no-cache mode the
				// file is reread and parsed on every call.
				if (!AbstractLearningGame.DEV_MODE.isNoCache() && assetManager.isLoaded(filePath)) {
					final AbstractTutorManager root = assetManager.get(filePath,
						AbstractTutorManager.class);
					qbTutors.addAll(root.getChildTutors());
				} else {
					FileHandle qbFile = Gdx.files.classpath(filePath);
					final JsonValue qbTutorsObj = Utils.getJsonFromFile(qbFile);
					if (qbTutorsObj != null) {
						Gdx.app.log("com.ixrefen.scienceengine", "Loading: " + qbFile);
						final List<ITutor> childTutors =
							loadChildTutors(Topic.Review, reviewer, qbTutorsObj);
						// Set path for the tutors from the filePath
						final String path =
							filePath.substring(0, filePath.lastIndexOf('/'));
						for (ITutor tutor : childTutors) {
							// The cast requires every tutor in a question-bank file to be an
							// McqTutor; any other type throws ClassCastException.
							McqTutor mcqTutor = (McqTutor) tutor;
							// Tutor paths become relative to the bank's directory: with a/b, a
							// tutor path img becomes a/b/img, and a null or empty path becomes
							// a/b.
							mcqTutor.setPath(mcqTutor.getPath() != null && mcqTutor.getPath().length() > 0 ?
								path + "/" +  mcqTutor.getPath() : path);
						}
						// Create a root tutor of type reviewer for this qb file.
						final AbstractTutorManager rootTutor = new Sequencer(TutorType.Reviewer,
							Topic.Review, null, new TutorData(fileName, fileName));
						rootTutor.initialize(childTutors);
						// Registering the bank under its file path is what lets the cached branch
						// above find it next time.
						assetManager.addAsset(filePath, AbstractTutorManager.class, rootTutor);
						qbTutors.addAll(childTutors);
						Gdx.app.log("com.ixrefen.scienceengine", "Loaded: " + childTutors.size());
					}
				}
			}
		}
		// The reviewer gets the tutors of all banks in file order, whether they were cached or
		// just parsed.
		reviewer.initialize(qbTutors);
		return reviewer;
	}

	protected AbstractTutor makeTutorManager(final Topic subTopic,
		final JsonValue childTutorsObj, final TutorData tutorData, 
		AbstractTutorGroup tutorManager) {
		// Children are built with tutorManager as their parent before it is initialized with them.
		final List<ITutor> childTutors = loadChildTutors(subTopic, tutorManager, childTutorsObj);
		tutorManager.initialize(childTutors);
		return tutorManager;
	}

	protected abstract AbstractTutor loadTutor(final Topic subTopic, 
			final AbstractTutorGroup pTutorManager,
			final TutorData tutorData,
			final JsonValue childTutorsObj) ;

	List<ITutor> loadChildTutors(final Topic subTopic, 
		final AbstractTutorGroup parentTutor, final JsonValue jsonValue) {
		log.info("Loading child Tutors");
		final List<ITutor> childTutors = new ArrayList<ITutor>();
		if (jsonValue == null) {
			log.debug("No child Tutors found for Tutor");
			return childTutors;
		}
		for (int i = 0; i < jsonValue.size; i++) {
			AbstractTutor tutor = null;
			JsonValue jsonData = jsonValue.get(i);
			try {
				TutorData tutorData = json.readValue(TutorData.class, jsonData);
				// Nested tutors under childtutors are passed as raw JSON so loadTutor can build
				// them recursively.
				tutor = loadTutor(subTopic, parentTutor, tutorData, jsonData.get("childtutors"));
			} catch (SerializationException e) {
				Gdx.app.error("com.ixrefen.scienceengine",
					"tutordata error: " + jsonData, e);
			}
			// loadTutor may return null, which likewise just skips the element.
			if (tutor != null) {
				if (tutor.getRefs().isEmpty() && subTopic == Topic.Review && 
					tutor.getType() != TutorType.Preview) {
					// Don't add tutors which have no refs while reviewing - but
					// do add them while previewing
					log.error("Dropping tutor: " + tutor.getId());
					continue;
				}
				childTutors.add(tutor);
			}
		}
		return childTutors;
	}
}
