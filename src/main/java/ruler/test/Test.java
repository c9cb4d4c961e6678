/*
 * Collects static test and driver routines for the RULER calculations; main runs only testBricc.
 * The other routines load ENSDF data, ask BrIcc through BriccsWrap for conversion coefficients,
 * compute half-lives and related quantities with BXLCalculator, and sample parameter distributions
 * with MCErrorPropagation and AnyDistribution for Swing and JFreeChart plots. Routines that need
 * coefficients call checkBriccs first. It stores in the static RULERControl.isGoodBriccs whether
 * BrIcc runs, and falls back to input coefficients if it does not. runRULER is the command-line
 * path: it loads one ENSDF file, turns options into static RULERControl fields, then calculates
 * and writes output in the input file's directory.
 */
package ruler.test;

import com.fathzer.soft.javaluator.StaticVariableSet;

import ensdfparser.calc.AnyDistribution;
import ensdfparser.calc.BriccsWrap;
import ensdfparser.calc.GammaBranch;
import ensdfparser.calc.Histogram1D;
import ensdfparser.calc.MCErrorPropagation;
import ensdfparser.calc.ResultOfUncertainties;
import ensdfparser.calc.XDX;
import ensdfparser.ensdf.ENSDF;
import ensdfparser.ensdf.Gamma;
import ensdfparser.ensdf.Level;
import ensdfparser.ensdf.SDS2XDX;
import ensdfparser.nds.ensdf.MassChain;

import java.awt.Dimension;
import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;

import org.jfree.chart.JFreeChart;

import ruler.calc.BXLCalcWrap;
import ruler.calc.BXLCalculator;
import ruler.calc.BriccCalculator;
import ruler.calc.RULERControl;
import ruler.main.Run;
import ruler.main.Setup;
import ruler.ui.ChartPlotting;
import ruler.ui.MCEPPlottingPanel;

/**
 * Holds only static methods and no fields; the shared state they touch is the static RULERControl
 * fields and Setup.outdir.
 */
public class Test {

  /**
   * Only testBricc runs; any other routine is reached by changing this call, and runRULER would
   * need args passed through to it.
   */
  public static void main(String[] args) throws Exception {
    testBricc();
	}

	/**
	 * Prints conversion coefficients for Z=67 and a transition of energy 230.7 with uncertainty 2
	 * under several multipolarities; only the value x and upper uncertainty dxu of each XDX are
	 * shown.
	 */
	public static void testBricc() {
	  // Runs first so the check message and the RULERControl flags it sets are in place before any
	  // coefficient is requested.
	  checkBriccs();
	  int Z = 67;
	  // Energy and uncertainty go in as strings, in the form they take in an ENSDF record.
	  String es="230.7"; String des = "2";
	  XDX iccE1 = BriccsWrap.iccE1(Z, es, des);
	  XDX iccM1 = BriccsWrap.iccM1(Z, es, des);
	  XDX iccD  = BriccsWrap.iccD(Z, es, des);
	  XDX iccDE2= BriccsWrap.iccDE2(Z, es, des);
	  XDX iccE2 = BriccsWrap.iccE2(Z, es, des);
	  System.out.println("ICC: E1: "+iccE1.x+" "+iccE1.dxu+" M1="+iccM1.x+" "+iccM1.dxu+" E2="+iccE2.x+" "+iccE2.dxu);
	  System.out.println("     D: "+iccD.x+" "+iccD.dxu +" [D,E2]: "+iccDE2.x+" "+iccDE2.dxu);
    // Same M1 case through the generic icc call with the multipolarity given as text, so it can be
    // compared with iccM1 printed above.
    System.out.println(BriccsWrap.icc(67, "230.7", "2", "M1", "0", "0").x);
	}

	/**
	 * For each Z the search looks for the energy at which the E1 coefficient equals minCC (0.01)
	 * within 3 percent, that is within 3e-4. It keeps a bracket e1 < em < e2 that starts at 10 to
	 * 5000 and narrows it each pass.
	 */
	public static void findEGForICC() {
	  checkBriccs();
	  double minCC = 0.01;
	  String type="E1";
	  String out="";
	  boolean found = false;
    // Nine Z values, 20 to 100; each search restarts from the full 10 to 5000 bracket.
    for(int z=20; z<=100; z+=10) {
      found = false;
      double e1=10., e2=5000., em=e1, e=-1.;
      double cc=0., cc1=0., cc2=0., ccm=0.;
      cc1 = BriccsWrap.icc(z, e1, type).x;
      cc2 = BriccsWrap.icc(z, e2, type).x;
      em =  (e1 + e2)/2.;
      ccm = BriccsWrap.icc(z, em, type).x;
      int count = 0;
      // The loop stops as soon as any of the three bracket points already meets the tolerance; the
      // block after the loop then takes that point.
      while((Math.abs(cc1-minCC) > minCC*3e-2) && (Math.abs(cc2-minCC) > minCC*3e-2) && (Math.abs(ccm-minCC) > minCC*3e-2)) {
        // Inverse-distance weights make the point whose coefficient lies closest to minCC pull e
        // hardest. Example: cc1=0.05, cc2=0.002 and ccm=0.011 give w1=25, w2=125 and wm=1000, so e
        // lands close to em.
        double w1 = 1./Math.abs(cc1-minCC);
        double w2 = 1./Math.abs(cc2-minCC);
        double wm = 1./Math.abs(ccm-minCC);
        double wt = w1+w2+wm;
        e = (e1*w1+e2*w2+em*wm)/wt;
        cc = BriccsWrap.icc(z, e, type).x;
        if(Math.abs(cc-minCC) <= minCC*3e-2) {
          found = true;
          break;
        }
        // A sign change between cc and ccm puts the target between e and em, so those two become
        // the new bracket and all three coefficients are recomputed.
        if((cc - minCC)*(ccm-minCC) < 0.) { // e1 ... e.. em
          e1 = Math.min(e, em); e2 = Math.max(e, em);
          em = (e1+e2)/2.;
          cc1 = BriccsWrap.icc(z, e1, type).x;
          cc2 = BriccsWrap.icc(z, e2, type).x;
          ccm = BriccsWrap.icc(z, em, type).x;
        } else if (cc > minCC) { // em .. e .. e2
          // Here cc and ccm lie on the same side with cc above minCC. The lower end moves up to
          // the larger of e and em, which assumes the coefficient falls as energy rises. Only cc1
          // and ccm are recomputed; cc2 is kept.
          e1 = Math.max(e, em);
          em = (e1+e2)/2.;
          cc1 = BriccsWrap.icc(z, e1, type).x;
          ccm = BriccsWrap.icc(z, em, type).x;
        } else if (cc < minCC) { // e1 .. e .. em
          // Mirror case: cc is below minCC, so the upper end moves down and only cc2 and ccm are
          // recomputed.
          e2 = Math.min(e, em);
          em = (e1+e2)/2.;
          cc2 = BriccsWrap.icc(z, e2, type).x;
          ccm = BriccsWrap.icc(z, em, type).x;
        }
        count++;
      } // end while loop
      // For a loop that ended without the break, the bracket point within tolerance is taken,
      // checked in the order em, e1, e2.
      if(!found) {
        if(Math.abs(ccm-minCC) < minCC*3e-2) {e=em; cc=ccm; found=true;}
        if(!found && Math.abs(cc1-minCC) < minCC*3e-2) {e=e1; cc=cc1; found=true;}
        if(!found && Math.abs(cc2-minCC) < minCC*3e-2) {e=e2; cc=cc2; found=true;}
      }
      // Each line is prepended, so the table prints Z from 100 down to 20, each with the energy
      // rounded to an integer.
      out = z+"   "+Math.round(e)+"\n"+out;
    } // end for z 
    if(out.length()>0)
      System.out.println(out);
	}
	
	
	/**
	 * Parses a few 80-column level (L) and gamma (G) records. For every gamma of every level it
	 * derives the partial half-life, divides it by a single-particle half-life and takes the n-th
	 * root. The result is printed with upper and lower uncertainties, once as is and once after
	 * dividing by F0.
	 */
	static void test6() {
	  String t="254NO  L 1298.1    9  8-               0.259 S   7                          M   \r\n" + 
	      "254NO cL $Configuration=|p7/2-[514]~#|p9/2+[624]                                \r\n" + 
	      "254NO  G 53.4      5  23.3   5  E1                              42        1 Y   \r\n" + 
	      "254NO  G 778.4     5  3.6    3  (E1)                            3.6       3 Y   \r\n" + 
	      "254NO  L 2015.3    12 (10+)            5 NS      2                          L   \r\n" + 
	      "254NOF L FLAG=N                                                                 \r\n" + 
	      "254NO  G 481.6     5  4.1    6  (E1)                            4         1 X   \r\n" + 
	      "254NO  G 605.8     5  100.0  27 (E1)                            101       3 X   \r\n" + 
	      "254NO  L 2933.9    15 (16+)            186 US    9                          L   \r\n" + 
	      "254NOF L FLAG=M                                                                 \r\n" + 
	      "254NO cL $Configuration=|p(7/2-[514]~#9/2+[624])~#|n(9/2-[734]~#7/2+[613])      \r\n" + 
	      "254NO  G 133.5     5  13.6   8  M1                              100       8 X   \r\n" + 
	      "254NOF G FLAG=A                                                                 \r\n" + 
	      "254NO  G 313.4     5  4.2    5  E2                              6         1 X   ";
    // Splitting on \n alone leaves a trailing \r on every record except the last.
    String[] temp = t.split("\n");
    Vector<String> lines = new Vector<String>();
    for(int i=0; i<temp.length; i++ ) lines.add(temp[i]);
    
    // setValues builds the levels and their gammas from the record lines; nLevels, levelAt and
    // gammaAt read that structure.
    ENSDF ens = new ENSDF();
    try {
      Run run = new Run();
      ens.setValues(lines);    
      BXLCalculator  calc = new BXLCalculator();
      for(int i=0; i<ens.nLevels(); i++) {  // loop over levels
        Level lev = ens.levelAt(i);
          SDS2XDX T = new SDS2XDX();
          T.setErrorLimit(99);
          // Half-life errors are the distances from the central value to the Level's bounds: upper
          // is T12Upper minus T12, lower is T12 minus T12Lower.
          T.setValues(lev.T12D(), lev.T12UpperD()-lev.T12D(), lev.T12D()-lev.T12LowerD());
          calc = new BXLCalculator();
          // Branches are added from this level before calculateBranchingsFromTI. The gamma loop
          // then reads branchAt(j) alongside gammaAt(j), relying on branches being added in gamma
          // order.
          calc.addGammaBranches(lev);
          calc.calculateBranchingsFromTI();
          for(int j=0; j<lev.nGammas(); j++) {  // loop over gammas
            Gamma gam = lev.gammaAt(j);
            GammaBranch gb = calc.branchAt(j);
            SDS2XDX PT = new SDS2XDX();
            // Partial half-life is the level half-life divided by the branching fraction. br and
            // its errors are in percent, hence the division by 100; a 60 percent branch turns T
            // into T/0.6.
            PT = T.divided(gb.br()/100., gb.dbru_ex()/100., gb.dbrl_ex()/100.);
            // Stripping parentheses makes a tentative (E1) count as E1; any other multipolarity
            // keeps F0 unset and TSP = 1.
            String ms = gam.MS().replace("(", "").replace(")","");
            SDS2XDX F0 = new SDS2XDX(); F0.setErrorLimit(999);
            double eg=gam.EF(), TSP=1.;
            if(ms.equals("E1")) {
              F0.setValues(1e5, 3.7e5, 8.e4);
              TSP = calc.T12EL_SP(eg, 1);
            } else if(ms.equals("M1")) {
              F0.setValues(1.7e3, 5.5e3, 3.e2);
              TSP = calc.T12ML_SP(eg, 1);
            } else if(ms.equals("E2")) {
              F0.setValues(1.2e2, 1.7e2, 7.e1);
              TSP = calc.T12EL_SP(eg, 2);
            }
            // n is chosen by matching the gamma energy to fixed values within 1, or within 5 for
            // 134. So 53.4 gives n=4, 605.8 and 481.6 give n=1, and 133.5 gives n=5.
            int n = 0;
            if(Math.abs(eg - 53.) < 1.) n=4;
            else if(Math.abs(eg - 778.) < 1.) n=7;
            else if(Math.abs(eg - 606.) < 1.) n=1;
            else if(Math.abs(eg - 482.) < 1.) n=1;
            else if(Math.abs(eg - 134.) < 5.) n=5;
            else if(Math.abs(eg - 313.) < 1.) n=4;
            // F is the partial half-life over the single-particle one, and fv is its n-th root.
            // Errors pass through the root by rooting the upper and lower bounds: F = 16 (+9, -7)
            // with n = 2 gives fv = 4 with +1 and -1.
            SDS2XDX F = PT.divided(TSP);
            double fv = Math.pow(F.x(), 1./n);
            double dfv_u = Math.pow(F.x()+F.dxu(), 1./n) - fv;
            double dfv_l = fv - Math.pow(F.x()-F.dxl(), 1./n);
            SDS2XDX fvSX = new SDS2XDX();
            fvSX.setErrorLimit(999); fvSX.setValues(fv, dfv_u, dfv_l);
            // The same root step after also dividing by F0 gives f0 with its own asymmetric
            // errors.
            SDS2XDX tempF = F.divided(F0);
            double f0 = Math.pow(tempF.x(), 1./n);
            double df0_u = Math.pow(tempF.x()+tempF.dxu(), 1./n) - f0;
            double df0_l = f0 - Math.pow(tempF.x()-tempF.dxl(), 1./n);
            SDS2XDX f0SX = new SDS2XDX();
            f0SX.setErrorLimit(999); f0SX.setValues(f0, df0_u, df0_l);
            System.out.println("EG="+gam.ES()+" n="+n+" PT="+PT.s()+" "+PT.ds()+
                " TSP="+TSP+" fv="+fvSX.s()+" "+fvSX.ds()+" f0="+f0SX.s()+" "+f0SX.ds());
          }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
 }
	
 /**
  * Checks ExpressionEvaluator on a constant expression, then on one whose named variables are
  * supplied through a javaluator StaticVariableSet.
  */
 static void test5() throws Exception {
   String expression = "(2^3-1)*sin(pi/4)/ln(pi^2)*exp(2.0)";
   Double result = 0.;
   
   result =  new ExpressionEvaluator() .evaluate(expression);
   System.out.println(result);
   
   expression = "1.0/(eg^5*t)";
   ExpressionEvaluator eval = new ExpressionEvaluator();
   StaticVariableSet<Double> variables = new StaticVariableSet<Double>();
   // With eg=2 and t=3 the second expression reads 1.0/(2^5*3), which is 1/96 when ^ is a power.
   variables.set("eg", 2.0);
   variables.set("t", 3.0);
   result = eval.evaluate(expression, variables);
   System.out.println(result);
 }
	
 /**
  * Builds a 2x2 grid of Monte Carlo plots for a lifetime, its inverse and a half-life. Only the
  * top two panels get a plot, because drawPlot3 and drawPlot4 are false; the sampling for those
  * two still runs.
  */
 static void test4() throws Exception {

  // plotting test for PDFs of parameters and resulting BXLW

  // plot combined pdfs, one figure is too small to display
  JFrame frame = new JFrame();
  frame.setTitle("Plotting of MC Error Propagation");

  int width=1200, height=800;
  boolean drawPlot1 =true; boolean drawPlot2 = true;
  boolean drawPlot3 =false; boolean drawPlot4 = false;
  
  JPanel outPanel = new JPanel();

  GroupLayout groupLayout = new GroupLayout(frame.getContentPane());
  groupLayout.setHorizontalGroup(
      groupLayout.createParallelGroup(Alignment.LEADING)
          .addComponent(outPanel, GroupLayout.DEFAULT_SIZE, width, Short.MAX_VALUE)
  );
  groupLayout.setVerticalGroup(
      groupLayout.createParallelGroup(Alignment.LEADING)
          .addComponent(outPanel, GroupLayout.DEFAULT_SIZE, height, Short.MAX_VALUE)
  );
  // outPanel's preferred size is given as width by height, so W and H come to half of about 1200
  // by 800, the size each chart is set to.
  Dimension dim = groupLayout.preferredLayoutSize(frame.getContentPane());
  int W = (int)(dim.width/2.), H = (int)(dim.height/2.);

  // One 10000-sample MCErrorPropagation is reused. Each block calls reset, adds one parameter,
  // sets the function and runs doWork, and builds its plotting panel before the next reset.
  MCErrorPropagation MCEP = new MCErrorPropagation(10000);
  // setting variables for plottings
  MCErrorPropagation.FunctionMD f = null;
  double factor = 1.0; // factor is extracted from parameters to avoid big and small numbers
  double x=0., dxu=0., dxl=0.;
  String name = "";
  Histogram1D h1 = null;

  // plot for tau
  name = "tau"; x = 3.3E-13; dxu = 1.0E-13; dxl = 6.0E-14;
  f = (pars) -> pars[0];
  // get parameters
  MCEP.reset();
  // Values whose decimal exponent exceeds 3 in magnitude are scaled to order one. For x = 3.3E-13,
  // log10 is about -12.5, floor gives -13 and factor becomes 1E13, so x becomes 3.3.
  if(x > 0. && Math.abs( Math.log10(x)) > 3. ) {
    factor = Math.floor(Math.log10(x));
    factor = Math.pow(10, -factor);
  }
  // Only this block divides factor further by ln 2, so the tau value becomes about 4.76 and its
  // errors scale alike.
  factor /= Math.log(2.);
  x *= factor; dxu*=factor; dxl*=factor;
  f = (pars) -> pars[0];
  // The sampling range runs from five lower errors below the value to five upper errors above it,
  // clipped at zero.
  MCEP.addParam(name, x, dxu, dxl, 
      Math.max(0., x-5.*dxl), x+5.*dxu, false);
  MCEP.setFunction(f);
  MCEP.doWork();
  // The axis label records the scale. Here factor is about 1.44E13, which %.0E prints as 1E+13,
  // giving "tau*1E+13".
  if(factor!=1.) 
    name=String.format("%s*%.0E", name, factor);
  h1 = MCEP.getHistogram();
  h1.setTitle("PDF of "+name);
  h1.setXTitle(name);
  h1.setYTitle("count/bin");
  MCErrorPropagation.Param result1;
  result1 = MCEP.getResultsV().get(0);
  x=result1.v; dxu=result1.dvu; dxl=result1.dvl;
  MCEPPlottingPanel plot1 = new MCEPPlottingPanel(MCEP, 0, 8);
  plot1.setChartPanelSize(W, H);

  // plot for 1/tau
  name = "1/tau"; x = 5.1E-13; dxu = 1.3E-13; dxl = 1.1E-13;
  f = (pars) -> 1.0/pars[0];
  // get parameters
  MCEP.reset();
  // factor is recomputed only when this block's x passes the test; otherwise it keeps the previous
  // block's value.
  if(x > 0. && Math.abs( Math.log10(x)) > 3. ) {
    factor = Math.floor(Math.log10(x));
    factor = Math.pow(10, -factor);
  }  
  x *= factor; dxu*=factor; dxl*=factor;
  MCEP.addParam(name, x, dxu, dxl, 
      Math.max(0., x-5.*dxl), x+5.*dxu, false);
  MCEP.setFunction(f);
  MCEP.doWork();
  // For 1/tau the label shows the inverse factor: 1/1E13 prints as "1/tau*1E-13".
  if(factor!=1.) 
    name=String.format("%s*%.0E", name, 1.0/factor);
  h1 = MCEP.getHistogram();
  h1.setTitle("PDF of "+name);
  h1.setXTitle(name);
  h1.setYTitle("count/bin");
  MCErrorPropagation.Param result2;
  result2 = MCEP.getResultsV().get(0);
  x=result1.v; dxu=result1.dvu; dxl=result1.dvl;
  MCEPPlottingPanel plot2 = new MCEPPlottingPanel(MCEP, 0, 8);
  plot2.setChartPanelSize(W, H);

  // plot for T1/2
  name = "T1/2"; x = 3.3E-13; dxu = 1.0E-13; dxl = 6.0E-14;
  f = (pars) -> pars[0];
  // get parameters
  MCEP.reset();
  // Same scaling without the ln 2 step, so 3.3E-13 becomes 3.3 with errors 1.0 and 0.6.
  if(x > 0. && Math.abs( Math.log10(x)) > 3. ) {
    factor = Math.floor(Math.log10(x));
    factor = Math.pow(10, -factor);
  }
  x *= factor; dxu*=factor; dxl*=factor;
  MCEP.addParam(name, x, dxu, dxl, 
      Math.max(0., x-5.*dxl), x+5.*dxu, false);
  MCEP.setFunction(f);
  MCEP.doWork();
  if(factor!=1.) 
    name=String.format("%s*%.0E", name, factor);
  h1 = MCEP.getHistogram();
  h1.setTitle("PDF of "+name);
  h1.setXTitle(name);
  h1.setYTitle("count/bin");
  MCErrorPropagation.Param result3;
  result3 = MCEP.getResultsV().get(0);
  x=result1.v; dxu=result1.dvu; dxl=result1.dvl;
  MCEPPlottingPanel plot3 = new MCEPPlottingPanel(MCEP, 0, 8);
  plot3.setChartPanelSize(W, H);

  // plot for T1/2
  name = "T1/2"; x = 3.3E-13; dxu = 1.0E-13; dxl = 6.0E-14;
  f = (pars) -> pars[0];
  // get parameters
  MCEP.reset();
  if(x > 0. && Math.abs( Math.log10(x)) > 3. ) {
    factor = Math.floor(Math.log10(x));
    factor = Math.pow(10, -factor);
  }
  x *= factor; dxu*=factor; dxl*=factor;
  MCEP.addParam(name, x, dxu, dxl, 
      Math.max(0., x-5.*dxl), x+5.*dxu, false);
  MCEP.setFunction(f);
  MCEP.doWork();
  if(factor!=1.) 
    name=String.format("%s*%.0E", name, factor);
  h1 = MCEP.getHistogram();
  h1.setTitle("PDF of "+name);
  h1.setXTitle(name);
  h1.setYTitle("count/bin");
  MCErrorPropagation.Param result4;
  result4 = MCEP.getResultsV().get(0);
  x=result1.v; dxu=result1.dvu; dxl=result1.dvl;
  MCEPPlottingPanel plot4 = new MCEPPlottingPanel(MCEP, 0, 8);
  plot4.setChartPanelSize(W, H);

  JPanel panel1 = new JPanel();
  JPanel panel2 = new JPanel();
  JPanel panel3 = new JPanel();
  JPanel panel4 = new JPanel();
  // Panels stay in the layout even when empty, so the grid keeps its shape when a plot is switched
  // off.
  if(drawPlot1) panel1.add(plot1);
  if(drawPlot2) panel2.add(plot2);
  if(drawPlot3) panel3.add(plot3);
  if(drawPlot4) panel4.add(plot4);
  GroupLayout gl_outPanel = new GroupLayout(outPanel);
  // Top row holds panels 1 and 2, bottom row 3 and 4, each half the frame width and height with a
  // 1 pixel gap.
  gl_outPanel.setHorizontalGroup(
    gl_outPanel.createParallelGroup(Alignment.LEADING)
      .addGroup(Alignment.TRAILING, gl_outPanel.createSequentialGroup()
        .addComponent(panel1, GroupLayout.PREFERRED_SIZE, width/2, GroupLayout.PREFERRED_SIZE)
        .addGap(1)
        .addComponent(panel2, GroupLayout.PREFERRED_SIZE, width/2, GroupLayout.PREFERRED_SIZE)
        .addGap(0, 0, Short.MAX_VALUE))
      .addGroup(gl_outPanel.createSequentialGroup()
        .addComponent(panel3, GroupLayout.PREFERRED_SIZE, width/2, GroupLayout.PREFERRED_SIZE)
        .addGap(1)
        .addComponent(panel4, GroupLayout.PREFERRED_SIZE, width/2, GroupLayout.PREFERRED_SIZE)
        .addGap(0, 0, Short.MAX_VALUE))
  );
  gl_outPanel.setVerticalGroup(
    gl_outPanel.createParallelGroup(Alignment.LEADING)
      .addGroup(gl_outPanel.createSequentialGroup()
        .addGroup(gl_outPanel.createParallelGroup(Alignment.LEADING, false)
          .addGroup(gl_outPanel.createSequentialGroup()
            .addComponent(panel2, GroupLayout.PREFERRED_SIZE, height/2, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(ComponentPlacement.RELATED, 1, Short.MAX_VALUE))
          .addComponent(panel1, GroupLayout.PREFERRED_SIZE, height/2, GroupLayout.PREFERRED_SIZE))
        .addGap(1)
        .addGroup(gl_outPanel.createParallelGroup(Alignment.LEADING)
          .addComponent(panel3, GroupLayout.PREFERRED_SIZE, height/2, GroupLayout.PREFERRED_SIZE)
          .addComponent(panel4, GroupLayout.PREFERRED_SIZE, height/2, GroupLayout.PREFERRED_SIZE))
        .addContainerGap())
  );
  outPanel.setLayout(gl_outPanel);
  
  frame.getContentPane().setLayout(groupLayout);
  // setVisible runs before pack, so the frame is shown first and then resized to the layout's
  // preferred size.
  frame.setVisible(true);
  frame.setResizable(false);
  frame.pack();
}

 /**
  * Propagates one parameter through the identity function, prints the resulting value and
  * asymmetric errors, and shows the sampled distribution in a single 900 by 550 chart.
  */
 @SuppressWarnings("boxing")
 static void test3() throws Exception {
   
  // plotting test for parameter PDFs and resulting BXLW
  try {
    MCErrorPropagation MCEP = new MCErrorPropagation(10000);
    // setting variables for plottings
    MCErrorPropagation.FunctionMD f = null;
    double d=1.0,x=0.,dxu=0.,dxl=0.;

    f = (pars) -> pars[0];
    d=1.0; x = 3.3E-13; dxu = 1.0E-13; dxl = 6.0E-14;

    // get parameters
    if(x*d < 1.0E-06) {
      while(x*d<1.0E-06) d *= 1.0E+06;
    }else if(x*d > 1.0E+08) {
      while(x*d > 1.0E+08) d *=1.0E-08;
    }
    // The loops above bring x into roughly 1E-6 to 1E8 in steps of 1E6 or 1E-8. 3.3E-13 needs two
    // steps, so d = 1E12, x = 0.33, dxu = 0.1 and dxl = 0.06, sampled within 0.03 to 0.83.
    x*=d; dxu*=d; dxl*=d;
    MCEP.addParam("x", x, dxu, dxl, 
        Math.max(0., x-5.*dxl), x+5.*dxu, false);
    MCEP.setFunction(f);
    MCEP.doWork();

    MCErrorPropagation.Param result1 = MCEP.getResultsV().get(0);
    x=result1.v; dxu = result1.dvu; dxl=result1.dvl;
    System.out.println("x1="+x+"  dxu="+dxu+" dxl="+dxl);

    // plot
    JFrame frame = new JFrame();
    frame.setTitle("Plotting of MC Error Propagation");
    // The frame is shown before its layout is set; pack at the end sizes it to the 1014 by 620
    // panel plus container gaps.
    frame.setVisible(true);
    frame.setResizable(false);
    
    JPanel pdfPlottingPanel = new JPanel();
    MCEPPlottingPanel panel = new MCEPPlottingPanel(MCEP, 0, 8);
    panel.setChartPanelSize(900, 550);
    pdfPlottingPanel.add(panel);
    GroupLayout groupLayout = new GroupLayout(frame.getContentPane());
    groupLayout.setHorizontalGroup(
      groupLayout.createParallelGroup(Alignment.LEADING)
        .addGroup(groupLayout.createSequentialGroup()
          .addComponent(pdfPlottingPanel, GroupLayout.PREFERRED_SIZE, 1014, GroupLayout.PREFERRED_SIZE)
          .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
    groupLayout.setVerticalGroup(
      groupLayout.createParallelGroup(Alignment.LEADING)
        .addGroup(groupLayout.createSequentialGroup()
          .addComponent(pdfPlottingPanel, GroupLayout.PREFERRED_SIZE, 620, GroupLayout.PREFERRED_SIZE)
          .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
    frame.getContentPane().setLayout(groupLayout);
    frame.pack();
  } catch (Exception e) {
    e.printStackTrace();
  }

} 


	
 /**
  * Loads a check file from a directory chosen by operating system and runs calculateBXLW on it. It
  * then runs the standalone half-life and mixing-ratio calculations for the second gamma of the
  * third level of the first dataset, printing normal, extreme and Monte Carlo results.
  */
 static void test2() {
  try {
    // This function is to test extreme method to calculate error propagation
    Run run = new Run();
    MassChain data = new MassChain();

    // Any Windows system takes the drive path and all others the home path; Setup.outdir is set
    // before loading, and checkBriccs also reads it.
    boolean isOffice = System.getProperty("os.name").toLowerCase().contains("windows");
      if (isOffice) {
        Setup.outdir = "H:\\work\\evaluation\\ENSDF\\check";
        data.load(new File(Setup.outdir + "\\check.ens"));
      } else {
        Setup.outdir = "/Users/evaluator/work/evaluation/ENSDF/check";
        data.load(new File(Setup.outdir + "/check.ens"));
      }

      System.out.println(" number of dataset=" + data.nENSDF());

      run.setIsUseInputCC(false);
      run.setIsUseSymmetrized(false);
      run.calculateBXLW(data);

      BXLCalculator BXLCalc = new BXLCalculator();
      BXLCalc.setNumberOfSample(
          RULERControl.NPSample);
      System.out.println("  ens size=" + data.nENSDF());
      BXLCalcWrap BXLCalcW = new BXLCalcWrap(BXLCalc);

      // Fixed indices require at least one dataset, three levels in it and two gammas at that
      // level; otherwise the exception is printed by the catch below.
      ENSDF ens = data.getENSDF(0);
      Level level = ens.levelAt(2);
      Gamma gamma = level.gammaAt(1);
      // Passes the value "0.0070" with uncertainty "8" as strings, together with the level, gamma,
      // order 2, "L+1" and "E". The returned ResultOfUncertainties carries the three error
      // estimates and the canUseNormalError flag.
      ResultOfUncertainties result1 = BXLCalc.calculateT12FromBXLUP_standalone("0.0070", "8", level, gamma, 2, "L+1",
          "E");

      System.out.println("****T12 result:\n");
      System.out.println(
          "   normal: " + result1.normalError.x + "  +" + result1.normalError.dxu + "  -" + result1.normalError.dxl);
      System.out.println("  extreme: " + result1.extremeError.x + "  +" + result1.extremeError.dxu + "  -"
          + result1.extremeError.dxl);
      System.out.println("       MC: " + result1.MCError.x + "  +" + result1.MCError.dxu + "  -" + result1.MCError.dxl);
      System.out.println(" canUseNormalError=" + result1.canUseNormalError);
      // Map entries are printed as fractions times 100, so 0.25 appears as 25.0%.
      for (String key : BXLCalc.branchAt(0).largeErrorMap.keySet()) {
        XDX xdx = BXLCalc.branchAt(0).largeErrorMap.get(key);
        System.out.println("  " + key + "   " + xdx.dxu * 100 + "%  " + xdx.dxl * 100 + "%");
      }

      // The mixing-ratio call reuses the same calculator and inputs; branchAt(1) and branchAt(0)
      // are read after it returns.
      result1 = BXLCalc.calculateMRFromBXLUP_standalone("0.0070", "8", level, gamma, 2, "L+1", "E");
      GammaBranch gb = BXLCalc.branchAt(1);

      System.out.println("****MR result:\n");
      System.out.println(
          "   normal: " + result1.normalError.x + "  +" + result1.normalError.dxu + "  -" + result1.normalError.dxl);
      System.out.println("  extreme: " + result1.extremeError.x + "  +" + result1.extremeError.dxu + "  -"
          + result1.extremeError.dxl);
      System.out.println("       MC: " + result1.MCError.x + "  +" + result1.MCError.dxu + "  -" + result1.MCError.dxl);
      System.out.println(" canUseNormalError=" + result1.canUseNormalError);
      System.out.println("branching: " + gb.br + " " + gb.dbru_ex + "  " + gb.dbrl_ex);
      for (String key : BXLCalc.branchAt(0).largeErrorMap.keySet()) {
        XDX xdx = BXLCalc.branchAt(0).largeErrorMap.get(key);
        System.out.println("  " + key + "   " + xdx.dxu * 100 + "%  " + xdx.dxl * 100 + "%");
      }
      
    } catch (Exception e) {
      e.printStackTrace();
    }
	}
	
	/**
	 * args[0] is the ENSDF file, an optional args[1] is the output file name, and options starting
	 * with "-" follow. A missing argument or a nonexistent file prints an error and returns before
	 * anything is loaded.
	 */
	static void runRULER(String[] args) throws Exception {
	  System.out.println("Start runRULER(args): first argument must be the path to an ENSDF file.");
	  
    if(args.length == 0) {
      System.out.println("Error: no ENSDF file path is given!");
      return;
    }
    
    // path of ENSDF file
    File f = new File(args[0]);
    if(!f.exists()) {
      System.out.println("Error: ENSDF file does not exist or wrong file path:");
      System.out.println(" "+f.getAbsolutePath());
      return;
    }
	  
    // setting output directory
    String outdir="";
    
    // Output goes to the input file's directory; a path with no parent gives ".".
    File parentFile=f.getAbsoluteFile().getParentFile();
    if(parentFile == null) outdir = ".";
    else outdir = parentFile.getAbsolutePath();
    
    // second argument may be output file name
    String outfilename = "";
    // Index of the first option argument: 1 normally, 2 when an output name is given.
    int count=1;
    // A second argument that does not start with '-' is taken as the output file name, and option
    // parsing starts after it; an empty or blank one gives the default name.
    if(args.length > 1 && !args[1].trim().startsWith("-")) {
      outfilename=args[1];
      count++;
    }
    
    // loading file
    Run run = new Run();
    MassChain data = run.loadFile(f);
    
    // any other command-line arguments
    for(int i=count; i<args.length; i++) {
      String s=args[i].trim();
      // Plain words after the output name are skipped. Any number of leading dashes is removed and
      // the name is upper-cased, so "--sym" becomes SYM.
      if(!s.startsWith("-")) continue;
      while(s.length()>0 && s.charAt(0)=='-') s = s.substring(1);
      s=s.trim();
      if(s.length()<=0) continue;
      s=s.toUpperCase();

      // Tests run in this order and the first match wins: exact BRICC, a name starting with SYM,
      // any name containing RUL, PRINTLIMIT or SHOWLIMIT, PRINTNOMR or SHOWNOMR, then ERRORLIMIT.
      if(s.equals("BRICC")) {
        RULERControl.isUseInputCC = false;
      }else if(s.indexOf("SYM")==0) {
        RULERControl.isUseSymmetrized = true;
      }else if (s.indexOf("RUL")>=0) {
        RULERControl.isPrintRULComparison = true;
      }else if (s.indexOf("PRINTLIMIT")>=0 || s.indexOf("SHOWLIMIT")>=0) {
        RULERControl.isSuppressBXLWLimit = false;
      }else if(s.indexOf("PRINTNOMR")>=0 || s.indexOf("SHOWNOMR")>=0) {
        RULERControl.isSkipMultWithoutMR = false;
      }else if(s.indexOf("ERRORLIMIT") >= 0) {
        // The value follows "=": "-errorlimit=0.05" becomes ERRORLIMIT=0.05 and sets 0.05. Without
        // "=", indexOf gives -1 and the whole text is parsed; that fails, the failure is printed
        // and limit stays 0.
        float limit = 0.f; String limitS="";
        try {
          int p = s.indexOf("=");
          limitS=s.substring(p+1).trim();
          limit = Float.parseFloat(limitS);
          RULERControl.errorPropagationLimit=limit;
        }catch(Exception e) {
          e.printStackTrace();
        }
        // Any limit not strictly between 0 and 1, a failed parse included, is replaced by 0.1 with
        // a warning; "-errorlimit=1" also ends at 0.1.
        if(limit <= 0.f || limit >= 1.f) {
          run.printMessage("Warning: wrong input for relative error limit="+limitS);
          run.printMessage("         It should be a value from 0.0 to 1.0");
          run.printMessage("         Default limit=0.1 will be used");
          RULERControl.errorPropagationLimit=0.1f;
        }
      }

    }

    // setting up output directory
    File dir = new File(outdir);
    if(!dir.exists()) dir.mkdir();
    // Every option has been stored in a static RULERControl field by this point, before the
    // calculation below runs.
    run.setOutputPath(outdir);
    
    // calculating and writing output files
    run.calculateAndWriteBXLW(data, outfilename);
	}
	
	/**
	 * Checks BrIcc in Setup.outdir, stores the outcome in RULERControl.isGoodBriccs and prints a
	 * message. On failure it also sets RULERControl.isUseInputCC to true, so coefficients come
	 * from the datasets.
	 */
	public static void checkBriccs() {
	  String msg="";
    String msg1 = "";
    msg += "Checking if BrIccs exists and works...\n";
    RULERControl.isGoodBriccs = BriccsWrap.checkInternalBrIccs(Setup.outdir);
    String briccsName = BriccsWrap.briccsExecName();
    if(!RULERControl.isGoodBriccs) {
      msg1 = "";
      msg1 += BriccsWrap.errorMessage() +"\n";
      msg1 += "** No CC values will be calculated and values in datasets will be used instead.\n";
      msg +=msg1;
      RULERControl.isUseInputCC = true;
    } else {
      msg1 = "BrIccs=<"+briccsName+"> is working ok.\n";
      msg += msg1;
    }
    System.out.println(msg);
	}
	
	/**
	 * Configures a BXLCalculator and its BXLCalcWrap from the static RULERControl settings, loads
	 * a half-life, a mass and five gamma branches, then builds a BriccCalculator for the first
	 * branch.
	 */
	static void test0() throws Exception {
	  BXLCalculator  BXLCalc = new BXLCalculator();
	  BXLCalc.setNumberOfSample(RULERControl.NPSample);
	  BXLCalcWrap calcWrap = new BXLCalcWrap(BXLCalc);
	  // setting calc parameters from RULERControl
	  BXLCalc.setIsUseInputCC(RULERControl.isUseInputCC);
	  BXLCalc.setErrorPropationLimit(RULERControl.errorPropagationLimit);
	  calcWrap.setIsPrintRULComparison(RULERControl.isPrintRULComparison);
	  calcWrap.setIsSuppressBXLWLimit(RULERControl.isSuppressBXLWLimit);
	  calcWrap.setIsSkipMultWithoutMR(RULERControl.isSkipMultWithoutMR);
	  calcWrap.setTheoryDCC(RULERControl.theoryDCC);
	  calcWrap.setTheoryDCCType(RULERControl.theoryDCCType);
	  calcWrap.setAdoptedErrorOption(RULERControl.adoptedErrorOption);
	  
	  // setT12 takes numbers, while addGammaBranch takes strings; only the first branch has values
	  // in its sixth and seventh arguments.
	  BXLCalc.setT12(2.1e-14, 1.1e-14);
	  BXLCalc.setMass(48.);
	  BXLCalc.addGammaBranch("120", "1", "6.8", "17", "M1+E2", "4.5", "7", "", "");
	  BXLCalc.addGammaBranch("851", "1", "8.5", "17", "[M1,E2]", "", "", "", "");
	  BXLCalc.addGammaBranch("1686", "1", "32", "5", "[M1,E2]", "", "", "", "");
	  BXLCalc.addGammaBranch("1700.89", "16", "39", "17", "[M1,E2]", "", "", "", "");
	  BXLCalc.addGammaBranch("2629.1", "3", "100", "12", "[M1,E2]", "", "", "", "");
	  // Runs after the branches are added and before the BriccCalculator is built.
	  checkBriccs();
	  GammaBranch gb = BXLCalc.branchAt(0);
	  // test briccscalculator
	  BriccCalculator briccCalc = new BriccCalculator(gb, 72);
	}
	
	/**
	 * isOffice is fixed to false, so only the last branch runs. wd points at the home bin
	 * directory, the BrIcc check uses wd, and one M1 coefficient for Z = 44 is printed.
	 */
	static void test1() throws Exception {
	  String home="";
	  String wd="";
	  String briccs="";
	  boolean isLinux = false;
    boolean isOffice = false;
    if(isOffice) {
      if(isLinux) {
        home = "/user/evaluator";
        wd = home+"/work/evaluation/mytools/myRULER/newRULER/bin/";
        briccs = wd + "briccs";
      }else {
        home = "H:";
        wd = home + "\\work\\evaluation\\mytools\\myRULER\\newRULER\\bin\\";
        briccs = wd +"BrIccS.exe";
      }
    }else {
      home = "/home/evaluator";
      wd = home + "/work/evaluation/mytools/myRULER/newRULER/bin/";
      briccs = wd + "briccs";
    }
	  String briccEnvName= "BrIccHome";
	  String[] envp={briccEnvName+"="+ wd};
	  System.out.println(" System="+System.getProperty("os.name").toLowerCase());
	  
	  boolean isBriccsGood = BriccsWrap.checkInternalBrIccs(wd);
    // getICCS returns strings; element 0 is printed as cc and element 1 as dcc.
    String[] out = BriccsWrap.getICCS(44, "652.4", "", "M1", "", "");
    System.out.println(" isBriccsGood="+isBriccsGood+" cc="+out[0]+"  dcc="+out[1]);
	}

	/**
	 * Loads test.ens, runs calculateBXLW with setIsUseInputCC(false) and
	 * setIsUseSymmetrized(false), and prints the run report.
	 */
	static void test() {
	  try {
      Run run = new Run();
      MassChain data = new MassChain();

      boolean isOffice = false;	  
      if(isOffice) {
        Setup.outdir="H:\\work\\evaluation\\mytools\\myRULER\\newRULER\\test";
        data.load(new File(Setup.outdir+"\\test.ens"));
      }else {
        Setup.outdir="/home/evaluator/work/evaluation/mytools/myRULER/newRULER/test";
        data.load(new File(Setup.outdir+"/test.ens"));
      }
      
      System.out.println(" number of dataset="+data.nENSDF());
      
      run.setIsUseInputCC(false);
      run.setIsUseSymmetrized(false);
      run.calculateBXLW(data);

      System.out.println(run.getReport());
    } catch (Exception e) {
      e.printStackTrace();
    }

	}
	  
  // plot histograms of sampled PDFs
  static void plotPDFs() {
    // Compares five sampled shapes of an asymmetric peak at x0 = 100 with lower width sm = 10 and
    // upper width sp = 100. Each shape is drawn 2,000,000 times by AnyDistribution and overlaid as
    // a histogram on [0, 1100].
    int NS = 2000000;
    AnyDistribution.Function f1=null, f2=null, f3=null;
    double x0=100.;
    double sm=10., sp=100.;
    double min = x0-10.*sm, max=x0+10.*sp;
    double a1 = sm*sp, b1 = (sp-sm);
    // a1p and b1p make the width in f1 linear in x - x0. With sm = 10 and sp = 100 they are about
    // 18.18 and 0.818, so the width is 18.18 - 8.18 = 10 at x = 90 and 18.18 + 81.8 = 100 at x =
    // 200.
    double a1p = 2.*a1/(sm+sp), b1p = b1/(sm+sp);
    // f(x) = exp{ -(x/(a+bx))^2/2 }, x relative to x0
    // a = 2*sm*sp/(sm+sp)
    // b = (sp-sm)/(sm+sp)
    double x1, x2;
    int rebin=1;
    f1 = (x) -> Math.exp(-Math.pow(((x-x0)/(a1p + b1p*(x-x0))), 2)/2.);
    // The width reaches zero at x - x0 = -a1p/b1p, about -22.2. Cutting at 99 percent of that
    // keeps the width positive, so x1 is about 78.0 and x2 = 1100; when sm > sp the cut moves to
    // the upper end.
    x1 = sm<sp ? Math.max(min, -a1p/b1p*0.99 + x0) : min;
    x2 = sm<sp ? max : Math.min(max, -a1p/b1p*0.99 + x0);
    AnyDistribution ad1 = new AnyDistribution(f1, x1, x2);
    double[] xs1 = ad1.quickSample(NS);
    // Sampling intervals below (sm+sp)/100 = 1.1 are merged five at a time; nbins covers [min,
    // max] in steps of interval*rebin.
    if(ad1.interval() < (sm+sp)/100. ) rebin=5;
    double binWidth = ad1.interval()*rebin;
    int nbins=(int)((max-min)/ad1.interval()/(double)rebin);
    JFreeChart chart = ChartPlotting.createHistogramChart("VarGaus1", "x", "counts/bin", xs1, nbins, min, max);
    System.out.println("  interval1="+ad1.interval()+"   nbins="+nbins+"  counts="+xs1.length);
    // f2 makes the variance linear instead. a1 = 1000 and b1 = 90 give variance 100 at x = 90 and
    // 10000 at x = 200, widths 10 and 100, and the 99 percent cut at -a1/b1 gives x1 of about
    // 89.0.
    f2 = (x) -> Math.exp(-(x-x0)*(x-x0)/(a1+b1*(x-x0))/2.);
    x1 = sm<sp? Math.max(min, -a1/b1*0.99 + x0) : min;
    x2 = sm<sp ? max: Math.min(max, -a1/b1*0.99 + x0);
    AnyDistribution ad2 = new AnyDistribution(f2, x1, x2);
    double[] xs2 = ad2.quickSample(NS);

    // asymmetric gaus with sigma sm below x0 and sp above
    f3 = (x) -> x<=x0 ? Math.exp(-(x-x0)*(x-x0)/(2.*sm*sm)) : Math.exp(-(x-x0)*(x-x0)/(2.*sp*sp));
    AnyDistribution ad3 = new AnyDistribution(f3, min, max);
    double[] xs3 = ad3.quickSample(NS);
    

    // derivative of VarGaus1
    f1 = (x) -> Math.exp(-Math.pow(((x-x0)/(a1p + b1p*(x-x0))), 2)/2.) *(a1p/Math.pow(a1p + b1p*(x-x0), 2));
    x1 = sm<sp ? Math.max(min, -a1p/b1p*0.99 + x0) : min;
    x2 = sm<sp ? max : Math.min(max, -a1p/b1p*0.99 + x0);
    AnyDistribution ad1p = new AnyDistribution(f1, x1, x2);
    double[] xs1p = ad1p.quickSample(NS);
    
    // derivative of VarGaus2
    f2 = (x) -> Math.exp(-(x-x0)*(x-x0)/(a1+b1*(x-x0))/2.) * ( (a1+0.5*b1*(x-x0)) / Math.pow(a1+b1*(x-x0), 1.5) ) ;
    x1 = sm<sp? Math.max(min, -a1/b1*0.99 + x0) : min;
    x2 = sm<sp ? max: Math.min(max, -a1/b1*0.99 + x0);
    AnyDistribution ad2p = new AnyDistribution(f2, x1, x2);
    double[] xs2p = ad2p.quickSample(NS);

    // add datasets to chart
    ChartPlotting.addDataset(chart, ChartPlotting.createHistogramDataset("VarGaus2", xs2, nbins, min, max));
    ChartPlotting.addDataset(chart, ChartPlotting.createHistogramDataset("AsyGaus", xs3, nbins, min, max));
    ChartPlotting.addDataset(chart, ChartPlotting.createHistogramDataset("VarGaus1p", xs1p, nbins, min, max));
    ChartPlotting.addDataset(chart, ChartPlotting.createHistogramDataset("VarGaus2p", xs2p, nbins, min, max));


    // print binning
    System.out.println("  interval1="+ad1.interval()+"  interval2="+ad2.interval()+" nbins="+nbins);
    // Bin widths below 1E-3 or above 100 print in exponent form, others with two decimals.
    if(ad1.interval() < 1.0E-03 || ad1.interval() > 100.) {
      System.out.println("Binning: "+String.format("%10.2e/bin", binWidth));
    }else {
      System.out.println("Binning: "+String.format("%10.2f/bin", binWidth));
    }
    
    JFrame frame = new JFrame();
    frame.getContentPane().add(ChartPlotting.createPanel(chart));
    frame.setSize(800, 500);
    frame.setVisible(true);
    frame.setResizable(false);

  }


  // test MCEP with BXLW
  static void testMCEP() {
    // Propagates energy, half-life, branching and mixing ratio through BXLW_base for mass 127 with
    // order 2, "L+1" and "E2". It prints the result with its 16 and 84 percent points, then plots
    // the output and each input distribution.
    MCErrorPropagation MCEP = null;
  
    try {
      double t   = 0.84000E-12;
      double dtu = 0.18000E-12;
      double dtl = 0.18000E-12;
      double e = 678.0;
      double deu = 0.4; double del = 0.4;
      double br = 44.5;
      double dbru = 2.9; double dbrl = 3.1;
      double mr = 1.1;
      double dmru = 0.8, dmrl=0.8;
      double cc = 4.900E-3;
      double dccl = 0.4E-3, dccu=0.4E-3;
  
      int NP = 10000;
      MCEP = new MCErrorPropagation(NP);
      // normal parameter manual preparation
      BXLCalculator BXLCalc = new BXLCalculator();
      BXLCalc.setMass(127);
      
      // BXLW as function of sampled parameters
      MCErrorPropagation.FunctionMD fBXLW = (pars) ->
          BXLCalc.BXLW_base(pars[0], pars[1], pars[2], pars[3], 2, "L+1", "E2");

      // add parameters into MCErrorPropagation
      MCEP.reset();
      // The lambda reads pars[0] to pars[3] as e, t, br and mr, the order of these calls, so the
      // two must change together. Bounds lie 50 errors either side with floors and caps: br runs
      // from 0.0445 (br/1000) to 100 rather than -110.5 to 189.5.
      MCEP.addParam("e", e, deu, del, Math.max(0., e-50*del), e+50*deu);
      MCEP.addParam("t", t, dtu, dtl, Math.max(t/1000, t-50*dtl), t+50*dtu);
      MCEP.addParam("br", br, dbru, dbrl, Math.max(br/1000, br-50*dbrl), Math.min(100, br+50*dbru));
      MCEP.addParam("mr",  mr,  dmru,  dmrl, Math.max(0., mr-50*dmrl),  Math.min(1000, mr+50*dmru));
  
      MCEP.getParamList();
      String sampleMethod = "";
      MCEP.setFunction(fBXLW);
      MCEP.doWork(sampleMethod);
      MCErrorPropagation.Param result = MCEP.getResult();
      Histogram1D hist = MCEP.getHistogram();
      System.out.println("***eg="+e+" "+deu+" "+del+
          "  t="+t+" +"+dtu+" -"+dtl+
          "  br="+br+" +"+dbru+" -"+dbrl+" mr="+mr+" +"+dmru+" -"+dmrl);
      System.out.println("      nbins="+hist.getNBins()+" sample method="+sampleMethod);
      // The 16 and 84 percent points of the CDF match the one-sigma points of a normal
      // distribution, printed for comparison with the result's own upper and lower errors.
      System.out.println("      result:  "+result.v+"  +"+result.dvu+" -"+result.dvl);
      System.out.println("           x at 16%="+MCEP.getHistogram().findBinCenterOfCDFByPercentage(16.)+"    at 84%="+
      MCEP.getHistogram().findBinCenterOfCDFByPercentage(84.));
      System.out.println("      xmin="+MCEP.getResult().min+"     xmax="+MCEP.getResult().max);
      System.out.println(" Histogram:     xmin="+MCEP.getHistogram().getXMin()+"     xmax="+MCEP.getHistogram().getXMax());
      hist.getBinCount(0);
      
      // plot histogram
      JFrame frame = new JFrame();
      // The output histogram is replotted with a tenth of its bins over the same range.
      frame.getContentPane().add(
          ChartPlotting.plotHistogram("test", "x", "y", 
              MCEP.getHistogram().getXValuesArray(), 
              MCEP.getHistogram().getNBins()/10, 
              MCEP.getHistogram().getXMin(), 
        MCEP.getHistogram().getXMax()));
      frame.setSize(800, 500);
      frame.setVisible(true);
      frame.setResizable(false);

      // plot samples of individual parameters
      plotSamples(MCEP.getParamList().get(0), NP, sampleMethod, "EG");
      plotSamples(MCEP.getParamList().get(1), NP, sampleMethod, "T12");
      plotSamples(MCEP.getParamList().get(2), NP, sampleMethod, "BR");
      plotSamples(MCEP.getParamList().get(3), NP, sampleMethod, "MR");

    } catch (Exception e) {
      e.printStackTrace();
    }
    
  }

  // plot samples of individual parameters
  @SuppressWarnings("boxing")
  static void plotSamples(MCErrorPropagation.Param par, int NP, String sampleOption, String title) {
    // Redraws NP samples of one parameter with a fresh MCErrorPropagation and plots them in 1000
    // bins over the parameter's [min, max]. A parameter whose two errors are both zero is filled
    // with its central value.
    double v=0.;
    int ntries=0;
    int n;
    MCErrorPropagation MCEP = new  MCErrorPropagation(NP);
    double[] xvalues = new double[NP];

    if(par.dvu==0. && par.dvl==0.) {
      Arrays.fill(xvalues, par.v);
    }else { 
      for(n=0; n<NP; n++) {
        // Draws are repeated until they fall inside [min, max]. ntries counts draws over all
        // samples, not per sample, and is printed with any negative value.
        do {
          v=MCEP.sample(par, sampleOption);
          ntries++;
        }while(v>par.max || v<par.min);
        if(v<0.) System.out.println(v+" par.min="+par.min+" ntries="+ntries);
        xvalues[n]=v;
      }
    } 
    // plot 
    // determine bins
    double min=par.min, max=par.max;
    int nbins=1000;
    System.out.println(" In plotsampes: xmin="+min+"  max="+max+"  nbins="+nbins);
    JFreeChart chart = ChartPlotting.createHistogramChart(title, "x", "counts/bin", xvalues, nbins, min, max);

    JFrame frame = new JFrame();
    frame.getContentPane().add(ChartPlotting.createPanel(chart));
    frame.setSize(800, 500);
    frame.setVisible(true);
    frame.setResizable(false);
    System.out.println("  param="+par.v+"   min="+min+"  max="+max);
}

}
