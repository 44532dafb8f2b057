package com.ixrefen.scienceengine.core.rules.lang;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.ixrefen.scienceengine.AbstractLearningGame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A logged event. Its arguments are packed into a compact byte array: the first four bytes hold
 * 2-bit type codes, and the encoded argument data follows.
 */
public class LogEvent implements Json.Serializable {

	private transient ByteBuffer buffer;
	private transient Object[] args;
	private String body;
	private String parameter;
	private String actor;
	private float deltaTime;
	private byte[] eventDataBytes;
	/**
	 * A shared scratch buffer, so packing is not safe across threads and the encoded arguments
	 * must fit in 1000 bytes.
	 */
	private static byte[] tmp = new byte[1000];
	private static final int BOOLEAN_TYPE = 1;
	private static final int STRING_TYPE = 2;
	private static final int FLOAT_TYPE = 3;

	@SuppressWarnings("unused")
	public LogEvent() {
	}

	public LogEvent(String actor, String body, String parameter, Object[] args,
			float deltaTime) {
		this.actor = actor;
		this.body = body;
		this.parameter = parameter;
		this.eventDataBytes = getBytes(args);
		this.deltaTime = deltaTime;
	}

	public String getBody() {
		return body;
	}

	public String getActor() {
		return actor;
	}
	
	public String getParameter() {
		return parameter;
	}

	public float getDeltaTime() {
		return deltaTime;
	}

	public byte[] getEventData() {
		return eventDataBytes;
	}
	
	public void setEventData(byte[] eventData) {
		eventDataBytes = eventData;
		buffer = null;
	}
	
	private void ensureBuffer() {
		if (buffer == null) {
			if (eventDataBytes == null) {
				buffer = ByteBuffer.wrap(new byte[0]);
			} else {
				buffer = ByteBuffer.wrap(eventDataBytes);
			}
		} else {
			buffer.position(0);
		}
	}
    
	public float fvalue() {
		Object[] allArgs = getArgs();
		Object arg = allArgs.length > 0 ? allArgs[0] : null;
		return (arg instanceof Float) ? (Float)arg: 0;
	}
	
	private static byte[] getBytes(Object[] args) {
		// No arguments gives null data, which getArgs reads back as an empty array.
		if (args.length == 0) return null;
		ByteBuffer byteBuffer = ByteBuffer.wrap(tmp);
		int argTypes = 0;
		byteBuffer.putInt(argTypes);
		for (Object o : args) {
			if (o instanceof Float) {
				// Each argument shifts the earlier codes left by two bits, so the first argument
				// ends up in the highest bits. The type int has room for sixteen codes.
				argTypes = argTypes << 2 | FLOAT_TYPE;
				byteBuffer.putFloat((Float)o);
			} else if (o instanceof String) {
				argTypes = argTypes << 2 | STRING_TYPE;
				String s = (String) o;
				byte[] sBytes = s.getBytes(StandardCharsets.UTF_8);
				// Lengths up to 127 take one byte; longer strings get a -1 marker followed by a
				// short length. The length counts the UTF-8 bytes that are written.
				if (sBytes.length > 127) {
					byteBuffer.put((byte) -1);
					byteBuffer.putShort((short) sBytes.length);
				} else {
					byteBuffer.put((byte) sBytes.length);
				}
				byteBuffer.put(sBytes);
			} else if (o instanceof Boolean) {
				argTypes = argTypes << 2 | BOOLEAN_TYPE;
				byteBuffer.put((byte) ((Boolean)o ? 1 : 0));
			} else if (o.getClass().isArray()) { // if it is an array add to flat args list
				// Each element of a float array is stored as a separate float argument.
				float[] floats = (float[]) o;
				for (float f : floats) {
					argTypes = argTypes << 2 | FLOAT_TYPE;
					byteBuffer.putFloat(f);
				}
			} else { // Convert to string and add
				argTypes = argTypes << 2 | STRING_TYPE;
				String s = o.toString();
				byte[] sBytes = s.getBytes(StandardCharsets.UTF_8);
				if (sBytes.length > 127) {
					byteBuffer.put((byte) -1);
					byteBuffer.putShort((short) sBytes.length);
				} else {
					byteBuffer.put((byte) sBytes.length);
				}
				byteBuffer.put(sBytes);
			}
		}
		byte[] args2 = new byte[byteBuffer.position()];
		byteBuffer.flip();
		byteBuffer.get(args2);
		// The type int is filled in last, after all the codes are known; its slot was reserved at
		// the start.
		ByteBuffer.wrap(args2).putInt(0, argTypes);
		return args2;
	}
	
	public String toString() {
		return ((body != null) ? body : actor) + 
				": " + parameter + ": " + deltaTime + Arrays.asList(getArgs());
	}
	public Object[] getArgs() {
		// Arguments read from JSON are kept as they are; otherwise they are decoded again from the
		// bytes on every call.
		if (args == null) {
			ensureBuffer();
			if (buffer.capacity() == 0) {
				return new Object[0];
			}
			int argTypes = buffer.getInt();
			int numArgs = getNumArgs(argTypes);
			Object[] args2 = new Object[numArgs];
			for (int i = 0; i < numArgs; i++) {
				args2[i] = getArg(argTypes, numArgs, i);
			}
			return args2;
		}
		return args;
	}
	
	/**
	 * The argument count is inferred from how high the type codes reach, e.g. 0x0F (two codes)
	 * gives 2. A leading code of 0 cannot be told apart from fewer arguments.
	 */
	private int getNumArgs(int argTypes) {
		return (Integer.SIZE - Integer.numberOfLeadingZeros(argTypes) + 1) / 2;
	}

	private Object getArg(int argTypes, int numArgs, int argNum) {
		// This reads the codes from high bits to low, e.g. with 3 arguments, argument 0 is at bits
		// 4 and 5.
		int type = (argTypes >> ((numArgs - argNum - 1)*2)) & 0x03;
		Object o;
		if (type == FLOAT_TYPE) {
			o = buffer.getFloat();
		} else {
			short len = buffer.get();
			if (type == STRING_TYPE) {
				if (len == -1) { // extended string
					len = buffer.getShort();
				}
				byte[] bytes = new byte[len];
				buffer.get(bytes);
				try {
					o = new String(bytes, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
					o = "";
				}
			} else if (type == BOOLEAN_TYPE) {
				// Only the stored byte 1 means true.
				o = (len == 1) ? true : false;
			} else {
				o = null;
			}
		}
		return o;
	}

	@Override
	public void read(Json json, JsonValue jsonData) {
		JsonValue jsonArgs = jsonData.get("args");
		args = new Object[jsonArgs.size];
		for (int i = 0; i < jsonArgs.size; i++) {
			JsonValue jsonArg = jsonArgs.get(i);
			if (jsonArg.isNumber()) {
				args[i] = jsonArg.asFloat();
			} else if (jsonArg.isBoolean()) {
				args[i] = jsonArg.asBoolean();
			} else if (jsonArg.isString()) {
				args[i] = jsonArg.asString();
			} else if (jsonArg.isArray()) {
				// Arrays are left as JsonValue objects and are not turned into float arrays.
				args[i] = jsonArg; // we leave it as a jsonValue list
			} else {
				// ignore
			}
		}
		// Clearing the bytes makes the args taken from JSON the source for getArgs.
		eventDataBytes = null;
		this.parameter = jsonData.getString("parameter");
		this.body = jsonData.getString("body", null);
		this.actor = jsonData.getString("actor", null);
		this.deltaTime = jsonData.getFloat("deltaTime");
	}

	@Override
	public void write(Json json) {
		if (actor != null) json.writeValue("actor", this.actor);
		if (body != null) json.writeValue("body", this.body);
		json.writeValue("parameter", this.parameter);
		try {
			json.getWriter().array("args");
			for (Object arg : getArgs()) {		
				json.getWriter().value(arg);
			}
			json.getWriter().pop();
		} catch (IOException e) {
			if (AbstractLearningGame.DEV_MODE.isDebug()) e.printStackTrace();
		}
		json.writeValue("deltaTime", this.deltaTime);
	}

	public void setDeltaTime(float f) {
		this.deltaTime = f;
	}

}
