/*
 * Checks the app's resource ids. For each int field in the nested classes of the app's R and
 * SDLibrary's R, it looks up a resource of the same name and type in the app's package, requires
 * the ids to match, and counts every field it checks.
 */
package net.telrerex.tbproject;

import static org.junit.Assert.*;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void everyShippedResourceHasItsRJavaId() throws Exception {
		Resources res = Helper.context().getResources();
		String pkg = Helper.context().getPackageName();
		int shipped = 0;
		for (Class<?> r : new Class<?>[] { R.class, net.telrerex.SDLibrary.R.class }) {
			for (Class<?> type : r.getClasses()) {
				for (Field field : type.getFields()) {
					int id = res.getIdentifier(field.getName(), type.getSimpleName(), pkg);
					// Fields with no shipped resource (id 0) and fields that are not ints are
					// skipped rather than failed.
					if (field.getType() == int.class && id != 0) {
						assertEquals(type.getName() + "." + field.getName(), field.getInt(null), id);
						shipped++;
					}
				}
			}
		}
		// the app's R names all 336 that res/ ships; SDLibrary's R names 44 of them again
		assertEquals(336 + 44, shipped);
	}
}
