package com.rentafen.android.haozu.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rentafen.android.haozu.model.entity.SearchConditionData;

import org.junit.Test;

import java.util.Calendar;
import java.util.HashSet;

/** Rules without Android that screens rest on. */
public class UtilRulesTest {

	/** The rent tab preselects the row whose label equals the stored price's label. */
	@Test
	public void priceLabelsTellTheRentRowsApart() {
		String[][] rows = { { "0", "0" }, { "0", "1000" }, { "1000", "2000" }, { "8000", "0" } };
		HashSet<String> labels = new HashSet<String>();
		for (String[] r : rows) {
			labels.add(PriceTransformer.Price(r[0], r[1]));
		}
		assertEquals(rows.length, labels.size());
		assertTrue(PriceTransformer.Price("0", "0").contains("不限"));
		assertEquals("1000元以下", PriceTransformer.Price("0", "1000"));
		assertEquals("8000元以上", PriceTransformer.Price("8000", "0"));

		SearchConditionData stored = new SearchConditionData();
		stored.setMin_price("1000");
		stored.setMax_price("2000");
		assertEquals(PriceTransformer.Price("1000", "2000"), stored.getPriceStr());
	}

	/** The update check compares versions split at literal dots. */
	@Test
	public void versionsSplitAtLiteralDots() {
		assertArrayEquals(new String[] { "3", "10", "2" }, StringUtil.string2Array("3.10.2", "."));
		assertArrayEquals(new String[] { "3" }, StringUtil.string2Array("3", "."));
	}

	/** The hang-up handler reads the dial time stored by the dial screen. */
	@Test
	public void dialTimeIsReadBackOrNull() {
		Calendar cal = DateUtil.string2Cal("2024-03-05 09:07:30");
		assertEquals(2024, cal.get(Calendar.YEAR));
		assertEquals(Calendar.MARCH, cal.get(Calendar.MONTH));
		assertEquals(7, cal.get(Calendar.MINUTE));
		assertNull(DateUtil.string2Cal(null));
		assertNull(DateUtil.string2Cal("5 March"));
	}
}
