/*
 * Three separate checks. SoftUpdateService, once created, holds version codes in its private
 * softVersion map, and a FLAG_SYSTEM package is left out of it. FDCT.fDctTransform is applied to
 * an 8×8 block. NumberUtils.NumFromat is checked on the text it gives for numbers and numeric
 * strings.
 */
package com.dorlalio.soft;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.dorlalio.soft.receiver.SoftUpdateService;
import com.solrolio.frame.utils.NumberUtils;
import com.solrolio.frame.utils.dct.FDCT;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** SoftUpdateService, the FDCT transform and NumberUtils. */
public class UtilsTest extends AppTest {

	@Test
	public void updateServiceCollectsUserApps() {
		install("com.demo.erge", 10, 0);
		install("com.android.system.thing", 3, ApplicationInfo.FLAG_SYSTEM);
		SoftUpdateService service = Robolectric.buildService(SoftUpdateService.class).create().get();
		Map<String, Integer> collected = ReflectionHelpers.getField(service, "softVersion");
		assertEquals(Integer.valueOf(10), collected.get("com.demo.erge"));
		assertEquals(null, collected.get("com.android.system.thing"));
	}

	@Test
	public void fdctOfAConstantBlockIsItsDcTerm() {
		double[][] block = new double[8][8];
		for (double[] row : block) {
			java.util.Arrays.fill(row, 5);
		}
		double[][] out = FDCT.fDctTransform(block);
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				// A block of all 5s has no variation, so every term but (0,0) is 0; the expected
				// DC term is 64 × 5 / 8 = 40.
				assertEquals("(" + x + "," + y + ")", x + y == 0 ? 40 : 0, out[x][y], 1e-6);
			}
		}
		assertEquals(5, block[3][4], 0);// the input is left as it was
	}

	@Test
	public void numbersOver10000ShowAsW() {
		// Below 10000 the number is grouped with commas. From 10000 it is divided by 10000 and
		// cut, not rounded, to one decimal, so 12999 gives 1.2w. A string is parsed first, and one
		// that does not parse gives 0.
		assertEquals("9,999", NumberUtils.NumFromat(9999));
		assertEquals("1.0w", NumberUtils.NumFromat(10000));
		assertEquals("1.2w", NumberUtils.NumFromat(12999));
		assertEquals("32.1w", NumberUtils.NumFromat("321000"));
		assertEquals("0", NumberUtils.NumFromat("many"));
	}

	/**
	 * Like UpdateTest.install but with flags set on applicationInfo, which lets a package be
	 * marked FLAG_SYSTEM.
	 */
	private static void install(String pkg, int versionCode, int flags) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionCode = versionCode;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.flags = flags;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
	}
}
