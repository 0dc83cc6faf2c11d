/*
 * Tests BuiltInDiffProvider by writing its differences in diff's normal output and comparing
 * strings. The cases cover edits in the middle and at either end, an empty text, each option that
 * ignores whitespace or case, and 50000 lines with two edits under a time limit.
 */
package diff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class BuiltInDiffProviderTest {

	/**
	 * The differences in the form of diff's normal output, such as "2c2 4a5 6d6".
	 */
	private static String diff(String first, String second, BuiltInDiffProvider.Options options) {
		StringBuilder out = new StringBuilder();
		for (Difference d : new BuiltInDiffProvider().computeDiff(first, second, options)) {
			// "dac".charAt(type) maps 0 to d, 1 to a and 2 to c, and a type outside 0 to 2 throws.
			out.append(' ').append(range(d.getFirstStart(), d.getFirstEnd())).append("dac".charAt(d.getType()))
					.append(range(d.getSecondStart(), d.getSecondEnd()));
		}
		// Each difference starts with a space; trim drops the first one and gives "" when there
		// are none.
		return out.toString().trim();
	}

	private static String range(int start, int end) {
		return end == 0 || end == start ? String.valueOf(start) : start + "," + end;
	}

	private static String diff(String first, String second) {
		return diff(first, second, new BuiltInDiffProvider.Options());
	}

	@Test
	void comparesTwoTextsLineByLine() {
		assertEquals("2c2 4a5 6d6", diff("a\nb\nc\nd\ne\nf\ng\n", "a\nB\nc\nd\nX\ne\ng\n"));
	}

	@Test
	void editsAtTheTopAndTheEnd() {
		assertEquals("0a1", diff("a\nb\n", "x\na\nb\n"));
		assertEquals("1d0", diff("x\na\nb\n", "a\nb\n"));
		assertEquals("1c1", diff("a\nb\n", "z\nb\n"));
		assertEquals("2a3,4", diff("a\nb\n", "a\nb\ny\nz\n"));
		assertEquals("2,3d1", diff("a\nb\nz\n", "a\n"));
		// Neither text ends in a newline, yet the change still runs from b to both y and z.
		assertEquals("2c2,3", diff("a\nb", "a\ny\nz"));
	}

	@Test
	void oneTextEmpty() {
		assertEquals("0a1,2", diff("", "a\nb\n"));
		assertEquals("1,2d0", diff("a\nb\n", ""));
		assertEquals("", diff("", ""));
		// A final empty line is a line of its own.
		assertEquals("1a2", diff("a\n", "a\n\n"));
	}

	@Test
	void eachOptionIgnoresOnlyWhatItNames() {
		BuiltInDiffProvider.Options ends = new BuiltInDiffProvider.Options();
		ends.ignoreLeadingAndtrailingWhitespace = true;
		assertEquals("1c1", diff(" \ta b\n", "a b  \n"));
		assertEquals("", diff(" \ta b\n", "a b  \n", ends));
		// With only the ends ignored, whitespace between the words still counts.
		assertEquals("1c1", diff("a b\n", "ab\n", ends));

		BuiltInDiffProvider.Options inner = new BuiltInDiffProvider.Options();
		inner.ignoreInnerWhitespace = true;
		assertEquals("", diff("a b c\n", "ab \t c\n", inner));
		// Inner whitespace alone is ignored, so a leading space still differs.
		assertEquals("1c1", diff(" ab\n", "ab\n", inner));

		BuiltInDiffProvider.Options caseless = new BuiltInDiffProvider.Options();
		caseless.ignoreCase = true;
		assertEquals("1c1", diff("Abc\n", "aBC\n"));
		assertEquals("", diff("Abc\n", "aBC\n", caseless));
		// Case alone is ignored, so the doubled inner space still differs.
		assertEquals("1c1", diff("a b\n", "A  B\n", caseless));
	}

	@Test
	void longTextsWithFewEditsNeedNoTableOfAllLinePairs() {
		StringBuilder first = new StringBuilder(), second = new StringBuilder();
		for (int i = 1; i <= 50000; i++) {
			first.append("line ").append(i).append('\n');
			second.append(i % 20000 == 0 ? "edited" : "line " + i).append('\n');
		}
		assertEquals("20000c20000 40000c40000", assertTimeoutPreemptively(Duration.ofSeconds(5),
				() -> diff(first.toString(), second.toString())));
	}
}
