/*
 * Holds one difference as an immutable type code and two line ranges, read only through getters by
 * the viewer and the tests.
 */
package diff;

/**
 * One difference between two texts. Lines are 1-based and inclusive; an empty side has end 0 and
 * as start the line that the other side's lines come after (0 at the very top).
 */
public class Difference {

	// type 0 is a removal, type 1 an addition, type 2 a change
	private final int type;
	private final int firstStart;
	private final int firstEnd;
	private final int secondStart;
	private final int secondEnd;

	/**
	 * No check is made that type is 0 to 2 or that the ranges fit it; callers must keep the rules
	 * above.
	 */
	public Difference(int type, int firstStart, int firstEnd, int secondStart, int secondEnd) {
		this.type = type;
		this.firstStart = firstStart;
		this.firstEnd = firstEnd;
		this.secondStart = secondStart;
		this.secondEnd = secondEnd;
	}

	public int getType() {
		return type;
	}

	public int getFirstStart() {
		return firstStart;
	}

	public int getFirstEnd() {
		return firstEnd;
	}

	public int getSecondStart() {
		return secondStart;
	}

	public int getSecondEnd() {
		return secondEnd;
	}
}
