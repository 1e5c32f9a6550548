/*
 * Feeds statements to a fresh DSJI shell session one line at a time and reads the results back
 * from the session variables. setUp gives each test a new session. ok requires that a line prints
 * nothing, err requires the failure flag plus a message, and val fetches a variable's current
 * value. The tests cover expressions and control flow, recovery after errors, field assignment on
 * a registered Java type, lambda serialization and history recall.
 */
package com.melrotia.dsji;

import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.dsji.type.DsjiSerializedVariable;
import com.melrotia.dsji.type.PojoProxy;
import com.melrotia.dsji.type.Serializer;
import com.melrotia.polydsl.grammar.StatementException;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Lines go through DslGrammar.evaluateSingleLine as DslCommandLine.evaluate sends them, against the
 * session DsjiCommandLine builds.
 */
public class DsjiShellTest {
    private DsjiSessionContext ctx;

    public static class Holder {
        public int count;
        public String name;
    }

    @Before
    public void setUp() throws Exception {
        ctx = new DsjiCommandLine(false).getUserContext();
    }

    private String eval(final String line) {
        ctx.getGrammar().evaluateSingleLine(ctx, line, true, true, true);
        return ctx.getSessionIO().toString();
    }

    /**
     * The line itself is the assertion message, so a failure names the statement that printed
     * output.
     */
    private void ok(final String... lines) {
        for (final String line : lines)
            assertEquals(line, "", eval(line));
    }

    private void err(final String line, final String msg) {
        final String out = eval(line);
        assertFalse(line, ctx.getSessionIO().hadSuccess());
        assertTrue(out, out.contains(msg));
    }

    private Object val(final String name) throws StatementException {
        return ctx.getVariables().getVariable(name).getValue();
    }

    @Test
    public void shellEvaluatesStatements() throws Exception {
        ok("x = 1 + 2 * 3", "d = x / 2. + .5", "l = 5L * x", "s = \"a\\tb\" + x + '!'",
           "b = x >= 7 && x != 8 || false", "ne = x <> 7",
           "if (x < 5) r = \"small\"; else r = \"big\";",
           "sum = 0", "for (i = 0; i < 4; i++) sum += i;",
           "list = \"a,b\".split(\",\")", "n = list.length",
           "cnt = 0", "for (e : list) { cnt++; }",
           "dbl = #{ v -> return v * 2; }", "twice = dbl(21)", "v = 5", "dv = dbl(v)",
           "io = list[0] instanceof String", "num = (Number) x", "/* note */ y = -x; // comment");
        // Worked values: x = 1 + 2*3 = 7, d = 7/2.0 + 0.5 = 4.0 and l = 5L*7 = 35L. Also, sum =
        // 0+1+2+3 = 6, dbl(21) = 42 and dbl(5) = 10.
        assertEquals(7, val("x"));
        assertEquals(4.0, val("d"));
        assertEquals(35L, val("l"));
        assertEquals("a\tb7!", val("s"));
        assertEquals(true, val("b"));
        assertEquals(false, val("ne"));
        assertEquals("big", val("r"));
        assertEquals(6, val("sum"));
        assertEquals(2, val("n"));
        assertEquals(2, val("cnt"));
        assertEquals(42, val("twice"));
        assertEquals(10, val("dv"));
        assertEquals(true, val("io"));
        assertEquals(7, val("num"));
        assertEquals(-7, val("y"));
    }

    @Test
    public void errorsAreReportedAndTheShellGoesOn() throws Exception {
        err("z = nope + 1", "Undefined variable: \"nope\"");
        err("z = 1 +", "Syntax error");
        err("z = 1 $ 2", "Syntax error");
        // 99999999999 is above the int range, so without an L suffix it is rejected.
        err("z = 99999999999", "Invalid int literal");
        err("z = 99999999999999999999L", "Invalid long literal");
        err("z = (Integer) \"s\"", "ClassCastException");
        // After six failures a plain assignment still succeeds, so errors leave the session
        // usable.
        ok("z = 1");
        assertEquals(1, val("z"));
    }

    @Test
    public void attributeAssignmentSetsTheField() throws Exception {
        // Registers Holder with the type manager so the script can construct it and set its public
        // fields; count goes 5, then 5 + 2 = 7.
        ctx.getTypeManager().addType(new PojoProxy<>(Holder.class, true));
        ok("h = new Holder()", "h.name = \"bob\"", "h.count = 5", "h.count += 2");
        final Holder holder = (Holder) val("h");
        assertEquals("bob", holder.name);
        assertEquals(7, holder.count);
        err("h.count = \"x\"", "Type mismatch");
    }

    @Test
    public void lambdaTextSurvivesTheSerializer() throws Exception {
        // With a=4 and b=1, c = 12 - 1 + 1 = 12, which passes the test and returns 12 % 7 = 5.
        // With a=1 and b=1, c = 3, so the else branch builds a quote, 3, an apostrophe and [].
        ok("f = #{ Integer a, b -> c = a * 3 - b; c += 1; if (c >= 10 && !(c == 11)) return c % 7; else return \"\\\"\" + c + '\\'' + new String(\"[]\"); }");
        final Serializer<?> serializer = ctx.getTypeManager().getTypeProxyForObject(val("f")).getSerializer();
        final Object text = serializer.serialize(ctx, ctx.getVariables().getReference("f"));
        assertEquals(val("f").toString(), text);

        // A dynamic proxy implements DsjiSerializedVariable. It answers false to isAnArray and the
        // serialized text to every other method, so deserialize sees a non-array value holding
        // that text.
        final DsjiSerializedVariable stored = (DsjiSerializedVariable) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{DsjiSerializedVariable.class},
                (proxy, method, args) -> method.getName().equals("isAnArray") ? Boolean.FALSE : text);
        final LambdaExpr lambda = (LambdaExpr) serializer.deserialize(ctx, stored);
        assertEquals(text, lambda.toString());
        assertEquals(5, lambda.evaluateLambda(null, 4, 1));
        assertEquals("\"3'[]", lambda.evaluateLambda(null, 1, 1));

        try {
            // A lambda with an empty body must be rejected with StatementException.
            ctx.getGrammar().evalLambda(ctx, "#{ a -> }");
            fail();
        }
        catch (final StatementException e) {
            // expected
        }
    }

    @Test
    public void historyCommandsRerunLines() throws Exception {
        ok("n = 1", "n += 10", "m = n");
        assertTrue(eval("history").contains(" 2\tn += 10;"));
        assertTrue(eval("!2").contains("n += 10;"));
        // !2 reruns n += 10, so n becomes 21, and !! reruns that line again, giving 31. !m then
        // reruns the last line starting with m, so m = n = 31.
        eval("!!");
        eval("!m");
        assertEquals(31, val("n"));
        assertEquals(31, val("m"));
        err("!99", "Event not found");
    }
}
