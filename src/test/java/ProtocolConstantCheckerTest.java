/*
 * Runs the constant check with no arguments and expects it to report ProtocolConstantChecker's own
 * fields, with exactly three pairs of constants that share a value.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The check finds the constants of ProtocolConstantChecker that share a value. */
public class ProtocolConstantCheckerTest {
    @Test
    public void theCheckReportsTheCollisionsOfItsOwnConstants() {
        // printed collects output from every test, so only what follows this size is examined.
        int start = TableFixture.printed.size();
        ProtocolConstantChecker.checkFieldCollisions(new String[0]);
        String printed = TableFixture.printed.toString().substring(start);
        assertTrue(printed.contains("checking: ProtocolConstantChecker\n"));
        // The limit -1 keeps empty trailing pieces, so pieces minus one counts the reports
        // exactly.
        assertEquals(3, printed.split("Collision of values: ", -1).length - 1);
        String[][] pairs = {{"THIRD", "THIRD_ALT"}, {"NONE", "ZERO_ALT"}, {"SECOND", "TWO_ALT"}};
        for (String[] pair : pairs) {
            // A pair may be reported in either order.
            assertTrue(printed.contains(pair[0] + " == " + pair[1]) || printed.contains(pair[1] + " == " + pair[0]));
        }
    }
}
