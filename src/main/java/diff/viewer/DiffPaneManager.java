/*
 * Diffs the texts of the pane's two editors with default options and keeps the result for the
 * editors, the divider and the line-number bars. getY and getBand turn diff line numbers into
 * pixel heights from one editor's insets and font height, so every painter puts a band at the same
 * y. setDiffPane must come before updateDifference, and bars join through addLinesBar.
 */
package diff.viewer;

import diff.BuiltInDiffProvider;
import diff.Difference;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.JTextComponent;

/**
 * Computes the differences of a DiffPane's two editors and keeps them for the editors, the divider
 * and the line number bars.
 */
public class DiffPaneManager {

	private DiffPane diffPane;
	/**
	 * Null until the first updateDifference; the painters draw no bands while it is null.
	 */
	private Difference[] diffs;
	private final List<LineNumbersBar> linesBars = new ArrayList<LineNumbersBar>();

	public void setDiffPane(DiffPane diffPane) {
		this.diffPane = diffPane;
	}

	DiffPane getDiffPane() {
		return diffPane;
	}

	Difference[] getDifferences() {
		return diffs;
	}

	void addLinesBar(LineNumbersBar bar) {
		linesBars.add(bar);
	}

	public void updateDifference() {
		// The casts require both of the pane's editors to be DiffEditors.
		DiffEditor left = (DiffEditor) diffPane.getEditorPane1();
		DiffEditor right = (DiffEditor) diffPane.getEditorPane2();
		diffs = new BuiltInDiffProvider().computeDiff(left.getText(), right.getText(),
				new BuiltInDiffProvider.Options());
		left.setDifference(diffs);
		right.setDifference(diffs);
		// The line count, and so the bars' width and height, may have changed with the text.
		for (LineNumbersBar bar : linesBars) {
			bar.refresh();
		}
	}

	/**
	 * The y of the top of 0-based line {@code line}, which is the bottom of 1-based line
	 * {@code line}.
	 */
	public static int getY(int line, JTextComponent comp) {
		return comp.getInsets().top + line * comp.getFontMetrics(comp.getFont()).getHeight();
	}

	/**
	 * The top and bottom y, in the editor, of a difference's band on one side; they are equal on
	 * the empty side of an addition or removal, where only a border line is drawn.
	 */
	static int[] getBand(Difference diff, boolean left, JTextComponent comp) {
		int start = left ? diff.getFirstStart() : diff.getSecondStart();
		int end = left ? diff.getFirstEnd() : diff.getSecondEnd();
		// type 1 is an addition, empty on the left; type 0 a removal, empty on the right
		if (diff.getType() == (left ? 1 : 0)) {
			return new int[] { getY(start, comp), getY(start, comp) };
		}
		return new int[] { getY(start - 1, comp), getY(end, comp) };
	}
}
