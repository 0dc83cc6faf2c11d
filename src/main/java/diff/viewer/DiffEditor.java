/*
 * An editor pane that draws coloured bands for each difference behind its own text, reading each
 * Difference with the line numbers of its own side, and measures its widest line so that, with
 * wrapping off, it grows wider than the viewport and scrolls sideways. Every document change
 * remeasures that width, and a replaced document gets the same listener. Bands appear only once
 * setDifference has supplied differences, and their vertical positions come from
 * DiffPaneManager.getY.
 */
package diff.viewer;

import diff.Difference;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JEditorPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;
import javax.swing.text.TabExpander;
import javax.swing.text.Utilities;

public class DiffEditor extends JEditorPane implements PropertyChangeListener, DocumentListener {

	/**
	 * Null or empty paints no bands.
	 */
	private Difference[] diffs;
	/**
	 * Picks which side's line numbers each Difference is read with, and which side of an addition
	 * or removal gets only a border line.
	 */
	private boolean isLeft;
	private boolean lineWrap;// signals if line wrapping is enabled
	/**
	 * In pixels, including the insets; recomputed after each document change.
	 */
	private int longestLineWidth; // the width of the longest line

	public DiffEditor() {
		// Not opaque, so the text UI does not fill the background over the bands that
		// paintComponent draws first.
		this.setOpaque(false);
		addPropertyChangeListener(this);
		this.getDocument().addDocumentListener(this);
	}

	public void setLineWrapping(boolean val) {
		lineWrap = val;
	}

	public boolean isLeft() {
		return isLeft;
	}

	public void setLeft(boolean val) {
		isLeft = val;
	}

	public void setDifference(Difference[] diffs) {
		this.diffs = diffs;
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		Component parent = getParent();
		// Tracking the viewport keeps the text at the viewport width; when a line is wider and
		// wrapping is off, the width from getPreferredSize applies and the scroll pane scrolls
		// horizontally.
		return parent == null || lineWrap || longestLineWidth <= parent.getSize().width;
	}

	@Override
	public void repaint(long tm, int x, int y, int width, int height) {
		// Any partial repaint becomes a full one, since the bands span the whole width and lie
		// under the text.
		super.repaint(tm, 0, 0, getWidth(), getHeight());
	}

	protected void paintComponent(final Graphics g) {
		// Background first, then the bands, then the text on top.
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		paintDiff(g, diffs, this);
		super.paintComponent(g);
	}

	private void paintDiff(final Graphics g, final Difference[] diffs, final JTextComponent comp) {
		final Color oldColor = g.getColor();
		if (diffs == null || diffs.length == 0 || comp == null) {
			return;
		}

		FontMetrics fontMetrics = getFontMetrics(getFont());
		final int fontHeight = fontMetrics.getHeight();
		for (int i = 0; i < diffs.length; i++) {
			Difference curr = diffs[i];
			int startLine = 0, endLine = 0;
			boolean drawLine = false;
			// type 1 is an addition, type 2 a change, type 0 a removal
			switch (curr.getType()) {
				case 1:
					drawLine = isLeft;
					startLine = isLeft ? curr.getFirstStart() + 1 : curr.getSecondStart();
					endLine = isLeft ? curr.getFirstStart() + 1 : curr.getSecondEnd();
					break;
				case 2:
					drawLine = false;
					startLine = isLeft ? curr.getFirstStart() : curr.getSecondStart();
					endLine = isLeft ? curr.getFirstEnd() : curr.getSecondEnd();
					break;
				case 0:
					drawLine = !isLeft;
					// A removal mirrors an addition: here the right side gets only a border after
					// its start line.
					startLine = isLeft ? curr.getFirstStart() : curr.getSecondStart() + 1;
					endLine = isLeft ? curr.getFirstEnd() : curr.getSecondStart() + 1;
					break;
			}
			// y marks the top of startLine, where the fill starts; y1 is where the second border
			// goes.
			int y = DiffPaneManager.getY(startLine - 1, this);
			int y1 = DiffPaneManager.getY(endLine, this);
			if (!drawLine) {
				g.setColor(DiffColor.getColor(curr));
				g.fillRect(0, y, getWidth(), (endLine - startLine + 1) * fontHeight);

				g.setColor(DiffColor.colorBorder);
				g.drawLine(0, y, getWidth(), y);
				g.drawLine(0, y1, getWidth(), y1);
			} else {
				g.setColor(DiffColor.colorBorder);
				g.drawLine(0, y, getWidth(), y);
			}
		}
		g.setColor(oldColor);
	}

	public Dimension getPreferredSize() {
		int height = super.getPreferredSize().height;
		// Widens to the longest line only when wrapping is off and that line exceeds the minimum
		// width; the height is the default one either way.
		return (!lineWrap && longestLineWidth > super.getMinimumSize().width) ? new Dimension(longestLineWidth, height)
				: super.getPreferredSize();
	}

	public void propertyChange(final PropertyChangeEvent evt) {
		// A replaced document gets this listener too, so the width keeps following the text.
		if ("document".equals(evt.getPropertyName())) {
			getDocument().addDocumentListener(this);
		}
	}

	public void insertUpdate(final DocumentEvent e) {
		updateLongest();
	}

	public void removeUpdate(final DocumentEvent e) {
		updateLongest();
	}

	public void changedUpdate(final DocumentEvent e) {
		updateLongest();
	}

	/**
	 * Rescans the whole text on every insert, removal or attribute change.
	 */
	private void updateLongest() {
		longestLineWidth = getWidestLine();
	}

	private int getWidestLine() {
		// Empty text yields one empty line of no width.
		String[] lines = getText().split("\n");
		int longest = 0;
		FontMetrics metrics = getFontMetrics(getFont());
		// Tabs stop every 8 widths of 'm', as the plain text view places them, so a line with tabs is
		// not measured too short and wrapped.
		final int tabWidth = 8 * metrics.charWidth('m');
		TabExpander tabs = new TabExpander() {

			public float nextTabStop(float x, int tabOffset) {
				// With 'm' 10 pixels wide the stop width is 80: x 85 goes to 160, and x 80 also
				// goes to 160, so a tab always advances.
				return ((int) x / tabWidth + 1) * tabWidth;
			}
		};
		for (String line : lines) {
			char[] currArr = line.toCharArray();
			// One pixel more than the text, since the view wraps a line that only just fills its width.
			Segment segment = new Segment(currArr, 0, currArr.length);
			longest = Math.max(longest, (int) Utilities.getTabbedTextWidth(segment, metrics, 0f, tabs, 0) + 1);
		}
		// The border takes its insets out of the width as well.
		return longest + getInsets().left + getInsets().right;
	}
}
