package com.bradalia.graffik.gui.main.dialogs.legacy;

import static com.bradalia.graffik.GuiDriver.button;
import static com.bradalia.graffik.GuiDriver.find;
import static com.bradalia.graffik.GuiDriver.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class LegacyProgramDialogTest {

	/**
	 * Starts the dialog as its own entry point does, from a model that holds no program yet.
	 */
	private static LegacyProgramDialog start() throws Exception {
		onEdt(() -> LegacyProgramDialog.main(new String[0]));
		for (Window w : Window.getWindows())
			if (w instanceof LegacyProgramDialog && w.isShowing())
				return (LegacyProgramDialog) w;
		throw new AssertionError("no legacy program dialog showing");
	}

	/**
	 * The components of this type under root, in the order they were added.
	 */
	private static <T extends Component> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			else if (c instanceof Container)
				found.addAll(all((Container) c, type));
		}
		return found;
	}

	/**
	 * Drags the dot so the cursor stands at x in the graph.
	 */
	private static void drag(LegacyGraphDot dot, int x) {
		dot.dispatchEvent(new MouseEvent(dot, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK,
				x - dot.getX(), 0, 1, false, MouseEvent.BUTTON1));
	}

	/**
	 * The defaults' 150 frames: each field shows its dot's place across the graph times 150.
	 */
	@Test
	void draggingADotShowsItsPlaceInFramesAndOkOrCancelClose() throws Exception {
		LegacyProgramDialog cancelled = start();
		onEdt(() -> button(cancelled, "Cancel").doClick());
		assertFalse(cancelled.isDisplayable());

		LegacyProgramDialog dialog = start();
		try {
			LegacyProgramEditor slide = find(dialog, LegacyProgramEditor.class, e -> true);
			LegacyProgramGraphEditor graph = find(slide, LegacyProgramGraphEditor.class, g -> true);
			List<LegacyGraphDot> dots = all(graph, LegacyGraphDot.class);
			List<JTextField> fields = all(slide, JTextField.class);
			onEdt(() -> {
				drag(dots.get(0), -50);
				drag(dots.get(3), graph.getWidth() + 50);
				drag(dots.get(1), graph.getWidth() / 2);
			});
			assertEquals("0", fields.get(0).getText());
			assertEquals("75", fields.get(1).getText());
			assertEquals("150", fields.get(3).getText());

			onEdt(() -> button(dialog, "OK").doClick());
			assertFalse(dialog.isDisplayable());
		} finally {
			onEdt(dialog::dispose);
		}
	}
}
