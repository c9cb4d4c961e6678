/*
 * Pins down the arithmetic behind B(XL) values. It covers how a mixing ratio splits a transition
 * between multipolarities, and how mixed and dipole conversion coefficients are built from
 * BriccsWrap results. It also checks how gamma branchings and their errors come from total or
 * relative intensities. Last, it checks how errors propagate by Monte Carlo and by extreme values.
 * BXLCalculator, MCErrorPropagation and BriccsWrap are called directly rather than through data
 * files.
 */
package ruler;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

import ensdfparser.calc.BriccsWrap;
import ensdfparser.calc.GammaBranch;
import ensdfparser.calc.MCErrorPropagation;
import ensdfparser.calc.MCErrorPropagation.Param;
import ensdfparser.calc.ResultOfUncertainties;
import ensdfparser.calc.XDX;
import ruler.calc.BXLCalculator;

/** The rules under the B(XL) calculation. */
public class RulerRulesTest {
	@Test
	public void mixingRatioSplit() {
		// With δ=0.5 the L part is 1/(1+δ²)=0.8 and the L+1 part δ²/(1+δ²)=0.2; the sign of δ does
		// not matter, and an empty part means the whole transition.
		assertEquals(0.8, BXLCalculator.fraction(0.5, "L"), 1e-12);
		assertEquals(0.2, BXLCalculator.fraction(-0.5, "L+1"), 1e-12);
		assertEquals(1, BXLCalculator.fraction(0.5, ""), 0);
		BXLCalculator c = new BXLCalculator();
		c.setMass(100);
		double pure = c.BXLW_base(300, 1e-12, 100, 0, 0, 2, "", "E2");
		// Taking only the L+1 share of a mixed E2 scales B(XL) by that same 0.2.
		assertEquals(0.2 * pure, c.BXLW_base(300, 1e-12, 100, 0.5, 0, 2, "L+1", "E2"), 1e-12 * pure);
		assertTrue(BriccsWrap.checkInternalBrIccs("stubs/briccs"));
		XDX m1 = BriccsWrap.iccM1(67, "230.7", "2"), e2 = BriccsWrap.iccE2(67, "230.7", "2");
		XDX mix = BriccsWrap.icc(67, "230.7", "2", "M1+E2", "0.5", "0.1");
		// The mixed coefficient is the δ²-weighted mean: (α(M1)+0.25·α(E2))/1.25.
		assertEquals((m1.x + 0.25 * e2.x) / 1.25, mix.x, 1e-12);
		XDX d = BriccsWrap.iccD(67, "230.7", "2"), e1 = BriccsWrap.iccE1(67, "230.7", "2");
		// For an undetermined dipole, iccD spans from the M1 lower bound to the E1 upper bound.
		assertEquals(e1.x + e1.dxu, d.x + d.dxu, 1e-12);
		assertEquals(m1.x - m1.dxl, d.x - d.dxl, 1e-12);
	}

	@Test
	public void branchingFromTIorRI() {
		BXLCalculator c = new BXLCalculator();
		c.addGammaBranch("100", "1", "100", "10", "M1", "", "", "0.5", "");
		c.addGammaBranch("200", "1", "", "", "E2", "", "", "", "");
		// RI 100(10) with CC 0.5 gives TI 150(15); against TI 50 the shares are 75% and 25%.
		c.branchAt(1).ti = new XDX(50, 0); // TI wins over RI(1+CC)
		c.calculateBranchingsFromTI();
		GammaBranch a = c.branchAt(0), b = c.branchAt(1);
		assertEquals(75, a.br(), 1e-9);
		assertEquals(25, b.br, 1e-9);
		// The slope of 100·a/(a+b) in a is 100·50/200² = 0.125, times a's TI error of 15; the two
		// shares sum to 100, so b's lower error mirrors a's upper error.
		assertEquals(100 * 50 / 40000. * 15, a.dbru_ex, 1e-9);
		assertEquals(a.dbru_ex, b.dbrl_ex(), 1e-9);
	}

	@Test
	public void monteCarloMedianAndWidths() {
		MCErrorPropagation mc = new MCErrorPropagation(40000);
		mc.addParam("a", 10, 3, 3, -100, 100);
		mc.addParam("b", 5, 4, 4, -100, 100, false);
		// The σ values 3 and 4 combine to √(9+16)=5 on both sides of 15; the histogram's 50% point
		// lands at 15 too, and its x-value array has one entry per sample.
		mc.setFunction(p -> p[0] + p[1]);
		mc.doWork();
		Param r = mc.getResult();
		assertEquals(15, r.v, 0.15);
		assertEquals(5, r.dvu, 0.2);
		assertEquals(5, r.dvl, 0.2);
		assertEquals(15, mc.getHistogram().findBinCenterOfCDFByPercentage(50), 0.3);
		assertEquals(40000, mc.getHistogram().getXValuesArray().length);
	}

	@Test
	public void extremeValuesWhenErrorsAreLarge() {
		BXLCalculator c = new BXLCalculator();
		Vector<Param> ps = new Vector<Param>();
		ps.add(new Param("X", 10, 2, 2, 0, 100));
		ps.add(new Param("Y", 4, 1, 1, 0, 100));
		GammaBranch gb = new GammaBranch("1", "", "", "", "", "", "", "", "", "", "");
		// X/Y = 2.5; the extremes 12/3=4 and 8/5=1.6 give +1.5 and -0.9, and Y's 25% relative
		// error is recorded in the branch's largeErrorMap.
		ResultOfUncertainties r = c.propagate(p -> p[0] / p[1], ps, gb);
		assertFalse(r.canUseNormalError);
		assertEquals(2.5, r.extremeError.x, 1e-12);
		assertEquals(1.5, r.extremeError.dxu, 1e-12);
		assertEquals(0.9, r.extremeError.dxl, 1e-12);
		assertEquals(0.25, gb.largeErrorMap.get("Y").dxu, 1e-12);
		// Normal errors move one parameter at a time and add in quadrature: X shifts the ratio by
		// 0.5 either way, Y by 10/5-2.5=-0.5 down and 10/3-2.5≈0.83 up.
		assertEquals(Math.hypot(0.5, 0.5), r.normalError.dxl, 1e-9);
		assertEquals(Math.hypot(0.5, 10 / 3. - 2.5), r.normalError.dxu, 1e-9);
		// Once the normal error is ruled out, the adopted result is the Monte Carlo one.
		assertEquals(r.MCError, r.adopted());
	}
}
