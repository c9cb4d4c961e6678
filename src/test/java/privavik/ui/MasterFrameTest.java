/*
 * Drives a MasterFrame window as a user would. Components are found by walking the container tree,
 * drops are simulated through the text area's TransferHandler, buttons are clicked, and the
 * private mouse handler and popup field are reached by reflection. Modal dialogs are caught from a
 * second thread. open points user.home and Setup.outdir at a temp folder before building the
 * frame, and close disposes every frame so windows from one test do not reach the next. The tests
 * cover conversion both ways, the ENSDF and Excel column tool frames, the ICC report, the
 * reference dataset, reload, the instructions file and the error dialogs.
 */
package privavik.ui;

import static org.junit.Assert.*;

import ensdfparser.ensdf.SDS2XDX;
import ensdfparser.nds.ensdf.MassChain;
import excelapi.excel.Excel;
import privavik.Samples;
import privavik.ensdf.ENSDFWrap;
import privavik.main.Setup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.TransferHandler;

import org.apache.poi.ss.usermodel.Sheet;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The window as a user works it: files are dropped or text pasted into the message area, buttons
 * and menu items are clicked.
 */
public class MasterFrameTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	MasterFrame mf;
	JTextArea textArea;

	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container c, Class<T> type, Predicate<T> p) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && p.test((T) child))
				return (T) child;
			if (child instanceof Container && find((Container) child, type, p) != null)
				return find((Container) child, type, p);
		}
		return null;
	}

	void click(String text) {
		find(mf.getContentPane(), AbstractButton.class, b -> b.getText().equals(text)).doClick();
	}

	void drop(Transferable t) {
		// Hands the transfer to the area's handler as if it had been dropped there; the frame
		// accepts both file lists and plain strings this way.
		textArea.getTransferHandler().importData(new TransferHandler.TransferSupport(textArea, t));
	}

	void dropFile(File f) {
		// Offers only javaFileListFlavor and always returns a one-element list holding f.
		drop(new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return flavor.equals(DataFlavor.javaFileListFlavor);
			}

			public Object getTransferData(DataFlavor flavor) {
				return Arrays.asList(f);
			}
		});
	}

	/* runs an action that shows a message dialog, and returns the message and closes the dialog */
	static String dialog(Runnable action) throws Exception {
		// The action runs on its own thread because a modal dialog blocks its caller until closed.
		// Windows are polled every 25 ms up to 200 times, about five seconds. The first showing
		// JDialog has its JOptionPane message read and is then disposed, and the action thread is
		// given up to five seconds to finish. Returns null when no dialog appears.
		Thread t = new Thread(action);
		t.start();
		for (int i = 0; i < 200; i++) {
			Thread.sleep(25);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					String msg = String.valueOf(find((JDialog) w, JOptionPane.class, p -> true).getMessage());
					w.dispose();
					t.join(5000);
					return msg;
				}
		}
		return null;
	}

	void rightClickMenu(String item) throws Exception {
		Method m = MasterFrame.class.getDeclaredMethod("frameMouseClicked", MouseEvent.class);
		m.setAccessible(true);
		// A BUTTON3 click at (10,10) passed to the private handler fills popupMenu, which is then
		// read from its private field.
		m.invoke(mf, new MouseEvent(mf, MouseEvent.MOUSE_CLICKED, 0, 0, 10, 10, 1, false, MouseEvent.BUTTON3));
		java.lang.reflect.Field f = MasterFrame.class.getDeclaredField("popupMenu");
		f.setAccessible(true);
		JPopupMenu popup = (JPopupMenu) f.get(mf);
		find(popup, AbstractButton.class, b -> b.getText().equals(item)).doClick();
		// Hiding the popup keeps it from covering later steps.
		popup.setVisible(false);
	}

	@Before
	public void open() {
		System.setProperty("user.home", tmp.getRoot().getPath());
		// Setup.outdir is static and set before the frame is built, so outputs land in the temp
		// folder.
		Setup.outdir = tmp.getRoot().getPath();
		mf = new MasterFrame();
		mf.setVisible(true);
		// The first JTextArea in the content pane is the message area that drops and pastes go to.
		textArea = find(mf.getContentPane(), JTextArea.class, a -> true);
	}

	@After
	public void close() {
		for (Frame f : Frame.getFrames())
			f.dispose();
	}

	@Test
	public void convertsBothWaysWithTheWindowOptions() throws Exception {
		// a load resets the options, and the check boxes show it
		AbstractButton realUnc = find(mf.getContentPane(), AbstractButton.class, b -> b.getText().equals("all real uncertainty"));
		AbstractButton maxMin = find(mf.getContentPane(), AbstractButton.class, b -> b.getText().contains("Max&Min"));
		realUnc.doClick();
		maxMin.doClick();
		dropFile(Samples.write(tmp.newFile("a.ens"), Samples.ADOPTED));
		// Loading a file clears both options, and the check boxes show it.
		assertFalse(realUnc.isSelected() || maxMin.isSelected());
		click("Convert");
		assertTrue(textArea.getText().contains("Data have been successfully written into"));
		File xls = new File(tmp.getRoot(), "output.xls");
		assertTrue(xls.exists());
		dropFile(xls);
		// These option buttons take effect on the next Convert; the upper-cased comment card below
		// shows the "upper" one did.
		click("99");
		click("upper");
		click("Convert");
		List<String> out = Files.readAllLines(new File(tmp.getRoot(), "output.ens").toPath());
		assertTrue(out.contains(" 60NI CL BAND(A)$GROUND-STATE BAND"));
		rightClickMenu("extract and write ICC by Gamma");
		List<String> icc = Files.readAllLines(new File(tmp.getRoot(), "ICC_summary.rpt").toPath());
		// Row 1 carries the 347.14 gamma of 2505.753, and row 4 the 1332.492 gamma with the card's
		// coefficient split into 1.28E-4 and uncertainty 2.
		assertEquals("2505.753    347.14      7     [E2]", icc.get(1));
		assertEquals("1332.514    1332.492    4     E2                            1.28E-4     2", icc.get(4));
	}

	@Test
	public void pastedTextAndToolWindows() throws Exception {
		// Pasted text arrives as a string drop and is loaded as ENSDF lines.
		drop(new StringSelection(String.join("\n", Samples.DECAY)));
		assertTrue(textArea.getText().contains("Done loading ENSDF lines"));
		// With only ENSDF loaded, the Excel tool refuses with a dialog; the try is needed because
		// a Runnable cannot throw checked exceptions.
		assertEquals("Please load an Excel file with column data!", dialog(() -> {
			try {
				rightClickMenu("Open tool for operation on Excel column");
			} catch (Exception e) {
			}
		}));
		rightClickMenu("Open tool for operation on ENSDF data");
		ENSDFOperationFrame ef = (ENSDFOperationFrame) Arrays.stream(Frame.getFrames())
				.filter(f -> f.getTitle().equals("Make operation on record data in ENSDF")).findFirst().get();
		ef.fieldBox.setSelectedItem("RI");
		ef.operandField.setText("2.0(1)");
		ef.applyButton.doClick();
		List<String> out = Files.readAllLines(new File(tmp.getRoot(), "operated.ens").toPath());
		// The card matches RI 99.9826(6) scaled by 2.0(1): about 199.97, with an uncertainty near
		// 99.98 * 0.1 = 10, printed as 200 and 10.
		assertTrue(out.contains(" 60NI  G 1332.492  4 200     10E2"));
		assertTrue(textArea.getText().contains("New ENSDF file written into"));
		drop(new StringSelection(String.join("\n", Samples.ADOPTED)));
		// Pasting a second dataset replaces the loaded one, and the tool then operates on that, as
		// the ADOPTED identification card in operated.ens shows.
		ef.applyButton.doClick();
		assertTrue(Files.readAllLines(new File(tmp.getRoot(), "operated.ens").toPath()).get(0).contains("ADOPTED LEVELS"));
		// 50.0 with 25 (2.5) times 2.0 with 1 (0.1) gives 100; the relative errors 0.05 and 0.05
		// add in quadrature to 0.0707, so the uncertainty is 7.
		assertEquals("7", ExcelColumnOperationFrame.operate(new SDS2XDX("50.0", "25"), "*", new SDS2XDX("2.0", "1"), true).ds());

		File xls = new File(tmp.getRoot(), "w.xls");
		new privavik.ens2xls.ENS2XLS().convert(Samples.write(tmp.newFile("d.ens"), Samples.DECAY).getPath(), xls.getPath());
		dropFile(xls);
		rightClickMenu("Open tool for operation on Excel column");
		ExcelColumnOperationFrame cf = (ExcelColumnOperationFrame) Arrays.stream(Frame.getFrames())
				.filter(f -> f.getTitle().equals("Make operation on column data in Excel") && f.isShowing()).findFirst().get();
		cf.sheetBox.setSelectedItem("Data");
		cf.valueBox.setSelectedItem("IB");
		cf.opBox.setSelectedItem("/");
		cf.operandField.setText("2");
		cf.calculateButton.doClick();
		// 99.88(3) divided by 2 gives 49.940 with 0.015, printed as 15 in the last two digits.
		assertTrue(cf.outputArea.getText(), cf.outputArea.getText().contains("99.88(3)              49.940 15"));
	}

	/* right-clicks "Open file" and clicks an item of its menu */
	void openButtonMenu(String item) {
		AbstractButton open = find(mf.getContentPane(), AbstractButton.class, b -> b.getText().equals("Open file"));
		// A synthetic right-click goes straight to the button's own mouse listeners; the popup it
		// opens is then found as the showing JPopupMenu in the frame's layered pane.
		for (java.awt.event.MouseListener l : open.getMouseListeners())
			l.mouseClicked(new MouseEvent(open, MouseEvent.MOUSE_CLICKED, 0, MouseEvent.BUTTON3_MASK, 5, 5, 1, false, MouseEvent.BUTTON3));
		JPopupMenu popup = find(mf.getLayeredPane(), JPopupMenu.class, p -> p.isShowing());
		find(popup, AbstractButton.class, b -> b.getText().equals(item)).doClick();
		popup.setVisible(false);
	}

	@Test
	public void referenceDatasetReloadAndInstructions() throws Exception {
		MassChain mc = new MassChain();
		mc.load(new java.util.Vector<String>(Arrays.asList(Samples.DECAY)));
		// Setting the field directly makes the decay dataset the reference for the next Excel
		// conversion. The workbook holds only a header and a single EG cell, and the converted
		// file ends with the bare 1173.5 gamma card.
		mf.tempRefDataset = new ENSDFWrap(mc.getENSDF(0));
		Excel x = new Excel();
		x.writeCell(x.createSheet("Header"), 0, 0, "NUCLIDE", null);
		x.writeCell(x.getWorkbook().getSheet("Header"), 0, 1, "60NI", null);
		Sheet d = x.createSheet("Data");
		x.writeCell(d, 0, 0, "EG", null);
		x.writeCell(d, 1, 0, "1173.5", null);
		File xls = new File(tmp.getRoot(), "g.xls");
		x.writeExcel(xls.getPath());
		dropFile(xls);
		openButtonMenu("convert");
		List<String> out = Files.readAllLines(new File(tmp.getRoot(), "output.ens").toPath());
		assertEquals(" 60NI  G 1173.5", out.get(out.size() - 1));
		textArea.setText("");
		openButtonMenu("reload last file");
		assertTrue(textArea.getText().startsWith("Reloading..."));
		JLabel help = find(mf.getContentPane(), JLabel.class, l -> l.getText().equals(" ? "));
		// The help label's listener is called with a null event and writes the instructions PDF to
		// java.io.tmpdir; the size check only asks that it is not trivially small.
		help.getMouseListeners()[0].mouseClicked(null);
		assertTrue(new File(System.getProperty("java.io.tmpdir"), "PRIVAVIK_instructions.pdf").length() > 1000);
	}

	@Test
	public void errorPaths() throws Exception {
		assertEquals("You haven't loaded any file (ENSDF or Excel) for converting!", dialog(() -> click("Convert")));
		rightClickMenu("extract and write ICC by Level");
		assertTrue(textArea.getText().contains("Error when writing ICC values: Excel is loaded but hasn't been converted"));
		dropFile(Samples.write(tmp.newFile("a.ens"), Samples.ADOPTED));
		// Pointing outdir at a folder that does not exist makes Convert refuse with a dialog.
		Setup.outdir = tmp.getRoot() + "/none";
		assertTrue(dialog(() -> click("Convert")).startsWith("The output path does not exist!"));
		// The path field is found by its text, the temp root set before the frame was built.
		// Emptying it and firing its first key listener raises the empty-path dialog.
		JTextField path = find(mf.getContentPane(), JTextField.class, f -> f.getText().equals(tmp.getRoot().getPath()));
		path.setText("");
		assertEquals("Error: empty output path!", dialog(() -> path.getKeyListeners()[0].keyReleased(null)));
		assertEquals("Please load an ENSDF file!", dialog(() -> {
			// A dropped Excel path that does not exist leaves no ENSDF loaded, so the ENSDF tool
			// asks for one.
			dropFile(new File(tmp.getRoot(), "missing.xls"));
			try {
				rightClickMenu("Open tool for operation on ENSDF data");
			} catch (Exception e) {
			}
		}));
	}
}
