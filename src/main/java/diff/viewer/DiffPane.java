/*
 * Shows two DiffEditor panes side by side in a split pane, and customInit, which must run after
 * initComponents has built the components, wires its custom divider, the line-number bars and a
 * DiffPaneManager together. Any edit in either document queues a refresh that has the manager
 * recompute the differences before repainting. The left scroll pane is flipped right-to-left, and
 * the two horizontal scroll bars are kept in step with the left one's value counted from the far
 * end. Scrolling redraws the split pane so the divider follows.
 */
package diff.viewer;

import java.awt.ComponentOrientation;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.GroupLayout;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

public class DiffPane extends JPanel implements DocumentListener, PropertyChangeListener {

	/**
	 * Kept so its divider can be handed the manager after the UI is installed.
	 */
	private DiffSplitPaneUI spui;
	/**
	 * The value this pane last pushed onto the left bar, or -1 when none is pending; a change
	 * event carrying that value is its own echo and is ignored.
	 */
	private int horizontalScroll1ChangedValue = -1;
	/**
	 * The same guard for the right bar.
	 */
	private int horizontalScroll2ChangedValue = -1;
	private DiffPaneManager manager;
	private LineNumbersBar rightLinesBar;
	private LineNumbersBar leftLinesBar;

	public DiffPane() {
		initComponents();
		customInit();
	}

	/**
	 * Recomputes the differences through the manager, then repaints the whole pane.
	 */
	public void refresh() {
		manager.updateDifference();
		repaint();
	}

	public void setContentType(String type) {
		diffEditor1.setContentType(type);
		diffEditor2.setContentType(type);
	}

	private void customInit() {
		// Only the first editor is the left one; the second keeps isLeft false.
		diffEditor1.setLeft(true);
		joinScrollBars();
		setVerticalScrollBarsListeners();
		this.jScrollPane1.setRowHeaderView(null);
		this.jScrollPane2.setRowHeaderView(null);
		spui = new DiffSplitPaneUI(jSplitPane1);
		jSplitPane1.setUI(spui);
		// Created after the split pane UI so its divider can be given the manager; both line bars
		// share the same manager.
		manager = new DiffPaneManager();
		manager.setDiffPane(this);
		spui.divider.setManager(manager);
		rightLinesBar = new LineNumbersBar(diffEditor2);
		rightLinesBar.setManager(manager);
		jScrollPane2.setRowHeaderView(rightLinesBar);
		leftLinesBar = new LineNumbersBar(diffEditor1);
		leftLinesBar.setManager(manager);
		// Right-to-left places this scroll pane's row header on its right and its vertical scroll
		// bar on its left, so the line numbers of both sides face the divider.
		jScrollPane1.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		jScrollPane1.setRowHeaderView(leftLinesBar);
		// The flip also marked the document for bidirectional views, whose lines are not the font
		// height apart that getY steps by; unmarked, flipping back rebuilds the plain views.
		diffEditor1.getDocument().putProperty("i18n", Boolean.FALSE);
		// Must come after the scroll pane's flip above, which also flips the editor; this sets the
		// text back to left-to-right.
		diffEditor1.applyComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		// Scrolling the left view redraws its line numbers and the split pane.
		jScrollPane1.getViewport().addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				leftLinesBar.refresh();
				jSplitPane1.repaint();
			}
		});
		setListener(diffEditor1.getDocument());
		setListener(diffEditor2.getDocument());
		// listen for property changes so the document listeners are
		// re-registered when setDocument is called.
		diffEditor1.addPropertyChangeListener(this);
		diffEditor2.addPropertyChangeListener(this);
	}

	public void propertyChange(final PropertyChangeEvent evt) {
		if ("document".equals(evt.getPropertyName())) {
			setListener(diffEditor1.getDocument());
			setListener(diffEditor2.getDocument());
			jScrollPane1.setRowHeaderView(leftLinesBar);
			jScrollPane2.setRowHeaderView(rightLinesBar);
		}
	}

	private void setListener(final Document doc) {
		doc.addDocumentListener(this);
	}

	public void insertUpdate(final DocumentEvent e) {
		delayedRefresh();
	}

	public void removeUpdate(final DocumentEvent e) {
		delayedRefresh();
	}

	public void changedUpdate(final DocumentEvent e) {
		delayedRefresh();
	}

	private void delayedRefresh() {
		// Deferred with invokeLater so the diff is recomputed after the current document
		// notification ends; each edit queues its own refresh.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				refresh();
			}
		});
	}

	public JScrollPane getScrollPane1() {
		return jScrollPane1;
	}

	public JScrollPane getScrollPane2() {
		return jScrollPane2;
	}

	public JEditorPane getEditorPane1() {
		return diffEditor1;
	}

	public JEditorPane getEditorPane2() {
		return diffEditor2;
	}

	private void setVerticalScrollBarsListeners() {
		ChangeListener listener = new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				jSplitPane1.repaint();
			}
		};
		JScrollBar scrollBar2 = jScrollPane2.getVerticalScrollBar();
		// Only the right pane's vertical bar is watched here; the left side is covered by the
		// viewport listener in customInit.
		scrollBar2.getModel().addChangeListener(listener);
	}

	private void joinScrollBars() {
		final JScrollBar scrollBarH1 = jScrollPane1.getHorizontalScrollBar();
		final JScrollBar scrollBarH2 = jScrollPane2.getHorizontalScrollBar();

		scrollBarH1.getModel().addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				int value = scrollBarH1.getValue();

				// A value equal to the one last set from the right bar is the echo of that set and
				// must not be pushed back, or the bars would keep bouncing values between them.
				if (value == horizontalScroll1ChangedValue) {
					return;
				}
				/*-
				 *                   scrollBarH1.getModel().getExtent()
				 * scrollBarH1.getValue() scrollBarH1.getMaximum() */

				int max1 = scrollBarH1.getMaximum();
				int max2 = scrollBarH2.getMaximum();
				int ext1 = scrollBarH1.getModel().getExtent();
				int ext2 = scrollBarH2.getModel().getExtent();

				/*-
				 *                   ext2
				 * scrollBarH2.getValue() scrollBarH2.getMaximum() */

				// now we need to transform
				// max1 - ext1 - value => 0
				// to
				// max2 - ext2 - res => 0

				value = max1 - ext1 - value;

				// The left value is first turned into its distance from the end of the range,
				// since the left bar belongs to the flipped scroll pane; when the left content
				// fits, max1 equals ext1, there is no range to scale by and the right bar goes to
				// 0.
				if (max1 == ext1) {
					horizontalScroll2ChangedValue = 0;
				} else {
					// With max1 1000, ext1 200 and value 200, the mirrored value is 600; with max2
					// 500 and ext2 100 it becomes 600 * 400 / 800 = 300.
					horizontalScroll2ChangedValue = (value * (max2 - ext2)) / (max1 - ext1);
				}
				// Clears the left guard so the next real move of the left bar is not taken for an
				// echo.
				horizontalScroll1ChangedValue = -1;
				// Setting the right bar fires its listener, which returns at once because the
				// value matches its guard.
				scrollBarH2.setValue(horizontalScroll2ChangedValue);
			}
		});

		scrollBarH2.getModel().addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				int value = scrollBarH2.getValue();

				if (value == horizontalScroll2ChangedValue) {
					return;
				}
				/*-
				 *                   scrollBarH2.getModel().getExtent()
				 * scrollBarH2.getValue() scrollBarH2.getMaximum()*/

				int max1 = scrollBarH1.getMaximum();
				int max2 = scrollBarH2.getMaximum();
				int ext1 = scrollBarH1.getModel().getExtent();
				int ext2 = scrollBarH2.getModel().getExtent();

				if (max2 == ext2) {
					horizontalScroll1ChangedValue = 0;
				} else {
					// Scaled back the other way: with max1 1000, ext1 200, max2 500, ext2 100 and
					// value 300, this gives 300 * 800 / 400 = 600, mirrored below to 200.
					horizontalScroll1ChangedValue = (value * (max1 - ext1)) / (max2 - ext2);
				}
				horizontalScroll2ChangedValue = -1;
				// Mirrors the scaled value into the left bar's reversed direction, undoing the
				// conversion made in the other listener.
				horizontalScroll1ChangedValue = max1 - ext1 - horizontalScroll1ChangedValue;
				scrollBarH1.setValue(horizontalScroll1ChangedValue);
			}
		});
	}

	/**
	 * Builds the split pane with each editor in a borderless scroll pane inside its own panel; the
	 * GroupLayout groups let each scroll pane and the split pane stretch to fill their space.
	 */
	private void initComponents() {

		jSplitPane1 = new JSplitPane();
		jPanel2 = new JPanel();
		jScrollPane1 = new JScrollPane();
		diffEditor1 = new DiffEditor();
		jPanel3 = new JPanel();
		jScrollPane2 = new JScrollPane();
		diffEditor2 = new DiffEditor();

		jSplitPane1.setDividerLocation(300);
		jSplitPane1.setDividerSize(50);

		jScrollPane1.setBorder(null);

		diffEditor1.setBorder(null);
		jScrollPane1.setViewportView(diffEditor1);

		GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
				jScrollPane1));
		jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
				jScrollPane1, GroupLayout.DEFAULT_SIZE, 298, Short.MAX_VALUE));

		jSplitPane1.setLeftComponent(jPanel2);

		jScrollPane2.setBorder(null);

		diffEditor2.setBorder(null);
		jScrollPane2.setViewportView(diffEditor2);

		GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
		jPanel3.setLayout(jPanel3Layout);
		jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
				jScrollPane2));
		jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(
				jScrollPane2, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 298, Short.MAX_VALUE));

		jSplitPane1.setRightComponent(jPanel3);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 657,
				Short.MAX_VALUE).addGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jSplitPane1)));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 300, Short.MAX_VALUE)
				.addGroup(
						layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jSplitPane1,
								GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)));
	}

	/**
	 * Assigned only in initComponents, which the constructor runs before customInit uses them.
	 */
	private DiffEditor diffEditor1;
	private DiffEditor diffEditor2;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPane2;
	private JSplitPane jSplitPane1;
}
