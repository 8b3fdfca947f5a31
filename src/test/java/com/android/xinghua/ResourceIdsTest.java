/*
 * Reads every nested class of the committed R by reflection and checks each int field against the
 * resource table that Robolectric loads for the app package.
 */
package com.android.xinghua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every id of the committed R that the packaged resource table holds names the same resource, and no name is held under another id. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	@Test
	public void committedIdsMatchThePackagedTable() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int checked = 0;
		for (Class<?> type : com.android.lantavel.classmate.R.class.getClasses()) {
			for (Field field : type.getFields()) {
				// styleable is skipped because its ints are attribute indices, not resource ids;
				// the int.class check skips its int[] fields.
				if (field.getType() != int.class || type.getSimpleName().equals("styleable")) {
					continue;
				}
				int id = field.getInt(null);
				// getIdentifier returns 0 for a name the table does not hold, and that case
				// passes; any other value must equal the committed id.
				int held = res.getIdentifier(field.getName(), type.getSimpleName(), "com.android.lantavel.classmate");
				assertTrue(type.getSimpleName() + "/" + field.getName() + " is held under another id", held == 0 || held == id);
				// Ids missing from the table are skipped and not counted.
				try {
					res.getResourceName(id);
				} catch (Resources.NotFoundException e) {
					continue;
				}
				// Resource names with dots appear in R with underscores, so a style named A.B must
				// match the field A_B.
				assertEquals(type.getSimpleName() + "/" + field.getName(), res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id).replace('.', '_'));
				checked++;
			}
		}
		// Requires more than 50 checked ids, so the run fails if it matched almost nothing.
		assertTrue(checked > 50);
	}
}
