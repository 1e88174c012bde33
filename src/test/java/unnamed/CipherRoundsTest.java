/*
 * Checks three round functions against their own source. Each statement of the form state.x = ...
 * in the class's .java file is parsed with a regex and evaluated over 64-bit words held in a map,
 * and after each process() call every CipherState field must equal the evaluated word. A second
 * check runs the round on states whose words are all zeros or all ones, built from one bit lane of
 * a random state, and compares the result with that lane of the real run, which holds only if each
 * bit position is computed independently.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class CipherRoundsTest {
    // "state.x = [~]state.y [op [~]state.z];" or "state.x op= [~]state.y;"
    private static final Pattern LINE = Pattern.compile(
            "state\\.(\\w+)\\s*([&|^]?)=\\s*(~?)state\\.(\\w+)(?:\\s*([&|^])\\s*(~?)state\\.(\\w+))?;");
    /**
     * Every declared field of CipherState is treated as a 64-bit word of the state; fill and words
     * set and read them all with setLong and getLong.
     */
    private static final Field[] WORDS = CipherState.class.getDeclaredFields();

    private static long op(String op, long a, long b) {
        // Anything other than & or | is taken as ^, which covers the ^ the regex allows.
        return op.equals("&") ? a & b : op.equals("|") ? a | b : a ^ b;
    }

    /** Evaluates the circuit as written in the class's source, one statement after another. */
    private static void interpret(String cls, Map<String, Long> w) throws Exception {
        // Counts every line of the file that starts with state., not only one method's, and the
        // total must be 1000.
        int n = 0;
        for (String line : Files.readAllLines(Paths.get("src/main/java/unnamed/" + cls + ".java"))) {
            if (!line.trim().startsWith("state.")) {
                continue;
            }
            // Groups: 1 is the target, 2 an optional compound operator, 3 and 6 an optional ~, 4
            // and 7 the operand names, and 5 an optional binary operator; any state. line that
            // does not fit fails the test.
            Matcher m = LINE.matcher(line.trim());
            assertTrue(line, m.matches());
            // ~ is applied as XOR with -1L, so state.a ^= ~state.b; gives a = a ^ ~b. An operand
            // name missing from the map unboxes null and throws.
            long v = w.get(m.group(4)) ^ (m.group(3).isEmpty() ? 0 : -1L);
            if (m.group(5) != null) {
                v = op(m.group(5), v, w.get(m.group(7)) ^ (m.group(6).isEmpty() ? 0 : -1L));
            }
            w.put(m.group(1), m.group(2).isEmpty() ? v : op(m.group(2), w.get(m.group(1)), v));
            n++;
        }
        assertEquals(1000, n); // every statement of the method was read
    }

    private static Map<String, Long> words(CipherState s) throws Exception {
        Map<String, Long> m = new HashMap<>();
        for (Field f : WORDS) {
            m.put(f.getName(), f.getLong(s));
        }
        return m;
    }

    private static CipherState fill(Function<Integer, Long> word) throws Exception {
        CipherState s = new CipherState();
        for (int i = 0; i < WORDS.length; i++) {
            WORDS[i].setLong(s, word.apply(i));
        }
        return s;
    }

    /** Two passes (the second starts from the first's words) match the source's formulas. */
    private static void checkAgainstSource(String cls, Function<CipherState, BlockRoundFunction> make) throws Exception {
        // Seeded by the class name's hash, so each class gets a fixed but different random state
        // on every run.
        Random random = new Random(cls.hashCode());
        CipherState state = fill(i -> random.nextLong());
        Map<String, Long> expected = words(state);
        // The round keeps the same state object, so the second pass starts from the first pass's
        // result, and expected is updated in place to match.
        BlockRoundFunction round = make.apply(state);
        for (int pass = 0; pass < 2; pass++) {
            round.process(null, null); // the byte arrays are never touched
            interpret(cls, expected);
            for (Field f : WORDS) {
                assertEquals(cls + " pass " + pass + " " + f.getName(), (long) expected.get(f.getName()), f.getLong(state));
            }
        }
        // Bitsliced: lane k of the result depends on lane k of the input only.
        CipherState in = fill(i -> random.nextLong());
        Map<String, Long> start = words(in);
        make.apply(in).process(new byte[0], new byte[0]);
        for (int lane : new int[]{0, 29, 63}) {
            // Each word becomes all ones if its bit in this lane is set in the start state and
            // zero otherwise, so all 64 lanes carry lane k's input.
            CipherState one = fill(i -> (start.get(WORDS[i].getName()) >>> lane & 1) == 0 ? 0L : -1L);
            make.apply(one).process(null, null);
            for (Field f : WORDS) {
                // Each output word must again be all ones or all zeros, matching lane k of the
                // full random run.
                assertEquals(f.getName(), (f.getLong(in) >>> lane & 1) == 0 ? 0L : -1L, f.getLong(one));
            }
        }
    }

    @Test
    public void roundsRewriteTheSharedWordsAsTheirCircuitsSay() throws Exception {
        // The two round classes are built with byte arguments 0 and 1; RoundFunction must have
        // exactly one constructor, private, and it is reached through reflection.
        checkAgainstSource("CipherRoundEngine", s -> new CipherRoundEngine(s, (byte) 0));
        checkAgainstSource("SboxBitsliceRound", s -> new SboxBitsliceRound(s, (byte) 1));

        Constructor<?>[] ctors = RoundFunction.class.getDeclaredConstructors();
        assertEquals(1, ctors.length);
        assertTrue(Modifier.isPrivate(ctors[0].getModifiers()));
        ctors[0].setAccessible(true);
        checkAgainstSource("RoundFunction", s -> {
            try {
                return (BlockRoundFunction) ctors[0].newInstance(s);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }
}
