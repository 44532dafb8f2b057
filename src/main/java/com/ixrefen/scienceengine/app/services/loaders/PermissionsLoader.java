/*
 * Sets the permitted flag on model configs, looking up one config by each permission's name.
 */
package com.ixrefen.scienceengine.app.services.loaders;

import com.badlogic.gdx.utils.Logger;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.tutor.TutorData;

public class PermissionsLoader {
	/**
	 * The logger is set to the ERROR level, so only the missing-config messages are written and
	 * the info lines are filtered out.
	 */
	static Logger log = new Logger(PermissionsLoader.class.getSimpleName(), Logger.ERROR);

	public static void loadPermissions(TutorData.Permission[] permissions, IScience2DModel science2DModel) {
    if (permissions == null) {
      return;
    }
    log.info("Loading permissions");
	  for (TutorData.Permission permission : permissions) {
	    loadPermission(permission, science2DModel);
	  }
	}

	private static void loadPermission(TutorData.Permission permission,
			IScience2DModel science2DModel) {

	  String name = permission.name;
	  log.info("Loading permission: " + name + " = " + permission.permitted);
    IModelConfig<?> modelConfig = science2DModel.getConfig(name);
    // A name with no matching config is logged and skipped, so the remaining permissions still
    // load.
    if (modelConfig == null) {
      log.error("Config not found:" + name);
    } else {
      modelConfig.setPermitted(permission.permitted);
    }
	}
}
