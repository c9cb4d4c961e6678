/*
 * Shows a Swing window that lists nine evaluation tools, each as a button beside a one-line
 * description, and opens the matching tool window when a button is pressed. Every button's
 * listener forwards to a handler. The handler looks through the application's frames for one
 * carrying that tool's title, reuses it if present, and otherwise builds a new one placed beside
 * this window. The only shared state is the mass chain, which seeds the Q-value tool, and the
 * parent frame, whose run object receives error messages; either may be null. startUI loads
 * settings, picks a look and feel and shows the window on its own, and main just calls it.
 */
package etool.ui;

import alphahf.ui.SimpleAlphaHFCalculatorFrame;

import ame.ui.QValueUpdaterFrame;

import consistency.ui.AverageCommentValuesFrame;
import consistency.ui.LineWrappingFrame;
import consistency.ui.SetupAndMergeFrame;
import consistency.ui.WidthToT12CalculatorFrame;

import ensdfparser.ensdf.Nucleus;
import ensdfparser.nds.control.NDSControl;
import ensdfparser.nds.ensdf.MassChain;
import ensdfparser.nds.latex.Translator;

import privavik.ui.MasterFrame;

import java.awt.Color;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import radreport.ui.LogftCalculatorFrame;
import radreport.ui.SimpleLogftCalculatorFrame;

import ruler.ui.CalculatorOfT12MRFrame;

/**
 * Holds one panel per tool inside a titled Tools panel, eight panels for nine buttons, since the
 * logft panel has two rows. All of it is built in initComponents before the frame is packed.
 */
public class MoreToolFrame extends javax.swing.JFrame {
	
	private static final long serialVersionUID = 1L;
	private javax.swing.ButtonGroup buttonGroup1;
	private javax.swing.JButton avgToolOpenButton;
	/**
	 * Read only by the Q-value handler, which takes its first dataset's nucleus as the starting
	 * nuclide; it is null when the window is launched through startUI.
	 */
	private MassChain massChain;
	/**
	 * Used only to report handler failures through its run field. It is null when launched through
	 * startUI, and then failures reach only the printed stack trace.
	 */
	private MasterFrame parentFrame;
	/**
	 * Outer panel with the etched Tools border; it holds the eight per-tool panels in one column.
	 */
	private javax.swing.JPanel toolPanel;
	
	private javax.swing.JLabel avgToolLabel;
	/**
	 * Banner line shown above toolPanel.
	 */
	private javax.swing.JLabel topLabel;
	
    private javax.swing.JPanel wrapToolPanel;
    private javax.swing.JButton wrapToolOpenButton;
    private javax.swing.JLabel wrapToolLabel;
    private javax.swing.JPanel BXLToolPanel;
    private javax.swing.JButton BXLToolOpenButton;
    private javax.swing.JLabel BXLToolLabel;
    private javax.swing.JPanel logftToolPanel;
    private javax.swing.JButton logftToolOpenButton;
    private javax.swing.JLabel logftToolLabel;
    /**
     * Label for the second row of the logft panel, whose button opens a calculator separate from
     * the one behind logftToolOpenButton.
     */
    private javax.swing.JLabel simpleLogftLabel;
    private javax.swing.JLabel alphaToolLabel;
    private javax.swing.JButton simpleLogftToolOpenButton;
    private javax.swing.JButton alphaToolOpenButton;
    private javax.swing.JPanel alphaToolPanel;
    private javax.swing.JPanel avgToolPanel;
	private javax.swing.JPanel widthToolPanel;
	private javax.swing.JButton widthToolOpenButton;
	private javax.swing.JLabel widthToolLabel;
	
	private javax.swing.JPanel setupFolderToolPanel;
	private javax.swing.JButton setupToolOpenButton;
    private javax.swing.JLabel setupToolLabel;
    private javax.swing.JPanel massToolPanel;
    private javax.swing.JButton massToolOpenButton;
    private javax.swing.JLabel massToolLabel;
	
	
	/**
	 * Both arguments may be null. They are only stored here and read later by the button handlers,
	 * so the window can be built without a loaded mass chain or parent.
	 */
	public MoreToolFrame (MassChain massC, MasterFrame frame) {
		massChain = massC;
		parentFrame = frame;
		initComponents();
	}
	
	/**
	 * Builds every tool panel with its own GroupLayout, stacks them in toolPanel, then lays out
	 * the content pane and packs. Every panel must be filled before the pack() call at the end, so
	 * that their preferred sizes are known when the frame is sized.
	 */
	private void initComponents() {
		// The frame title is fixed here and, unlike the tool windows' titles, is never used for a
		// lookup.
		setTitle("Evaluation Toolkit (update 02/14/2025) : other settings and tools");
		
        toolPanel = new javax.swing.JPanel();
        // Lowered etched border titled at the leading top edge. The null font keeps the look and
        // feel's default, and the title is drawn in dark grey.
        toolPanel.setBorder(
				javax.swing.BorderFactory.createTitledBorder(
						javax.swing.BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED), "Tools", TitledBorder.LEADING, TitledBorder.TOP, 
						null, new Color(59, 59, 59)));
        
        buttonGroup1 = new javax.swing.ButtonGroup();
        // avgToolPanel is created now so gl_toolPanel can place it; its button, label and layout
        // are only added further down.
        avgToolPanel = new javax.swing.JPanel();
        wrapToolPanel = new javax.swing.JPanel();
        wrapToolOpenButton = new javax.swing.JButton("Wrap Lines");
		// Each listener only forwards the event to a protected handler further down, which does
		// all the work.
		wrapToolOpenButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed (java.awt.event.ActionEvent e) {
				openWrapLineButtonActionPerformed(e);
			}
		});
        // This text matches the title the wrap handler uses to find its window, but only the
        // handler's own string is used for matching.
        wrapToolLabel = new javax.swing.JLabel(
        		"Wrap long ENSDF comment lines to 80-column format");
        javax.swing.GroupLayout gl_wrapToolPanel = new javax.swing.GroupLayout(wrapToolPanel);
        // The button is fixed at 110 px, so labels in every single-row panel start at the same x.
        // This label is also fixed, at 314 px, while the labels of the other single-row panels can
        // stretch.
        gl_wrapToolPanel.setHorizontalGroup(
            gl_wrapToolPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(gl_wrapToolPanel.createSequentialGroup()
                .addContainerGap()
                .addComponent(wrapToolOpenButton, 
                		javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(wrapToolLabel, 
                		javax.swing.GroupLayout.PREFERRED_SIZE, 314, javax.swing.GroupLayout.PREFERRED_SIZE)
                )
        );
        // The row content prefers 1 + 22 + 0 = 23 px, while toolPanel gives this panel 25 px. The
        // button's maximum is unbounded, so it may take up the extra height.
        gl_wrapToolPanel.setVerticalGroup(
            gl_wrapToolPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(gl_wrapToolPanel.createSequentialGroup()
            		.addGap(1)
                .addGroup(gl_wrapToolPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(wrapToolOpenButton, 
                    		javax.swing.GroupLayout.PREFERRED_SIZE, 22, Short.MAX_VALUE)
                    .addComponent(wrapToolLabel))
                .addGap(0)
            )
        );
        wrapToolPanel.setLayout(gl_wrapToolPanel);
        
        BXLToolPanel = new javax.swing.JPanel();
        BXLToolOpenButton = new javax.swing.JButton("Calc B(XL)");
        BXLToolOpenButton.addActionListener(new java.awt.event.ActionListener() {
        	public void actionPerformed(java.awt.event.ActionEvent e) {
        		openBXLCalcButtonActionPerformed(e);
        	}
        });
        BXLToolLabel = new javax.swing.JLabel(
        		"Caluclate B(XL), T12, or MR using input transitions");
        javax.swing.GroupLayout gl_BXLToolPanel = new javax.swing.GroupLayout(BXLToolPanel);
        // Same pattern as the wrap row, except that the label can stretch from its 347 px
        // preferred width and a trailing container gap keeps it off the right edge.
        gl_BXLToolPanel.setHorizontalGroup(
        		gl_BXLToolPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        		.addGroup(gl_BXLToolPanel.createSequentialGroup()
        				.addContainerGap()
        				.addComponent(BXLToolOpenButton, javax.swing.GroupLayout.PREFERRED_SIZE,
        						110, javax.swing.GroupLayout.PREFERRED_SIZE)
        				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        				.addComponent(BXLToolLabel,
        						javax.swing.GroupLayout.DEFAULT_SIZE, 347, Short.MAX_VALUE)
        				.addContainerGap())
        		);
        gl_BXLToolPanel.setVerticalGroup(
        		gl_BXLToolPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        		.addGroup(gl_BXLToolPanel.createSequentialGroup()
        				.addGap(1)
        				.addGroup(gl_BXLToolPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
        						.addComponent(BXLToolOpenButton, javax.swing.GroupLayout.PREFERRED_SIZE, 
        								22, Short.MAX_VALUE)
        						.addComponent(BXLToolLabel))
        				.addGap(0)
        				)
        		);
        BXLToolPanel.setLayout(gl_BXLToolPanel);
        
        // One panel holds both logft buttons, which is why toolPanel gives it twice the usual row
        // height.
        logftToolPanel = new javax.swing.JPanel();        
        logftToolOpenButton = new javax.swing.JButton("Calc logft");
        logftToolOpenButton.addActionListener(new java.awt.event.ActionListener() {
        	public void actionPerformed(java.awt.event.ActionEvent e) {
        		openLogftButtonActionPerformed(e);
        	}
        });
        logftToolLabel = new javax.swing.JLabel("Caluclate B(XL) or feeding using input decay branches");
        // This button is left at its natural width in the layout below, unlike the 110 px tool
        // buttons.
        simpleLogftToolOpenButton = new javax.swing.JButton("simple calculator");
        simpleLogftToolOpenButton.addActionListener(new java.awt.event.ActionListener() {
        	public void actionPerformed(java.awt.event.ActionEvent e) {
        		openSimpleLogftButtonActionPerformed(e);
        	}
        });
		simpleLogftLabel = new javax.swing.JLabel("A simple GUI for calculating a single logft");
        javax.swing.GroupLayout gl_logftToolPanel = new javax.swing.GroupLayout(logftToolPanel);
        // Two rows share this panel. The first lines up with the other tools at 110 px. The second
        // is indented 40 px, with the simple calculator button at its natural width and a 2 px gap
        // before its label.
        gl_logftToolPanel.setHorizontalGroup(
        	gl_logftToolPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        	.addGroup(gl_logftToolPanel.createSequentialGroup()
        		.addGroup(gl_logftToolPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(gl_logftToolPanel.createSequentialGroup()
                    	.addContainerGap()
                	    .addComponent(logftToolOpenButton, 
                		    javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)
                	    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                	    .addComponent(logftToolLabel, 
                		    javax.swing.GroupLayout.DEFAULT_SIZE, 347, Short.MAX_VALUE)
                    )
                	.addGroup(gl_logftToolPanel.createSequentialGroup()
                		.addGap(40)
                		.addComponent(simpleLogftToolOpenButton)
                	    .addGap(2)
                	    .addComponent(simpleLogftLabel, 
                	    javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))                	    
                )
                .addContainerGap()
            )
        );
        // The height adds up to 1 + 22 + 3 + 22 = 48 px, exactly the height toolPanel reserves for
        // this panel.
        gl_logftToolPanel.setVerticalGroup(
        	gl_logftToolPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        	.addGroup(gl_logftToolPanel.createSequentialGroup()
            	.addGap(1)
                .addGroup(gl_logftToolPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(logftToolOpenButton, javax.swing.GroupLayout.PREFERRED_SIZE, 22, Short.MAX_VALUE)
                    .addComponent(logftToolLabel))
                .addGap(3)
                .addGroup(gl_logftToolPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(simpleLogftToolOpenButton, javax.swing.GroupLayout.PREFERRED_SIZE, 22, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(simpleLogftLabel))
            )
        );
        logftToolPanel.setLayout(gl_logftToolPanel);
        
        alphaToolPanel = new javax.swing.JPanel();
        alphaToolOpenButton = new javax.swing.JButton("Calc HF, R0");
        alphaToolOpenButton.addActionListener(new java.awt.event.ActionListener() {
        	public void actionPerformed(java.awt.event.ActionEvent e) {
        		openAlphaHFButtonActionPerformed(e);
        	}
        });
        alphaToolLabel = new javax.swing.JLabel("A simple GUI for calculating a single HF (or R0)");
        javax.swing.GroupLayout gl_alphaToolPanel = new javax.swing.GroupLayout(alphaToolPanel);
        // A single row like the others; the label prefers 353 px and may stretch with the panel.
        gl_alphaToolPanel.setHorizontalGroup(
        		gl_alphaToolPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        		.addGroup(gl_alphaToolPanel.createSequentialGroup()
        				.addContainerGap()
        				.addComponent(alphaToolOpenButton, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)
        				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        				.addComponent(alphaToolLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 353, Short.MAX_VALUE)
                )
        );
        gl_alphaToolPanel.setVerticalGroup(
        	gl_alphaToolPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        	.addGroup(gl_alphaToolPanel.createSequentialGroup()
        			.addGap(1)
        			.addGroup(gl_alphaToolPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
        					.addComponent(alphaToolOpenButton, javax.swing.GroupLayout.PREFERRED_SIZE, 22, Short.MAX_VALUE)
        					.addComponent(alphaToolLabel))
        			.addGap(0)
        			)
        );
        alphaToolPanel.setLayout(gl_alphaToolPanel);
        
        widthToolPanel = new javax.swing.JPanel();
        widthToolOpenButton = new javax.swing.JButton("Width to T12");
        widthToolOpenButton.addActionListener(new java.awt.event.ActionListener() {
        	public void actionPerformed(java.awt.event.ActionEvent e) {
        		openWidthToolButtonActionPerformed(e);
        	}
        });
        // The description is for display only; the handler opens the tool by its own window title.
        widthToolLabel = new javax.swing.JLabel("Calculate T12 from width G or g*G0^2/G in comments");
        javax.swing.GroupLayout gl_widthToolPanel = new javax.swing.GroupLayout(widthToolPanel);
        gl_widthToolPanel.setHorizontalGroup(
        	gl_widthToolPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        	.addGroup(gl_widthToolPanel.createSequentialGroup()
        			.addContainerGap()
        			.addComponent(widthToolOpenButton, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)
        			.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        			.addComponent(widthToolLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 353, Short.MAX_VALUE)
            )
        );
        gl_widthToolPanel.setVerticalGroup(
            	gl_widthToolPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            	.addGroup(gl_widthToolPanel.createSequentialGroup()
            			.addGap(1)
            			.addGroup(gl_widthToolPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
            					.addComponent(widthToolOpenButton, javax.swing.GroupLayout.PREFERRED_SIZE, 22, Short.MAX_VALUE)
            					.addComponent(widthToolLabel))
            			.addGap(0)
                )
        );
        widthToolPanel.setLayout(gl_widthToolPanel);
        
        setupFolderToolPanel = new javax.swing.JPanel();
        // The HTML markup lets the tooltip break into four lines. The same text is set on both the
        // button and the label, so hovering over either shows it.
        String setupTooltips = "<HTML>For example, it takes an input file of a mass-chain and automatically<br>"
        		+ "makes a file for each dataset and places datasets into auto-created<br>"
        		+ "folders of corresponding nuclides. Move the cursor on buttons in the<br>"
        		+ "tool window to see tooltips for more instructions.</HTML>";
        setupToolOpenButton = new javax.swing.JButton("Setup/Merge");
        setupToolOpenButton.addActionListener(new java.awt.event.ActionListener() {
        	public void actionPerformed(java.awt.event.ActionEvent e) {
        		openSetupToolButtonActionPerformed(e);
        	}
        });
        setupToolOpenButton.setToolTipText(setupTooltips);
        setupToolLabel = new javax.swing.JLabel("Set up nuclide folders or merge datasets to one file");
        setupToolLabel.setToolTipText(setupTooltips);
        javax.swing.GroupLayout gl_setupFolderToolPanel = new javax.swing.GroupLayout(setupFolderToolPanel);
        // The 0-to-463 gap inside the parallel group makes the panel prefer at least 463 px of
        // width, even if the row's components need less. The vertical group does the same with 23
        // px.
        gl_setupFolderToolPanel.setHorizontalGroup(
        		gl_setupFolderToolPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        		.addGap(0, 463, Short.MAX_VALUE)
        		.addGroup(gl_setupFolderToolPanel.createSequentialGroup()
        				.addContainerGap()
        				.addComponent(setupToolOpenButton, 
        						javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)
        				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        				.addComponent(setupToolLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 353, Short.MAX_VALUE)
                )
        );
        gl_setupFolderToolPanel.setVerticalGroup(
        		gl_setupFolderToolPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        		.addGap(0, 23, Short.MAX_VALUE)
        		.addGroup(gl_setupFolderToolPanel.createSequentialGroup()
        				.addGap(1)
        				.addGroup(gl_setupFolderToolPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
        						.addComponent(setupToolOpenButton, 
        								javax.swing.GroupLayout.PREFERRED_SIZE, 22, Short.MAX_VALUE)
        						.addComponent(setupToolLabel))
        				.addGap(0)
                )                
        );
        setupFolderToolPanel.setLayout(gl_setupFolderToolPanel);
        
        massToolPanel = new javax.swing.JPanel();
        massToolOpenButton = new javax.swing.JButton("Calc QValue");
        
        massToolOpenButton.addActionListener(new java.awt.event.ActionListener() {
        	public void actionPerformed(java.awt.event.ActionEvent e) {
        		openQValueUpdaterButtonActionPerformed(e);
        	}
        });
        // The mass panel uses the same sizing as the setup panel: a 463 px preferred width and 23
        // px preferred height from the spanning gaps.
        massToolLabel = new javax.swing.JLabel("Calculate Q-values of a nuclide using new mass(s)");
        javax.swing.GroupLayout gl_massToolPanel = new javax.swing.GroupLayout(massToolPanel);
        gl_massToolPanel.setHorizontalGroup(
        		gl_massToolPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        		.addGap(0, 463, Short.MAX_VALUE)
        		.addGroup(gl_massToolPanel.createSequentialGroup()
        				.addContainerGap()
        				.addComponent(massToolOpenButton, 
        						javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)
        				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
        				.addComponent(massToolLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 353, Short.MAX_VALUE)
                )
        );
        gl_massToolPanel.setVerticalGroup(
        		gl_massToolPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        		.addGap(0, 23, Short.MAX_VALUE)
        		.addGroup(gl_massToolPanel.createSequentialGroup()
        				.addGap(1)
        				.addGroup(gl_massToolPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
        						.addComponent(massToolOpenButton, 
        								javax.swing.GroupLayout.PREFERRED_SIZE, 22, Short.MAX_VALUE)
        						.addComponent(massToolLabel))
        				.addGap(0)
                )
                
        );
        massToolPanel.setLayout(gl_massToolPanel);
		
        // Start to set up the group layout of toolPanel.
        javax.swing.GroupLayout gl_toolPanel = new javax.swing.GroupLayout(toolPanel);
        
        // Two column groups sit in one parallel group, so all eight panels share the same x range.
        // The first four align trailing with a 2 px gap on the right; the other four start 1 px in
        // with a 1 px gap on the right. The stacking order comes only from the vertical group
        // below.
        gl_toolPanel.setHorizontalGroup(
        		gl_toolPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(gl_toolPanel.createSequentialGroup()
                		.addGap(1)
                    .addGroup(gl_toolPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(gl_toolPanel.createSequentialGroup()
                            
                            .addGroup(gl_toolPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addComponent(logftToolPanel, javax.swing.GroupLayout.Alignment.TRAILING, 
                                		javax.swing.GroupLayout.DEFAULT_SIZE, 470, Short.MAX_VALUE)
                                .addComponent(wrapToolPanel, javax.swing.GroupLayout.Alignment.TRAILING, 
                                		javax.swing.GroupLayout.DEFAULT_SIZE, 470, Short.MAX_VALUE)
                                .addComponent(avgToolPanel, javax.swing.GroupLayout.Alignment.TRAILING, 
                                		javax.swing.GroupLayout.DEFAULT_SIZE, 470, Short.MAX_VALUE)
                                .addComponent(BXLToolPanel, javax.swing.GroupLayout.Alignment.TRAILING, 
                                		javax.swing.GroupLayout.DEFAULT_SIZE, 470, Short.MAX_VALUE))
                        		.addGap(2))
                        .addGroup(gl_toolPanel.createSequentialGroup()
                        		.addGap(1)
                            .addGroup(gl_toolPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            		.addComponent(widthToolPanel, 
                            				GroupLayout.DEFAULT_SIZE, 470, Short.MAX_VALUE)
                                .addComponent(alphaToolPanel, 
                                		GroupLayout.DEFAULT_SIZE, 470, Short.MAX_VALUE)
                                .addComponent(setupFolderToolPanel, 
                                		GroupLayout.DEFAULT_SIZE, 470, Short.MAX_VALUE)
                                .addComponent(massToolPanel, 
                                		GroupLayout.DEFAULT_SIZE, 470, Short.MAX_VALUE))
                            .addGap(1))
                        )
                    )
                );
            // Stacks the panels top to bottom in a fixed order: averaging, wrap, B(XL), logft,
            // alpha, width, setup, Q-value. Rows are held at 25 px, and the two-row logft panel at
            // 48 px. With the gaps the content comes to 9 + 175 + 48 = 232 px, plus at least 19 px
            // below, so 251 px before the border insets.
            gl_toolPanel.setVerticalGroup(
            	gl_toolPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(gl_toolPanel.createSequentialGroup()
                		.addGap(1)
                    .addComponent(avgToolPanel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .addGap(1)
                    .addComponent(wrapToolPanel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .addGap(1)
                    .addComponent(BXLToolPanel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .addGap(1)
                    .addComponent(logftToolPanel, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE)
                    .addGap(2)
                    .addComponent(alphaToolPanel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .addGap(1)
                    .addComponent(widthToolPanel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .addGap(1)
                    .addComponent(setupFolderToolPanel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .addGap(1)
                    .addComponent(massToolPanel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(19, Short.MAX_VALUE)
                )
            );

        // Filled in after gl_toolPanel has already referenced avgToolPanel. That order works
        // because sizes are only computed at pack(), by which time the panel has its contents.
        avgToolLabel = new javax.swing.JLabel("Extract and average values in ENSDF comments");
      
        avgToolOpenButton = new javax.swing.JButton("Average");
        avgToolOpenButton.addActionListener(new java.awt.event.ActionListener() {
        	public void actionPerformed(java.awt.event.ActionEvent e) {
        		openAverageButtonActionPerformed(e);
        	}
        });

        javax.swing.GroupLayout gl_avgToolPanel = new javax.swing.GroupLayout(avgToolPanel);
        gl_avgToolPanel.setHorizontalGroup(
                gl_avgToolPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(gl_avgToolPanel.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(avgToolOpenButton, 
                    		javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(avgToolLabel, 
                    		javax.swing.GroupLayout.DEFAULT_SIZE, 353, Short.MAX_VALUE)
                )
            );
            gl_avgToolPanel.setVerticalGroup(
            	gl_avgToolPanel.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(gl_avgToolPanel.createSequentialGroup()
                		.addGap(1)
                    .addGroup(gl_avgToolPanel.createParallelGroup(
                    		javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(avgToolOpenButton, javax.swing.GroupLayout.PREFERRED_SIZE, 22, Short.MAX_VALUE)
                        .addComponent(avgToolLabel))
                    .addGap(0)
                )
            );
        avgToolPanel.setLayout(gl_avgToolPanel);
        
        // A GroupLayout can only be installed on the container it was built for; gl_toolPanel was
        // constructed with toolPanel.
        toolPanel.setLayout(gl_toolPanel);
	    
	    topLabel = new JLabel("Common tools. Run individual codes for more specific ones");
		// The banner text is blue and centred across its fixed 467 px width.
		topLabel.setForeground(new Color(0, 0, 255));
		topLabel.setHorizontalAlignment(SwingConstants.CENTER);
        
		// Get index of the NDS issue month in the list of months.
		String[] months = {"January", "February", "March", "April", "May", "June",
				"July", "August", "September", "October", "November", "December"};
		// The month name comes from NDSControl. A blank value skips the lookup and leaves index at
		// 0.
		String month = NDSControl.NDSIssueMonthForPolicy;
		int index = 0;
		if (!month.trim().isEmpty()) {
			// Capitalizes the first letter and lowercases the rest, so "MARCH" or "march" becomes
			// "March", found at index 2. Leading spaces are not stripped: " march" stays " march",
			// is not found, and ends at 0.
			month = month.toUpperCase().charAt(0) + month.toLowerCase().substring(1);
			ArrayList<String> monthsV = new ArrayList<>(Arrays.asList(months));
			index = monthsV.indexOf(month);
			// indexOf gives -1 for a name not in the list, and that is reset to 0, so index always
			// ends in the range 0 to 11.
			if (index < 0) index = 0;
		}
		        
        // Start to set up the group layout of main frame.
        javax.swing.GroupLayout layout = new GroupLayout(getContentPane());
        
        // The banner starts 14 px in at a fixed 467 px width. toolPanel starts 2 px in, prefers
        // 492 px and may widen.
        layout.setHorizontalGroup(
        	layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        	.addGroup(layout.createSequentialGroup()
            		.addGap(14)
                .addComponent(topLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 467, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(13, Short.MAX_VALUE)
            )
            .addGroup(layout.createSequentialGroup()
            		.addGap(2)
                .addComponent(toolPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 492, Short.MAX_VALUE)
            )
        );
        // toolPanel is held at its preferred height, the sum of its own vertical group. The
        // closing gap uses the look and feel's default gap and may stretch.
        layout.setVerticalGroup(
        	layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
        	.addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(topLabel)
                .addGap(1)
                .addComponent(toolPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            )
        );
        getContentPane().setLayout(layout);
        // Sizes the frame to the preferred sizes worked out above; making it visible is left to
        // the caller.
        pack();    
	}
	
	/**
	 * Opens or re-shows the Q-value tool. When no frame with this exact title exists, a new one is
	 * seeded with a nuclide string. That string comes from the first dataset's nucleus when the
	 * mass chain has at least one dataset, and otherwise is the default below.
	 */
	protected void openQValueUpdaterButtonActionPerformed (java.awt.event.ActionEvent e) {
		try {
			String title = "Calculate Q-Values of a nuclide using new mass(s)";
	        QValueUpdaterFrame frame = null;
	        // Frame.getFrames returns every frame this application has created. The loop has no
	        // break, so if several frames share the title, the last one found is used. A frame
	        // with this title but of another class makes the cast throw, and the catch below
	        // reports that.
	        Frame[] frames = Frame.getFrames();
	        for (int i = 0; i < frames.length; i++) {
	        	if (frames[i].getTitle().equals(title)) {	
	        		frame = (QValueUpdaterFrame) frames[i];	
	        	}
	        } 
	        if (frame == null) {
	        	String nuclide = "65As"; // an arbitrary nuclide
	        	if (massChain != null && massChain.nENSDF() > 0) {
	        		Nucleus nuc = massChain.getENSDF(0).nucleus();
	        		// The leading empty string makes + join the two values as text rather than add
	        		// them.
	        		nuclide = "" + nuc.A() + nuc.En();
	        	}
	        	frame = new QValueUpdaterFrame(nuclide);
	        	frame.setTitle(title);
	        	// Places the tool 5 px right of this window's right edge and 5 px below its top.
	        	// For a window at x = 100 that is 500 px wide, the tool opens at x = 605.
	        	frame.setLocation(this.getX()+this.getWidth()+5, this.getY()+5);
	        	// Closing the tool disposes only that window rather than exiting the application.
	        	frame.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	        	frame.setResizable(false);
	        }
	        // This also runs for a reused frame, so pressing the button again shows the existing
	        // tool instead of building a second one.
	        frame.setVisible(true);        
		} catch (Exception ex) {
			// Failures go to the parent's message area only when both a parent and its run object
			// exist; the stack trace is printed either way.
			if (parentFrame != null && parentFrame.run != null)
		    	parentFrame.run.printMessage("Error when openning QValue updater.\n");
			ex.printStackTrace();
		}
	}
	
	/**
	 * Follows the same lookup-or-create steps as the Q-value handler, for the setup and merge
	 * tool.
	 */
	protected void openSetupToolButtonActionPerformed(java.awt.event.ActionEvent e) {
		try {
			String title = "Setup ENSDF evaluation folders and merge datasets";
	        SetupAndMergeFrame frame = null;
	        Frame[] frames = Frame.getFrames();
	        for (int i = 0; i < frames.length; i++) {
	        	// Titles are matched exactly with equals, so editing the title string here also
	        	// changes which frames count as this tool.
	        	if (frames[i].getTitle().equals(title)) {	
	        		frame = (SetupAndMergeFrame) frames[i];	
	        	}
	        }
	        if (frame == null) {
	        	// Setup settings are loaded only when a new frame is built, before its constructor
	        	// runs; re-showing an existing frame skips the reload.
	        	consistency.main.Setup.load();
	        	// Both constructor arguments are null, so the tool starts with nothing passed from
	        	// this window.
	        	frame = new SetupAndMergeFrame(null, null);
	        	frame.setTitle(title);
	        	frame.setLocation(this.getX()+this.getWidth()+5, this.getY()+5);
	        	frame.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	        	frame.setResizable(false);
	        }
	        frame.setVisible(true);        
		} catch (Exception ex) {
			if (parentFrame != null && parentFrame.run != null)
		    	parentFrame.run.printMessage("Error when openning ENSDF setup tool.\n");
			ex.printStackTrace();
		}	
	}
	
	/**
	 * Opens or re-shows the width-to-T1/2 tool, matched by its title; a new frame gets no
	 * arguments from this window.
	 */
	protected void openWidthToolButtonActionPerformed(java.awt.event.ActionEvent e) {
		try {
			String title = "Calculate T1/2 from widths in input ENSDF comments";
	        WidthToT12CalculatorFrame frame = null;
	        Frame[] frames = Frame.getFrames();
	        for (int i = 0; i < frames.length; i++) {
	        	if (frames[i].getTitle().equals(title)) {	
	        		frame = (WidthToT12CalculatorFrame) frames[i];	
	        	}
	        }
	        if (frame == null) {
	        	frame = new WidthToT12CalculatorFrame();
	        	frame.setTitle(title);
	        	frame.setLocation(this.getX()+this.getWidth()+5, this.getY()+5);
	        	frame.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	        	frame.setResizable(false);
	        }
	        frame.setVisible(true);  
		} catch (Exception ex) {
			if (parentFrame != null && parentFrame.run != null)
		    	parentFrame.run.printMessage("Error when openning width-to-T12 calculator tool.\n");
			ex.printStackTrace();
		}
	}
	
	/**
	 * Opens or re-shows the HF and R0 calculator, with the same placement, close and resize
	 * settings as the other tools.
	 */
	protected void openAlphaHFButtonActionPerformed (java.awt.event.ActionEvent e) {
		try {
			String title = "Hindrance factor (HF) and R0 calculator";
	        SimpleAlphaHFCalculatorFrame frame = null;
	        Frame[] frames = Frame.getFrames();
	        for (int i = 0; i < frames.length; i++) {
	        	if (frames[i].getTitle().equals(title)) {	
	        		frame = (SimpleAlphaHFCalculatorFrame) frames[i];	
	        	}
	        }
	        if (frame == null) {
	        	frame = new SimpleAlphaHFCalculatorFrame();
	        	frame.setTitle(title);
	        	frame.setLocation(this.getX()+this.getWidth()+5, this.getY()+5);
	        	frame.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	        	frame.setResizable(false);
	        }
	        frame.setVisible(true);  
		} catch (Exception ex) {
			if (parentFrame != null && parentFrame.run != null)
		    	parentFrame.run.printMessage("Error when openning HF and R0 calculator tool.\n");
			ex.printStackTrace();
		}
	}
	
	/**
	 * Uses a title distinct from the full logft tool's title, so the two logft calculators are
	 * found separately and can be open at the same time.
	 */
	protected void openSimpleLogftButtonActionPerformed (java.awt.event.ActionEvent e) {
		try {
			String title = "Simple logft calculator";
	        SimpleLogftCalculatorFrame frame = null;
	        Frame[] frames = Frame.getFrames();
	        for (int i = 0; i < frames.length; i++) {
	        	if (frames[i].getTitle().equals(title)) {	
	        		frame = (SimpleLogftCalculatorFrame) frames[i];	
	        	}
	        }
	        if (frame == null) {
	        	frame = new SimpleLogftCalculatorFrame();
	        	frame.setTitle(title);
	        	frame.setLocation(this.getX()+this.getWidth()+5, this.getY()+5);
	        	frame.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	        	frame.setResizable(false);
	        }
	        frame.setVisible(true);  
		} catch (Exception ex) {
			if (parentFrame != null && parentFrame.run != null)
		    	parentFrame.run.printMessage("Error when openning simple logft calculator tool.\n");
			ex.printStackTrace();
		}
	}
	
	/**
	 * Opens or re-shows the logft calculator that works from input ENSDF lines; a new frame takes
	 * no arguments.
	 */
	protected void openLogftButtonActionPerformed (java.awt.event.ActionEvent e) {
		try {
			String title = "Calculate logft based on input ENSDF lines";
	        LogftCalculatorFrame frame = null;
	        Frame[] frames = Frame.getFrames();
	        for (int i = 0; i < frames.length; i++) {
	        	if (frames[i].getTitle().equals(title)) {	
	        		frame = (LogftCalculatorFrame) frames[i];	
	        	}
	        }
	        if (frame == null) {
	        	frame = new LogftCalculatorFrame();
	        	frame.setTitle(title);
	        	frame.setLocation(this.getX()+this.getWidth()+5, this.getY()+5);
	        	frame.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	        	frame.setResizable(false);
	        }
	        frame.setVisible(true);  
		} catch (Exception ex) {
			if (parentFrame != null && parentFrame.run != null)
		    	parentFrame.run.printMessage("Error when openning logft calculator tool.\n");
			ex.printStackTrace();
		}
	}
	
	/**
	 * Opens or re-shows the B(XL), T1/2 and MR calculator behind the Calc B(XL) button.
	 */
	protected void openBXLCalcButtonActionPerformed (java.awt.event.ActionEvent e) {
		try {
			String title = "Calculate B(XL), T1/2, MR from other measured two quantities";
			CalculatorOfT12MRFrame frame = null;
	        Frame[] frames = Frame.getFrames();
	        for (int i = 0; i < frames.length; i++) {
	        	if (frames[i].getTitle().equals(title)) {	
	        		frame = (CalculatorOfT12MRFrame) frames[i];	
	        	}
	        }
	        if (frame == null) {
	        	frame = new CalculatorOfT12MRFrame();
	        	frame.setTitle(title);
	        	frame.setLocation(this.getX()+this.getWidth()+5, this.getY()+5);
	        	frame.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	        	frame.setResizable(false);
	        }
	        frame.setVisible(true);  
		} catch (Exception ex) {
			if (parentFrame != null && parentFrame.run != null)
		    	parentFrame.run.printMessage("Error when openning B(XL) calculator tool.\n");
			ex.printStackTrace();
		}
	}
	
	/**
	 * Opens or re-shows the averaging tool; a new frame is built with no arguments and placed
	 * beside this window.
	 */
	protected void openAverageButtonActionPerformed (java.awt.event.ActionEvent e) {
		try {
			String title = "Average values listed in an averaging comment";
	        AverageCommentValuesFrame frame = null;
	        Frame[] frames = Frame.getFrames();
	        for (int i = 0; i < frames.length; i++) {
	        	if (frames[i].getTitle().equals(title)) {	
	        		frame = (AverageCommentValuesFrame) frames[i];	
	        	}
	        }
	        if (frame == null) {
	        	frame = new AverageCommentValuesFrame();
	        	frame.setTitle(title);
	        	frame.setLocation(this.getX()+this.getWidth()+5, this.getY()+5);
	        	frame.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	        	frame.setResizable(false);
	        }
	        frame.setVisible(true);  
		} catch (Exception ex) {
			if (parentFrame != null && parentFrame.run != null)
		    	parentFrame.run.printMessage("Error when openning averaging tool.\n");
			ex.printStackTrace();
		}
	}
	
	/**
	 * Opens or re-shows the line wrapping tool. Its lookup title is the same text as
	 * wrapToolLabel, but only this string takes part in the match.
	 */
	protected void openWrapLineButtonActionPerformed (java.awt.event.ActionEvent e) {
		try {
			String title = "Wrap long ENSDF comment lines to 80-column format";
			LineWrappingFrame frame = null;
	        Frame[] frames = Frame.getFrames();
	        for (int i = 0; i < frames.length; i++) {
	        	if (frames[i].getTitle().equals(title)) {	
	        		frame = (LineWrappingFrame) frames[i];	
	        	}
	        }
	        if (frame == null) {
	        	frame = new LineWrappingFrame();
	        	frame.setTitle(title);
	        	frame.setLocation(this.getX()+this.getWidth()+5, this.getY()+5);
	        	frame.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	        	frame.setResizable(false);
	        }
	        frame.setVisible(true);
		} catch (Exception ex) {
			if (parentFrame != null && parentFrame.run != null)
		    	parentFrame.run.printMessage("Error when openning line wrapping tool.\n");
			ex.printStackTrace();
		}
	}
	
	/**
	 * Entry point for running on its own. It loads the settings and the translator, sets a look
	 * and feel, then builds and shows the window with no mass chain and no parent, so handler
	 * errors only reach the stack trace.
	 */
	public static void startUI() {
		try {
			// These two calls share the try with the look-and-feel call. If either throws, the
			// Nimbus class is not tried directly and the fallback loop below runs instead.
			ame.base.Setup.load();
			Translator.init();
			// Use the Nimbus look and feel if available.
		    UIManager.setLookAndFeel("com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel");
		} catch (Exception e) {
			// A missing look-and-feel class is expected on newer Java; a settings failure is shown.
			if (!(e instanceof ClassNotFoundException)) e.printStackTrace();
			try {
				// Walks the installed looks and feels. Each entry before Nimbus sets the system
				// look and feel, and reaching Nimbus sets Nimbus and stops; with no Nimbus
				// installed, the system look and feel is left in place. Any failure in here is
				// ignored, and whatever look and feel is current stays.
				for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
		            if ("Nimbus".equals(info.getName())) {
		                UIManager.setLookAndFeel(info.getClassName());
		                break;
		            } else {
		            	UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		            }
		        }
			} catch (Exception ex) {}
		}
		
		// The look and feel is set before this constructor runs, so the new components are created
		// with it.
		MoreToolFrame frame = new MoreToolFrame(null, null);
        frame.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        frame.setVisible(true);
        frame.setResizable(false);
	}
	
    /**
     * Command-line arguments are ignored; this only starts the standalone window.
     */
    public static void main(String args[]) {
        MoreToolFrame.startUI();
    }

}
