/*
 * Paints, beside one DiffEditor, that editor's side of each difference as a filled band with
 * border lines, then the 1-based line numbers right-aligned at the editor's line heights. Its
 * preferred width fits the highest number and its height follows the editor, and the manager calls
 * refresh after each diff so both are worked out again.
 */
package diff.viewer;

import diff.Difference;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JComponent;

/**
 * Row header that numbers its editor's lines and carries that editor's side of each diff band on to
 * the divider.
 */
public class LineNumbersBar extends JComponent {

	private static final int MARGIN = 4;
	private final DiffEditor editor;
	private DiffPaneManager manager;

	public LineNumbersBar(DiffEditor editor) {
		this.editor = editor;
	}

	public void setManager(DiffPaneManager manager) {
		this.manager = manager;
		// Joining the manager's list is what makes refresh run after every new diff.
		manager.addLinesBar(this);
	}

	/**
	 * Brings the width and the numbers up to date with the editor's text.
	 */
	public void refresh() {
		revalidate();
		repaint();
	}

	private int getLineCount() {
		// One root child per line; a text that ends in a newline has an empty last line, so "a\n"
		// counts 2.
		return editor.getDocument().getDefaultRootElement().getElementCount();
	}

	public Dimension getPreferredSize() {
		// The highest number's width plus MARGIN on each side; 120 lines measure "120".
		int width = editor.getFontMetrics(editor.getFont()).stringWidth(String.valueOf(getLineCount())) + 2 * MARGIN;
		return new Dimension(width, editor.getPreferredSize().height);
	}

	protected void paintComponent(Graphics g) {
		Difference[] diffs = manager == null ? null : manager.getDifferences();
		if (diffs != null) {
			for (Difference diff : diffs) {
				int[] band = DiffPaneManager.getBand(diff, editor.isLeft(), editor);
				// Only a band with height is filled; the empty side gets just the border line,
				// drawn twice at the same y.
				if (band[0] < band[1]) {
					g.setColor(DiffColor.getColor(diff));
					g.fillRect(0, band[0], getWidth(), band[1] - band[0]);
				}
				g.setColor(DiffColor.colorBorder);
				g.drawLine(0, band[0], getWidth(), band[0]);
				g.drawLine(0, band[1], getWidth(), band[1]);
			}
		}
		// The editor's font, so the numbers share its line height.
		g.setColor(getForeground());
		g.setFont(editor.getFont());
		FontMetrics metrics = editor.getFontMetrics(editor.getFont());
		for (int line = 1; line <= getLineCount(); line++) {
			String number = String.valueOf(line);
			// Right-aligned MARGIN pixels from the right edge; the line's top plus the ascent
			// gives the text baseline.
			g.drawString(number, getWidth() - MARGIN - metrics.stringWidth(number),
					DiffPaneManager.getY(line - 1, editor) + metrics.getAscent());
		}
	}
}
