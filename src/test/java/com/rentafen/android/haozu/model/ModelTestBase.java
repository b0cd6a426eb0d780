package com.rentafen.android.haozu.model;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The models are process singletons; each test starts them afresh on the new application, as a
 * new start of the app would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ModelTestBase {

	@Before
	public void restartModels() throws Exception {
		clearStatics(ModelManager.class);
		clearStatics(HaozuConditionOption.class);
		clearStatics(GeoPointHelper.class);
	}

	static void clearStatics(Class<?> cls) throws Exception {
		for (Field f : cls.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
					&& !f.getType().isPrimitive()) {
				f.setAccessible(true);
				f.set(null, null);
			}
		}
	}
}
