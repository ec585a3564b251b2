package com.bradalia.graffik.helpers.slider;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RangeSliderTest {

	private static void assertPair(RangeSlider s, int lower, int upper) {
		assertEquals(lower, s.getValue());
		assertEquals(upper, s.getUpperValue());
	}

	/**
	 * The editor sets the two thumbs in both orders, also to a pair entirely past the old one.
	 */
	@Test
	void eitherSettingOrderGivesTheRequestedPair() {
		RangeSlider s = new RangeSlider();
		s.setValue(s.getMinimum());
		s.setUpperValue(s.getMaximum());
		assertPair(s, 0, 100);

		// upper first, below the old lower
		s.setValue(60);
		s.setUpperValue(80);
		s.setUpperValue(30);
		s.setValue(10);
		assertPair(s, 10, 30);

		// lower first, above the old upper
		s.setValue(85);
		s.setUpperValue(95);
		assertPair(s, 85, 95);

		// out of range values stop at the ends
		s.setUpperValue(150);
		s.setValue(-5);
		assertPair(s, 0, 100);
	}
}
