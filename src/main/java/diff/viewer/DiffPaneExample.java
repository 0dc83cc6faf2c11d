/*
 * Reads the two files named on the command line into strings and then, on the Swing event thread,
 * loads them into a new DiffPane's two editors and shows the pane in a frame that ends the program
 * when closed.
 */
package diff.viewer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Shows two text files side by side with their differences.
 */
public class DiffPaneExample {

	public static void main(final String[] args) throws IOException {
		// Any other count of arguments prints the usage and exits with status 2 before a file is
		// read.
		if (args.length != 2) {
			System.err.println("usage: java -cp target/classes diff.viewer.DiffPaneExample LEFT_FILE RIGHT_FILE");
			System.exit(2);
		}
		// The platform charset, as a text editor would open the files.
		final String left = new String(Files.readAllBytes(Paths.get(args[0])));
		final String right = new String(Files.readAllBytes(Paths.get(args[1])));
		// Both files are read on the main thread first, so a file that cannot be read ends main
		// with the IOException before any window is built.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				DiffPane pane = new DiffPane();
				pane.getEditorPane1().setText(left);
				pane.getEditorPane2().setText(right);
				// Setting the text left the carets at the end; open both files at their top.
				pane.getEditorPane1().setCaretPosition(0);
				pane.getEditorPane2().setCaretPosition(0);
				JFrame frame = new JFrame(args[0] + " - " + args[1]);
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.add(pane);
				frame.setSize(900, 600);
				frame.setVisible(true);
			}
		});
	}
}
