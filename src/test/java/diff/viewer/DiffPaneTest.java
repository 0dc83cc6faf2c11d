/*
 * Builds a DiffPane, sets texts, and reads pixel colours at chosen lines of the editors, the
 * divider and the line-number bars. The helpers share the pane and the last image, so show must
 * run after every change before colours are read, and each point is converted from its component
 * into pane coordinates. Other tests check how the scroll bars are tied, that reassigned colours
 * are used, and how a lone DiffEditor sizes and wraps.
 */
package diff.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import diff.Difference;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicSplitPaneUI;
import javax.swing.text.PlainDocument;

import org.junit.jupiter.api.Test;

/**
 * Drives a DiffPane as a program does, headless: the queued refresh runs, the pane is laid out and
 * painted into an image, and the pixels tell where the bands are.
 */
class DiffPaneTest {

	/**
	 * JUnit makes a new instance for each test method, so each test gets a fresh pane.
	 */
	private DiffPane pane = new DiffPane();
	private BufferedImage image;

	DiffPaneTest() {
		// As if shown on screen, so that validate lays the pane out.
		pane.addNotify();
	}

	/**
	 * Lets the queued refresh run, then lays out and paints the pane.
	 */
	private void show(int width, int height) throws Exception {
		// The empty task returns only once every task queued before it on the event thread has
		// run.
		SwingUtilities.invokeAndWait(() -> {
		});
		pane.setSize(width, height);
		pane.validate();
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		pane.paint(image.getGraphics());
	}

	private Color colorAt(Component c, int x, int y) {
		Point p = SwingUtilities.convertPoint(c, x, y, pane);
		return new Color(image.getRGB(p.x, p.y));
	}

	/**
	 * The colour in the middle of 1-based line {@code line} of an editor, at x in the component.
	 */
	private Color lineColor(Component c, int x, int line, JEditorPane editor) {
		// 7 pixels below the line's top, past the border line drawn there.
		return colorAt(c, x, DiffPaneManager.getY(line - 1, editor) + 7);
	}

	private Component divider() {
		// The divider belongs to the split pane that holds the left scroll pane.
		JSplitPane split = (JSplitPane) SwingUtilities.getAncestorOfClass(JSplitPane.class, pane.getScrollPane1());
		return ((BasicSplitPaneUI) split.getUI()).getDivider();
	}

	private JComponent linesBar(JScrollPane scrollPane) {
		// Each scroll pane's row header view is its line-number bar.
		return (JComponent) scrollPane.getRowHeader().getView();
	}

	private void assertBands(Color changed, Color added) throws Exception {
		JEditorPane left = pane.getEditorPane1(), right = pane.getEditorPane2();
		show(600, 300);
		// 2 pixels from the right edge, beyond the short lines' text, so only band colour shows.
		assertEquals(changed, lineColor(left, left.getWidth() - 2, 2, left));
		assertEquals(changed, lineColor(right, right.getWidth() - 2, 2, right));
		assertEquals(added, lineColor(right, right.getWidth() - 2, 4, right));
		assertEquals(Color.WHITE, lineColor(right, right.getWidth() - 2, 3, right));
		assertEquals(changed, lineColor(divider(), 25, 2, left));
		// The added line's shape narrows to a point at the divider's left edge, so it is read 2
		// pixels from the right, where it is nearly a line high.
		assertEquals(added, lineColor(divider(), divider().getWidth() - 2, 4, right));
		assertEquals(changed, lineColor(linesBar(pane.getScrollPane1()), 1, 2, left));
		assertEquals(added, lineColor(linesBar(pane.getScrollPane2()), 1, 4, right));
	}

	@Test
	void comparesTwoTextsSideBySide() throws Exception {
		pane.getEditorPane1().setText("one\ntwo\nthree\n");
		pane.getEditorPane2().setText("one\nTWO\nthree\nfour\n");
		assertBands(DiffColor.colorChanged, DiffColor.colorAdded);

		// The left editor's text steps by the same line height as its bands.
		JEditorPane left = pane.getEditorPane1();
		assertEquals(DiffPaneManager.getY(2, left), left.modelToView(left.getText().indexOf("three")).y);
		// A line number is drawn in the gutter.
		int dark = 0;
		for (int x = 0; x < linesBar(pane.getScrollPane2()).getWidth(); x++) {
			dark += lineColor(linesBar(pane.getScrollPane2()), x, 1, left).getRed() < 128 ? 1 : 0;
		}
		assertTrue(dark > 0);
	}

	@Test
	void editsAndNewDocumentsAreFollowed() throws Exception {
		JEditorPane left = pane.getEditorPane1();
		left.setText("one\ntwo\nthree\n");
		pane.getEditorPane2().setText("one\n");
		show(600, 300);
		// Inserting after "one\n" gives the same right text as the first test, but through a
		// document edit instead of setText.
		pane.getEditorPane2().getDocument().insertString(4, "TWO\nthree\nfour\n", null);
		assertBands(DiffColor.colorChanged, DiffColor.colorAdded);

		pane.setContentType("text/plain");
		// The bands must follow a document that replaces the old one, after a new content type.
		pane.getEditorPane2().setDocument(new PlainDocument());
		left.setText("one\ntwo\nthree\n");
		show(600, 300);
		// The new right document is empty, so the left lines count as removed.
		assertEquals(DiffColor.colorRemoved, lineColor(left, left.getWidth() - 2, 2, left));
		pane.getEditorPane2().setText("one\ntwo\nthree\n");
		show(600, 300);
		// With equal texts there are no differences, so the pixel is white again.
		assertEquals(Color.WHITE, lineColor(left, left.getWidth() - 2, 2, left));
	}

	@Test
	void scrollingMovesBothSides() throws Exception {
		// The first line is wider than either half, so both editors can scroll sideways.
		StringBuilder text = new StringBuilder("a long line, wider than either side of the pane and then some\n");
		for (int i = 2; i <= 40; i++) {
			text.append(i).append('\n');
		}
		pane.getEditorPane1().setText(text.toString());
		pane.getEditorPane2().setText(text.toString().replace("\n30\n", "\nthirty\n"));
		show(400, 200);

		JScrollBar h1 = pane.getScrollPane1().getHorizontalScrollBar();
		JScrollBar h2 = pane.getScrollPane2().getHorizontalScrollBar();
		int range1 = h1.getMaximum() - h1.getModel().getExtent();
		int range2 = h2.getMaximum() - h2.getModel().getExtent();
		assertTrue(range1 > 0 && range2 > 0);
		// The horizontal bars move in opposite directions: for range1 300 and range2 200, h2 at
		// 100 gives h1 = 300 - 100 * 300 / 200 = 150.
		h2.setValue(range2);
		assertEquals(0, h1.getValue());
		h1.setValue(range1);
		assertEquals(0, h2.getValue());
		h2.setValue(range2 / 2);
		assertEquals(range1 - range2 / 2 * range1 / range2, h1.getValue());

		// Line 30 is out of sight until both sides scroll down by 20 lines.
		JEditorPane right = pane.getEditorPane2();
		int lineHeight = DiffPaneManager.getY(1, right) - DiffPaneManager.getY(0, right);
		pane.getScrollPane1().getVerticalScrollBar().setValue(20 * lineHeight);
		pane.getScrollPane2().getVerticalScrollBar().setValue(20 * lineHeight);
		show(400, 200);
		assertEquals(DiffColor.colorChanged, colorAt(divider(), 25, 9 * lineHeight + 7));
		assertEquals(DiffColor.colorChanged, lineColor(linesBar(pane.getScrollPane1()), 1, 30, right));
		assertEquals(DiffColor.colorChanged, lineColor(linesBar(pane.getScrollPane2()), 1, 30, right));
	}

	@Test
	void reassignedColorsArePaintedNext() throws Exception {
		Color changed = DiffColor.colorChanged, added = DiffColor.colorAdded;
		try {
			DiffColor.colorChanged = new Color(10, 20, 30);
			DiffColor.colorAdded = new Color(40, 50, 60);
			// Rerunning the first test shows that the painters read the DiffColor fields each time
			// they paint; finally restores them for the other tests.
			comparesTwoTextsSideBySide();
		} finally {
			DiffColor.colorChanged = changed;
			DiffColor.colorAdded = added;
		}
	}

	@Test
	void editorAloneIsAsWideAsItsLongestLine() throws Exception {
		DiffEditor editor = new DiffEditor();
		JScrollPane scrollPane = new JScrollPane(editor);
		String line = "\t\ta line with tabs, longer than the scroll pane is wide";
		editor.setText("short\n" + line + "\nend");
		scrollPane.addNotify();
		scrollPane.setSize(200, 100);
		scrollPane.validate();
		assertTrue(scrollPane.getHorizontalScrollBar().isVisible());
		int end = editor.getText().indexOf("\nend");
		// Offset 6 starts the long line and end closes it; the same y means no wrap, and an x
		// within the width means the editor grew wide.
		assertEquals(editor.modelToView(6).y, editor.modelToView(end).y);
		assertTrue(editor.modelToView(end).x < editor.getWidth());

		// With wrapping on, the editor takes the viewport's width and the long line breaks onto a
		// second row.
		editor.setLineWrapping(true);
		editor.invalidate();
		scrollPane.validate();
		assertEquals(scrollPane.getViewport().getWidth(), editor.getWidth());
		assertNotEquals(editor.modelToView(6).y, editor.modelToView(end).y);
	}

	@Test
	void editorPaintsTheBandsOfItsSide() {
		DiffEditor editor = new DiffEditor();
		editor.setText("one\ntwo\nthree\n");
		editor.setSize(100, 60);
		// Line 2 of the second text is added after line 1 of the first.
		editor.setDifference(new Difference[] { new Difference(1, 1, 0, 2, 2) });
		BufferedImage right = new BufferedImage(100, 60, BufferedImage.TYPE_INT_RGB);
		editor.paint(right.getGraphics());
		// The same editor is painted first as the right side, then as the left side.
		editor.setLeft(true);
		BufferedImage left = new BufferedImage(100, 60, BufferedImage.TYPE_INT_RGB);
		editor.paint(left.getGraphics());

		int y = DiffPaneManager.getY(1, editor) + 7;
		assertEquals(DiffColor.colorAdded, new Color(right.getRGB(98, y)));
		assertEquals(Color.WHITE, new Color(left.getRGB(98, y)));
		assertEquals(DiffColor.colorBorder, new Color(left.getRGB(98, DiffPaneManager.getY(1, editor))));
	}
}
