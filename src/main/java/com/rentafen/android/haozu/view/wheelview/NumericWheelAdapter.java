package com.rentafen.android.haozu.view.wheelview;

/**
 * The whole numbers from min to max. With skipZero (the floor wheel, -3 to 99) the number 0 is
 * left out, since no floor is numbered 0.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private final int minValue;
	private final int maxValue;
	private final boolean skipZero;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, false);
	}

	public NumericWheelAdapter(int minValue, int maxValue, boolean isSwitch) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.skipZero = isSwitch && minValue < 0 && maxValue > 0;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1 - (skipZero ? 1 : 0);
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		if (skipZero && value >= 0) {
			value++;
		}
		return Integer.toString(value);
	}

	@Override
	public int getMaximumLength() {
		return Math.max(Integer.toString(minValue).length(), Integer.toString(maxValue).length());
	}
}
