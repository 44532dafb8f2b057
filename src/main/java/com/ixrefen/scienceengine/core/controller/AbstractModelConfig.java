/*
 * Stores a config's identity (type, body, parameter, derived name) and turns its value into the
 * float, string, bool and vector forms that the rules language reads, and back again through set.
 * Every read goes through getValue and every write through setValue, so a subclass that overrides
 * both to reach its body still gets setStrValue, doCommand and all the conversions. The
 * constructor reads its varargs according to the config type to set the range and the first value.
 */
package com.ixrefen.scienceengine.core.controller;

import com.ixrefen.scienceengine.core.model.IParameter;
import com.ixrefen.scienceengine.core.rules.lang.ExprVisitor;

import java.util.Arrays;

/**
 * Base of every config. Subclasses override getValue/setValue to read and write their body; the
 * defaults keep the value here. Values given to the constructor are: {low, high} for RANGE and
 * VECTOR, the initial value for TOGGLE and TEXT, the choices for LIST.
 * Note: anonymous subclasses call methods of their enclosing body unqualified, so this class
 * declares no isActive() or getModel().
 */
public abstract class AbstractModelConfig<T> implements IModelConfig<T> {
	private final ConfigType configType;
	private final IConfigBody body;
	private final IParameter parameter;
	private final String name;
	private final String label;
	private String textureName;
	/**
	 * Never null: a null varargs array becomes an empty one.
	 */
	private final Object[] values;
	private T low, high;
	private T value;
	/**
	 * Starts false, so no config is available until setPermitted(true) is called.
	 */
	private boolean permitted;

	@SuppressWarnings("unchecked")
	public AbstractModelConfig(ConfigType configType, IConfigBody body, IParameter parameter,
			String label, Object... values) {
		this.configType = configType;
		this.body = body;
		this.parameter = parameter;
		this.name = parameter == null ? body.name() : body.name() + "." + parameter.name();
		this.label = label;
		this.values = values == null ? new Object[0] : values;
		switch (configType) {
		case RANGE:
			if (this.values.length >= 2) {
				// Numbers of any kind become Float bounds: the ints 0 and 10 give low 0.0f and
				// high 10.0f.
				setRange((T) (Float) ((Number) this.values[0]).floatValue(),
						(T) (Float) ((Number) this.values[1]).floatValue());
			}
			// A range starts at its low end, which is null when fewer than two values were given.
			value = low;
			break;
		case VECTOR:
			if (this.values.length >= 2) {
				setRange((T) this.values[0], (T) this.values[1]);
			}
			break;
		case TEXT:
			// Two or more TEXT values also give a low and high.
			if (this.values.length >= 2) {
				setRange((T) this.values[0], (T) this.values[1]);
			}
			// fall through: the first value is also the initial one
		case TOGGLE:
		case LIST:
			// A TEXT of "abc" starts as "abc", and a LIST starts at its first choice; none given
			// means null.
			value = this.values.length > 0 ? (T) this.values[0] : null;
			break;
		default:
			break;
		}
	}

	/**
	 * A COMMAND config shown as a button with the given icon.
	 */
	public AbstractModelConfig(String textureName, IConfigBody body, IParameter parameter, String label) {
		this(ConfigType.COMMAND, body, parameter, label);
		// Set after this(...) has run; every other config keeps a null textureName.
		this.textureName = textureName;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setStrValue(String strValue) {
		// Compares the string with each value's name (an enum's name, otherwise its
		// String.valueOf), so "NORTH" selects a constant NORTH among the values.
		for (Object v : values) {
			if (v != null && nameOf(v).equals(strValue)) {
				setValue((T) v);
				return;
			}
		}
		// No match: the raw string is stored only when the values are strings or there are none;
		// otherwise, such as an unknown name in an enum list, the value stays as it was.
		if (values.length == 0 || values[0] instanceof String) {
			setValue((T) strValue);
		}
	}

	@Override
	public void doCommand() {
		// Writes the current value back, which runs a subclass's setValue; in this class it
		// changes nothing.
		setValue(getValue());
	}

	public void setRange(T low, T high) {
		this.low = low;
		this.high = high;
	}

	@Override
	public T getLow() {
		return low;
	}

	@Override
	public T getHigh() {
		return high;
	}

	@Override
	public String[] getList() {
		// Only a LIST has choices; every other type gets an empty array, never null.
		if (configType != ConfigType.LIST) return new String[0];
		String[] list = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			list[i] = nameOf(values[i]);
		}
		return list;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IParameter getParameter() {
		return parameter;
	}

	@Override
	public IConfigBody getBody() {
		return body;
	}

	@Override
	public ConfigType getConfigType() {
		return configType;
	}

	public String getLabel() {
		return label;
	}

	public String getTextureName() {
		return textureName;
	}

	@Override
	public boolean isPermitted() {
		return permitted;
	}

	@Override
	public void setPermitted(boolean permitted) {
		this.permitted = permitted;
	}

	@Override
	public boolean isAvailable() {
		// Both must hold: permitted from outside and possible according to isPossible.
		return isPermitted() && isPossible();
	}

	@Override
	public boolean isSensor() {
		return false;
	}

	@Override
	public boolean hasProbeMode() {
		return false;
	}

	@Override
	public void setProbeMode() {
	}

	@Override
	public String toLocalizedString() {
		return body.name() + " " + (parameter != null ? parameter.toString() : "");
	}

	// ---------------- IValue: a config as a value in the rules language ----------------
	@Override
	public Type getType() {
		switch (configType) {
		case RANGE: return Type.FLOAT;
		case TOGGLE: return Type.BOOL;
		case VECTOR: return Type.VECTOR;
		// TEXT reports FLOAT while it holds a number, so its type can change with its value.
		case TEXT: return getValue() instanceof Number ? Type.FLOAT : Type.STRING;
		default: return Type.STRING;
		}
	}

	@Override
	public float fvalue() {
		Object v = getValue();
		if (v instanceof Number) return ((Number) v).floatValue();
		if (v instanceof Boolean) return ((Boolean) v) ? 1 : 0;
		// A vector reads as its first component, or NaN when it is empty; text that does not parse
		// also gives NaN.
		if (v instanceof float[]) return ((float[]) v).length > 0 ? ((float[]) v)[0] : Float.NaN;
		try {
			return Float.parseFloat(svalue());
		} catch (NumberFormatException e) {
			return Float.NaN;
		}
	}

	@Override
	public String svalue() {
		Object v = getValue();
		if (v == null) return "";
		if (v instanceof float[]) return Arrays.toString((float[]) v);
		return nameOf(v);
	}

	@Override
	public boolean bvalue() {
		Object v = getValue();
		if (v instanceof Boolean) return (Boolean) v;
		float f = fvalue();
		// NaN counts as false, so the text "abc" is false and "2" is true.
		return !Float.isNaN(f) && f != 0;
	}

	@Override
	public float[] vvalue() {
		Object v = getValue();
		if (v instanceof float[]) return (float[]) v;
		float f = fvalue();
		// A scalar read as a vector fills all three components: 2 gives [2, 2, 2].
		return new float[] {f, f, f};
	}

	@SuppressWarnings("unchecked")
	@Override
	public void set(Object o) {
		switch (configType) {
		case RANGE:
			// RANGE takes numbers, booleans (true is 1) or numeric text; other text throws
			// NumberFormatException.
			setValue((T) Float.valueOf(o instanceof Number ? ((Number) o).floatValue()
					: o instanceof Boolean ? ((Boolean) o ? 1 : 0) : Float.parseFloat(String.valueOf(o))));
			break;
		case TOGGLE:
			setValue((T) Boolean.valueOf(o instanceof Boolean ? (Boolean) o
					: o instanceof Number ? ((Number) o).floatValue() != 0 : Boolean.parseBoolean(String.valueOf(o))));
			break;
		case LIST:
			if (o instanceof String) {
				setStrValue((String) o);
			} else {
				setValue((T) o);
			}
			break;
		case VECTOR:
			setValue((T) o);
			break;
		case TEXT:
			// A numeric TEXT stays numeric when it is set from a number; anything else is stored
			// as its string.
			if (getValue() instanceof Number && o instanceof Number) {
				setValue((T) Float.valueOf(((Number) o).floatValue()));
			} else {
				setValue((T) String.valueOf(o));
			}
			break;
		case COMMAND:
			// Setting a COMMAND runs it, whatever the value.
			doCommand();
			break;
		}
	}

	@Override
	public void Accept(ExprVisitor exprVisitor) {
		exprVisitor.visit(this);
	}

	@Override
	public String toString() {
		return svalue();
	}

	private static String nameOf(Object v) {
		// Enums go by name(), not toString(), so a constant's display text never changes the
		// matching.
		return v instanceof Enum ? ((Enum<?>) v).name() : String.valueOf(v);
	}
}
