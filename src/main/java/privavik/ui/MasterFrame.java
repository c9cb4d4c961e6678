/*
 * Provides the main Swing window of a two-way converter between Excel workbooks and ENSDF text
 * datasets. A file enters through the open dialog, a drop on the message area or a reload, and
 * then goes to loadFile. loadFile resets the shared DataControl options, hands the file to the Run
 * engine and sets isXLS2ENS to pick the direction. The Convert button later reads the chosen
 * sheets or the loaded ENSDF and writes output.ens or output.xls into Setup.outdir. Option widgets
 * write straight into the DataControl, and initializeControlFromExcelHeader copies header-sheet
 * settings back into the widgets. Run, Setup and the flags isFileLoaded, isXLS2ENS and
 * hasConverted are the state all handlers share, so a file must be loaded before conversion, the
 * tool windows or the ICC reports are allowed.
 */
package privavik.ui;

import ensdfparser.ensdf.SDS2XDX;
import ensdfparser.nds.ensdf.MassChain;
import ensdfparser.nds.util.Str;

import privavik.ens2xls.ENS2XLS;
import privavik.ensdf.DataControl;
import privavik.ensdf.ENSDFWrap;
import privavik.main.Run;
import privavik.main.Setup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.text.DefaultCaret;

/**
 * Keeps one Run engine and one DataControl for the life of the window; each load clears and resets
 * them instead of creating new ones.
 */
public class MasterFrame extends JFrame {
  private static final long serialVersionUID = 1L;
  /**
   * Cleared at the start of each load and set only after loadFile or loadENSDFLines finish, so a
   * load that throws leaves convert and the tool windows refusing to run.
   */
  boolean isFileLoaded; 
  /**
   * True for Excel-to-ENSDF, false for ENSDF-to-Excel; it picks the branch in convert, reload,
   * initializeOptions, the ICC items and the tool-window methods.
   */
  boolean isXLS2ENS;
  /**
   * Set after a conversion finishes without an exception; the ICC menu items require it when Excel
   * input is loaded, because the ENSDF data only exists after converting.
   */
  boolean hasConverted = false;
  /**
   * Holds the last loaded ENSDF path, or after an Excel conversion the output.ens path just
   * written; reloadLastFile reads it when isXLS2ENS is false.
   */
  String ensfilePath = "";
  /**
   * Holds the last loaded Excel path, or after an ENSDF conversion the output.xls path just
   * written; reloadLastFile reads it when isXLS2ENS is true.
   */
  String xlsfilePath = "";
  public Run run;
  /**
   * Options shared by the widgets and the conversion, handed to run's Excel reader before the data
   * sheet is read.
   */
  DataControl control;
  /**
   * Last reference dataset opened from the Open popup; kept here so the popup's convert button can
   * give it back to run after a conversion has cleared run's copy.
   */
  ENSDFWrap tempRefDataset = null;

  public MasterFrame() {
    isFileLoaded = false;
    isXLS2ENS = true;
    // Must exist before initComponents, because building the max/min check box reads
    // control.isUseMaxMinEP.
    control = new DataControl();
    initComponents();
    
    // Run is created after the widgets; the listeners that call run only fire on user action,
    // after construction has finished.
    run = new Run();
    pathField.setText(Setup.outdir);
    textArea.setFont(new Font("Courier New", Font.PLAIN, 12));
    
    // The drop handler on the message area takes dropped files and dropped text: files go through
    // loadFile, text is parsed as ENSDF lines.
    textArea.setTransferHandler(new TransferHandler() {
      private static final long serialVersionUID = 1L;

      // Only the first flavor offered is checked, so a drop whose first flavor is neither a file
      // list nor text is refused even if a later flavor would fit; an exception while reading
      // flavors also means refused.
      public boolean canImport(TransferSupport support) {
        try {
          DataFlavor flavor = support.getTransferable().getTransferDataFlavors()[0];
          if(flavor.isFlavorJavaFileListType() || flavor.isFlavorTextType())
            return true;
        } catch(Exception e) { }
        return false;
      }

      public boolean importData(TransferSupport support) {
        if(!canImport(support)) {
          return false;
        }

        Transferable t = support.getTransferable();
        try {
          final DataFlavor flavor = support.getTransferable().getTransferDataFlavors()[0];
          // For a text-first drop the file-list flavor is tried first, since a file drop may list
          // text before files; only if that throws or the file is missing is the content read as
          // ENSDF text.
          if(flavor.isFlavorTextType()) {
            try {
              List<File> fileList = (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);
              // Only the first dropped file is loaded; Setup.filedir records its absolute path and
              // is saved before loading.
              if(fileList.get(0).exists()) {
                Setup.filedir = fileList.get(0).getAbsolutePath();
                Setup.save();
                run.clear();
                loadFile(fileList.get(0));
                return true;
              }
            } catch(Exception e) {  }

            // The exception from a drop with no file list is swallowed above so that this text
            // branch runs.
            Vector<String> linesV = new Vector<String>();
            // Plain text is read through the flavor's reader line by line until readLine returns
            // null; HTML text instead comes through the string flavor, split on "\n" and trimmed
            // with Str.trimV.
            if(!flavor.getMimeType().contains("html")) {
              java.io.BufferedReader br = 
                  new java.io.BufferedReader(flavor.getReaderForText(t));
              while(true) {
                String line = br.readLine();
                if(line == null)
                  break;
                linesV.add(line);
              }
            } else {
              String s = "";
              s = (String) t.getTransferData(DataFlavor.stringFlavor);
              linesV = Str.splitString(s, "\n");
              linesV = Str.trimV(linesV);
            }

            // Text drops bypass loadFile, so neither path field is set and a later reload uses the
            // earlier file, if any.
            loadENSDFLines(linesV);
            return true;
          } else if(flavor.isFlavorJavaFileListType()) {
            List<File> fileList = (List<File>) t.getTransferData(DataFlavor.javaFileListFlavor);
            Setup.filedir = fileList.get(0).getAbsolutePath();
            Setup.save();
            run.clear();
            loadFile(fileList.get(0));
          }
          return true;
        } catch(UnsupportedFlavorException e) {
          e.printStackTrace();
          return false;
        } catch(Exception e) {
          e.printStackTrace();
          return false;
        }
      }
    });

    // Routes run's messages into the message area, so every printMessage call shows up there.
    run.setMessenger(textArea);
  }

  /**
   * Builds every widget, wires each listener either straight into control or into a handler
   * method, and lays things out with two GroupLayouts: an inner panel for buttons and options, and
   * the content pane stacking that panel, the output-path row and the message pane. The
   * ButtonGroups are field initializers, which run before the constructor body, so they already
   * exist here.
   */
  private void initComponents() {
    pathLabel = new JLabel();
    pathField = new JTextField();

    setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

    pathLabel.setText("Output path:");

    // Property changes go to a handler with an empty body; the key listener below is what stores
    // typed paths.
    pathField.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
      public void propertyChange(java.beans.PropertyChangeEvent evt) {
        pathFieldPropertyChange(evt);
      }
    });
    pathField.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyReleased(java.awt.event.KeyEvent evt) {
        pathFieldKeyReleased(evt);
      }
    });

    scrollPane = new JScrollPane();
    scrollPane.setBorder(BorderFactory.createTitledBorder(

        BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "message"));
    scrollPane.setToolTipText("display the processing status and message.");

    // Browse chooses the output directory and updates both Setup.outdir and the path field.
    browserButton = new JButton("Browse");
    browserButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        browseButtonActionPerformed(e);
      }
    });

    // Open reacts to mouse clicks rather than actions, so the left and right buttons do different
    // things (see openButtonMouseClicked).
    openButton = new JToggleButton();
    openButton.setText("Open file");
    openButton.setToolTipText("open an Excel file for converting to ENSDF, or "
        + "open an ENSDF file for converting to Excel");
    openButton.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        openButtonMouseClicked(evt);
      }
    });

    convertButton = new JToggleButton();
    convertButton.setText("Convert");
    convertButton.setToolTipText("<HTML>calculate BXLW values in input ENSDF datasets "
        + "and write detailed reports.</HTML>");
    convertButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        convertButtonActionPerformed(evt);
      }
    });

    // One check box serves both directions: for Excel input it tells the reader that uncertainties
    // are real numbers, for ENSDF input it tells the Excel writer to print them that way.
    realUncCheckBox = new JCheckBox("all real uncertainty");
    realUncCheckBox.setToolTipText("<HTML>For PrivaVik, check it if all uncertainty values (in separate columns) in INPUT Excel<br>"
        + "   are given in real format. If checked, it will overwrite settings in the Header sheet.<br>"
        + "For ENSDF2Excel, if checked, uncertainties will be presented in real format in separate<br>"
        + "    in the OUTPUT Excel. Not for Header sheet where uncertainty should be in ENSDF format.</HTML>");
    realUncCheckBox.setSelected(false);
    // Checking real-uncertainty mode also switches off the ENSDF-format-for-all option; unchecking
    // only switches real mode off and leaves the ENSDF option as it is.
    realUncCheckBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        JCheckBox cb = (JCheckBox)evt.getSource();
        if (cb.isSelected()){
          control.setENSDFUncForAll(false);
          control.setRealUncForAll(true);
        }
        else {
          control.setRealUncForAll(false);
        }            
      }
    });
    
    uncLimitLabel = new JLabel("Uncertainty Limit:");
    uncLimitLabel.setToolTipText("<HTML>choose ENSDF uncertainty limit for rounding-up</HTML>");
    
    limit35RadioButton = new JRadioButton("35");
    limit35RadioButton.setToolTipText("default ENSDF uncertainty limit");
    // Selected before its listener is attached, so construction does not call
    // control.setErrorLimit.
    limit35RadioButton.setSelected(true);
    limit35RadioButton.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        JRadioButton limit = (JRadioButton)e.getSource();
        if (limit.isSelected())
          control.setErrorLimit(35);
      }
    });
    // The three limit buttons share limitButtonGroup, so choosing one deselects the others and
    // only the newly selected one writes its limit.
    limitButtonGroup.add(limit35RadioButton);
    
    limit99RadioButton = new JRadioButton("99");
    limit99RadioButton.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        JRadioButton limit = (JRadioButton)e.getSource();
        if (limit.isSelected())
          control.setErrorLimit(99);
      }
    });
    limitButtonGroup.add(limit99RadioButton);
    
    // The third limit button has no text; its value comes from uncLimitTextField, which its
    // listener enables.
    otherLimitRadioButton = new JRadioButton("");
    otherLimitRadioButton.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        otherLimitItemStateChanged(e);
      }
    });
    limitButtonGroup.add(otherLimitRadioButton);
    
    uncLimitTextField = new JTextField();
    uncLimitTextField.addKeyListener(new KeyAdapter() {
      public void keyReleased(KeyEvent evt) {
        uncLimitFieldKeyReleased(evt);
      }
    });
    uncLimitTextField.setColumns(10);
    // Disabled until the "other" limit button is chosen; initializeOptions never touches it.
    uncLimitTextField.setEnabled(false); 
    
    lblCommentCase = new JLabel("Comment case:");
    lblCommentCase.setToolTipText("<HTML>set lower-case or upper-case for the type of uncertainties in ENSDF output</HTML>");
    
    lowercaseButton = new JRadioButton("lower");
    lowercaseButton.setSelected(true);
    // Both case listeners write on selection and on deselection; with the shared group a switch
    // fires both, and each writes the same value, e.g. choosing upper sets lower-case false twice.
    lowercaseButton.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        JRadioButton lcButton = (JRadioButton)e.getSource();
        if (lcButton.isSelected())
          control.setLowerCase(true);
        else
          control.setLowerCase(false);
      }
    });
    caseButtonGroup.add(lowercaseButton);
    
    uppercaseButton = new JRadioButton("upper");
    uppercaseButton.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        JRadioButton ucButton = (JRadioButton)e.getSource();
        if (ucButton.isSelected())
          control.setLowerCase(false);
        else
          control.setLowerCase(true);
      }
    });
    caseButtonGroup.add(uppercaseButton);
    
    // JComboBox for Header Sheet
    String[] headerSheetItems = {"select header sheet"};
    // The combo starts with one placeholder item; loadFile replaces it with the workbook's sheet
    // names.
    headerSheetComboBox = new JComboBox<String>(headerSheetItems);
    headerSheetComboBox.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        String sheetName = (String) ((JComboBox<String>)e.getSource()).getSelectedItem();
        int itemCount = ((JComboBox<String>)e.getSource()).getItemCount();
        int sheetCount = run.getExcel().getSheetNames().size();
        // Runs the header import only when the combo holds every sheet name. While loadFile fills
        // it one name at a time the count is short, and removeAllItems leaves a null selection, so
        // a half-filled list is never read; e.g. with 3 sheets, adding the first name fires with 1
        // of 3 items and is skipped.
        if(sheetName != null && sheetName.length() > 0 && itemCount == sheetCount) {
          initializeControlFromExcelHeader(sheetName);
        }
      }
    });
    // JComboBox for Data Sheet
    String[] dataSheetItems = {"select data sheet"};
    // The data combo has no listener; its selection is only read when converting.
    dataSheetComboBox = new JComboBox<String>(dataSheetItems);
    
    lblHeaderSheet = new JLabel("Header sheet:");
    lblDataSheet = new JLabel("Data sheet:");

    // Clicks on the frame itself: ctrl with a double left click opens the column tool, a right
    // click opens the tools menu (frameMouseClicked).
    this.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        frameMouseClicked(evt);
      }
    });

    JPanel panel = new JPanel();
    GroupLayout groupLayout = new GroupLayout(getContentPane());
    groupLayout.setHorizontalGroup(
    	groupLayout.createParallelGroup(Alignment.LEADING)
    		.addGroup(groupLayout.createSequentialGroup()
    			.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
    				.addGroup(groupLayout.createSequentialGroup()
    					.addGap(16)
    					.addComponent(pathLabel, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
    					.addGap(1)
    					.addComponent(pathField, GroupLayout.PREFERRED_SIZE, 394, GroupLayout.PREFERRED_SIZE)
    					.addGap(4)
    					.addComponent(browserButton, GroupLayout.DEFAULT_SIZE, 103, Short.MAX_VALUE)
    					.addGap(1))
    				.addGroup(groupLayout.createSequentialGroup()
    					.addGap(4)
    					.addComponent(panel, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE))
    				.addGroup(groupLayout.createSequentialGroup()
    					.addGap(4)
    					.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)))
    			.addGap(4))
    );
    groupLayout.setVerticalGroup(
    	groupLayout.createParallelGroup(Alignment.LEADING)
    		.addGroup(groupLayout.createSequentialGroup()
    			.addGap(1)
    			.addComponent(panel, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
    			.addPreferredGap(ComponentPlacement.RELATED)
    			.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
    				.addComponent(pathField, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)
    				.addComponent(browserButton)
    				.addComponent(pathLabel, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE))
    			.addPreferredGap(ComponentPlacement.RELATED)
    			.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 265, Short.MAX_VALUE)
    			.addContainerGap())
    );
    
    // Shows the current direction, "Excel to ENSDF" or "ENSDF to Excel", after each load.
    displayLabel = new JLabel(" ");
    
    // The "?" label opens the bundled instructions PDF.
    readmeLabel = new JLabel(" ? ");
    readmeLabel.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        String filename = "PRIVAVIK_instructions.pdf";
        InputStream is =  null;
        is = Str.getInputStream(filename);
        // A null stream means the PDF was not found, and only a message is printed.
        if(is != null) {
          try {
            // copy the instructions to a temporary file and open it
            File tempFile = new File(System.getProperty("java.io.tmpdir"), filename);
            Path tempOutput = tempFile.toPath();
            System.out.println("tempOutput: " + tempOutput);
	    tempFile.deleteOnExit();
            // REPLACE_EXISTING overwrites an earlier copy; copying can fail while a viewer still
            // holds that file, which is the case the error message names.
            Files.copy(is, tempOutput, StandardCopyOption.REPLACE_EXISTING);
            Desktop.getDesktop().open(tempFile);
          } catch (Exception e1) {
            run.printMessage("Error: cannot open instruction file\n"
              + filename);
            run.printMessage("     : it could be already open\n");
          } finally {
            // The stream is closed whether or not the copy and the open succeeded.
            try { is.close(); } catch (Exception e2) {}
          }
        }
        else 
          run.printMessage("Error: instruction file not found.");
      }
    });
    readmeLabel.setToolTipText("instruction");
    readmeLabel.setForeground(Color.BLUE);
    readmeLabel.setFont(new Font("SansSerif", Font.PLAIN, 14));
    
    useMaxMinEPCheckBox = new JCheckBox("<HTML>use Max&Min approach to propagate large uncertainty (>10%)</HTML>");
    // The check box and SDS2XDX's default method both start from control's current choice: the
    // max/min default when isUseMaxMinEP is set, otherwise the normal default.
    useMaxMinEPCheckBox.setSelected(control.isUseMaxMinEP); 
    SDS2XDX.setIsUseMaxMinEPByDefault(control.isUseMaxMinEP);
    SDS2XDX.setIsUseNormEPByDefault(!control.isUseMaxMinEP);
    // Checking selects max/min and clears the Monte-Carlo and normal flags; unchecking selects
    // normal propagation. Each branch also sets SDS2XDX's matching default.
    useMaxMinEPCheckBox.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        JCheckBox cb = (JCheckBox)evt.getSource();
        if (cb.isSelected()){
          control.isUseMaxMinEP = true;
          control.isUseMCEP = false;
          control.isUseNormEP = false;
          SDS2XDX.setIsUseMaxMinEPByDefault(true);
        }
        else {
          control.isUseMaxMinEP = false;
          control.isUseMCEP = false;
          control.isUseNormEP = true;
          SDS2XDX.setIsUseNormEPByDefault(true);
        }
      }
    });
    useMaxMinEPCheckBox.setToolTipText("<HTML>check to use Maximum&Minimum approach to "
        + "propagate large uncertainty (>10%)</HTML>");
    
    GroupLayout gl_panel = new GroupLayout(panel);
    gl_panel.setHorizontalGroup(
    	gl_panel.createParallelGroup(Alignment.LEADING)
    		.addGroup(gl_panel.createSequentialGroup()
    			.addGap(6)
    			.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
    				.addComponent(convertButton, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
    				.addComponent(openButton, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
    				.addGroup(gl_panel.createSequentialGroup()
    					.addGap(6)
    					.addComponent(displayLabel, GroupLayout.PREFERRED_SIZE, 124, GroupLayout.PREFERRED_SIZE)))
    			.addGap(30)
    			.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
    				.addComponent(lblDataSheet, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
    				.addComponent(dataSheetComboBox, GroupLayout.PREFERRED_SIZE, 182, GroupLayout.PREFERRED_SIZE)
    				.addGroup(gl_panel.createSequentialGroup()
    					.addGap(1)
    					.addComponent(headerSheetComboBox, GroupLayout.PREFERRED_SIZE, 182, GroupLayout.PREFERRED_SIZE))
    				.addComponent(lblHeaderSheet, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))
    			.addGap(65)
    			.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
    				.addGroup(gl_panel.createSequentialGroup()
    					.addComponent(limit35RadioButton, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)
    					.addGap(10)
    					.addComponent(limit99RadioButton, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
    					.addGap(10)
    					.addComponent(otherLimitRadioButton, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
    					.addGap(2)
    					.addComponent(uncLimitTextField, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE))
    				.addComponent(lblCommentCase, GroupLayout.PREFERRED_SIZE, 116, GroupLayout.PREFERRED_SIZE)
    				.addGroup(gl_panel.createSequentialGroup()
    					.addComponent(uncLimitLabel, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE)
    					.addPreferredGap(ComponentPlacement.RELATED, 10, Short.MAX_VALUE)
    					.addComponent(readmeLabel))
    				.addGroup(gl_panel.createSequentialGroup()
    					.addComponent(lowercaseButton, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE)
    					.addGap(10)
    					.addComponent(uppercaseButton, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE))))
    		.addGroup(gl_panel.createSequentialGroup()
    			.addGap(10)
    			.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
    				.addComponent(useMaxMinEPCheckBox, GroupLayout.PREFERRED_SIZE, 413, GroupLayout.PREFERRED_SIZE)
    				.addComponent(realUncCheckBox, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))
    			.addContainerGap(177, Short.MAX_VALUE))
    );
    gl_panel.setVerticalGroup(
    	gl_panel.createParallelGroup(Alignment.TRAILING)
    		.addGroup(gl_panel.createSequentialGroup()
    			.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
    				.addGroup(gl_panel.createSequentialGroup()
    					.addGap(10)
    					.addComponent(openButton)
    					.addGap(2)
    					.addComponent(displayLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
    					.addGap(2)
    					.addComponent(convertButton)
    					.addPreferredGap(ComponentPlacement.RELATED)
    					.addComponent(realUncCheckBox, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
    				.addGroup(gl_panel.createSequentialGroup()
    					.addGap(4)
    					.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
    						.addGroup(gl_panel.createSequentialGroup()
    							.addGroup(gl_panel.createParallelGroup(Alignment.BASELINE)
    								.addComponent(uncLimitLabel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
    								.addComponent(readmeLabel))
    							.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
    								.addGroup(gl_panel.createSequentialGroup()
    									.addGap(6)
    									.addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
    										.addComponent(limit35RadioButton)
    										.addComponent(limit99RadioButton)
    										.addComponent(otherLimitRadioButton))
    									.addGap(12)
    									.addComponent(lblCommentCase, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
    								.addGroup(gl_panel.createSequentialGroup()
    									.addGap(4)
    									.addComponent(uncLimitTextField, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)))
    							.addPreferredGap(ComponentPlacement.RELATED)
    							.addGroup(gl_panel.createParallelGroup(Alignment.BASELINE, false)
    								.addComponent(lowercaseButton)
    								.addComponent(uppercaseButton)))
    						.addGroup(gl_panel.createSequentialGroup()
    							.addComponent(lblHeaderSheet, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
    							.addGap(1)
    							.addComponent(headerSheetComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
    							.addPreferredGap(ComponentPlacement.RELATED)
    							.addComponent(lblDataSheet, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
    							.addGap(1)
    							.addComponent(dataSheetComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))))
    			.addGap(4)
    			.addComponent(useMaxMinEPCheckBox, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
    );
    panel.setLayout(gl_panel);
    // With honorsVisibility false, hidden components still keep their space in the layout.
    groupLayout.setHonorsVisibility(false);

    // The message area is made after the layouts and then set as the scroll pane's viewport view,
    // which is what actually shows it.
    textArea = new JTextArea();
    textArea.setMargin(new Insets(5, 5, 5, 5));
    textArea.setEditable(false);
    DefaultCaret caret = (DefaultCaret) textArea.getCaret();
    // ALWAYS_UPDATE moves the caret on every insert even off the event thread, so the pane keeps
    // scrolling to the newest message.
    caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    scrollPane.add(textArea);
    scrollPane.setViewportView(textArea);
    getContentPane().setLayout(groupLayout);
    pack();

    textArea.setVisible(true);
    scrollPane.setVisible(true);
  }

  /**
   * Reads the chosen data sheet into run's Excel converter, then moves the converter's collected
   * messages to the message area and clears them so they are not printed twice.
   */
  protected void readExcelDataSheet(String dataSheetName) {
    run.getXLS2ENS().setDataSheetName(dataSheetName);
    run.getXLS2ENS().readDataSheet(dataSheetName);
    run.printMessage(run.getXLS2ENS().getMessage());   
    run.getXLS2ENS().clearMessage();
  }

  /**
   * Reads the chosen header sheet the same way; convert calls this before attaching control and
   * reading the data sheet.
   */
  protected void readExcelHeaderSheet(String headerSheetName) {
    run.getXLS2ENS().setHeaderSheetName(headerSheetName);
    run.getXLS2ENS().readHeaderSheet(headerSheetName);     
    run.printMessage(run.getXLS2ENS().getMessage());
    run.getXLS2ENS().clearMessage();
  }

  /**
   * Lets run fill control from the header sheet, then pushes the values back into the widgets so
   * they show what will be used.
   */
  protected void initializeControlFromExcelHeader(String headerSheetName) {
    run.initializeControlFromExcelHeader(control, headerSheetName);
    // need to update GUI based on data in header
    int limit = control.errorLimit();
    // Limit mapping: 35 or 99 select their buttons; any other positive value, e.g. 50, goes into
    // the text field and "other" is selected; zero or a negative value leaves the buttons as they
    // were. Selecting a button fires its listener, which writes the same limit back into control.
    if(limit == 35)
      limit35RadioButton.setSelected(true);
    else if(limit == 99)
      limit99RadioButton.setSelected(true);
    else if(limit > 0) {
      // The text is set before "other" is selected because its listener parses the field at
      // selection time; in the other order it would parse the previous text.
      uncLimitTextField.setText(String.valueOf(limit));
      otherLimitRadioButton.setSelected(true);
    }
    // With both buttons in caseButtonGroup, setSelected(false) on a grouped button has no effect,
    // so the call passing true decides: lower case selects lowercaseButton, otherwise the next
    // line selects uppercaseButton.
    lowercaseButton.setSelected(control.isLowerCase());
    uppercaseButton.setSelected(!control.isLowerCase());
    realUncCheckBox.setSelected(control.isRealUncForAll());
    useMaxMinEPCheckBox.setSelected(control.isUseMaxMinEP);
  }

  
  /**
   * Open dialog that clears run, prints the title and loads the chosen file; any error is shown as
   * the exception in a dialog.
   */
  private void openButtonActionPerformed(ActionEvent evt) {
    isFileLoaded = false;
    try {
      run.clear();
      run.printMessage(run.title());
      JFileChooser fc;
      try {
        // If the default chooser cannot be built, RestrictedFileSystemView is used instead; every
        // chooser in this class has the same fallback.
        fc = new JFileChooser(".");
      } catch(Exception e) {
        fc = new JFileChooser(".", new RestrictedFileSystemView());
      }
      if(Setup.filedir != null)
        fc.setCurrentDirectory(new File(Setup.filedir));
      int ret = fc.showOpenDialog(this);
      if(ret == JFileChooser.APPROVE_OPTION) {
        // Stores the chooser's current directory so the next dialog opens there.
        Setup.filedir = fc.getCurrentDirectory().toString();
        Setup.save();
        File dataFile = fc.getSelectedFile();
        loadFile(dataFile);
      }
    } catch(Exception e) {
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, e);
    }
  }

  private void openButtonMouseClicked(java.awt.event.MouseEvent evt) {
    // Exact equality with the mask means a left or right click with a modifier key held, e.g.
    // shift, matches neither branch and does nothing.
    if(evt.getModifiers() == MouseEvent.BUTTON1_MASK) {
      // A left click opens the file dialog, then refreshes an already open column or ENSDF tool
      // window for the new data.
      loadDataFileBrowser();
      updateColumnOperationFrame();
    } else if(evt.getModifiers() == MouseEvent.BUTTON3_MASK) {
      // A right click shows a menu built anew each time: reload, open a reference dataset, and a
      // deltaEG field with its own convert button.
      JPopupMenu popupMenu = new JPopupMenu();
      popupMenu.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED, SystemColor.windowText,
          UIManager.getColor("ArrowButton.background")));
      popupMenu.setForeground(SystemColor.windowText);
      popupMenu.setBackground(UIManager.getColor("ArrowButton.background"));
      JMenuItem reloadItem = new JMenuItem("reload last file");
      reloadItem.setToolTipText("reload last-loaded file");
      reloadItem.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          reloadLastFile();
        }
      });
      popupMenu.add(reloadItem);
      
      JMenuItem openReferenceDataset = new JMenuItem("open reference dataset for sorting gammas in input Excel");
      openReferenceDataset.setToolTipText("<HTML>Open a reference dataset for matching and placing gammas"
          + "<br>in input Excel file with no levels being given</HTML>");
      openReferenceDataset.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          try {
            openReferenceDatasetActionPerformed(evt);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      });
      popupMenu.add(openReferenceDataset);
      
      JPanel setDeltaEGPanel = new JPanel();
      setDeltaEGPanel.setLayout(new BorderLayout());
      JLabel setDeltaEGLabel = new JLabel("       set deltaEG for matching:");
      setDeltaEGPanel.add(setDeltaEGLabel, BorderLayout.WEST);
      JTextField deltaEGTextField = new JTextField();
      deltaEGTextField.addKeyListener(new java.awt.event.KeyAdapter() {
        public void keyReleased(java.awt.event.KeyEvent evt) {
          deltaEGTextFieldKeyReleased(evt);
        }
      });
      setDeltaEGPanel.add(deltaEGTextField, BorderLayout.CENTER);
      JButton setButton = new JButton("convert");
      setButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          try {
            // Excel conversion clears run's reference dataset afterwards, so this restores the
            // last one opened, letting repeated conversions from this menu keep using it; if none
            // was ever opened, tempRefDataset is null and nothing changes.
            if(run.getReferenceDataset() == null)
              run.setReferenceDataset(tempRefDataset);
            convertButtonActionPerformed(evt);
          } catch (Exception e) {
            e.printStackTrace();
          }  
        }
      });
      setDeltaEGPanel.add(setButton, BorderLayout.EAST);
      popupMenu.add(setDeltaEGPanel);

      popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
    }
  }

  /**
   * Parses on each key release, so the value follows typing: "1", "1." then "1.5" give 1.0, 1.0
   * and 1.5. Clearing the field or typing something that is not a number, e.g. "-", shows the
   * error dialog and keeps the previous value.
   */
  private void deltaEGTextFieldKeyReleased(KeyEvent evt) {
    try {
      JTextField tf = (JTextField) evt.getSource();
      control.setDeltaEGForMatching(Float.parseFloat(tf.getText()));
    }catch(NumberFormatException e){
      JOptionPane.showMessageDialog(this, "Error: wrong input for deltaEG!"
          + " Please re-type a numerical value.");
    }
  }

  /**
   * Loads a whole ENSDF file into a MassChain but keeps only its first dataset, wrapped and handed
   * to run for gamma matching; a file with no dataset only shows an error.
   */
  private void openReferenceDatasetActionPerformed(ActionEvent evt) { 
    try {
      run.printMessage("Open a reference ENSDF dataset for gamma-level matching and placement");
      JFileChooser fc;
      try {
        fc = new JFileChooser(".");
      } catch (Exception e) {
        fc = new JFileChooser(".", new RestrictedFileSystemView());
      }
      if(Setup.filedir != null)
        fc.setCurrentDirectory(new File(Setup.filedir));
      int ret = fc.showOpenDialog(this);
      if(ret == JFileChooser.APPROVE_OPTION) {
        Setup.filedir = fc.getCurrentDirectory().toString();
        Setup.save();
        File dataFile = fc.getSelectedFile();
        MassChain data = new MassChain();
        data.load(dataFile);
        if(data.nENSDF() >= 1) {
          tempRefDataset = new ENSDFWrap(data.getENSDF(0));
          run.setReferenceDataset(tempRefDataset);
        } else {
          JOptionPane.showMessageDialog(this, "Error: input reference file does not contain any ENSDF dataset!");
        }
      }
    } catch(Exception e) {
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, "Error in opening the ENSDF reference dataset!");
    }
  }
  
  /**
   * Reloads the input of the current direction: the Excel path when isXLS2ENS is set, else the
   * ENSDF path.
   */
  private void reloadLastFile() {
    try {
      // Both paths are empty only before any file load or conversion, since text drops set
      // neither.
      if(xlsfilePath.isEmpty() && ensfilePath.isEmpty()) {
        run.printMessage("Warning: no file to be reloaded. Please load a file first");
        return;
      }
      File dataFile = null;
      if(isXLS2ENS)
        dataFile = new File(xlsfilePath);
      else
        dataFile = new File(ensfilePath);
      // The run state is cleared before loading so messages and data from the previous load do not
      // mix with the reload.
      run.clear();
      run.printMessage("Reloading...");
      loadFile(dataFile);
    } catch(Exception e) {
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, e);
    }
  }

  /**
   * Used by a left click on Open; unlike openButtonActionPerformed it prints no title and reports
   * errors with a fixed message.
   */
  private void loadDataFileBrowser() {
    isFileLoaded = false;
    try {
      run.clear();
      JFileChooser fc;
      try {
        fc = new JFileChooser(".");
      } catch(Exception e) {
        fc = new JFileChooser(".", new RestrictedFileSystemView());
      }
      if(Setup.filedir != null) {
        fc.setCurrentDirectory(new File(Setup.filedir));
      }
      int ret = fc.showOpenDialog(this);
      if(ret == JFileChooser.APPROVE_OPTION) {
        Setup.filedir = fc.getCurrentDirectory().toString();
        Setup.save();
        File dataFile = fc.getSelectedFile();
        loadFile(dataFile);
      }
    } catch(Exception e) {
      e.printStackTrace();
      String msg = "Error when loading input file.";
      JOptionPane.showMessageDialog(this, msg);
    }
  }

  /**
   * Text-drop counterpart of loadFile: the same reset of control and check boxes, then run parses
   * the lines as ENSDF and the window switches to ENSDF-to-Excel.
   */
  private void loadENSDFLines(Vector<String> linesV) {
    control.reset();
    realUncCheckBox.setSelected(control.isRealUncForAll());
    useMaxMinEPCheckBox.setSelected(control.isUseMaxMinEP);
    isXLS2ENS = false;
    run.loadENSDFLines(linesV);

    displayLabel.setText("ENSDF to Excel");
    initializeOptions();
    isFileLoaded = true;
  }

  /**
   * Loads one file and decides the direction from its name. Callers catch what run's loaders
   * throw; in that case isFileLoaded stays false and the label and options keep their old state.
   */
  private void loadFile(File dataFile) {
    String filePath = dataFile.getAbsolutePath();
    String fileName = dataFile.getName();
    // Control options are reset on every load, and the check boxes show it. For Excel input they
    // are filled again from the header sheet through the header combo listener.
    control.reset();
    realUncCheckBox.setSelected(control.isRealUncForAll());
    useMaxMinEPCheckBox.setSelected(control.isUseMaxMinEP);
    isFileLoaded = false;
    // Any name containing ".xls", e.g. "data.xlsx" or "data.xls.bak", is read as Excel; every
    // other name, e.g. "A100.ens", is read as ENSDF.
    if(fileName.contains(".xls")) {
      isXLS2ENS = true;
      xlsfilePath = filePath;
      run.loadExcel(filePath);

      Vector<String> sheetNames = run.getExcel().getSheetNames();
      // removeAllItems and each addItem fire the header listener, which skips them until the count
      // matches; the setSelectedItem after the loop then fires it with the full list, importing
      // header settings from the first sheet.
      headerSheetComboBox.removeAllItems();
      for(int i=0; i < sheetNames.size(); i++)
        headerSheetComboBox.addItem(sheetNames.get(i));                
      if(sheetNames.size() > 0)
        headerSheetComboBox.setSelectedItem(sheetNames.get(0));

      dataSheetComboBox.removeAllItems();
      for(int i=0; i < sheetNames.size(); i++)
        dataSheetComboBox.addItem(sheetNames.get(i));                
      // The data combo defaults to the second sheet when there are two or more, e.g. sheets
      // Header, Levels and Gammas give header Header and data Levels; with one sheet it stays on
      // that sheet, the first item added.
      if(sheetNames.size() > 1)
        dataSheetComboBox.setSelectedItem(sheetNames.get(1));
      
      displayLabel.setText("Excel to ENSDF");
    } else {
      isXLS2ENS = false;
      ensfilePath = filePath;
      // The ENSDF path is remembered before loading so reloadLastFile can find it.
      run.loadENSDF(filePath);

      displayLabel.setText("ENSDF to Excel");
    }
    // Enables or disables the Excel-only widgets for the new direction before the load is marked
    // done.
    initializeOptions();
    isFileLoaded = true;
  }

  /**
   * Excel-only options are enabled only when converting Excel to ENSDF and greyed out for ENSDF
   * input; the limit text field follows the "other" button instead.
   */
  private void initializeOptions() {

    headerSheetComboBox.setEnabled(isXLS2ENS);
    dataSheetComboBox.setEnabled(isXLS2ENS);
    uncLimitLabel.setEnabled(isXLS2ENS);
    limit35RadioButton.setEnabled(isXLS2ENS);
    limit99RadioButton.setEnabled(isXLS2ENS);
    otherLimitRadioButton.setEnabled(isXLS2ENS);
    lblCommentCase.setEnabled(isXLS2ENS);
    lowercaseButton.setEnabled(isXLS2ENS);
    uppercaseButton.setEnabled(isXLS2ENS);
  }

  /**
   * Checks run in order: a file must be loaded, a chosen "other" limit needs text, and
   * Setup.outdir must exist; each failure shows a dialog and writes nothing.
   */
  private void convertButtonActionPerformed(ActionEvent evt) {    
    if(!isFileLoaded) {
      JOptionPane.showMessageDialog(this, 
                                    "You haven't loaded any file (ENSDF or Excel) for converting!");
      return;
    }
    if(otherLimitRadioButton.isSelected() && uncLimitTextField.getText().isEmpty()) {
      JOptionPane.showMessageDialog(this, "You haven't specified the uncertainty limit!");
      return;
    }
    File f = new File(Setup.outdir);
    if(f != null && f.exists()) {
      try {
        String msg = "";
        // Only the first set flag is reported, in the order max/min, Taylor, Monte-Carlo; with
        // none set no line is printed.
        if(control.isUseMaxMinEP) {
          msg += "   * Maximum&Minimum approach is used to propagate large uncertainty (>10%) except E(level)\n";
        } else if(control.isUseNormEP) {
          msg += "   * Taylor's expansion approach is used to propagate large uncertainty (>10%) except E(level)\n";
        } else if(control.isUseMCEP) {
          msg += "   * Monte-Carlo approach is used to propagate large uncertainty (>10%) except E(level)\n";
        }
        if(msg.length() > 0)
          run.printMessage(msg + "\n");
        
        if(isXLS2ENS) {
          // Output goes to a fixed name in the output directory, e.g. outdir "/data/out" gives
          // "/data/out" joined by run.dirSeparator() to "output.ens", replacing ensfilePath.
          ensfilePath = Setup.outdir + run.dirSeparator() + "output.ens";
          if(control.isRealUncForAll()) 
            run.printMessage("All uncertainties will be read in format=real and\nformat settings in "
                + "Header sheet will be overwritten.\n");
          run.getXLS2ENS().resetENSDF(); // to reset the ensdf dataset to 'blank'!!!
          // The header sheet is read before the GUI's control is attached and the data sheet after
          // it, so the data reading uses the current widget options.
          readExcelHeaderSheet((String)headerSheetComboBox.getSelectedItem());
          run.getXLS2ENS().setControl(control);
          readExcelDataSheet((String)dataSheetComboBox.getSelectedItem());
          run.convertToENSDF(ensfilePath);
          
          run.setReferenceDataset(null); // clear the reference dataset after each conversion
        } else {
          ENS2XLS ens2xls = this.run.getENS2XLS();
          // For ENSDF to Excel, the Excel writer is reset and takes the real-uncertainty flag from
          // control, set only when it differs, before output.xls is written in the output
          // directory.
          ens2xls.resetExcel();
          
          xlsfilePath = Setup.outdir + run.dirSeparator() + "output.xls";
          if(control.isRealUncForAll() != ens2xls.isPrintRealUnc())
            ens2xls.setIsPrintRealUnc(control.isRealUncForAll());
          run.convertToExcel(xlsfilePath);
        }
        // Reached only when no exception was thrown; the ICC menu uses it to allow reports from
        // Excel input.
        hasConverted = true;
      } catch(Exception e) {
        e.printStackTrace();
        JOptionPane.showMessageDialog(this, e);
      }
    } else {
      String msg = "The output path does not exist!" + "\n"
          + "Please choose a new one.";
      JOptionPane.showMessageDialog(this, msg);
      return;
    }
  }

  /**
   * Shorter convert path with the same checks and output names; it does not report the propagation
   * method, reset the ENSDF, read the sheets, attach control or clear the reference dataset.
   */
  private void convertButtonActionPerformed_old(ActionEvent evt) {    
    if(!isFileLoaded) {
      JOptionPane.showMessageDialog(this, 
          "You haven't loaded any file (ENSDF or Excel) for converting!");
      return;
    }
    if(otherLimitRadioButton.isSelected() && uncLimitTextField.getText().isEmpty()) {
      JOptionPane.showMessageDialog(this, "You haven't specified the uncertainty limit!");
      return;
    }
    File f = new File(Setup.outdir);
    if(f != null && f.exists()) {
      try {
        if(isXLS2ENS) {
          ensfilePath = Setup.outdir + run.dirSeparator() + "output.ens";
          if(control.isRealUncForAll()) 
            run.printMessage("All uncertainties will be read in format=real and\nformat settings in "
                + "Header sheet will be overwritten.\n");
          run.convertToENSDF(ensfilePath);
        } else {
          run.getENS2XLS().resetExcel();
          
          xlsfilePath = Setup.outdir + run.dirSeparator() + "output.xls";
          run.convertToExcel(xlsfilePath);
        }
        hasConverted = true;
      } catch(Exception e) {
        e.printStackTrace();
        JOptionPane.showMessageDialog(this, e);
      }
    } else {
      String msg = "The output path does not exist!" + "\n"
          + "Please choose a new one.";
      JOptionPane.showMessageDialog(this, msg);
      return;
    }
  }
  
  /**
   * Picks an output directory; DataControl.isNewOutpath is true when the choice differs from the
   * path field's text, compared before the field is updated, e.g. choosing the directory already
   * shown sets it false.
   */
  private void browseButtonActionPerformed(ActionEvent evt) {
    try {
      JFileChooser fc = null;
      try {
        fc = new JFileChooser(".");
      } catch(Exception e) {
        fc = new JFileChooser(".", new RestrictedFileSystemView());
      }
      fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      fc.setApproveButtonText("Select");
      fc.setApproveButtonToolTipText("Select this directory");
      if(Setup.outdir != null)
        fc.setCurrentDirectory(new File(Setup.outdir));
      int ret = fc.showOpenDialog(this);
      if(ret == JFileChooser.APPROVE_OPTION) {
        File file = fc.getSelectedFile();
        Setup.outdir = file.getAbsolutePath();
        Setup.save();
        if(Setup.outdir.equals(pathField.getText()))
          DataControl.isNewOutpath = false;
        else
          DataControl.isNewOutpath = true;
        pathField.setText(Setup.outdir);
      }
    } catch(Exception e) {
      String message = "Error when selecting output path!";
      JOptionPane.showMessageDialog(this, message);
      run.printMessage(message);
    }
  }

  private void pathFieldPropertyChange(java.beans.PropertyChangeEvent evt) {
  }

  /**
   * Each key release saves the field as the output directory. An empty field shows an error and
   * leaves Setup.outdir as it was; otherwise isNewOutpath is false only when the text equals the
   * stored directory, e.g. after an arrow key that leaves the text unchanged.
   */
  private void pathFieldKeyReleased(java.awt.event.KeyEvent evt) {
    if(pathField.getText().isEmpty()) {
      JOptionPane.showMessageDialog(this, "Error: empty output path!");
      return;
    }
    DataControl.isNewOutpath = true;
    if(Setup.outdir.equals(pathField.getText()))
      DataControl.isNewOutpath = false;
    Setup.outdir = pathField.getText();
    Setup.save();
  }
  
  /**
   * Parses on each key release, so typing "50" sets 5 and then 50; an empty field or non-digits
   * show the error dialog and keep the old limit.
   */
  private void uncLimitFieldKeyReleased(KeyEvent evt) {
    try {
      control.setErrorLimit(Integer.parseInt(uncLimitTextField.getText()));
    }catch(NumberFormatException e){
      JOptionPane.showMessageDialog(this, "Error: wrong input for error limit!"
          + " Please re-type a integer <100.");
    }
  }

  /**
   * Selecting "other" enables the field and applies its text if there is any; an empty field
   * leaves the limit unchanged and convert then refuses. Deselecting disables the field.
   */
  private void otherLimitItemStateChanged(ItemEvent e) {
    JRadioButton other = (JRadioButton)e.getSource();
    if (other.isSelected()){
      uncLimitTextField.setEnabled(true);
      try{
        String text = uncLimitTextField.getText().trim();
        if(!text.isEmpty())
          control.setErrorLimit(Integer.parseInt(text)); 
      }catch(NumberFormatException e1){
        JOptionPane.showMessageDialog(this, "Error: wrong input for error limit!"
            + " Please re-type a integer <100.");
      }          
    }
    else
      uncLimitTextField.setEnabled(false);    
  }

  /**
   * After a new load, refreshes a tool window of the matching kind that is already open, found by
   * title among all frames: the column tool rereads its column data, the ENSDF tool resets.
   * Nothing is opened if none exists, and errors are only printed.
   */
  private void updateColumnOperationFrame() {
    if(isXLS2ENS) {
      String title = "Make operation on column data in Excel";
      ExcelColumnOperationFrame frame = null;
      Frame[] frames = Frame.getFrames();
      // If several frames share the title, the last one in the list wins.
      for(int i = 0; i < frames.length; i++) {
        if(frames[i].getTitle().equals(title))
          frame = (ExcelColumnOperationFrame)frames[i];
      }
      if(frame != null) {
        try {
          frame.readColumnData();
        } catch(Exception e) {
          e.printStackTrace();
        }
      }
    } else {
      String title = "Make operation on record data in ENSDF";
      ENSDFOperationFrame frame = null;
      Frame[] frames = Frame.getFrames();
      for(int i = 0; i < frames.length; i++) {
        if(frames[i].getTitle().equals(title))
          frame = (ENSDFOperationFrame) frames[i];
      }
      if(frame != null) {
        try {
          frame.reset();
        } catch(Exception e) {
          e.printStackTrace();
        }
      }
    }      
  }

  /**
   * Opens the column tool, only with Excel input loaded; a window with the title already present
   * is shown again rather than duplicated.
   */
  private void popupColumnOperationFrame() {
    if(!isFileLoaded) {
      JOptionPane.showMessageDialog(this, 
          "You haven't loaded an Excel file with column data!");
      return;
    }
    if(!isXLS2ENS) {
      JOptionPane.showMessageDialog(this, "Please load an Excel file with column data!");
      return;
    }
    
    String title = "Make operation on column data in Excel";
    ExcelColumnOperationFrame frame = null;
    Frame[] frames = Frame.getFrames();
    for(int i=0; i < frames.length; i++) {
      if(frames[i].getTitle().equals(title))
        frame = (ExcelColumnOperationFrame)frames[i];
    }
    if(frame == null) {
      frame = new ExcelColumnOperationFrame(this);
      frame.setTitle(title);
      // New tool windows sit 5 pixels right of the main window and 5 below its top: a main window
      // at x=100, width 620, y=50 gives (725, 55).
      frame.setLocation(this.getX() + this.getWidth() + 5, this.getY() + 5);
      // DISPOSE_ON_CLOSE closes only the tool window, whereas the main window's EXIT_ON_CLOSE ends
      // the program.
      frame.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      frame.setResizable(false);
    }
    frame.setVisible(true);
  }

  /**
   * Opens the ENSDF record tool, only with ENSDF input loaded, reusing a window with the title if
   * one is found.
   */
  private void popupENSDFOperationFrame() {
    if(!isFileLoaded) {
      JOptionPane.showMessageDialog(this, 
          "You haven't loaded an ENSDF file with column data!");
      return;
    }
    if(isXLS2ENS) {
      JOptionPane.showMessageDialog(this, "Please load an ENSDF file!");
      return;
    }
    String title = "Make operation on record data in ENSDF";
    ENSDFOperationFrame frame = null;
    Frame[] frames = Frame.getFrames();
    for(int i=0; i < frames.length; i++) {
      if(frames[i].getTitle().equals(title))
        frame = (ENSDFOperationFrame)frames[i];
    }
    if(frame == null) {
      frame = new ENSDFOperationFrame(this);
      frame.setTitle(title);
      frame.setLocation(this.getX() + this.getWidth() + 5, this.getY() + 5);
      frame.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      frame.setResizable(false);
    }
    frame.setVisible(true);
  }

  private void frameMouseClicked(java.awt.event.MouseEvent e) {
    // Ctrl with a double or longer left click opens the column tool.
    if (e.getButton() == MouseEvent.BUTTON1
        && e.isControlDown()
        && e.getClickCount() >= 2) {
      popupColumnOperationFrame();
    } else if (e.getButton() == MouseEvent.BUTTON3) {
      // The menu is kept in the field so the ICC handlers can parent their dialogs to it.
      popupMenu = new JPopupMenu();
      popupMenu.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED, SystemColor.windowText,
          UIManager.getColor("ArrowButton.background")));
      popupMenu.setForeground(SystemColor.windowText);
      popupMenu.setBackground(UIManager.getColor("ArrowButton.background"));

      // save ICC values summary
      final String filepath = Setup.outdir + run.dirSeparator() + "ICC_summary.rpt";
      
      JMenuItem writeICCByLevel = new JMenuItem("extract and write ICC by Level");
      writeICCByLevel.setToolTipText("<HTML>extract cc values from continuation records and comments and write them by order of"
          + "<br>level into an output file &lt;ICC_summary.rpt&gt; that can be used as input for BrIccMixing</HTML>");
      writeICCByLevel.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          try {
            if(pathField.getText().isEmpty()) {
              JOptionPane.showMessageDialog(popupMenu, "You haven't specify the output path.");
              return;
            }
            // && binds before ||, so this allows Excel input that has been converted or ENSDF
            // input that is loaded; e.g. Excel loaded but not converted prints the first error
            // message.
            if(isXLS2ENS && hasConverted || !isXLS2ENS && isFileLoaded) {
              run.printMessageAsIs("\nWrite ICC values in level order into a file that can be used as BrIccMixing input ... ");
              // Writes the ICC values from run's ENSDF in level order; the gamma item passes
              // "GAMMA" instead.
              run.getENSDF().writeICCReport(filepath, "LEVEL");
              run.printMessageAsIs("\nDone!\n\n");
            } else {
              if(isXLS2ENS)
                run.printMessage("\nError when writing ICC values: "
                    + "Excel is loaded but hasn't been converted to ENSDF\n");
              else
                run.printMessage("\nError when writing ICC values: "
                    + "something wrong with the loaded ENSDF\n");
            }
          } catch(Exception e) {
            e.printStackTrace();
            run.printMessage("\nError when writing ICC values.\n\n");
          }
        }
      });
      popupMenu.add(writeICCByLevel);

      JMenuItem writeICCByGamma = new JMenuItem("extract and write ICC by Gamma");
      writeICCByGamma.setToolTipText("<HTML>extract cc values from continuation records and comments and write them by order of"
          + "<br>gamma into an output file &lt;ICC_summary.rpt&gt; that can be used as input for BrIccMixing</HTML>");
      writeICCByGamma.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          try {
            if(pathField.getText().isEmpty()) {
              JOptionPane.showMessageDialog(popupMenu, "You haven't specify the output path.");
              return;
            }
            if(isXLS2ENS && hasConverted || !isXLS2ENS && isFileLoaded) {
              run.printMessageAsIs("\nWrite ICC values in gamma order into a file that can be used as BrIccMixing input ... ");
              run.getENSDF().writeICCReport(filepath, "GAMMA");
              run.printMessageAsIs("Done!\n\n");
            } else {
              if(isXLS2ENS)
                run.printMessage("\nError when writing ICC values: "
                    + "Excel is loaded but hasn't been converted to ENSDF\n");
              else
                run.printMessage("\nError when writing ICC values: "
                    + "something wrong with the loaded ENSDF\n");
            }
          } catch(Exception e) {
            e.printStackTrace();
            run.printMessage("\nError when writing ICC values.\n\n");
          }
        }
      });
      popupMenu.add(writeICCByGamma);
      
      // The column tool opened from here still requires Excel input (popupColumnOperationFrame).
      JMenuItem operationOnColumn = new JMenuItem("Open tool for operation on Excel column");
      operationOnColumn.setToolTipText("<HTML>open a window for available operations on data in columns in an input Excel file<br>"
          + "(not the Excel file for PrivaVik conversion; see instructions in the tool window)</HTML>");
      operationOnColumn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          popupColumnOperationFrame();
        }
      });
      popupMenu.add(operationOnColumn);
      
      // The ENSDF tool opened from here still requires ENSDF input (popupENSDFOperationFrame).
      JMenuItem operationOnENSDF = new JMenuItem("Open tool for operation on ENSDF data");
      operationOnENSDF.setToolTipText("<HTML>open a window for available operations on data of a record in an input ENSDF file<br>"
      			+ "and generate a new ENSDF file after the selected operations</HTML>");
      operationOnENSDF.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          popupENSDFOperationFrame();
        }
      });
      popupMenu.add(operationOnENSDF);

      popupMenu.show(e.getComponent(), e.getX(), e.getY());
    }
  }
  
  public static void main(String args[]) {
    // Builds and shows the window on the event dispatch thread.
    java.awt.EventQueue.invokeLater(new Runnable() {
      public void run() {
        new MasterFrame().setVisible(true);
      }
    });
  }

  /**
   * Initialized at declaration, so both groups exist before the constructor calls initComponents.
   */
  private final ButtonGroup limitButtonGroup = new ButtonGroup();
  private final ButtonGroup caseButtonGroup = new ButtonGroup();
  private JTextField pathField;
  private JTextField uncLimitTextField;
  private JLabel pathLabel;
  private JRadioButton limit35RadioButton;
  private JRadioButton limit99RadioButton;
  private JRadioButton otherLimitRadioButton;
  private JCheckBox realUncCheckBox;  
  private JLabel lblCommentCase;
  private JRadioButton lowercaseButton;
  private JRadioButton uppercaseButton;
  private JToggleButton openButton;
  private JToggleButton convertButton;
  private JScrollPane scrollPane;
  private JTextArea textArea;
  private JButton browserButton;
  /**
   * Replaced on each right click of the frame and read by the ICC handlers of that menu.
   */
  private JPopupMenu popupMenu;
  private JComboBox<String> headerSheetComboBox;
  private JComboBox<String> dataSheetComboBox;
  private JLabel uncLimitLabel;
  private JLabel lblHeaderSheet;
  private JLabel lblDataSheet;
  private JLabel displayLabel;
  private JLabel readmeLabel;
  private JCheckBox useMaxMinEPCheckBox;
}
