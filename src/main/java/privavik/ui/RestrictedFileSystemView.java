package privavik.ui;

import java.io.File;
import java.io.IOException;

import javax.swing.filechooser.FileSystemView;

/**
 * A file-system view over the plain file system, for when the default file chooser cannot be
 * built (it then needs no shell folders).
 */
public class RestrictedFileSystemView extends FileSystemView {

	@Override
	public File createNewFolder(File containingDir) throws IOException {
		// The name is fixed, so a second call in the same folder fails: mkdir returns false when
		// the folder exists.
		File folder = new File(containingDir, "NewFolder");
		if (!folder.mkdir())
			throw new IOException("Cannot create folder: " + folder);
		return folder;
	}

	@Override
	public File[] getRoots() {
		return File.listRoots();
	}

	@Override
	public File getHomeDirectory() {
		return new File(System.getProperty("user.home"));
	}

	@Override
	public File getDefaultDirectory() {
		return getHomeDirectory();
	}

	@Override
	public Boolean isTraversable(File f) {
		return f.isDirectory();
	}
}
