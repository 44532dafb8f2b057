package com.ixrefen.scienceengine.core.rules;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.ixrefen.scienceengine.core.controller.IConfigBody;
import com.ixrefen.scienceengine.core.model.IParameter;

import java.util.Arrays;

/**
 * Class representing an event. Event could be a system event or an event caused
 * directly by a physical interaction of the user with the actor/body.
 * The event can have args and a parameter.
 * 
 * Events are pooled - obtain them through init and release them with free.
 */
public class Event implements Pool.Poolable {
	/**
	 * At most one of body and actor is set. Each init clears the other.
	 */
	private IConfigBody body; // if caused by a body
	private Actor actor;      // if caused by a scene2d actor - no body
	private IParameter parameter;
	private Object[] args;
	private boolean systemEvent;
    
	public IConfigBody getBody() {
		return body;
	}

	public IParameter getParameter() {
		return parameter;
	}

	public Object[] getArgs() {
		return args;
	}

    public Actor getActor() {
        return actor;
    }

	public boolean isSystemEvent() {
		return systemEvent;
	}

	/**
	 * The event is taken from the pool and every field is overwritten, so no state carries over
	 * from an earlier use.
	 */
	public static Event init(IConfigBody body, IParameter parameter, boolean systemEvent,
			Object... args) {
		Event e = Pools.obtain(Event.class);
		e.body = body;
		e.actor = null;
		e.parameter = parameter;
		// The varargs array is stored as given, not copied.
		e.args = args;
		e.systemEvent = systemEvent;
		return e;
	}

    public static Event init(Actor actor, IParameter parameter, boolean systemEvent,
            Object... args) {
        Event e = Pools.obtain(Event.class);
        e.actor = actor;
        e.body = null;
        e.parameter = parameter;
        e.args = args;
        e.systemEvent = systemEvent;
        return e;
    }

	public String toString() {
		String str = "";
		str += body != null ? "Body: " + body.name() : actor != null ? "Actor: " + actor.getName() : "";
		str += parameter != null ? " Parameter: " + parameter.name() : "";
		str += (args != null) ? " Args: " + Arrays.asList(args) : "";
		return str;
	}
	
	/**
	 * The name has the form Source.Parameter. A missing source falls back to System and a missing
	 * parameter falls back to Event.
	 */
	public String getName() {
	    return (body != null ? body.name() : actor != null ? actor.getName() : "System")
	            + "." + (parameter != null ? parameter.name() : "Event");
	}

	/**
	 * The systemEvent flag is not cleared here. Both init methods always set it again.
	 */
	public void reset() {
		body = null;
		actor = null;
		parameter = null;
		args = null;
	}
	
	/**
	 * After free, this object may be handed out again by the pool, so no reference to it should be
	 * kept.
	 */
	public void free() {
		Pools.free(this);
	}
}
