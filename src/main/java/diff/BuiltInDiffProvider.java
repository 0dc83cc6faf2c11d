package diff;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Serializable, but no instance state is declared here.
 */
public class BuiltInDiffProvider implements Serializable {
	
	/**
	 * A struct like object for specifying options that apply to diff operations. Modify its field values to enable/disable options.
	 */
	public static class Options {
		/**
		 * All three flags start false, so a new Options ignores nothing.
		 */
		public boolean ignoreLeadingAndtrailingWhitespace;
		public boolean ignoreInnerWhitespace;
		public boolean ignoreCase;
	}

	/**
	 * Compares two texts line by line; removed lines directly followed by added lines form one
	 * change.
	 */
	public Difference[] computeDiff(String first, String second, Options options) {
		String[] a = lines(first, options);
		String[] b = lines(second, options);
		boolean[] keptA = new boolean[a.length];
		boolean[] keptB = new boolean[b.length];
		markCommon(a, 0, a.length, b, 0, b.length, keptA, keptB);

		List<Difference> diffs = new ArrayList<Difference>();
		int i = 0, j = 0;
		while (i < a.length || j < b.length) {
			if (i < a.length && j < b.length && keptA[i] && keptB[j]) {
				i++;
				j++;
				continue;
			}
			int i0 = i, j0 = j;
			while (i < a.length && !keptA[i]) {
				i++;
			}
			while (j < b.length && !keptB[j]) {
				j++;
			}
			// type 1 is an addition, type 0 a removal, type 2 a change; an empty side ends at 0
			if (i0 == i) {
				diffs.add(new Difference(1, i0, 0, j0 + 1, j));
			} else if (j0 == j) {
				diffs.add(new Difference(0, i0 + 1, i, j0, 0));
			} else {
				diffs.add(new Difference(2, i0 + 1, i, j0 + 1, j));
			}
		}
		return diffs.toArray(new Difference[diffs.size()]);
	}

	/**
	 * Splits a text into the lines to compare, each reduced to what the options leave of it.
	 */
	private static String[] lines(String text, Options options) {
		// A final newline ends the last line instead of starting another, as diff counts lines.
		String[] lines = text.split("\n", -1);
		if (text.isEmpty() || text.endsWith("\n")) {
			lines = Arrays.copyOf(lines, lines.length - 1);
		}
		for (int i = 0; i < lines.length; i++) {
			if (options.ignoreLeadingAndtrailingWhitespace) {
				lines[i] = lines[i].trim();
			}
			if (options.ignoreInnerWhitespace) {
				lines[i] = lines[i].replaceAll("(?<=\\S)\\s+(?=\\S)", "");
			}
			if (options.ignoreCase) {
				lines[i] = lines[i].toLowerCase(Locale.ROOT);
			}
		}
		return lines;
	}

	/**
	 * Marks the lines of a[aLo, aHi) and b[bLo, bHi) that form a longest common subsequence, by
	 * Myers' middle snake, so memory stays linear in the lines.
	 */
	private static void markCommon(String[] a, int aLo, int aHi, String[] b, int bLo, int bHi, boolean[] keptA,
			boolean[] keptB) {
		while (aLo < aHi && bLo < bHi && a[aLo].equals(b[bLo])) {
			keptA[aLo++] = keptB[bLo++] = true;
		}
		while (aLo < aHi && bLo < bHi && a[aHi - 1].equals(b[bHi - 1])) {
			keptA[--aHi] = keptB[--bHi] = true;
		}
		int n = aHi - aLo, m = bHi - bLo, delta = n - m, off = n + m + 1;
		if (n == 0 || m == 0) {
			return;
		}
		// forward[off + k] is the furthest x on diagonal x - y = k from the start, backward the
		// same from the end
		int[] forward = new int[2 * off + 1], backward = new int[2 * off + 1];
		for (int d = 0;; d++) {
			for (int pass = 0; pass < 2; pass++) {
				int[] v = pass == 0 ? forward : backward;
				for (int k = -d; k <= d; k += 2) {
					int x = (k == -d || (k != d && v[off + k - 1] < v[off + k + 1])) ? v[off + k + 1]
							: v[off + k - 1] + 1;
					int x0 = x;
					while (x < n && x - k < m && (pass == 0 ? a[aLo + x].equals(b[bLo + x - k])
							: a[aHi - 1 - x].equals(b[bHi - 1 - x + k]))) {
						x++;
					}
					v[off + k] = x;
					// the paths meet once both reach a diagonal from either end
					int other = delta - k;
					boolean checked = pass == 0 ? (delta & 1) == 1 && other >= 1 - d && other <= d - 1
							: (delta & 1) == 0 && other >= -d && other <= d;
					if (checked && x + (pass == 0 ? backward : forward)[off + other] >= n) {
						// the snake from x0 to x, turned into offsets from the start
						int s = pass == 0 ? x0 : n - x, e = pass == 0 ? x : n - x0, diagonal = pass == 0 ? k : other;
						for (int p = s; p < e; p++) {
							keptA[aLo + p] = keptB[bLo + p - diagonal] = true;
						}
						markCommon(a, aLo, aLo + s, b, bLo, bLo + s - diagonal, keptA, keptB);
						markCommon(a, aLo + e, aHi, b, bLo + e - diagonal, bHi, keptA, keptB);
						return;
					}
				}
			}
		}
	}
}
