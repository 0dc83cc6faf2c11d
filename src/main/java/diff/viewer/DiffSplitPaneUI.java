/*
 * Gives the split pane a divider that first paints as usual and then, for each difference, fills a
 * shape joining the left editor's band to the right editor's band and outlines its top and bottom
 * edges. The divider reads the differences through a manager set after it is built, and it draws
 * no bands until a manager with differences exists.
 */
package diff.viewer;

import diff.Difference;

import java.awt.Graphics;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.text.JTextComponent;

/**
 * Split pane UI whose divider draws a connection from each difference's band in the left editor to
 * its band in the right one.
 */
public class DiffSplitPaneUI extends BasicSplitPaneUI {

	// Hides the inherited field, which DiffPane could not reach, with one of the divider's own type.
	DiffDivider divider;

	public DiffSplitPaneUI(JSplitPane splitPane) {
		this.splitPane = splitPane;
		// The divider is built once here, and createDefaultDivider returns this same instance, so
		// the field always holds the divider that is installed.
		divider = new DiffDivider(this);
	}

	public BasicSplitPaneDivider createDefaultDivider() {
		return divider;
	}

	public static class DiffDivider extends BasicSplitPaneDivider {

		private DiffPaneManager manager;

		public DiffDivider(BasicSplitPaneUI ui) {
			super(ui);
		}

		public void setManager(DiffPaneManager manager) {
			this.manager = manager;
		}

		public void paint(Graphics g) {
			super.paint(g);
			Difference[] diffs = manager == null ? null : manager.getDifferences();
			if (diffs == null) {
				return;
			}
			JTextComponent left = manager.getDiffPane().getEditorPane1();
			JTextComponent right = manager.getDiffPane().getEditorPane2();
			int width = getWidth();
			for (Difference diff : diffs) {
				// Each side's band, moved by that editor's scroll position into the divider.
				int[] l = DiffPaneManager.getBand(diff, true, left);
				int[] r = DiffPaneManager.getBand(diff, false, right);
				// convertPoint carries each editor y through the scroll panes into divider
				// coordinates, so scrolling one editor moves only its end of the shape.
				int lt = SwingUtilities.convertPoint(left, 0, l[0], this).y;
				int lb = SwingUtilities.convertPoint(left, 0, l[1], this).y;
				int rt = SwingUtilities.convertPoint(right, 0, r[0], this).y;
				int rb = SwingUtilities.convertPoint(right, 0, r[1], this).y;
				g.setColor(DiffColor.getColor(diff));
				// The corners run left top, right top, right bottom, left bottom; on the empty
				// side of an addition or removal the two ys match and the shape narrows to a
				// triangle.
				g.fillPolygon(new int[] { 0, width, width, 0 }, new int[] { lt, rt, rb, lb }, 4);
				g.setColor(DiffColor.colorBorder);
				g.drawLine(0, lt, width, rt);
				g.drawLine(0, lb, width, rb);
			}
		}
	}
}
