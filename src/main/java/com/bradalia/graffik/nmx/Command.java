package com.bradalia.graffik.nmx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The controller command table and the call used by the rest of the program. Each command is sent
 * by NMXComs with its index in the table as command code, to the address chosen with setAddr.
 * Getters come back as Integer, Float or Boolean; setters answer Integer 0. On no port, no reply or
 * a timeout the failure value comes back instead: -1000000000 (-1e9f for Float getters, false for
 * Boolean getters).
 */
public class Command {

	public static final int FAILED = -1000000000;

	public interface HelpCommand {
		void helpCommand();
	}

	private static final List<Command> table = new ArrayList<Command>();
	private static final Map<String, Command> names = new HashMap<String, Command>();
	private static volatile int address = 3;
	private static volatile boolean debug = false;

	private final String name;
	private final int code;
	private final Class<?> returnType;
	private HelpCommand help;

	private Command(String name, Class<?> returnType) {
		this.name = name;
		this.code = table.size();
		this.returnType = returnType;
	}

	/**
	 * Builds the command table on the first call. Setters (the last group) answer Integer 0.
	 */
	public static synchronized void checkInitialization() {
		if (!table.isEmpty())
			return;
		define(Integer.class, "c.getAvoidOffset", "c.getDelay", "c.getFocus", "c.getInterval", "c.getMaxShots",
				"c.getShots", "c.getTrigger", "g.getAdvRunStatus", "g.getFPS", "g.getFreeMemory", "g.getPctComplete",
				"g.getProgramDelay", "g.getProgramMode", "g.getRunTime", "k.getContVidTime", "k.getCount",
				"k.getKfPos", "k.getKfTime", "k.getMaxRunTime", "k.getPctDone", "k.getPosAt", "k.getRunState",
				"k.getRunTime", "m.getBacklash", "m.getEnd", "m.getMS", "m.getMaxStepRate", "m.getPos",
				"m.getStart", "m.getStop", "m.getUnits");
		define(Float.class, "k.getKfVel", "k.getVelAt", "m.getGboxRatio", "m.getPlatRatio");
		define(Boolean.class, "g.getLoadEnd", "g.getLoadPos", "g.getLoadStartStop", "g.getPingpong", "m.getSleep");
		define(Integer.class, "c.setTestMode", "g.sendAllStart", "g.setDebug", "g.setGraffik", "g.setJoystick",
				"g.setLoadEnd", "g.setLoadPos", "g.setLoadStartStop", "g.setMocoDebug", "g.setPingpong",
				"g.setProgramDelay", "g.setUSBDebug", "g.stop", "g.toggleLed", "k.endTransmission", "k.printInfo",
				"k.setAxis", "k.setCount", "k.setPos", "k.setUpdateRate", "k.stopProgram", "k.takeUpBacklash",
				"m.resetLimits", "m.sendEnd", "m.sendHome", "m.sendStart", "m.sendTo", "m.setAccel",
				"m.setCurPos", "m.setEnable", "m.setEnd", "m.setEndHere", "m.setHome", "m.setSleep", "m.setSpeed",
				// Uploads read back by LoadState, and the program run
				"m.setMS", "m.setBacklash", "m.setMaxStepRate", "m.setUnits", "m.setGboxRatio", "m.setPlatRatio",
				"m.setFlip", "g.setProgramMode", "g.setFPS", "c.setMaxShots", "c.setInterval", "c.setFocus",
				"c.setTrigger", "c.setDelay", "k.setContVidTime", "k.setKfTime", "k.setKfPos", "k.setKfVel",
				"k.startProgram", "k.pauseProgram");
	}

	private static void define(Class<?> returnType, String... commandNames) {
		for (String n : commandNames) {
			Command cmd = new Command(n, returnType);
			table.add(cmd);
			names.put(n, cmd);
		}
	}

	/**
	 * Sends a command to the controller at the current address and returns its answer, or the
	 * failure value. Never throws and never returns null.
	 */
	public static Object execute(String name, Object... args) {
		Command cmd = get(name);
		Object result = Integer.valueOf(FAILED);
		if (cmd == null) {
			System.out.println("Unknown command: " + name);
		} else {
			result = NMXComs.send(address, cmd.code, args);
			if (result == NMXComs.REJECTED && cmd.help != null)
				cmd.help.helpCommand();
			if (!cmd.returnType.isInstance(result))
				result = cmd.failure();
		}
		if (debug) {
			String line = "Command: " + name;
			for (Object arg : args)
				line += " " + arg;
			System.out.println(line + " -> " + result);
		}
		return result;
	}

	private Object failure() {
		if (returnType == Float.class)
			return Float.valueOf(FAILED);
		return returnType == Boolean.class ? (Object) Boolean.FALSE : (Object) Integer.valueOf(FAILED);
	}

	public static Command get(String name) {
		checkInitialization();
		return names.get(name);
	}

	/**
	 * The command with this code, or null; used by the receiving end of the link.
	 */
	public static Command get(int code) {
		checkInitialization();
		return code >= 0 && code < table.size() ? table.get(code) : null;
	}

	public String getName() {
		return name;
	}

	public Class<?> getReturnType() {
		return returnType;
	}

	public void setHelpCommand(HelpCommand help) {
		this.help = help;
	}

	public static void setAddr(int address) {
		Command.address = address;
	}

	public static void setDebug(boolean enabled) {
		debug = enabled;
	}

	/**
	 * Returns once no other thread is using the link.
	 */
	public static void commandWait() {
		synchronized (Serial.class) {
		}
	}
}
