/*
 * Connects the rule language to the running simulation. The constructor turns Box2D begin-contacts
 * into Collision events on one of the two bodies. Two parsers are built lazily from the same table
 * of built-in functions: a LaTeX-mode one used by parse for conditions, and a plain one used by
 * parseStatements for actions. bind and bindEventBodies point parsed variables at model or tutor
 * configs, or at configs on the bodies named by the current event. The event functions read the
 * current event from Science2DRules and copy its arguments into rule variables.
 */
package com.ixrefen.scienceengine.core.rules;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.screens.AbstractScreen;
import com.ixrefen.scienceengine.app.screens.NavScreen;
import com.ixrefen.scienceengine.app.services.MusicManager;
import com.ixrefen.scienceengine.app.services.ScienceSoundManager;
import com.ixrefen.scienceengine.core.controller.IConfigBody;
import com.ixrefen.scienceengine.core.controller.IModelConfig;
import com.ixrefen.scienceengine.core.model.CoreParameter;
import com.ixrefen.scienceengine.core.model.IElectroMagneticField;
import com.ixrefen.scienceengine.core.model.IParameter;
import com.ixrefen.scienceengine.core.model.IScience2DModel;
import com.ixrefen.scienceengine.core.model.Science2DBody;
import com.ixrefen.scienceengine.core.rules.lang.AbstractFunction;
import com.ixrefen.scienceengine.core.rules.lang.ExprLatexSerializer;
import com.ixrefen.scienceengine.core.rules.lang.IExpr;
import com.ixrefen.scienceengine.core.rules.lang.IFunction;
import com.ixrefen.scienceengine.core.rules.lang.IValue;
import com.ixrefen.scienceengine.core.rules.lang.IValueMap;
import com.ixrefen.scienceengine.core.rules.lang.Parser;
import com.ixrefen.scienceengine.core.rules.lang.SyntaxException;
import com.ixrefen.scienceengine.core.rules.lang.Variable;
import com.ixrefen.scienceengine.core.utils.Rand;
import com.ixrefen.scienceengine.core.view.IScience2DView;
import com.ixrefen.scienceengine.core.view.Science2DActor;
import com.ixrefen.scienceengine.core.view.SimulatedTimeScaleAction;
import com.ixrefen.scienceengine.tutor.ITutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class for Science2DRules.
 *
 */
public class RulesProcessor {
    /**
     * Standard body event names that have no config of their own. bind resolves "Body.Event" names
     * that end in one of these to the body's own config, and System_Event quietly returns false
     * for them when they are unbound.
     */
    private static final List<String> NON_CONFIG_EVENTS = Arrays.asList(
    		CoreParameter.Move.name(), CoreParameter.Connect.name(), CoreParameter.Collision.name(),
    		CoreParameter.CloneConfig.name(), CoreParameter.Rotate.name(), CoreParameter.Touch.name(),
    		CoreParameter.Proximity.name());
	/**
	 * Created on first use by getLatexParser; it holds the same built-ins as the plain parser plus
	 * one placeholder function per LaTeX operator.
	 */
	private Parser latexParser;
    /**
     * Created on first use by getParser and used for action statements; clearVariables only
     * touches this parser.
     */
    private Parser parser;
	/**
	 * Names already reported in warningOnly mode, so each unbound name is logged at most once for
	 * the life of this processor.
	 */
	private List<String> bindEventWarnings = new ArrayList<String>();
	private final IScience2DModel science2DModel;
	private final IScience2DView science2DView;
	private final Science2DRules science2DRules;

	public RulesProcessor(final IScience2DModel science2DModel, final IScience2DView science2DView,
			Science2DRules science2DRules) {
		this.science2DModel = science2DModel;
		this.science2DView = science2DView;
		this.science2DRules = science2DRules;
		// The listener set on the model's Box2D world turns each begin-contact between two known
		// bodies into a single Collision notification; the other callbacks do nothing.
		science2DModel.getBox2DWorld().setContactListener(new ContactListener(){

			@Override
			public void beginContact(Contact contact) {
			    // While events are suspended, contacts are dropped rather than queued, so a
			    // collision that starts during that time never raises an event.
			    if (RulesProcessor.this.science2DRules.isEventsSuspended()) return;
				Body b1 = contact.getFixtureA().getBody();
				Body b2 = contact.getFixtureB().getBody();

				// Each Box2D body's user data must be the String name of a Science2DBody; a body
				// with no match, or two bodies that share a namebase, produce no event.
				Science2DBody body1 = science2DModel.findBody((String) b1.getUserData());
				Science2DBody body2 = science2DModel.findBody((String) b2.getUserData());
				if (body1 == null || body2 == null || body1.namebase().equals(body2.namebase())) return;
				// Only one body is notified and it receives the other body's default config. A
				// static body always receives the event. Otherwise the lower collision ordering
				// wins, and ties go to body2: with orderings 2 and 2, body2 is notified with
				// body1's config.
				if (body1.getType() == BodyDef.BodyType.StaticBody) {
					body1.notifyEvent(CoreParameter.Collision, true, body2.findConfig((IParameter) null));
				} else if (body2.getType() == BodyDef.BodyType.StaticBody) {
					body2.notifyEvent(CoreParameter.Collision, true, body1.findConfig((IParameter) null));
				} else if (body1.getCollisionOrdering() < body2.getCollisionOrdering()){
					body1.notifyEvent(CoreParameter.Collision, true, body2.findConfig((IParameter) null));
				} else {
					body2.notifyEvent(CoreParameter.Collision, true, body1.findConfig((IParameter) null));
				}
			}

			@Override
			public void endContact(Contact contact) {
			}

			@Override
			public void preSolve(Contact contact, Manifold oldManifold) {
			}

			@Override
			public void postSolve(Contact contact, ContactImpulse impulse) {
			}

		});

	}

    /**
     * Only the plain statement parser is cleared, and it is created first if it does not exist
     * yet; variables held by the LaTeX condition parser are not affected.
     */
    public void clearVariables() {
        getParser().clearVariables();
    }

    /**
     * Conditions go through the LaTeX-mode parser. A syntax error is logged and rethrown
     * unchecked, while parseStatements swallows the error instead.
     */
    public Parser.Lambda parse(String condition, IValueMap valueMap) {
        try {
            return getLatexParser().parseString(condition, valueMap);
        } catch (SyntaxException e) {
            Gdx.app.error("com.ixrefen.scienceengine", "Parsing error: " + condition, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * If any statement fails to parse, the whole list is replaced by an empty one, so none of the
     * actions in that string run.
     */
    public List<Parser.Lambda> parseStatements(String actions, IValueMap valueMap) {
        List<Parser.Lambda> list;
        try {
            list = getParser().parseStatements(actions, valueMap);
        } catch (SyntaxException e) {
            Gdx.app.error("com.ixrefen.scienceengine", "Could not parse", e);
            list = Collections.emptyList();
        }
        return list;
    }

	/** Bind each variable to a real model config body that is active
	 * Binding maps names of form [bodyName].parameter to the corresponding
	 * IModelConfig values.
	 * Local scope is searched to find the corresponding body name first - eg. A1 -> body1
	 * It then looks for the parameter on that body.
	 * @param condition
	 */
	public void bindEventBodies(Parser.Lambda condition,
			Collection<Variable> eventVariables) {
		// bindingDone is set first and then cleared again whenever a variable binds to an event
		// body. A condition that refers to event bodies is therefore rebound on every call, since
		// those bodies change with each event, while any other condition is scanned only once.
		if (condition == null || condition.bindingDone) return;
		condition.bindingDone = true;
		for (Variable variable: condition.getVariables()) {
			String configName = variable.name();
			// Splitting at the last dot: "A1.Charge" gives bodyName "A1" and param ".Charge", so
			// the lookup is findConfig("Charge"). A plain "A1" gives an empty param and binds to
			// the body's default config.
			int pos = configName.lastIndexOf(".");
			String bodyName;
			if (pos == -1)
				bodyName = configName;
			else
				bodyName = configName.substring(0, pos);
			IConfigBody eventBody = null;
			// Only COMMAND configs whose event variable has exactly the local body name are
			// considered. If several match, the last one in iteration order supplies the body.
			for (Variable eventVariable : eventVariables) {
				if (eventVariable.getValue() instanceof IModelConfig) {
					IModelConfig<?> modelConfig = (IModelConfig<?>) eventVariable.getValue(); 
					if (modelConfig.getConfigType() == IModelConfig.ConfigType.COMMAND &&
						eventVariable.name().equals(bodyName)) {
						eventBody = modelConfig.getBody();
					}
				}
			}
			if (eventBody != null) {
                condition.bindingDone = false;
				String param = configName.substring(bodyName.length());
				IModelConfig<?> config;
				if (param.length() == 0) {
					config = eventBody.findConfig((IParameter) null);
				} else {
					config = eventBody.findConfig(param.substring(1));
				}
				if (config != null) {
					variable.setValue(config);
				} else {
					Gdx.app.error("com.ixrefen.scienceengine", "Could not bind: " + configName);
				}
			}
		}
	}

	/** Bind each variable to a real model config body that is active
	 * @param condition
	 */
	public void bind(Parser.Lambda condition, ITutor activeTutor, boolean warningOnly) {
		// Names are resolved in a fixed order, and the first hit wins: the model config with the
		// full name, then a "Tutor." name relative to the active tutor, then the tutor chain
		// upward, and finally a standard event on a named body.
		if (condition == null) return;

		for (Variable variable: condition.getVariables()) {
			String name = variable.name();
			IModelConfig<?> config = science2DModel.getConfig(name);
			if (config != null) {
				variable.setValue(config);
				continue;
			}
            // The tutor id is cut after its first "$": for an id "Lesson$T1", "Tutor.Run" becomes
            // "T1.Run". An id without "$" is used whole. activeTutor must not be null on this
            // path.
            if (name.startsWith("Tutor.")) {
                // Refers to tutor in local scope
                // ex. Tutor.Run -> <localId>.Run
                String id = activeTutor.getId();
                String localId = id.substring(id.indexOf("$") + 1);
                config = activeTutor.findConfig(localId  + name.substring("Tutor".length()));
                if (config != null) {
                    variable.setValue(config);
                    continue;
                }
            }
			// First search upwards from the current tutor to the root tutor
			for (ITutor tutor = activeTutor; tutor != null; tutor = tutor.getParentTutor()) {
                if (config != null) break;
			    config = tutor.findConfig(name);
			}
			if (config != null) {
				variable.setValue(config);
				continue;
			} 
			// Unresolved names without a dot are left untouched and produce no warning.
			if (name.contains(".")) {
			    int pos = name.lastIndexOf(".");
			    String bodyName = name.substring(0, pos);
			    String eventName = name.substring(pos + 1);
			    // Check if it is a standard event
			    if (NON_CONFIG_EVENTS.contains(eventName)) {
			        variable.setValue(science2DModel.getConfig(bodyName));
			        continue;
			    } 
			    // Already bound to a config - do nothing
			    if (variable.getValue() instanceof IModelConfig<?>) continue;
			    // In warningOnly mode each name is recorded once, and names on "Body" are recorded
			    // but never logged. Otherwise an error is logged on every call.
			    if (warningOnly) {
			        if (!bindEventWarnings.contains(name)) {
			            bindEventWarnings.add(name);
			            if ("Body".equals(bodyName))
			                continue;
			            Gdx.app.error("com.ixrefen.scienceengine", "Warning: Could not bind rule event: " + name);
			        }
			    } else {
			        Gdx.app.error("com.ixrefen.scienceengine", "Could not bind rule event: " + name);
			    }
			}
		}
	}

    /**
     * Each call builds a fresh function table, so the two parsers hold separate function
     * instances. The three vectors are reused by FieldMagnitude across all evaluations from this
     * parser. View commands are captured as they are when the table is built.
     */
    private Parser createParser() {
        final Vector2 tmpVector2 = new Vector2();
        final Vector3 bField = new Vector3();
        final Vector3 eField = new Vector3();
        
        Parser parser = new Parser();
		Map<String, IFunction<?>> functions = new HashMap<String, IFunction<?>>();
		AggregatorFunctions aggregatorFunctions = new AggregatorFunctions(science2DRules);
		// Aggregator functions go in first, so any later put with the same name replaces them.
		for (Map.Entry<String, IFunction<Float>> aggregatorEntry : aggregatorFunctions.getFunctions().entrySet()) {
			functions.put(aggregatorEntry.getKey(), aggregatorEntry.getValue());
		}
        // Takes any number of arguments: the first is the event variable and the rest receive the
        // event's arguments. An unbound variable matches by name alone, and only when the event
        // carries no arguments.
        functions.put("System_Event", new AbstractFunction<Boolean>(-1) {
            @SuppressWarnings({ "unchecked", "rawtypes" })
            @Override
            public Boolean eval(IValue aggregate, IExpr... args) {
                Event event = science2DRules.getCurrentEvent();
                if (event == null) return false;
                Variable variable = (Variable) args[0];
                if (isSimpleEventMatch(event, variable) && event.getArgs().length == 0) {
                    return true;
                } 
                // When the variable is bound, body and parameter must match. A non-vector config
                // then needs exactly one rule argument per event argument plus the variable; with
                // 2 event args, args.length must be 3. A vector config needs args.length no larger
                // than the event's argument count.
                if (variable.getValue() instanceof IModelConfig) {
                    IModelConfig<?> ruleConfig = (IModelConfig<?>) variable.getValue();
                    if (!isConfigEventMatch(event, variable, ruleConfig)) return false;
                    Object[] eventArgs = event.getArgs();
                    // One less arg is ok - as they are passed back in args
                    if (args.length != eventArgs.length + 1 &&
                        ruleConfig.getType() != IExpr.Type.VECTOR) return false;
                    if (ruleConfig.getType() == IExpr.Type.VECTOR && args.length > eventArgs.length) {
                        return false;
                    }

                    // IValue event arguments are assigned directly. For a vector config, the first
                    // raw argument and all after it are packed into one float array of at least 3
                    // slots, and the loop stops there. For example, two raw floats at i=0 give {a,
                    // b, 0}. Raw values must unbox as Float.
                    for (int i = 0; i < eventArgs.length; i++) {
                        if (eventArgs[i] instanceof IValue) {
                            ((Variable) args[i+1]).setValue((IValue) eventArgs[i]);
                        } else if (ruleConfig.getType() == IExpr.Type.VECTOR) {
                            float[] values = new float[Math.max(eventArgs.length - i, 3)];
                            for (int j = 0; i + j < eventArgs.length; j++) {
                                values[j] = (float) eventArgs[i + j];
                            } 
                            (( Variable) args[i+1]).getValue().set(values);
                            break;
						} else {
							(( Variable) args[i+1]).getValue().set(eventArgs[i]);
						}
					}
					return true;
				} else {
					// An unbound variable that fails the simple match returns false. Standard
					// event names do so silently, and any other name is logged as a bad event.
					String name = variable.name();
					int pos = name.lastIndexOf(".");
					String eventName = name.substring(pos + 1);
					if (NON_CONFIG_EVENTS.contains(eventName)) {
						return false;
					} else {
						Gdx.app.error("com.ixrefen.scienceengine", "Bad NON-event in rule: " + variable);
					}
				}
				return false;
			}
		});
		// Checks only whether the event matches and ignores its arguments. If the names differ,
		// the variable's value is treated as a config.
		functions.put("IsEvent", new AbstractFunction<Boolean>(1) {
			@Override
			public Boolean eval(IValue aggregate, IExpr... args) {
				Event event = science2DRules.getCurrentEvent();
				if (event == null) return false;
				Variable variable = (Variable) args[0];
				if (isSimpleEventMatch(event, variable)) {
					return true;
				} else {
					IModelConfig<?> ruleConfig = (IModelConfig<?>) variable.getValue();
					return isConfigEventMatch(event, variable, ruleConfig);
				}
			}
		});
		// Reads the libGDX touch state at the moment of evaluation, so the result depends on when
		// the rule runs.
		functions.put("IsTouched", new AbstractFunction<Boolean>(0) {
			@Override
			public Boolean eval(IValue aggregate, IExpr... args) {
				return Gdx.input.isTouched();
			}
		});
		// Returns 1 so a log call can sit inside an expression or statement that needs a value.
		functions.put("Log", new AbstractFunction<Float>(2, String.class, Object.class) {
			@Override
			public Float eval(IValue aggregate, IExpr... args) {
				validateArgs(args);
				Gdx.app.log("com.ixrefen.scienceengine", "Rules log: " + args[0].svalue() +
						" = " + args[1].svalue());
                return 1f;
			}
		});
		// Indices are truncated to int, and the end index is exclusive: SubStr("Hello", 1, 3)
		// gives "el".
		functions.put("SubStr", new AbstractFunction<String>(3, String.class, Float.class, Float.class) {
			@Override
			public String eval(IValue aggregate, IExpr... args) {
				validateArgs(args);
				return args[0].svalue().substring((int) args[1].fvalue(), (int) args[2].fvalue());
			}
            @Override
            public IExpr.Type getType() {
                return IExpr.Type.STRING;
            }
		});
		// The first argument is the number and the second is a format pattern; formatting is left
		// to the platform adapter.
		functions.put("Str", new AbstractFunction<String>(2, Float.class, String.class) {
			@Override
			public String eval(IValue aggregate, IExpr... args) {
				validateArgs(args);
				return AbstractLearningGame.getPlatformAdapter().formatNumber(
				        args[0].fvalue(), args[1].svalue());
			}
            @Override
            public IExpr.Type getType() {
                return IExpr.Type.STRING;
            }
		});
		// Truncates toward zero, so 2.7 gives 2 and -2.7 gives -2.
		functions.put("Int", new AbstractFunction<Float>(1, Float.class) {
			@Override
			public Float eval(IValue aggregate, IExpr... args) {
				validateArgs(args);
				return (float)(int) args[0].fvalue();
			}
            @Override
            public IExpr.Type getType() {
                return IExpr.Type.FLOAT;
            }
		});
		// Both operands are truncated before Java's int remainder: Mod(7.9, 3) gives 1, and the
		// sign follows the first operand. A divisor that truncates to 0 throws
		// ArithmeticException.
		functions.put("Mod", new AbstractFunction<Float>(2, Float.class, Float.class) {
			@Override
			public Float eval(IValue aggregate, IExpr... args) {
				validateArgs(args);
				int f1 = (int) args[0].fvalue();
				int f2 = (int) args[1].fvalue();
				return (float) (f1 % f2);
			}
            @Override
            public IExpr.Type getType() {
                return IExpr.Type.FLOAT;
            }
		});
        // The config's body is cast to a field consumer. A null body yields 0; otherwise a
        // magnetic field of (3, 4, z) yields 5.
        functions.put("FieldMagnitude", new AbstractFunction<Float>(1, IModelConfig.class) {
			@SuppressWarnings("unchecked")
			@Override
            public Float eval(IValue aggregate, IExpr... args) {
                validateArgs(args);
                IModelConfig<?> config = (IModelConfig<?>) ((Variable) args[0]).getValue();
                IElectroMagneticField.Consumer consumer = (IElectroMagneticField.Consumer) config.getBody();
                float magnitude = 0;
                if (consumer == null) {
                    magnitude = 0;
                } else {
                    // The magnetic field's x and y components give the magnitude; the electric
                    // field is not used.
                    consumer.getEMField(eField, bField);
                    tmpVector2.set(bField.x, bField.y);
                    magnitude = tmpVector2.len();
                }
                return magnitude;
            }
        });
        // Gives the current rule's scope as a float.
        functions.put("TutorIndex", new AbstractFunction<Float>(0) {
            @Override
            public Float eval(IValue aggregate, IExpr... args) {
            	return (float)science2DRules.getCurrentRule().getScope();
            }
        }) ;
		// Each view command becomes a zero-argument function under its own name. Evaluating it
		// runs the command and yields 0. A command named like a later built-in, such as PlaySound,
		// is replaced by that built-in.
		for (final IModelConfig<?> command: science2DView.getCommands()) {
			functions.put(command.getName(), new AbstractFunction<Float>(0) {

				@Override
				public Float eval(IValue aggregate, IExpr... args) {
					command.doCommand();
					return 0.0f;
				}
				
			});
		}
		// The argument must be the exact name of a sound constant; valueOf throws
		// IllegalArgumentException otherwise. The same rule holds for PlayMusic and StopSound.
		functions.put("PlaySound", new AbstractFunction<Boolean>(1, String.class) {
			@Override
			public Boolean eval(IValue aggregate, IExpr... args) {
				validateArgs(args);
				AbstractLearningGame.getInstance().getSoundManager().
					play(ScienceSoundManager.ScienceEngineSound.valueOf(args[0].svalue()));
				return true;
			}
		});
		functions.put("PlayMusic", new AbstractFunction<Boolean>(1, String.class) {
			@Override
			public Boolean eval(IValue aggregate, IExpr... args) {
				validateArgs(args);
				AbstractLearningGame.getInstance().getMusicManager().
					play(MusicManager.ScienceEngineMusic.valueOf(args[0].svalue()), false);
				return true;
			}
		});
		functions.put("StopSound", new AbstractFunction<Boolean>(1, String.class) {
			@Override
			public Boolean eval(IValue aggregate, IExpr... args) {
				validateArgs(args);
				AbstractLearningGame.getInstance().getSoundManager().
					stop(ScienceSoundManager.ScienceEngineSound.valueOf(args[0].svalue()));
				return true;
			}
		});
		// Speak and Ask both call speak; only the ask flag passed to the speech bubble differs.
		functions.put("Speak", new AbstractFunction<Boolean>(-1, String.class) {
			@Override
			public Boolean eval(IValue aggregate, IExpr... args) {
				validateArgs(args);
				return speak(false, args);
			}
		});
		functions.put("Ask", new AbstractFunction<Boolean>(-1, String.class) {
			@Override
			public Boolean eval(IValue aggregate, IExpr... args) {
				validateArgs(args);
				return speak(true, args);
			}
		});
		// Does nothing and yields true.
		functions.put("Skip", new AbstractFunction<Boolean>(0) {
			@Override
			public Boolean eval(IValue aggregate, IExpr... args) {
				return true;
			}
        });
		// The current screen must be a NavScreen, otherwise the cast throws.
		functions.put("InvokeTutor", new AbstractFunction<Boolean>(1, String.class) {
			@Override
			public Boolean eval(IValue aggregate, IExpr... args) {
				validateArgs(args);
				String tutorId = args[0].svalue();

				NavScreen screen = (NavScreen) AbstractLearningGame.getAbstractScreen();
				screen.invokeTutor(tutorId);
				return true;
			}
		});
		functions.put("InvokeDialog", new AbstractFunction<Boolean>(1, String.class) {
			@Override
			public Boolean eval(IValue aggregate, IExpr... args) {
				validateArgs(args);
				String menuString = args[0].svalue();

				AbstractScreen screen = AbstractLearningGame.getAbstractScreen();
				screen.invokeDialog(menuString);
				return true;
			}
		});
		// NaN components are skipped and the sum is kept in double: (3, NaN, 4) gives 5.
		functions.put("L2Norm", new AbstractFunction<Float>(1, float[].class) {

            @Override
            public Float eval(IValue aggregate, IExpr... args) {
                validateArgs(args);
                
                double sq = 0;
                float[] vector = args[0].vvalue();
                for (float component: vector) {
                    if (Float.isNaN(component)) continue;
                    sq += component * component;
                }
                return (float) Math.sqrt(sq);
            }
            
		});
		// Yields true only when the permission actually changes, and false if the config already
		// had that value.
		functions.put("Permitted", new AbstractFunction<Boolean>(2, IModelConfig.class, Boolean.class) {
			@Override
			public Boolean eval(IValue aggregate, IExpr... args) {
				validateArgs(args);
				IModelConfig<?> config = (IModelConfig<?>) ((Variable) args[0]).getValue();
				boolean isPermitted = args[1].bvalue();
				if (config.isPermitted() != isPermitted) {
					config.setPermitted(isPermitted);
					return true;
				} else {
					return false;
				}
			}
		});
		// The second argument is evaluated when the timed action ends, not when Delay is called.
		// The action is attached to the current rule's tutor actor, so it advances with that
		// actor's act calls, while Delay itself returns true at once.
		functions.put("Delay", new AbstractFunction<Boolean>(2, Float.class, IExpr.class) {
			@Override
			public Boolean eval(IValue aggregate, final IExpr... args) {
				validateArgs(args);
				float duration = args[0].fvalue();
				Actor tutor = (Actor) science2DRules.getCurrentRule().getTutor();
				tutor.addAction(new TemporalAction(duration) {
					@Override
					protected void update(float percent) {
					}
					@Override
					protected void end() {
						args[1].bvalue();
					}
				});
				return true;
			}
		});
		// The variable's current value is the starting point and the action is attached to the
		// stage root. FLOAT interpolates linearly: from 0 to 10, percent 0.25 gives 2.5. STRING
		// and BOOL jump to the end value only when percent reaches 1. VECTOR interpolates each
		// component. Any other type yields false.
		functions.put("Transition", new AbstractFunction<Boolean>(3, Variable.class, Object.class, Float.class) {
			@Override
			public Boolean eval(IValue aggregate, IExpr... args) {
				validateArgs(args);
				Actor root = ((Stage) science2DView).getRoot();
				Variable var = (Variable) args[0];
				final Variable finalVar = var;
				switch (var.getType()) {
				case FLOAT:
					final double begin = args[0].fvalue();
					final double end = args[1].fvalue();
					float duration = args[2].fvalue();
					root.addAction(new SimulatedTimeScaleAction(science2DModel, new TemporalAction(duration) {
						@Override
						protected void update(float percent) {
							finalVar.setValue((float)(begin + (end-begin) *percent));
						}
					}));
					return true;
				case STRING:
					final String endString = args[1].svalue();
					duration = args[2].fvalue();
					root.addAction(new SimulatedTimeScaleAction(science2DModel, new TemporalAction(duration) {
						@Override
						protected void update(float percent) {
							if (percent == 1f)
								finalVar.setValue(endString);
						}
					}));
					return true;
				case BOOL:
					final boolean endBool = args[1].bvalue();
					duration = args[2].fvalue();
					root.addAction(new SimulatedTimeScaleAction(science2DModel, new TemporalAction(duration) {
						@Override
						protected void update(float percent) {
							if (percent == 1f)
								finalVar.setValue(endBool);
						}
					}));
					return true;
				case VECTOR:
					final float[] beginVector = args[0].vvalue();
					final float[] endVector = args[1].vvalue();
					duration = args[2].fvalue();
					root.addAction(new SimulatedTimeScaleAction(science2DModel, new TemporalAction(duration) {
						// One array, sized from the start vector, is reused and handed to the
						// variable on every update.
						final float[] current = new float[beginVector.length];
						
						@Override
						protected void update(float percent) {
							for (int i = 0; i < current.length; i++) {
								current[i] = (float) (beginVector[i] + (endVector[i]-beginVector[i]) *percent);
							}
							finalVar.setValue(current);
						}
					}));
					return true;
				default:
					break;
				}
				return false;
			}
		});
		// The variable must hold a config of its type. Floats and vectors get values inside the
		// config's low/high range, strings a random entry of its list, and booleans true when
		// Rand.random(0, 1) returns 1.
		functions.put("Randomize", new AbstractFunction<Boolean>(1, Variable.class) {
			@Override
			public Boolean eval(IValue aggregate, IExpr... args) {
				validateArgs(args);
				Variable var = (Variable) args[0];
				switch (var.getType()) {
				case FLOAT:
					@SuppressWarnings("unchecked")
					IModelConfig<Float> config = (IModelConfig<Float>) var.getValue();
					config.set(randomValue(config.getLow(), config.getHigh()));
					return true;
				case STRING:
					@SuppressWarnings("unchecked")
					IModelConfig<String> configString = (IModelConfig<String>) var.getValue();
					String[] listValues = configString.getList();
					int index = Rand.random(0, listValues.length - 1);
					configString.set(listValues[index]);
					return true;
				case BOOL:
					@SuppressWarnings("unchecked")
					IModelConfig<Boolean> configBool = (IModelConfig<Boolean>) var.getValue();
					configBool.setValue(Rand.random(0, 1) == 1 ? true : false);
					return true;
				case VECTOR:
					@SuppressWarnings("unchecked")
					IModelConfig<float[]> configVector = (IModelConfig<float[]>) var.getValue();
					float[] values = new float[configVector.getLow().length];
					for (int i = 0; i < values.length; i++) {
						values[i] = randomValue(configVector.getLow()[i], configVector.getHigh()[i]);
					}
					configVector.set(values);
					return true;
				default:
					break;
				}
				return false;
			}
			// A tenth of the range is kept clear at each end and the result is rounded to a
			// multiple of that tenth. For lo 0 and hi 10, delta is 1, the sample lies in [1, 9],
			// and 4.6 becomes 5.
			private float randomValue(float lo, float hi) {
				float delta = (hi - lo)*0.1f;
				float value = Rand.random(lo+delta, hi - delta);
				return (float) (Math.round(value/delta) * delta);
			}
		});
		// The effect actor is added to the parent of the current rule's tutor and placed at the
		// body's position with angle 0. After a 2 second delay, a one-shot action removes it.
		functions.put("ShowParticleEffect", new AbstractFunction<Boolean>(2, IModelConfig.class, String.class) {
			@Override
			public Boolean eval(IValue aggregate, IExpr... args) {
				validateArgs(args);
				final Science2DActor particleEffectActor = science2DView.createParticleEffectActor(args[1].svalue());
				ITutor tutor = science2DRules.getCurrentRule().getTutor();
				((Group)tutor.getParentTutor()).addActor(particleEffectActor);
				Science2DBody body = (Science2DBody) ((IModelConfig<?>) ((Variable) args[0]).getValue()).getBody();
				particleEffectActor.getBody().setPositionAndAngle(body.getPosition(), 0);
				particleEffectActor.addAction(Actions.sequence(Actions.delay(2),
						new Action() {

							@Override
							public boolean act(float delta) {
								particleEffectActor.remove();
								return true;
							}
					
				}));
				return true;
			}
		});
		// Bounds are truncated to int, and a high bound below the low one collapses to the low
		// one: RandomInt(5, 2) calls Rand.random(5, 5).
		functions.put("RandomInt", new AbstractFunction<Float>(2, Float.class, Float.class) {
			@Override
			public Float eval(IValue aggregate, IExpr... args) {
				validateArgs(args);
				int lo = (int) args[0].fvalue();
				int hi = (int) args[1].fvalue();
				return (float) Rand.random(lo, Math.max(lo, hi));
			}
		});
		// Same clamping as RandomInt, but the bounds stay as floats.
		functions.put("Random", new AbstractFunction<Float>(2, Float.class, Float.class) {
			@Override
			public Float eval(IValue aggregate, IExpr... args) {
				validateArgs(args);
                float lo = args[0].fvalue();
                float hi = args[1].fvalue();
				return Rand.random(lo, Math.max(lo, hi));
			}
		});
		parser.allowFunctions(functions);
        return parser;
    }

    /**
     * The plain parser is built on first use and then reused for all statement parsing and
     * clearVariables.
     */
    private Parser getParser() {
        if (parser == null) {
            parser = createParser();
        }
        return parser;
    }

    /**
     * Built on first use: a full parser is created, switched to LaTeX mode, and then given one
     * placeholder function per serializer operator with that operator's arity.
     */
    public Parser getLatexParser() {
        if (latexParser == null) {
            latexParser = createParser();
            latexParser.setLatexMode(true);

            Map<String, IFunction<?>> functions = new HashMap<String, IFunction<?>>();
    		for (ExprLatexSerializer.Operator op : ExprLatexSerializer.Operator.values()) {
    		    functions.put(op.name, new AbstractFunction<>(op.arity));
    		}
    		latexParser.allowFunctions(functions);
    		return latexParser;
        }
        return latexParser;
    }

	/**
	 * The first argument is the message key and the rest become format arguments. The literal "ME"
	 * is replaced by the active user's name in upper case. The text is looked up with the
	 * "-action" prefix and shown in a speech bubble.
	 */
	private Boolean speak(boolean ask, IExpr... args) {
		String msg = args[0].svalue();
		Object[] msgArgs = new Object[args.length-1];
		for(int i = 1; i < args.length; i++) {
			String s = args[i].svalue();
			if (s.equals("ME")) {
				String name = AbstractLearningGame.getInstance().
					getProfileManager().getActiveUserProfile().getName();
				s = name.toUpperCase();
			}
			msgArgs[i-1] = s;
		}
		AbstractScreen screen = AbstractLearningGame.getAbstractScreen();  
		String msgString = AbstractLearningGame.getMsg().getFPMessage("-action", msg, msgArgs);
		screen.displaySpeechBubble(ask, msgString, Fixture.STATUS_COLOR, false, 0, null);
		return true;
	}

    /**
     * Applies only to unbound variables, and compares the event name with the full variable name.
     */
    public static boolean isSimpleEventMatch(Event event, Variable variable) {
        if (variable.getValue() instanceof IModelConfig<?>) return false;
        return event.getName().equals(variable.name());
    }

    /**
     * The body matches if it is the event's body or actor, or shares its namebase. The parameter
     * then matches by identity or by name against the text after the variable's last dot. For
     * example, "Magnet.Move" matches a Move event on a body with the same namebase.
     */
    public static boolean isConfigEventMatch(Event event, Variable variable,
            IModelConfig<?> ruleConfig) {
        boolean matched = false;
        if (ruleConfig.getBody() == event.getBody() ||
        	ruleConfig.getBody() == event.getActor() ||
            (event.getBody() != null &&
             ruleConfig.getBody() != null && 
             ruleConfig.getBody().namebase().equals(event.getBody().namebase()))) {
            int pos = variable.name().lastIndexOf(".");
            String paramName = variable.name().substring(pos + 1);
            // Match exactly or match name, if other is null - body event
            if (ruleConfig.getParameter() == event.getParameter() ||
            	event.getParameter().name().equals(paramName)) {
            	matched = true;
            }
        }
        return matched;
    }

}
