/*
 * Acts as the root tutor of a screen: it owns the screen's controller and tutor helper, places
 * itself in the stage's tutor layer, and runs one tutor manager at a time as its only child.
 * beginTutoring installs a manager, and goTo switches teaching to any tutor by walking up its
 * ancestors so each one points at the right child. Results reach it through systemReadyToFinish
 * and childFinished, which finish the manager and send the screen back. It also loads and unloads
 * the assets that a tutor subtree names.
 */
package com.ixrefen.scienceengine.tutor;

import com.badlogic.gdx.assets.ScienceAssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.reports.Syllabus;
import com.ixrefen.scienceengine.app.screens.AbstractScreen;
import com.ixrefen.scienceengine.app.services.ProfileManager;
import com.ixrefen.scienceengine.core.controller.IScience2DController;
import com.ixrefen.scienceengine.core.model.ViewLayers;
import com.ixrefen.scienceengine.tutor.manager.AbstractTutorManager;
import com.ixrefen.scienceengine.tutor.worker.McqActor;
import com.ixrefen.scienceengine.tutor.worker.McqTutor;

import java.util.ArrayList;
import java.util.List;

/**
 * The root of the tutors of a screen. It begins tutoring a tutor manager (its only child while
 * it teaches), knows the active tutor, shows completions and ends the activity when the
 * tutor manager finishes. Its stage group is "$Guru".
 */
public class Guru extends AbstractTutorGroup {

	private final Syllabus syllabus;
	private final AbstractTutorManager rootTutor;
	private final ScienceAssetManager assetManager;
	private final TutorHelper tutorHelper;
	/**
	 * Package visible, set to this whenever no tutor is active.
	 */
	ITutor activeTutor;
	private McqActor.Mode mcqMode = McqActor.Mode.Normal;

	public Guru(Skin skin, IScience2DController science2DController, Syllabus syllabus,
			AbstractTutorManager rootTutor, ProfileManager profileManager, ScienceAssetManager assetManager) {
		super(TutorType.Root, science2DController.getSubTopic(), null, new TutorData("Guru", ""));
		// Must be set before getGroup below, which reads the stage from this controller.
		this.science2DController = science2DController;
		this.syllabus = syllabus;
		this.rootTutor = rootTutor;
		this.assetManager = assetManager;
		this.activeTutor = this;
		this.tutorHelper = new TutorHelper(this, skin);
		getGroup().addActor(this);
		// The loaded tutors are taught in this screen: the screen then sets them up (e.g. a review's
		// question filter) before tutoring begins
		if (rootTutor != null) {
			// The loaded tutor manager caches this controller from now on, as a group would, until
			// it is reset.
			rootTutor.resetScience2DController(science2DController);
		}
	}

	public Syllabus getSyllabus() {
		return syllabus;
	}

	/** The tutors loaded for this screen (may be null). */
	public AbstractTutorManager getRootTutor() {
		return rootTutor;
	}

	public TutorHelper getTutorHelper() {
		return tutorHelper;
	}

	public ITutor getActiveTutor() {
		return activeTutor;
	}

	/** The tutors layer of the stage. */
	public Group getGroup() {
		// The controller's view is the stage. The tutor layer is created the first time and found
		// by name afterwards.
		Stage stage = (Stage) getScience2DController().getView();
		Group group = stage.getRoot().findActor(ViewLayers.TUTOR_GROUP);
		if (group == null) {
			group = new Group();
			group.setName(ViewLayers.TUTOR_GROUP);
			stage.addActor(group);
		}
		return group;
	}

	public void setMcqMode(McqActor.Mode mcqMode) {
		this.mcqMode = mcqMode;
	}

	public McqActor.Mode getMcqMode() {
		return mcqMode;
	}

	/** The tutor being taught, then the loaded tutors. */
	@Override
	public ITutor findTutor(String tutorId) {
		// super searches the current child, the manager being taught; the loaded tutors are
		// searched only when that finds nothing.
		ITutor tutor = super.findTutor(tutorId);
		if (tutor == null && rootTutor != null) {
			tutor = rootTutor.findTutor(tutorId);
		}
		return tutor;
	}

	public List<ITutor> getCardTutors() {
		List<ITutor> cardTutors = new ArrayList<ITutor>();
		if (rootTutor != null) {
			TutorUtils.collectCardTutors(rootTutor, cardTutors);
		}
		return cardTutors;
	}

	/**
	 * Teaches the given tutor manager or, if null, the tutor manager with the given id; with both
	 * given, the manager is taught starting at the tutor with that id.
	 */
	public void beginTutoring(AbstractTutorManager tutorManager, String tutorId) {
		ITutor tutor = null;
		// Either a manager or an id that resolves to a manager must be given. With both given, the
		// id is looked up only inside that manager.
		if (tutorId != null) {
			tutor = tutorManager != null ? tutorManager.findTutor(tutorId) : findTutor(tutorId);
			if (tutorManager == null) {
				tutorManager = (AbstractTutorManager) tutor;
			}
		}
		childTutors.clear();
		childTutors.add(tutorManager);
		numChildren = 1;
		tutorManager.setParentTutor(this);
		// A new take: its questions start unanswered
		for (ITutor child : tutorManager.getChildTutors()) {
			if (child instanceof McqTutor) ((McqTutor) child).clearAnswer();
		}
		// A manager that came from elsewhere is rebound to this screen's controller.
		if (tutorManager.getScience2DController() != getScience2DController()) {
			tutorManager.resetScience2DController(getScience2DController());
		}
		// Point each manager on the way down at the tutor to begin with
		if (tutor != null && tutor != tutorManager) {
			ITutor child = tutor;
			// Each ancestor is pointed at its child at the child's current level, stopping below
			// this Guru.
			for (ITutor parent = tutor.getParentTutor(); parent != null && parent != this;
					parent = parent.getParentTutor()) {
				parent.goTo(child, child.getLevel());
				child = parent;
			}
		}
		tutorManager.prepareToTeach();
		tutorManager.teach();
	}

	/** Teaches the tutor of a unit at the given level. */
	public void goTo(String unitTutorId, int level) {
		ITutor tutor = findTutor(unitTutorId);
		// The tutors of an Array are taught together, by their Array
		if (tutor != null && tutor.getParentTutor() != null && tutor.getParentTutor().getType() == TutorType.Array) {
			tutor = tutor.getParentTutor();
		}
		if (tutor != null) {
			goTo(tutor, level);
		}
	}

	/** Leaves the active tutor and teaches the given one, at the given level, in its place. */
	@Override
	public void goTo(ITutor tutor, int level) {
		// Asking again for the tutor already being taught, at the same level, does nothing.
		if (tutor == activeTutor && tutor.getLevel() == level && tutor.getState() == TutorState.Teaching) {
			return;
		}
		// The previous tutor is aborted without going up to the root, so its ancestors remain for
		// the walk below.
		if (activeTutor != this && activeTutor.getState() == TutorState.Teaching) {
			activeTutor.abort(false);
		}
		ITutor child = tutor;
		for (ITutor parent = tutor.getParentTutor(); parent != null && parent != this;
				parent = parent.getParentTutor()) {
			// Only the target gets the requested level; each ancestor is sent at its own current
			// level.
			parent.goTo(child, child == tutor ? level : child.getLevel());
			child = parent;
		}
		tutor.prepareToTeach();
		// A tutor manager has no stage of its own to load.
		if (!tutor.isTutorManager()) {
			tutor.prepareStage();
		}
		tutor.teach();
	}

	/** Shows the learner that the tutor is done; it finishes when the learner goes on. */
	void showCompletion(final ITutor tutor) {
		tutorHelper.enableSubmit(false);
		tutorHelper.showNext(true);
		String resultKey = Boolean.TRUE.equals(tutor.isSuccess()) ? "Tutor.Success" : "Tutor.Failure";
		getScience2DController().getRules().showCompletion(resultKey, String.valueOf(tutor.getLevel()),
				new IDoneCallback<Boolean>() {
			@Override
			public void done(Boolean result) {
				// The tutor finishes only if it is still waiting, so a tutor aborted or moved on
				// in the meantime is not finished twice.
				if (tutor.getState() == TutorState.SystemFinished) {
					tutorHelper.showNext(false);
					tutor.userReadyToFinish(true);
				}
			}
		});
	}

	/** The tutor manager being taught is done. */
	@Override
	public void systemReadyToFinish(ITutor child, boolean success) {
		// Finishes the manager right away, with no completion shown at this level.
		child.userReadyToFinish(true);
	}

	/**
	 * Ends the activity: the screen goes back, showing the completion. A submitted mock exam stays
	 * for its results, which leave or review it.
	 */
	@Override
	public void childFinished() {
		activeTutor = this;
		AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
		// Only the Guru of the current screen navigates back, and never in mock-exam mode.
		if (screen != null && screen.getScience2DController() == getScience2DController()
				&& mcqMode != McqActor.Mode.MockExam) {
			screen.goBack();
		}
	}

	/** Aborts the active tutor and the tutors above it. */
	@Override
	public void abort(boolean uptoRoot) {
		if (activeTutor != this) {
			ITutor tutor = activeTutor;
			// Cleared before the abort, because the abort climbs the parent chain back to this
			// method, and the check above then stops the recursion.
			activeTutor = this;
			tutor.abort(true);
		}
	}

	public void loadTutorAssets(String tutorId) {
		ITutor tutor = findTutor(tutorId);
		if (tutor != null) loadTutorAssets(tutor, true);
	}

	public void unloadTutorAssets(String tutorId) {
		ITutor tutor = findTutor(tutorId);
		if (tutor != null) loadTutorAssets(tutor, false);
	}

	/** Loads (or unloads) the assets named by the tutor and its descendants. */
	private void loadTutorAssets(ITutor tutor, boolean load) {
		for (String asset : ((AbstractTutor) tutor).getTutorData().assets) {
			// The file extension chooses the asset type: ".atlas" loads a TextureAtlas, ".g3dj",
			// ".g3db" or ".obj" loads a Model, and anything else loads a Texture. Unloading is
			// done by name alone, whatever the type.
			if (load && asset.endsWith(".atlas")) {
				assetManager.load(asset, TextureAtlas.class);
			} else if (load && asset.matches(".*\\.(g3dj|g3db|obj)")) {
				assetManager.load(asset, Model.class);
			} else if (load) {
				assetManager.load(asset, Texture.class);
			} else {
				assetManager.unload(asset);
			}
		}
		if (tutor.getChildTutors() != null) {
			for (ITutor child : tutor.getChildTutors()) {
				loadTutorAssets(child, load);
			}
		}
	}
}
