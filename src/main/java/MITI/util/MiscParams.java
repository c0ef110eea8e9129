package MITI.util;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Data structure to represent the params passed to MITI.
 */
public class MiscParams {
	
	/**
	 * One parsed occurrence of a key: the raw text after the key, the unquoted left side, and the
	 * right side of a key=value pair, or null when there is none.
	 */
	private static class MiscParam {
		public String originalValue;
		public String value;
		public String mappedValue;
		
		private MiscParam(String originalValue, String value, String mappedValue) {
			this.originalValue = originalValue;
			this.value = value;
			this.mappedValue = mappedValue;
		}
	}
	
	/**
	 * Explicit references to the special params.
	 */
	public static final String JAVA_PARAMS = "-java.parameters";
	public static final String JAVA_MEMORY = "-java.memory";
	public static final String JAVA_EXE = "-java.executable";
	public static final String ENV_VARIABLE = "-environment.variable";
	
	/**
	 * The params.
	 */
	private Map<String, LinkedList<MiscParam>> params = new LinkedHashMap<>();
	
	
	/**
	 * Demands building via parsing.
	 */
	private MiscParams() {
	}
	
	/**
	 * Gets a collection of keys (param names).
	 * @return The collection of keys.
	 */
	public Collection<String> getKeys() {
		return params.keySet();
	}
	
	/**
	 * Checks if a key (param name) exists.
	 * @param key The key to check.
	 * @return true if the param exists, false otherwise.
	 */
	public boolean contains(String key) {
		return params.containsKey(key);
	}
	
	/**
	 * Add a value linked to a key.
	 * In the case of multiple calls with the same key, it's added as part of a list of values for the same key.
	 * @param key The param name.
	 * @param value The param value.
	 */
	public void addValue(String key, String value) {
		add(key, value, value, null);
	}

	/**
	 * Retrieves the last value assigned to a key (param name).
	 * @param key The param name.
	 * @return The param value.
	 */
	public String getValue(String key) {
		LinkedList<MiscParam> list = params.get(key);
		// Lists are never empty, because add() appends right after creating one.
		return list != null ? list.getLast().value : null;
	}
	
	/**
	 * Removes a value linked to a key (param name).
	 * @param key The param name to remove.
	 */
	public void removeValue(String key) {
		params.remove(key);
	}
	
	/**
	 * Retrieves the last original mixed string/mapped value assigned to a key (param name).
	 * This is useful for render the params string after parsing it.
	 * @param key The param name.
	 * @return The param value.
	 */
	protected String getRawValue(String key) {
		LinkedList<MiscParam> list = params.get(key);
		return list != null ? list.getLast().originalValue : null;
	}
	
	/**
	 * Gets the list of values linked to a key with mapped/alias values linked to them (when present).
	 * @param key The param key.
	 * @return The param value list and their aliases (if present).
	 */
	public Map<String, String> getMappedValues(String key) {
		LinkedHashMap<String, String> result = null;
		
		List<MiscParam> list = params.get(key);
		if (list != null) {
			result = new LinkedHashMap<>();
			for (MiscParam param : list) {
				// A repeated value keeps its first position but takes the last mapping; a key
				// given without a value adds a null entry.
				result.put(param.value, param.mappedValue);
			}
		}
		
		return result;
	}
	
	/**
	 * Add a value linked to a key.
	 * In the case of multiple calls with the same key, it's added as part of a list of values for the same key.
	 * @param key The param name.
	 * @param value The param value, used both as original value and as value.
	 */
	private void add(String key, String value) {
		add(key, value, value, null);
	}
	
	/**
	 * Add a value linked to a key.
	 * In the case of multiple calls with the same key, it's added as part of a list of values for the same key.
	 * @param key The param name.
	 * @param originalValue The complete original value.
	 * @param value The param value, containing the simple value (if present), or the part bof the value at the left side of a key=value expression.
	 * @param mappedValue The param value, containing the part bof the value at the right side of a key=value expression.
	 */
	private void add(String key, String originalValue, String value, String mappedValue) {
		LinkedList<MiscParam> list = params.get(key);
		if (list == null) {
			list = new LinkedList<>();
			params.put(key, list);
		}
		list.add(new MiscParam(originalValue, value, mappedValue));
	}
	
	/**
	 * Regular expression to parse the miti params (i.e.:  -<key> [[=[<simpleValue>]]] || "<complexValue>"]).
	 * Supports:
	 * - Multiple values
	 * - Simple and complex value mappings
	 */
	private static final String KEY = "-[^\\s]+";
	/**
	 * The first character may not be '-', so a following "-key" is never taken as the value of the
	 * key before it; '=' is excluded so "a=b" splits into a value and a mapped value.
	 */
	private static final String SIMPLE_VALUE = "([^-=\\s\"][^=\\s\"]*)";
	private static final String QUOTED_VALUE = "\"([^\"]*)\"";
	private static final String VALUE = "(?:" + SIMPLE_VALUE + '|' + QUOTED_VALUE + ')';
	/**
	 * Groups: 1 key, 2 whole raw value, 3 left value (4 simple, 5 quoted), 6 mapped value (7
	 * simple, 8 quoted); the order of the groups is what parse() relies on.
	 */
	private static final Pattern ARGUMENTS = Pattern.compile("(" + KEY + ")" + "\\s*" + "((" + VALUE + ")(?:\\s*=\\s*(" + VALUE + "))?)?");
	
	/**
	 * A params parser creator.
	 * @param text The params in the command line (or to be parsed with a simple space separated list of words).
	 * @return The params data structure.
	 */
	public static MiscParams parse(String text) {
		MiscParams params = new MiscParams();
		
		// Literal parsing of the params.
		Matcher parser = ARGUMENTS.matcher(text);
		while (parser.find()) {
			// Extract key.
			String key = parser.group(1);
			
			// Shortcut keys for special params.
			if ("-j".equals(key)) {
				key = JAVA_PARAMS;
			} else if ("-jre".equals(key)) {
				key = JAVA_EXE;
			} else if ("-m".equals(key)) {
				key = JAVA_MEMORY;
			} else if ("-v".equals(key)) {
				key = ENV_VARIABLE;
			}
			
			// The rest of the command line is processed as a single JAVA_PARAMS entry.
			if (JAVA_PARAMS.equals(key)) {
				// Skips the key as typed plus one separator character; e.g. "-m 512 -j -Xmx1g"
				// gives "-Xmx1g". Math.min keeps a trailing "-j" from indexing past the end,
				// yielding an empty string.
				params.add(key, text.substring(Math.min(parser.start() + parser.group(1).length() + 1, text.length())));
				// Nothing after the Java params is parsed as separate keys.
				break;
			}
			
			// Extract values (if present):
			// First value will appear first, second value should appear second.
			String value = parser.group(2);
			
			// Skip right side of mapping if there's no value.
			String innerValue = null;
			String mappedValue = null;
			// group(2) holds the raw text, quotes and "=mapped" included, and becomes the original
			// value, while group(3) is non-null whenever group(2) is.
			if (value != null && parser.group(3) != null) {
				// Extract values either from simple group or quoted group.
				// It's not possible to have both of them.
				innerValue = parser.group(4);
				if (innerValue == null) {
					innerValue = parser.group(5);
				}
				
				// Skip right side of mapping if there's no mapping.
				if (parser.group(6) != null) {
					// Extract values either from simple group or quoted group.
					// It's not possible to have both of them.
					mappedValue = parser.group(7);
					if (mappedValue == null) {
						mappedValue = parser.group(8);
					}
				}
			}
			
			// Add the parsed param.
			params.add(key, value, innerValue, mappedValue);
		}
		return params;
	}

	/**
	 * A params renderer.
	 * @return The parameters string.
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		
		// Prioritized output.
		MiscParam javaParams = null;

		for (Map.Entry<String, LinkedList<MiscParam>> entry : params.entrySet()) {
			// The params of java are at the end, but should appear as a single param, so it's treated separately.
			if (JAVA_PARAMS.equals(entry.getKey())) {
				// Only the first Java params entry is rendered, and always last, because parsing
				// treats everything after it as its value.
				javaParams = entry.getValue().getFirst();
			} else {
				for (MiscParam param : entry.getValue()) {
					// Key: all keys appear as is.
					result.append(entry.getKey());

					// A key given without a value is rendered alone.
					if (param.value != null) {
						result.append(" \"").append(param.value.replace("\"", "\\\"")).append('"');
						if (param.mappedValue != null) {
							result.append("=\"").append(param.mappedValue.replace("\"", "\\\"")).append('"');
						}						
					}
					
					result.append(' ');
				}
			}
		}
		
		if (javaParams != null) {
			// Appended unquoted so the rest of the line is reproduced as it was parsed.
			result.append(JAVA_PARAMS).append(" ").append(javaParams.value);
		}
		
		return result.toString();
	}
}
