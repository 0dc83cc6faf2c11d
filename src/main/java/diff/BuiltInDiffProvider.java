package diff;

import java.io.Serializable;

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
}
