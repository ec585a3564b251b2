package controller;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import com.bradalia.graffik.helpers.HermiteSpline;
import com.bradalia.graffik.models.DefaultVals;
import com.bradalia.graffik.models.ProgramModel;
import com.bradalia.graffik.nmx.Command;
import com.bradalia.graffik.nmx.NMXComs;

/**
 * Stand-in controller, not the device's firmware: this machine has no motion controller, so
 * start.sh runs this on one end of a socat pseudo-terminal pair whose other end the program opens.
 * It answers the packets of nmx.NMXComs and keeps, per controller address, the motor positions
 * and settings, the camera and program settings, the key frames of each axis and a program run
 * that follows the clock. Motors move at once, no step is simulated.
 */
public class Controller {

	public static void main(String[] args) {
		serve(args[0]);
	}

	/**
	 * Answers commands on this terminal until it closes.
	 */
	public static void serve(String path) {
		Map<Integer, Controller> controllers = new HashMap<Integer, Controller>();
		try (RandomAccessFile tty = new RandomAccessFile(path, "rw")) {
			System.out.println("Stand-in controller on " + path);
			while (true) {
				int header = tty.read();
				if (header < 0)
					return;
				if (header != NMXComs.HEADER)
					continue;
				int address = tty.readUnsignedByte(), code = tty.readUnsignedByte();
				byte[] data = new byte[tty.readUnsignedByte()];
				tty.readFully(data);
				Object[] args = NMXComs.arguments(data);
				Command cmd = Command.get(code);
				Controller controller = controllers.computeIfAbsent(address, a -> new Controller());
				int status = cmd == null ? NMXComs.UNKNOWN_COMMAND : NMXComs.OK;
				Object value = 0;
				try {
					if (cmd != null)
						value = controller.answer(cmd.getName(), cmd.getReturnType(), args);
				} catch (RuntimeException e) {
					status = NMXComs.BAD_ARGUMENTS;
				}
				tty.write(NMXComs.reply(address, code, status, value));
				if (cmd == null || !cmd.getName().contains(".get"))
					System.out.println("Address " + address + ": " + (cmd == null ? "code " + code : cmd.getName())
							+ " " + Arrays.toString(args) + (status == NMXComs.OK ? "" : " rejected"));
			}
		} catch (IOException e) {
			System.out.println("Stand-in controller: " + path + " closed");
		}
	}

	/** Settings that getters echo, keyed by getter name, plus "/motor" for motor settings. */
	private final Map<String, Object> values = new HashMap<String, Object>();
	private final double[] pos = new double[3];
	private final int[] speed = new int[3], end = new int[3];
	/** Key frames per axis: times, positions, velocities; upload holds those not yet ended. */
	private final float[][][] frames = new float[3][][];
	private float[][] upload;
	private int axis = 0, runState = 0;
	private long runTime = 0, runStart, lastUpdate = System.currentTimeMillis();

	/**
	 * A new controller holds the program's default motor settings.
	 */
	private Controller() {
		JSONObject motorModel = (JSONObject) DefaultVals.getDefaultProgram().get("motorModel");
		JSONArray motors = (JSONArray) motorModel.get("motorList");
		for (int i = 0; i < 3; i++) {
			JSONObject m = (JSONObject) motors.get(i);
			values.put("m.getMS/" + i, m.get("ms"));
			values.put("m.getBacklash/" + i, m.get("backlash"));
			values.put("m.getMaxStepRate/" + i, m.get("maxSpeed"));
			values.put("m.getGboxRatio/" + i, m.get("gboxRatio"));
			values.put("m.getPlatRatio/" + i, m.get("platRatio"));
			values.put("m.getSleep/" + i, m.get("sleep"));
			values.put("m.getUnits/" + i, "inch".equals(m.get("unit")) ? 0 : "degree".equals(m.get("unit")) ? 2 : 1);
		}
	}

	private Object answer(String name, Class<?> returnType, Object[] args) {
		update();
		boolean motorCommand = name.startsWith("m.");
		int m = motorCommand ? (Integer) args[0] : 0;
		switch (name) {
		case "m.getPos":
			return (int) Math.round(pos[m]);
		case "m.setCurPos":
			pos[m] = (Integer) args[1];
			break;
		case "m.setHome":
			pos[m] = 0;
			break;
		case "m.sendTo":
			move(m, (Integer) args[1]);
			break;
		case "m.sendHome":
			move(m, 0);
			break;
		case "m.sendEnd":
			move(m, end[m]);
			break;
		case "m.sendStart":
			move(m, keyPos(m, 0));
			break;
		case "g.sendAllStart":
			for (int i = 0; i < 3; i++)
				move(i, keyPos(i, 0));
			break;
		case "m.getStart":
			return Math.round(keyPos(m, 0));
		case "m.getStop":
			return Math.round(keyPos(m, -1));
		case "m.setEnd":
			end[m] = (Integer) args[1];
			break;
		case "m.setEndHere":
			end[m] = (int) Math.round(pos[m]);
			break;
		case "m.resetLimits":
			end[m] = 0;
			break;
		case "m.getEnd":
			return end[m];
		case "m.setSpeed":
			speed[m] = (Integer) args[1];
			break;
		case "k.setAxis":
			axis = (Integer) args[0];
			break;
		case "k.setCount":
			upload = new float[3][(Integer) args[0]];
			break;
		case "k.setKfTime":
			upload[0][(Integer) args[0]] = (Integer) args[1];
			break;
		case "k.setKfPos":
			upload[1][(Integer) args[0]] = (Integer) args[1];
			break;
		case "k.setKfVel":
			upload[2][(Integer) args[0]] = (Float) args[1];
			break;
		case "k.endTransmission":
			if (upload != null)
				frames[axis] = upload;
			upload = null;
			break;
		case "k.getCount":
			return frames[axis] == null ? 0 : frames[axis][0].length;
		case "k.getKfTime":
			return Math.round(frames[axis][0][(Integer) args[0]]);
		case "k.getKfPos":
			return Math.round(frames[axis][1][(Integer) args[0]]);
		case "k.getKfVel":
			return frames[axis][2][(Integer) args[0]];
		case "k.getPosAt":
			return Math.round(spline(axis, (Float) args[0])[0] * 100);
		case "k.getVelAt":
			return spline(axis, (Float) args[0])[1];
		case "k.setPos":
			pos[axis] = (Integer) args[0];
			break;
		case "k.printInfo":
			for (int i = 0; i < 3; i++)
				System.out.println("Axis " + i + " times, positions, velocities: "
						+ (frames[i] == null ? "none" : Arrays.deepToString(frames[i])));
			break;
		case "k.startProgram":
			if (runState == 0)
				runTime = 0;
			runStart = System.currentTimeMillis() - runTime;
			runState = 1;
			break;
		case "k.pauseProgram":
			if (runState == 1)
				runState = 2;
			break;
		case "g.stop":
			Arrays.fill(speed, 0); // and stops the program, as k.stopProgram does
		case "k.stopProgram":
			runState = 0;
			break;
		case "k.getRunState":
		case "g.getAdvRunStatus":
			return runState;
		case "k.getRunTime":
		case "g.getRunTime":
			return (int) runTime;
		case "k.getMaxRunTime":
			return (int) maxRunTime();
		case "k.getPctDone":
		case "g.getPctComplete":
			return maxRunTime() == 0 ? 0 : (int) (runTime * 100 / maxRunTime());
		case "c.getShots":
			int interval = intValue("c.getInterval");
			return intValue("g.getProgramMode") == ProgramModel.Mode.CONT_VID || interval <= 0 ? 0
					: (int) Math.min(intValue("c.getMaxShots"), runTime / interval);
		case "g.getFreeMemory":
			return (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().freeMemory());
		default:
			String key = name.replace(".set", ".get") + (motorCommand ? "/" + m : "");
			if (name.contains(".set"))
				values.put(key, args[motorCommand ? 1 : 0]);
			else if (name.contains(".get"))
				return echo(values.get(key), returnType);
		}
		return 0;
	}

	/**
	 * Moves the motors on at their speeds and, while a program runs, along the key frames of each
	 * axis that has at least two; the program stops at its end.
	 */
	private void update() {
		long now = System.currentTimeMillis();
		for (int i = 0; i < 3; i++)
			pos[i] += speed[i] * (now - lastUpdate) / 1000.0;
		lastUpdate = now;
		if (runState == 1) {
			runTime = Math.min(now - runStart, maxRunTime());
			float x = intValue("g.getProgramMode") == ProgramModel.Mode.SMS ? runTime / (float) Math.max(intValue("c.getInterval"), 1) : runTime;
			for (int i = 0; i < 3; i++)
				if (frames[i] != null && frames[i][0].length > 1)
					pos[i] = spline(i, x)[0];
			if (runTime == maxRunTime())
				runState = 0;
		}
	}

	/**
	 * A move ends any constant speed motion.
	 */
	private void move(int motor, double to) {
		pos[motor] = to;
		speed[motor] = 0;
	}

	/**
	 * Program length in ms: frames times interval, or the video time in continuous video.
	 */
	private long maxRunTime() {
		if (intValue("g.getProgramMode") == ProgramModel.Mode.CONT_VID)
			return intValue("k.getContVidTime");
		return (long) intValue("c.getMaxShots") * intValue("c.getInterval");
	}

	/**
	 * Position of key frame i of this axis (negative i counts from the end), or the motor's own
	 * position if the axis has no key frames.
	 */
	private float keyPos(int axis, int i) {
		if (frames[axis] == null || frames[axis][0].length == 0)
			return (float) pos[axis];
		return frames[axis][1][i < 0 ? frames[axis][1].length + i : i];
	}

	/**
	 * Position and velocity of this axis at abscissa x (frames in SMS, ms otherwise). Velocities
	 * arrive per abscissa unit of the app (1000 per frame in SMS and continuous time-lapse, ms in
	 * video), so they are scaled to the controller's abscissa here.
	 */
	private float[] spline(int axis, float x) {
		float[][] kf = frames[axis];
		if (kf == null || kf[0].length < 2)
			return new float[] { keyPos(axis, 0), 0 };
		int mode = intValue("g.getProgramMode");
		float scale = mode == ProgramModel.Mode.SMS ? 1000 : mode == ProgramModel.Mode.CONT_TL ? 1000f / Math.max(intValue("c.getInterval"), 1) : 1;
		float[] slopes = new float[kf[2].length];
		for (int i = 0; i < slopes.length; i++)
			slopes[i] = kf[2][i] * scale;
		HermiteSpline spline = new HermiteSpline();
		spline.init(kf[0], kf[1], slopes);
		spline.cubicSplineValue(x);
		return new float[] { spline.getF(), spline.getD() };
	}

	private int intValue(String getter) {
		return (Integer) echo(values.get(getter), Integer.class);
	}

	/**
	 * A stored setting as the getter's type; 0 or false if it was never set.
	 */
	private static Object echo(Object value, Class<?> type) {
		double d = value instanceof Number ? ((Number) value).doubleValue() : Boolean.TRUE.equals(value) ? 1 : 0;
		if (type == Boolean.class)
			return d != 0;
		return type == Float.class ? (Object) (float) d : (Object) (int) Math.round(d);
	}
}
