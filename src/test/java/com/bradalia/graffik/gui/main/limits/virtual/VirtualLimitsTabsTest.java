package com.bradalia.graffik.gui.main.limits.virtual;

import static com.bradalia.graffik.GuiDriver.button;
import static com.bradalia.graffik.GuiDriver.find;
import static com.bradalia.graffik.GuiDriver.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradalia.graffik.gui.io.FileIO;
import com.bradalia.graffik.gui.main.PrimaryPanel;
import com.bradalia.graffik.helpers.DPFormattedNumberField;
import com.bradalia.graffik.models.ControllerModel;
import com.bradalia.graffik.models.MotorModel;
import com.bradalia.graffik.nmx.Command;
import com.bradalia.graffik.nmx.StandInLink;

import java.awt.Component;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class VirtualLimitsTabsTest {
	private static LinearLimitsPanel slide;

	/**
	 * The default program on the stand-in controller, with the limits screen shown as New Program
	 * shows it; the slide tab has rail 100, Stage Zero's cart of 10 and no buffer: 90 of travel.
	 */
	@BeforeAll
	static void limitsScreen() throws Exception {
		StandInLink.open("Limits");
		FileIO.loadDefaultVals();
		ControllerModel.setActiveController(0);
		onEdt(() -> {
			PrimaryPanel.getInstance().selectCenterDisplay(1);
			slide = find(PrimaryPanel.getInstance(), LinearLimitsPanel.class, p -> true);
			DPFormattedNumberField rail = find(slide, DPFormattedNumberField.class, f -> f.getText().equals("30.0"));
			rail.setText("100");
			rail.postActionEvent();
			button(slide, "Stage Zero").doClick();
			button(slide, "No Buffer").doClick();
		});
	}

	@AfterAll
	static void disconnect() {
		StandInLink.close();
	}

	/**
	 * Default slide: 200 steps x gear 19.203209 x platform 0.29882354 per inch x 16 = 18362.79
	 * sixteenths per inch, sent at 4 microsteps, so a quarter of them.
	 */
	@Test
	void acceptSendsTheTravelInStepsPerInchOrPerCentimetre() throws Exception {
		onEdt(() -> button(PrimaryPanel.getInstance(), "Accept All Limits").doClick());
		assertEquals(413162, Command.execute("m.getEnd", 0));	// 90 in: 1652651 16ths

		MotorModel.getAbsoluteMotor(0).setUnits(MotorModel.Unit.CENTIMETER);
		onEdt(() -> button(PrimaryPanel.getInstance(), "Accept All Limits").doClick());
		assertEquals(162662, Command.execute("m.getEnd", 0));	// 90 cm: 1652651 / 2.54 16ths
	}

	/**
	 * Enter in one of the - offset, rail length, + offset, cart width and buffer fields, which
	 * come in that order.
	 */
	private static void enter(int field, String text) {
		Component[] all = find(slide, DPFormattedNumberField.class, f -> true).getParent().getComponents();
		DPFormattedNumberField f = (DPFormattedNumberField) Stream.of(all)
				.filter(c -> c instanceof DPFormattedNumberField).toArray()[field];
		f.setText(text);
		f.postActionEvent();
	}

	/**
	 * The cart at the far end of its travel is widened, then the rail shortened under a buffer at
	 * its maximum; a rail of twenty million is taken as typed. The tab ends as it began.
	 */
	@Test
	void widerCartsAndShorterRailsKeepTheCartOutsideTheBuffer() throws Exception {
		onEdt(() -> {
			button(slide, "Stage One").doClick();
			enter(4, "1");
			enter(0, "99");
			button(slide, "Stage Zero").doClick();
		});
		assertTrue(slide.getCurSteps() <= slide.getEndSteps());

		onEdt(() -> {
			enter(4, "45");
			enter(1, "30");
		});
		assertTrue(slide.getCurSteps() >= 0);
		assertTrue(slide.getEndSteps() >= 0);

		onEdt(() -> enter(1, "20000000"));
		assertEquals(2.0e7f, slide.getRailLength());

		onEdt(() -> {
			enter(1, "100");
			button(slide, "No Buffer").doClick();
		});
	}
}
