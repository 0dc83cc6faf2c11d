/*
 * Maps a difference's type to the colour its lines are filled with; the colours are public static
 * fields shared by every editor, so changing one recolours all panes.
 */
package diff.viewer;

import diff.Difference;

import java.awt.Color;

public class DiffColor {

	public static Color colorAdded = new Color(150, 255, 150);
	public static Color colorChanged = new Color(160, 200, 255);
	public static Color colorRemoved = new Color(255, 160, 180);
	public static Color colorBorder = new Color(102, 102, 102);

	// type 1 is an addition, type 2 a change, anything else a removal
	public static Color getColor(Difference difference) {
		if (difference.getType() == 1) {
			return colorAdded;
		} else if (difference.getType() == 2) {
			return colorChanged;
		}
		return colorRemoved;
	}
}
