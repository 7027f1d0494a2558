/*
 * Checks that convert turns infix into spaced postfix, with * and / above + and -, left to right
 * at equal rank, brackets honoured.
 */
package ztek.jspcomm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ReversePolishNotationTest {

    @Test
    public void convertKeepsPrecedenceAndBrackets() {
        assertEquals("a b c * +", new ReversePolishNotation("a +b *c").convert());
        assertEquals("a b + c *", new ReversePolishNotation("(a +b) *c").convert());
        assertEquals("a b c - /", new ReversePolishNotation("a /(b -c)").convert());
        assertEquals("12 34 + 5 -", new ReversePolishNotation("12+34-5").convert());
    }
}
