/*
 * Checks MiscParams against fixed parameter lines: each test parses a line, then reads, changes or
 * renders the result and compares it with expected strings, key lists and maps. Tests share only
 * the LINE constant, no other state.
 */
package MITI.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Tests of the jobs of MiscParams: parse, read, change and render the params.
 */
class MiscParamsTest {
	
	/**
	 * Holds a plain value, a quoted value, two -v pairs, a flag with no value, the -m and -jre
	 * short keys, and -j, whose rest of the line is kept as one raw value.
	 */
	private static final String LINE = "-a b -c \"x y\" -v PATH=/bin -v \"A B\"=\"c d\" -flag -m 1024 -jre /opt/java -j -Xmx1g -Dx=y";
	
	@Test
	void parsesEachFormOfParam() {
		MiscParams params = MiscParams.parse(LINE);
		assertEquals("b", params.getValue("-a"));
		assertEquals("x y", params.getValue("-c"));
		// Both -v pairs are expected under the long ENV_VARIABLE key, in order, with quotes
		// removed on each side of the equals sign.
		assertEquals("{PATH=/bin, A B=c d}", params.getMappedValues(MiscParams.ENV_VARIABLE).toString());
		assertTrue(params.contains("-flag"));
		assertNull(params.getValue("-flag"));
		assertEquals("1024", params.getValue(MiscParams.JAVA_MEMORY));
		assertEquals("/opt/java", params.getValue(MiscParams.JAVA_EXE));
		assertEquals("-Xmx1g -Dx=y", params.getValue(MiscParams.JAVA_PARAMS));
		// -Xmx1g belongs to the -j value, so it must not become a key of its own.
		assertFalse(params.contains("-Xmx1g"));
	}
	
	@Test
	void readsParsedParams() {
		MiscParams params = MiscParams.parse("-a b -flag -a c -m 1");
		// Keys are expected in order of first appearance, with the repeated -a listed once.
		assertEquals(List.of("-a", "-flag", MiscParams.JAVA_MEMORY), List.copyOf(params.getKeys()));
		// For the repeated -a, getValue gives the last value, c, while getMappedValues keeps both,
		// each mapped to null.
		assertEquals("c", params.getValue("-a"));
		assertEquals("{b=null, c=null}", params.getMappedValues("-a").toString());
		assertFalse(params.contains("-b"));
		assertNull(params.getValue("-b"));
		assertNull(params.getMappedValues("-b"));
	}
	
	@Test
	void addsAndRemovesValues() {
		MiscParams params = MiscParams.parse("-a b -c d");
		params.addValue("-a", "e");
		params.addValue("-n", "f");
		params.removeValue("-c");
		assertEquals("{b=null, e=null}", params.getMappedValues("-a").toString());
		assertEquals("f", params.getValue("-n"));
		assertFalse(params.contains("-c"));
	}
	
	@Test
	void rendersParamsBackToALine() {
		String line = MiscParams.parse(LINE).toString();
		assertEquals("-a \"b\" -c \"x y\" -environment.variable \"PATH\"=\"/bin\" -environment.variable \"A B\"=\"c d\" -flag "
				+ "-java.memory \"1024\" -java.executable \"/opt/java\" -java.parameters -Xmx1g -Dx=y", line);
		// Parsing the rendered line again must give the same line.
		assertEquals(line, MiscParams.parse(line).toString());
		
		MiscParams javaFirst = MiscParams.parse("-j -Xmx1g");
		javaFirst.addValue("-a", "b");
		// The java parameters are expected last even though -a was added after them.
		assertEquals("-a \"b\" -java.parameters -Xmx1g", javaFirst.toString());
	}
	
	@Test
	void wordStartingWithDashIsTheNextKey() {
		// Unquoted -b starts a new key and leaves -a with no value, while quoted -c becomes the
		// value of -b.
		MiscParams params = MiscParams.parse("-a -b \"-c\"");
		assertEquals(List.of("-a", "-b"), List.copyOf(params.getKeys()));
		assertNull(params.getValue("-a"));
		assertEquals("-c", params.getValue("-b"));
	}
	
	@Test
	void handlesEndsOfTheLine() {
		assertTrue(MiscParams.parse("").getKeys().isEmpty());
		// -j at the very end still yields an empty string rather than null.
		assertEquals("", MiscParams.parse("-a b -j").getValue(MiscParams.JAVA_PARAMS));
	}
}
