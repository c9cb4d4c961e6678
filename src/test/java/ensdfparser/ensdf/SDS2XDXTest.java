/*
 * Tests SDS2XDX: rounding a value with asymmetric uncertainties to ENSDF text under an error
 * limit, reading ENSDF uncertainties in units of the last digit, and dividing with norm or max/min
 * error propagation. The @After hook resets the static default to norm so a switch made in one
 * test does not carry over.
 */
package ensdfparser.ensdf;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class SDS2XDXTest {

	static String round(double x, double dxu, double dxl, int limit) {
		SDS2XDX s = new SDS2XDX();
		s.setErrorLimit(limit);
		s.setValues(x, dxu, dxl);
		return s.s() + " " + s.ds();
	}

	@After
	public void restoreDefault() {
		SDS2XDX.setIsUseNormEPByDefault(true);
	}

	@Test
	public void roundingUnderTheErrorLimit() {
		assertEquals("1173.228 3", round(1173.2284, 0.0030, 0.0030, 35));
		// At limit 35, 45 in the last digit is too large, so it becomes 5 one place up; at limit
		// 99 it stays 45.
		assertEquals("1173.228 5", round(1173.2284, 0.0045, 0.0045, 35));
		assertEquals("1173.2284 45", round(1173.2284, 0.0045, 0.0045, 99));
		assertEquals("12.35 35", round(12.345, 0.35, 0.35, 35));
		assertEquals("12.3 +4-2", round(12.345, 0.36, 0.2, 35));
		assertEquals("12300 400", round(12345, 400, 400, 35));
		assertEquals("100000 370000", round(1e5, 3.7e5, 3.7e5, 999));
		assertEquals("5 ", round(5, 0, 0, 35));
	}

	@Test
	public void ensdfTextIsReadInUnitsOfTheLastDigit() {
		SDS2XDX s = new SDS2XDX("1.23", "12");
		assertEquals(0.12, s.dxf(), 1e-6);
		s = new SDS2XDX("1.5E-3", "+3-2");
		assertEquals(0.3e-3, s.dxu(), 1e-12);
		assertEquals(0.2e-3, s.dxl(), 1e-12);
		assertEquals(0, new SDS2XDX("5", "LT").dxu(), 0);
		try {
			new SDS2XDX("X+5", "1");
			fail();
		} catch (NumberFormatException e) {
		}
	}

	@Test
	public void divisionPropagatesByNormOrByExtremeValues() {
		SDS2XDX a = new SDS2XDX();
		a.setValues(10, 3, 3);
		SDS2XDX q = a.divided(2, 0.5, 0.5);
		assertEquals(5, q.x(), 1e-12);
		assertEquals(5 * Math.sqrt(0.09 + 0.0625), q.dxu(), 1e-9);
		SDS2XDX.setIsUseMaxMinEPByDefault(true);
		q = a.divided(new SDS2XDX("2.0", "5"));
		// By max/min, 10(3) over 2.0(5) gives an upper bound of 13/1.5 and a lower bound of 7/2.5,
		// each measured from 5.
		assertEquals(13 / 1.5 - 5, q.dxu(), 1e-9);
		assertEquals(5 - 7 / 2.5, q.dxl(), 1e-9);
		// small errors keep the norm method
		a.setValues(10, 0.1, 0.1);
		assertEquals(Math.sqrt(0.01 * 0.25), a.divided(2).dxu(), 1e-9);
		// setting norm clears max/min
		SDS2XDX.setIsUseNormEPByDefault(true);
		a.setValues(10, 3, 3);
		assertEquals(1.5, a.divided(2).dxu(), 1e-9);
	}
}
