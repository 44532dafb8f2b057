/*
 * Connects the game's ISocial service to the Facebook Android SDK. It posts a photo or a status
 * message either through the native share dialog or through a Graph API request. When the user is
 * not logged in or lacks the publish_actions permission, the requested post is stored as a
 * PendingAction. handlePendingAction replays it once onSessionStateChange sees an opened session,
 * and a cancellation or authorization failure clears it instead. Graph requests are built on the
 * calling thread and run with executeAsync from the UI thread, and results reach an IDoneCallback
 * as a boolean.
 */
package com.ixrefen.scienceengine;

import android.os.Bundle;
import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.files.FileHandle;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.ixrefen.scienceengine.app.dialogs.ShareDialog;
import com.ixrefen.scienceengine.app.services.ISocial;
import com.ixrefen.scienceengine.tutor.IDoneCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Map;

public class SocialAndroidFacebook implements ISocial {

	private AndroidApplication application;
	private UiLifecycleHelper facebookHelper;
	/**
	 * Decided once in the constructor; when true, postStatusUpdate uses the native dialog even if
	 * publish permission is already held.
	 */
	private boolean canPresentShareDialog;
	/**
	 * Set to false in the constructor and not changed in this class, so postPhoto goes to the
	 * Graph upload or the permission request.
	 */
	private boolean canPresentShareDialogWithPhotos;
	public static final String PENDING_ACTION_BUNDLE_KEY = "com.ixrefen.scienceengine.socialandroidfacebook:PendingAction";
	/**
	 * 
	 *         Helper for PendingAction of Facebook.
	 * 
	 */
	public static class PendingAction {
		/**
		 * LOGIN and NONE fall to the default branch of handlePendingAction, so replaying them
		 * posts nothing.
		 */
		public enum Type {
			NONE, POST_PHOTO, POST_STATUS_UPDATE, LOGIN;
		}

		Type type;
		String message;
		/**
		 * A path that postPhoto resolves against external storage through Gdx.files.external.
		 */
		String photofileName;
		public PendingAction() {
			// NONE is the "nothing pending" marker that onSessionStateChange and
			// handlePendingAction test against.
			this(Type.NONE, null, null);
		}
		public PendingAction(Type type) {
			this(type, null, null);
		}
		/**
		 * The type is chosen by the arguments given: a message alone makes POST_STATUS_UPDATE, and
		 * a message plus a file makes POST_PHOTO.
		 */
		public PendingAction(String message) {
			this(Type.POST_STATUS_UPDATE, message, null);
		}
		public PendingAction(String message, String photofileName) {
			this(Type.POST_PHOTO, message, photofileName);
		}
		private PendingAction(Type type, String message, String photofileName) {
			this.type = type;
			this.message = message;
			this.photofileName = photofileName;
		}
	}

	/**
	 * Starts as NONE, so a session opening before any post is requested replays nothing.
	 */
	private PendingAction pendingAction = new PendingAction();

	/**
	 * Must be set before any native dialog path runs, because postPhoto and postStatusUpdate pass
	 * the dialog's pending call to this helper.
	 */
	public void setFacebookHelper(UiLifecycleHelper facebookHelper) {
		this.facebookHelper = facebookHelper;
	}

	public PendingAction getPendingAction() {
		return pendingAction;
	}

	public void setPendingAction(PendingAction pendingAction) {
		this.pendingAction = pendingAction;
	}

	public SocialAndroidFacebook(AndroidApplication application) {
		this.application = application;
		// Can we present the share dialog for regular links?
		canPresentShareDialog = FacebookDialog.canPresentShareDialog(
				application, FacebookDialog.ShareDialogFeature.SHARE_DIALOG);

		// Photo share dialog is not used
		canPresentShareDialogWithPhotos = false;
	}

	private GraphUser user;

	/**
	 * Forwards every session state change to onSessionStateChange, which is where a queued post is
	 * resumed or dropped.
	 */
	final Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		Gdx.app.log("com.ixrefen.scienceengine",
				"Session state changed: " + state);

		// A failure clears the queue only when something is pending. For example, a pending
		// POST_PHOTO followed by a refused permission raises FacebookAuthorizationException and
		// resets the type to NONE, so the photo is never sent.
		if (this.getPendingAction().type != PendingAction.Type.NONE &&
	    	(exception instanceof FacebookOperationCanceledException ||
	        exception instanceof FacebookAuthorizationException)) {
		   application.error("com.ixrefen.scienceengine", "Cancelled exception or permission not granted exception");
		   exception.printStackTrace();
		   // Changes the type on the shared PendingAction object in place instead of replacing the
		   // object.
		   this.getPendingAction().type = PendingAction.Type.NONE;
		} else if (state == SessionState.OPENED_TOKEN_UPDATED
	               || state == SessionState.OPENED) {
		    // OPENED_TOKEN_UPDATED is the state reported after requestNewPublishPermissions
		    // succeeds, so a post queued for lack of permission resumes here.
		    handlePendingAction();
		}
	}

	private void handlePendingAction() {
		PendingAction previouslyPendingAction = getPendingAction();
		// The queue is reset before dispatching. If the post again lacks permission and postPhoto
		// or postStatusUpdate queues a new action, that action is kept, and later state changes do
		// not repeat the same post.
		setPendingAction(new PendingAction());
		switch (previouslyPendingAction.type) {
		case POST_PHOTO:
			// PendingAction does not hold the original caller's callback, so replayed posts report
			// to ShareDialog.SHAREDONE_CALLBACK.
			postPhoto(previouslyPendingAction.message, previouslyPendingAction.photofileName, 
					ShareDialog.SHAREDONE_CALLBACK);
			break;
		case POST_STATUS_UPDATE:
			postStatusUpdate(previouslyPendingAction.message,  
					ShareDialog.SHAREDONE_CALLBACK);
			break;
		default:
			break;
		}
	}

	final FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
		@Override
		public void onError(FacebookDialog.PendingCall pendingCall, Exception error,
				Bundle data) {
			// Only logs here; the done callback is not called for a dialog error.
			Log.d("SocialAndroidFacebook",
					String.format("Error: %s", error.toString()));
		}

		@Override
		public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
			Log.d("SocialAndroidFacebook", "Success!");
			// Dialog Cancel will raise the onComplete as there is no failure call back 
			// Therefore check for Cancel and call the callback with failure.
			
	        boolean didComplete = FacebookDialog.getNativeDialogDidComplete(data);
		    String gesture = didComplete ? FacebookDialog.getNativeDialogCompletionGesture(data) : null;
		    boolean success = false;
		    
		    if (! didComplete) {
		    	success = false;
		    } else if ("cancel".equals(gesture)) {
		    	success = false;
		    } else {
		    	success = true;
		    }
			ShareDialog.SHAREDONE_CALLBACK.done(success);
		}
	};
	
	private FacebookDialog.PhotoShareDialogBuilder createShareDialogBuilderForPhoto(
			File... photos) {
		return new FacebookDialog.PhotoShareDialogBuilder(application).addPhotoFiles(Arrays
				.asList(photos));
	}

	private void postPhoto(String message, String photofileName, final IDoneCallback<Boolean> callback) {
		// Resolves the name against external storage, so the path must be relative to that root.
		File file = Gdx.files.external(photofileName).file();
		if (canPresentShareDialogWithPhotos) {
			FacebookDialog shareDialog = createShareDialogBuilderForPhoto(file)
					.build();
			// The helper tracks the pending call so that it can route the dialog's result back
			// later.
			facebookHelper.trackPendingDialogCall(shareDialog.present());
		} else if (hasPublishPermission()) {
			Gdx.app.log("com.ixrefen.scienceengine", "Posting photo");
			try {
				final Request request = Request.newUploadPhotoRequest(
						Session.getActiveSession(), file,
						new Request.Callback() {
							@Override
							public void onCompleted(Response response) {
								// The callback may be null. Success means the response carries no
								// error.
								if (callback != null)
									callback.done(response.getError() == null);
								Log.d("com.ixrefen.scienceengine",
										"request callback"+response.getError());
							}
						});
				// The caption travels as the upload request's "message" parameter.
				request.getParameters().putString("message", message);
				application.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						request.executeAsync();
					}
				});
			} catch (FileNotFoundException e) {
				if (callback != null)
					callback.done(false);
			}
		} else {
			Gdx.app.log("com.ixrefen.scienceengine", "Requesting permission");
			// The post is queued before asking for permission, so the resulting
			// OPENED_TOKEN_UPDATED transition can replay it.
			setPendingAction(new PendingAction(message, photofileName));
			Session.getActiveSession().requestNewPublishPermissions(
					new Session.NewPermissionsRequest(application,
							"publish_actions"));
		}
	}

	private FacebookDialog.ShareDialogBuilder createShareDialogBuilderForLink() {
		return new FacebookDialog.ShareDialogBuilder(application).setName("Hello Facebook")
				.setDescription(
						"The 'Hello Facebook' sample application showcases simple Facebook integration")
				.setLink("http://developers.facebook.com/android");
	}

	private void postStatusUpdate(String message,  final IDoneCallback<Boolean> callback) {

		// The native dialog is tried first and does not use the message argument.
		if (canPresentShareDialog) {
			FacebookDialog shareDialog = createShareDialogBuilderForLink()
					.build();
			facebookHelper.trackPendingDialogCall(shareDialog.present());
		} else if (hasPublishPermission()) {
			final Request request = Request.newStatusUpdateRequest(
					Session.getActiveSession(), message, new Request.Callback() {
						@Override
						public void onCompleted(Response response) {
							if (callback != null)
								callback.done(response.getError() == null);
						}
					});
			application.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					request.executeAsync();
				}
			});
		} else {
			// As with photos, the post is queued before asking for permission so that
			// handlePendingAction can send it after the grant.
			setPendingAction(new PendingAction(message));
	        Session.getActiveSession().requestNewPublishPermissions(new Session.NewPermissionsRequest(application, "publish_actions"));
		}
	}

	/**
	 ** 
	 * @return true if publish action permissions
	 */
	private boolean hasPublishPermission() {
		Session session = Session.getActiveSession();
		// A missing active session counts as having no permission.
		return session != null
				&& session.getPermissions().contains("publish_actions");
	}

	@Override
	public void login() {
		// Passing true allows the SDK to show its login UI when no cached session can be opened.
		Session.openActiveSession(application, true, new Session.StatusCallback() {
			// callback when session changes state
			@Override
			public void call(Session session, SessionState state,
					Exception exception) {
				if (session.isOpened()) {
					// Skips the /me request once a user is known, so later opened-state callbacks
					// do not fetch it again.
					if (!isLoggedIn()) {
						// make request to the /me API
						final Request request = Request.newMeRequest(session,
								new Request.GraphUserCallback() {
									// callback after Graph API response with
									// user object
									@Override
									public void onCompleted(GraphUser user,
											Response response) {
										application.log("com.ixrefen.scienceengine", "Facebook response: " + response.getError());
										// Storing the user is what makes isLoggedIn return true.
										SocialAndroidFacebook.this.user = user;
									}
								});
						application.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								request.executeAsync();
							}
						});
						application.log("com.ixrefen.scienceengine", "Log in started");
					}
				}
			}
		});
	}

	@Override
	public void publishPhoto(String message, FileHandle photoFile, IDoneCallback<Boolean> doneCallback) {
		// When not logged in, the post is queued for handlePendingAction and login starts;
		// doneCallback is not kept for that later post.
		if (!isLoggedIn()) {
				application.error("com.ixrefen.scienceengine",
						"Not logged in");
				pendingAction = new PendingAction(message, photoFile.path());
				login();
			} else {
				postPhoto(message, photoFile.path(), doneCallback);
			}
	}

	@Override
	public void postStory(String message, Map<String, String> info, final IDoneCallback<Boolean> doneCallback) {
		// The info map is not read on either branch.
		if (!isLoggedIn()) {
			application.error("com.ixrefen.scienceengine", "Not logged in");
			pendingAction = new PendingAction(message);
			login();
		} else {
			postStatusUpdate(message, doneCallback);
		}
	}

	@Override
	public boolean isLoggedIn() {
		// Login counts only after the /me request has returned a user, not as soon as the session
		// opens.
		return user != null;
	}

	@Override
	public boolean isAppInstalled() {
		// Not used on Android
		return false;
	}
}
