package com.bradalia.graffik;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

/**
 * Test helper: drives the program's windows as a user would, finding components by type and text,
 * running code on the Swing thread, clicking with the mouse and waiting for a result.
 */
public class GuiDriver {

	public interface Action {
		void run() throws Exception;
	}

	/**
	 * The first component under root, menus' items included, of this type that matches.
	 */
	public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> match) {
		T found = search(root, type, match);
		assertNotNull(found, "no matching " + type.getSimpleName());
		return found;
	}

	private static <T extends Component> T search(Component c, Class<T> type, Predicate<T> match) {
		if (type.isInstance(c) && match.test(type.cast(c)))
			return type.cast(c);
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents()
				: c instanceof Container ? ((Container) c).getComponents() : new Component[0];
		for (Component child : children) {
			T found = search(child, type, match);
			if (found != null)
				return found;
		}
		return null;
	}

	public static AbstractButton button(Container root, String text) {
		return find(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/**
	 * Runs on the Swing thread and waits for it; what it throws is thrown here.
	 */
	public static void onEdt(Action action) throws Exception {
		Exception[] thrown = new Exception[1];
		try {
			SwingUtilities.invokeAndWait(() -> {
				try {
					action.run();
				} catch (Exception e) {
					thrown[0] = e;
				}
			});
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
		if (thrown[0] != null)
			throw thrown[0];
	}

	/**
	 * A mouse click at the centre of a showing component, through the window system, so a window
	 * that a modal dialog blocks does not get it.
	 */
	public static void click(Component c) throws Exception {
		Point p = new Point();
		onEdt(() -> p.setLocation(c.getLocationOnScreen()));
		Robot robot = new Robot();
		robot.setAutoDelay(30);
		robot.mouseMove(p.x + c.getWidth() / 2, p.y + c.getHeight() / 2);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
	}

	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}
}
