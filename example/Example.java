import MITI.util.MiscParams;

/**
 * Example: parses the parameter line given as first argument, prints each key with its values, then renders the line back.
 */
public class Example {
	
	/**
	 * Runs the example.
	 * @param args The parameter line, as a single argument.
	 */
	public static void main(String[] args) {
		// The whole line must come as one argument; with no argument, args[0] throws.
		MiscParams params = MiscParams.parse(args[0]);
		for (String key : params.getKeys()) {
			System.out.println(key + " = " + params.getValue(key) + " " + params.getMappedValues(key));
		}
		System.out.println(params.toString());
	}
}
