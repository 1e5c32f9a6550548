/*
 * Turns a token stream into a tree of query-expression objects by recursive descent, using the
 * ANTLR runtime for token lookahead, matching and follow-set bookkeeping. Control enters at
 * jmxQLExpr, which calls expr, and each rule calls the next tighter-binding one in this order: IN,
 * string matching, BETWEEN, OR, AND, equality, relational, additive, multiplicative, sign, NOT,
 * then atoms. Each rule returns either the sub-result unchanged or a new node wrapping it, so a
 * bare literal passes up through every level untouched. No rule recovers from an error: every
 * caught RecognitionException is rethrown, and anything the runtime reports goes through
 * reportError, which throws JmxQLLexerRecognitionException.
 */
package com.melrotia.jmxql.grammar;

import com.google.common.collect.Lists;
import com.melrotia.jmxql.GenericQueryExpr;
import com.melrotia.jmxql.JmxQLLexerRecognitionException;
import com.melrotia.jmxql.JmxQLOperator;
import com.melrotia.jmxql.expr.BetweenStatement;
import com.melrotia.jmxql.expr.CalculationExpr;
import com.melrotia.jmxql.expr.CompareExpr;
import com.melrotia.jmxql.expr.InStatement;
import com.melrotia.jmxql.expr.InstanceOfExpr;
import com.melrotia.jmxql.expr.NamedReference;
import com.melrotia.jmxql.expr.NotExpr;
import com.melrotia.jmxql.expr.ParenExpr;
import com.melrotia.jmxql.expr.StringMatchStatement;
import com.melrotia.jmxql.literal.BooleanLiteral;
import com.melrotia.jmxql.literal.DoubleLiteral;
import com.melrotia.jmxql.literal.IntegerLiteral;
import com.melrotia.jmxql.literal.LongLiteral;
import com.melrotia.jmxql.literal.NullLiteral;
import com.melrotia.jmxql.literal.StringLiteral;

import java.util.List;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;

/**
 * Parser for the JMX Query Language grammar (JmxQL.g).
 */
public class JmxQLParser extends Parser {
    /**
     * Display names indexed by token type, so tokenNames[SEMI] is "SEMI" because SEMI is 4 and
     * "SEMI" is the fifth entry after the four runtime placeholders; the runtime reads this array
     * through getTokenNames when it builds error text. Adding, removing or reordering an entry
     * shifts every name after it away from its numeric constant.
     */
    public static final String[] tokenNames = new String[] {
        "<invalid>", "<EOR>", "<DOWN>", "<UP>", "SEMI", "DOT", "COLON", "EQ",
        "UL", "QMARK", "STAR", "DIV", "MOD", "COMMA", "PLUS", "MINUS", "LT",
        "GT", "BANG", "DQUOTE", "SQUOTE", "LPAREN", "RPAREN", "LBRACE",
        "RBRACE", "LCURLY", "RCURLY", "L_AND", "U_AND", "L_OR", "U_OR",
        "L_NOT", "U_NOT", "L_LIKE", "U_LIKE", "L_IN", "U_IN", "L_BETWEEN",
        "U_BETWEEN", "L_BEGINS", "U_BEGINS", "L_ENDS", "U_ENDS", "L_WITH",
        "U_WITH", "L_CONTAINS", "U_CONTAINS", "L_INSTOF", "U_INSTOF",
        "L_FALSE", "U_FALSE", "L_TRUE", "U_TRUE", "L_NULL", "U_NULL", "EOFTOKEN", "QSTRING",
        "INT", "LONG", "DECIMAL1", "DECIMAL2", "ID", "DIGIT", "CHAR", "DQCHAR", "SQCHAR",
        "ESC_SEQ", "OCTAL_ESC", "UNICODE_ESC", "HEX_DIGIT", "COMMENT", "WS"
    };

    /**
     * The runtime's end-of-input type. The top-level rule does not match it; it matches the
     * separate EOFTOKEN type, 55, instead.
     */
    public static final int EOF = -1;
    public static final int SEMI = 4;
    public static final int DOT = 5;
    public static final int COLON = 6;
    public static final int EQ = 7;
    public static final int UL = 8;
    public static final int QMARK = 9;
    public static final int STAR = 10;
    public static final int DIV = 11;
    public static final int MOD = 12;
    public static final int COMMA = 13;
    public static final int PLUS = 14;
    public static final int MINUS = 15;
    public static final int LT = 16;
    public static final int GT = 17;
    public static final int BANG = 18;
    public static final int DQUOTE = 19;
    public static final int SQUOTE = 20;
    public static final int LPAREN = 21;
    public static final int RPAREN = 22;
    public static final int LBRACE = 23;
    public static final int RBRACE = 24;
    public static final int LCURLY = 25;
    public static final int RCURLY = 26;
    /**
     * Each keyword comes as a pair of consecutive types, an L_ form and a U_ form, such as L_AND
     * 27 and U_AND 28. Rules accept either form with a range test like LA(1) >= L_AND && LA(1) <=
     * U_AND, so every pair must keep its two numbers adjacent with the L_ form first, or those
     * tests will accept the wrong tokens or reject valid ones.
     */
    public static final int L_AND = 27;
    public static final int U_AND = 28;
    public static final int L_OR = 29;
    public static final int U_OR = 30;
    public static final int L_NOT = 31;
    public static final int U_NOT = 32;
    public static final int L_LIKE = 33;
    public static final int U_LIKE = 34;
    public static final int L_IN = 35;
    public static final int U_IN = 36;
    public static final int L_BETWEEN = 37;
    public static final int U_BETWEEN = 38;
    public static final int L_BEGINS = 39;
    public static final int U_BEGINS = 40;
    public static final int L_ENDS = 41;
    public static final int U_ENDS = 42;
    public static final int L_WITH = 43;
    public static final int U_WITH = 44;
    public static final int L_CONTAINS = 45;
    public static final int U_CONTAINS = 46;
    public static final int L_INSTOF = 47;
    public static final int U_INSTOF = 48;
    public static final int L_FALSE = 49;
    public static final int U_FALSE = 50;
    public static final int L_TRUE = 51;
    public static final int U_TRUE = 52;
    public static final int L_NULL = 53;
    public static final int U_NULL = 54;
    /**
     * The token jmxQLExpr requires after a complete expression. It is an ordinary token type,
     * distinct from EOF (-1), so the incoming token stream has to contain it for a parse to
     * succeed.
     */
    public static final int EOFTOKEN = 55;
    public static final int QSTRING = 56;
    public static final int INT = 57;
    public static final int LONG = 58;
    public static final int DECIMAL1 = 59;
    public static final int DECIMAL2 = 60;
    public static final int ID = 61;
    public static final int DIGIT = 62;
    public static final int CHAR = 63;
    public static final int DQCHAR = 64;
    public static final int SQCHAR = 65;
    public static final int ESC_SEQ = 66;
    public static final int OCTAL_ESC = 67;
    public static final int UNICODE_ESC = 68;
    public static final int HEX_DIGIT = 69;
    public static final int COMMENT = 70;
    public static final int WS = 71;


    /**
     * Gives the parser its own fresh runtime state, which holds the follow-set stack and the
     * error-recovery flag that every rule reads and writes.
     */
    public JmxQLParser(final TokenStream input) {
        this(input, new RecognizerSharedState());
    }

    /**
     * Lets the caller pass in the runtime state object, so that state can be shared with or
     * inspected by other recognizers over the same input.
     */
    public JmxQLParser(final TokenStream input, final RecognizerSharedState state) {
        super(input, state);
    }


    /**
     * The runtime uses these names to turn token types into readable text in exception messages.
     */
    @Override
    public String[] getTokenNames() {
        return JmxQLParser.tokenNames;
    }

    /**
     * Returns a fixed resource path that identifies the grammar; nothing in this class reads it.
     */
    @Override
    public String getGrammarFileName() {
        return "com/melrotia/jmxql/grammar/JmxQL.g";
    }


    /**
     * Any error the runtime reports is rethrown at once as JmxQLLexerRecognitionException carrying
     * the original exception and its message, so parsing never continues past a reported error.
     * This method declares no checked exception, so that exception type must be unchecked for the
     * code to compile.
     */
    @Override
    public void reportError(final RecognitionException e) {
        throw new JmxQLLexerRecognitionException(e, e.getMessage());
    }

    /**
     * Every rule's catch block calls this, so a RecognitionException from any depth keeps
     * propagating to the caller of jmxQLExpr. Making this method swallow the exception would cause
     * rules to return null or partly built results.
     */
    protected void handleRecognitionException(final RecognitionException re) throws RecognitionException {
        throw re;
    }


    /**
     * Entry point for a whole query: parses one expr and then requires EOFTOKEN, so trailing
     * tokens such as a second operator or an unmatched RPAREN cause a mismatch instead of being
     * ignored. It returns the expression node built by expr; the null initial value is returned
     * only if an exception somehow fails to escape.
     */
    public final GenericQueryExpr jmxQLExpr() throws RecognitionException {
        GenericQueryExpr retval = null;


        GenericQueryExpr e = null;

        try {
            {
                // Every call to a sub-rule is wrapped by pushFollow before it and state._fsp--
                // after it, which keeps the runtime's follow-set stack balanced. Any new call site
                // must keep this pairing, or the stack drifts and later calls read the wrong
                // follow set.
                this.pushFollow(FOLLOW_expr_in_jmxQLExpr586);
                e = this.expr();

                this.state._fsp--;

                // Matching EOFTOKEN makes sure the whole input was used, e.g. "a = 1 2" fails here
                // at the INT token 2.
                this.match(this.input, EOFTOKEN, FOLLOW_EOFTOKEN_in_jmxQLExpr588);

                retval = e;

            }

        } catch (final RecognitionException re) {
            this.handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Top expression level, with three forms chosen by lookahead: a prefix "[NOT] INSTANCEOF
     * operand", a prefix "[NOT] matchOp operand" with no left-hand side, or a full matchStmt
     * optionally followed by "[NOT] IN ( list )". It returns the node for the chosen form, or the
     * matchStmt result unchanged when no IN suffix follows. Because atomExpr calls this rule again
     * inside parentheses, all three forms can also appear nested within a larger expression.
     */
    public final GenericQueryExpr expr() throws RecognitionException {
        GenericQueryExpr retval = null;

        JmxQLOperator n = null;

        GenericQueryExpr e = null;

        StringMatchStatement.Type m = null;

        List<GenericQueryExpr> el = null;


        try {
            // alt5 chooses the form: 1 for INSTANCEOF, 2 for a prefix match operator, 3 for the
            // general path. A leading NOT is ambiguous by itself, so the choice then depends on
            // the second token.
            int alt5 = 3;
            switch (this.input.LA(1)) {
                case L_NOT:
                case U_NOT: {
                    // After NOT, a match keyword selects form 2, INSTANCEOF selects form 1, and a
                    // literal, ID or LPAREN selects form 3, where notExpr will later consume the
                    // NOT. PLUS and MINUS are missing from this list because notExpr accepts only
                    // an atom after NOT, so "NOT -1" is rejected here instead of deeper down.
                    switch (this.input.LA(2)) {
                        case L_BEGINS:
                        case U_BEGINS:
                        case L_CONTAINS:
                        case U_CONTAINS:
                        case L_ENDS:
                        case U_ENDS:
                        case L_LIKE:
                        case U_LIKE: {
                            alt5 = 2;
                        }
                        break;
                        case L_INSTOF:
                        case U_INSTOF: {
                            alt5 = 1;
                        }
                        break;
                        case INT:
                        case LONG:
                        case QSTRING:
                        case LPAREN:
                        case ID:
                        case DECIMAL1:
                        case DECIMAL2:
                        case L_FALSE:
                        case U_FALSE:
                        case L_TRUE:
                        case U_TRUE:
                        case L_NULL:
                        case U_NULL: {
                            alt5 = 3;
                        }
                        break;
                        // A NOT followed by anything else, such as IN, a comparison operator or
                        // end of input, cannot start any form and fails at once.
                        default:
                            final NoViableAltException nvae =
                                    new NoViableAltException("", 5, 1, this.input);

                            throw nvae;
                    }

                }
                break;
                case L_BEGINS:
                case U_BEGINS:
                case L_CONTAINS:
                case U_CONTAINS:
                case L_ENDS:
                case U_ENDS:
                case L_LIKE:
                case U_LIKE: {
                    alt5 = 2;
                }
                break;
                case L_INSTOF:
                case U_INSTOF: {
                    alt5 = 1;
                }
                break;
                // Form 3 is the only one that can start with a sign, since signedExpr is reached
                // only through matchStmt.
                case INT:
                case LONG:
                case QSTRING:
                case LPAREN:
                case ID:
                case PLUS:
                case MINUS:
                case DECIMAL1:
                case DECIMAL2:
                case L_FALSE:
                case U_FALSE:
                case L_TRUE:
                case U_TRUE:
                case L_NULL:
                case U_NULL: {
                    alt5 = 3;
                }
                break;
                default:
                    final NoViableAltException nvae =
                            new NoViableAltException("", 5, 0, this.input);

                    throw nvae;
            }

            switch (alt5) {
                case 1:
                {
                    // The INSTANCEOF form: an optional NOT, then either INSTANCEOF token, then the
                    // operand. The operand is a calcExpr, so arithmetic binds inside it, e.g.
                    // "INSTANCEOF a + b".
                    int alt1 = 2;
                    switch (this.input.LA(1)) {
                        case L_NOT:
                        case U_NOT: {
                            alt1 = 1;
                        }
                        break;
                    }

                    switch (alt1) {
                        case 1:
                        {
                            this.pushFollow(FOLLOW_notOp_in_expr609);
                            n = this.notOp();

                            this.state._fsp--;


                        }
                        break;

                    }

                    // Both token types of the pair are accepted by range test; anything else
                    // throws MismatchedSetException, which reaches the caller through
                    // handleRecognitionException.
                    if (this.input.LA(1) >= L_INSTOF && this.input.LA(1) <= U_INSTOF) {
                        this.input.consume();
                        this.state.errorRecovery = false;
                    } else {
                        final MismatchedSetException mse = new MismatchedSetException(null, this.input);
                        throw mse;
                    }

                    this.pushFollow(FOLLOW_calcExpr_in_expr622);
                    e = this.calcExpr();

                    this.state._fsp--;

                    // n stays null when no NOT came before the keyword and holds JmxQLOperator.NOT
                    // otherwise; InstanceOfExpr receives only the operand, with no left-hand side.
                    retval = new InstanceOfExpr(n, e);

                }
                break;
                case 2:
                {
                    // The prefix match form, e.g. "NOT CONTAINS 'x'": an optional NOT, the match
                    // operator, then the operand.
                    int alt2 = 2;
                    switch (this.input.LA(1)) {
                        case L_NOT:
                        case U_NOT: {
                            alt2 = 1;
                        }
                        break;
                    }

                    switch (alt2) {
                        case 1:
                        {
                            this.pushFollow(FOLLOW_notOp_in_expr631);
                            n = this.notOp();

                            this.state._fsp--;


                        }
                        break;

                    }

                    this.pushFollow(FOLLOW_matchOp_in_expr636);
                    m = this.matchOp();

                    this.state._fsp--;

                    this.pushFollow(FOLLOW_calcExpr_in_expr640);
                    e = this.calcExpr();

                    this.state._fsp--;

                    // Passes null as the left operand, unlike matchStmt, which passes the
                    // expression before the operator; StringMatchStatement therefore has to handle
                    // a missing left side.
                    retval = new StringMatchStatement(n, m, null, e);
                }
                break;
                case 3:
                {
                    // The general path. matchStmt has already consumed any NOT that precedes a
                    // match keyword or BETWEEN, so a NOT still waiting here can only begin "NOT
                    // IN".
                    this.pushFollow(FOLLOW_matchStmt_in_expr651);
                    e = this.matchStmt();

                    this.state._fsp--;

                    // optional "[NOT] IN ( exprList )" suffix
                    int alt4 = 2;
                    // Any NOT or IN token after the left operand commits to the IN suffix; a NOT
                    // followed by something other than IN then fails the range test below with
                    // MismatchedSetException.
                    switch (this.input.LA(1)) {
                        case L_NOT:
                        case U_NOT:
                        case L_IN:
                        case U_IN: {
                            alt4 = 1;
                        }
                        break;
                    }

                    switch (alt4) {
                        case 1:
                        {
                            int alt3 = 2;
                            switch (this.input.LA(1)) {
                                case L_NOT:
                                case U_NOT: {
                                    alt3 = 1;
                                }
                                break;
                            }

                            switch (alt3) {
                                case 1:
                                {
                                    this.pushFollow(FOLLOW_notOp_in_expr656);
                                    n = this.notOp();

                                    this.state._fsp--;


                                }
                                break;

                            }

                            // IN must come next and be followed by a parenthesised list. An empty
                            // list "x IN ()" fails because exprList needs at least one expression.
                            if (this.input.LA(1) >= L_IN && this.input.LA(1) <= U_IN) {
                                this.input.consume();
                                this.state.errorRecovery = false;
                            } else {
                                final MismatchedSetException mse = new MismatchedSetException(null, this.input);
                                throw mse;
                            }

                            // Parentheses are required, so "x IN 1, 2" fails on the missing
                            // LPAREN.
                            this.match(this.input, LPAREN, FOLLOW_LPAREN_in_expr667);
                            this.pushFollow(FOLLOW_exprList_in_expr671);
                            el = this.exprList();

                            this.state._fsp--;

                            this.match(this.input, RPAREN, FOLLOW_RPAREN_in_expr673);
                        }
                        break;

                    }

                    // exprList always returns a non-null list, so el is non-null exactly when an
                    // IN suffix was parsed. For example, "x NOT IN (1, 2)" yields InStatement(NOT,
                    // x, [1, 2]), while plain "x" returns the matchStmt result unchanged.
                    retval = el == null ? e : new InStatement(n, e, el);
                }
                break;

            }
        } catch (final RecognitionException re) {
            this.handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Parses one or more comma-separated expr items and returns them in source order; used only
     * for the contents of an IN list. Each item is a full expr, so items can themselves contain
     * IN, BETWEEN or match forms.
     */
    public final List<GenericQueryExpr> exprList() throws RecognitionException {
        List<GenericQueryExpr> retval = null;


        GenericQueryExpr e1 = null;

        GenericQueryExpr e2 = null;


        // The list is created before the try block, so it exists even when parsing of the first
        // item throws, though in that case the exception still reaches the caller.
        retval = Lists.newArrayList();
        try {
            {
                this.pushFollow(FOLLOW_expr_in_exprList704);
                e1 = this.expr();

                this.state._fsp--;

                retval.add(e1);
                // Loops while the next token is COMMA; "1, 2, 3" adds three items, and a trailing
                // comma fails because expr must follow it.
                loop6:
                do {
                    int alt6 = 2;
                    switch (this.input.LA(1)) {
                        case COMMA: {
                            alt6 = 1;
                        }
                        break;

                    }

                    switch (alt6) {
                        case 1:
                        {
                            this.match(this.input, COMMA, FOLLOW_COMMA_in_exprList709);
                            this.pushFollow(FOLLOW_expr_in_exprList713);
                            e2 = this.expr();

                            this.state._fsp--;

                            retval.add(e2);
                        }
                        break;

                        default:
                            break loop6;
                    }
                }
                while (true);

            }

        } catch (final RecognitionException re) {
            this.handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Parses a BETWEEN-level expression and then an optional "[NOT] matchOp operand", building a
     * StringMatchStatement with that expression as its left side, e.g. "name NOT LIKE 'a%'". Only
     * one match operator is taken, so a second one is left for the caller and fails at the
     * EOFTOKEN or RPAREN match.
     */
    public final GenericQueryExpr matchStmt() throws RecognitionException {
        GenericQueryExpr retval = null;


        GenericQueryExpr e1 = null;

        JmxQLOperator n = null;

        StringMatchStatement.Type m = null;

        GenericQueryExpr e2 = null;


        try {
            {
                this.pushFollow(FOLLOW_betweenStmt_in_matchStmt734);
                e1 = this.betweenStmt();

                this.state._fsp--;

                int alt8 = 2;
                // NOT alone is not enough to commit: it is taken here only when the next token is
                // a match keyword, so "x NOT IN (...)" and "x NOT BETWEEN ..." are left for other
                // rules.
                switch (this.input.LA(1)) {
                    case L_NOT:
                    case U_NOT: {
                        switch (this.input.LA(2)) {
                            case L_BEGINS:
                            case U_BEGINS:
                            case L_CONTAINS:
                            case U_CONTAINS:
                            case L_ENDS:
                            case U_ENDS:
                            case L_LIKE:
                            case U_LIKE: {
                                alt8 = 1;
                            }
                            break;
                        }

                    }
                    break;
                    case L_BEGINS:
                    case U_BEGINS:
                    case L_CONTAINS:
                    case U_CONTAINS:
                    case L_ENDS:
                    case U_ENDS:
                    case L_LIKE:
                    case U_LIKE: {
                        alt8 = 1;
                    }
                    break;
                }

                switch (alt8) {
                    case 1:
                    {
                        int alt7 = 2;
                        switch (this.input.LA(1)) {
                            case L_NOT:
                            case U_NOT: {
                                alt7 = 1;
                            }
                            break;
                        }

                        switch (alt7) {
                            case 1:
                            {
                                this.pushFollow(FOLLOW_notOp_in_matchStmt739);
                                n = this.notOp();

                                this.state._fsp--;


                            }
                            break;

                        }

                        this.pushFollow(FOLLOW_matchOp_in_matchStmt744);
                        m = this.matchOp();

                        this.state._fsp--;

                        this.pushFollow(FOLLOW_calcExpr_in_matchStmt748);
                        e2 = this.calcExpr();

                        this.state._fsp--;


                    }
                    break;

                }

                // e2 is assigned only inside the optional branch, so it is null exactly when no
                // match operator followed; in that case the BETWEEN-level result passes through
                // unchanged.
                retval = e2 == null ? e1 : new StringMatchStatement(n, m, e1, e2);
            }

        } catch (final RecognitionException re) {
            this.handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Parses an OR-level expression, then an optional "[NOT] BETWEEN low AND high". Because the
     * subject is the whole orExpr, "a OR b BETWEEN 1 AND 2" tests the OR result, not b. The bounds
     * are calcExpr, so they hold arithmetic but no AND, which makes the first AND after the low
     * bound the separator.
     */
    public final GenericQueryExpr betweenStmt() throws RecognitionException {
        GenericQueryExpr retval = null;


        GenericQueryExpr e = null;

        JmxQLOperator n = null;

        GenericQueryExpr e1 = null;

        GenericQueryExpr e2 = null;


        try {
            {
                this.pushFollow(FOLLOW_orExpr_in_betweenStmt775);
                e = this.orExpr();

                this.state._fsp--;

                // As in matchStmt, NOT commits only when the token after it is BETWEEN, which
                // leaves "NOT LIKE" and "NOT IN" for the rules above.
                int alt10 = 2;
                switch (this.input.LA(1)) {
                    case L_NOT:
                    case U_NOT: {
                        switch (this.input.LA(2)) {
                            case L_BETWEEN:
                            case U_BETWEEN: {
                                alt10 = 1;
                            }
                            break;
                        }

                    }
                    break;
                    case L_BETWEEN:
                    case U_BETWEEN: {
                        alt10 = 1;
                    }
                    break;
                }

                switch (alt10) {
                    case 1:
                    {
                        int alt9 = 2;
                        switch (this.input.LA(1)) {
                            case L_NOT:
                            case U_NOT: {
                                alt9 = 1;
                            }
                            break;
                        }

                        switch (alt9) {
                            case 1:
                            {
                                this.pushFollow(FOLLOW_notOp_in_betweenStmt780);
                                n = this.notOp();

                                this.state._fsp--;


                            }
                            break;

                        }

                        // Either BETWEEN token type is accepted by range test; the NOT, if any,
                        // has already been consumed.
                        if (this.input.LA(1) >= L_BETWEEN && this.input.LA(1) <= U_BETWEEN) {
                            this.input.consume();
                            this.state.errorRecovery = false;
                        } else {
                            final MismatchedSetException mse = new MismatchedSetException(null, this.input);
                            throw mse;
                        }

                        this.pushFollow(FOLLOW_calcExpr_in_betweenStmt793);
                        e1 = this.calcExpr();

                        this.state._fsp--;

                        // the AND between the two bounds is required
                        if (this.input.LA(1) >= L_AND && this.input.LA(1) <= U_AND) {
                            this.input.consume();
                            this.state.errorRecovery = false;
                        } else {
                            final MismatchedSetException mse = new MismatchedSetException(null, this.input);
                            throw mse;
                        }

                        // After the high bound this rule returns and nothing above it accepts AND,
                        // so a BETWEEN joined with further conditions by AND has to be
                        // parenthesised, e.g. "(x BETWEEN 1 AND 5) AND y".
                        this.pushFollow(FOLLOW_calcExpr_in_betweenStmt805);
                        e2 = this.calcExpr();

                        this.state._fsp--;


                    }
                    break;

                }

                // e1 is set only when BETWEEN was parsed, so the orExpr result is returned
                // unchanged otherwise. "x NOT BETWEEN 1 AND 5" gives BetweenStatement(NOT, x, 1,
                // 5).
                retval = e1 == null ? e : new BetweenStatement(n, e, e1, e2);
            }

        } catch (final RecognitionException re) {
            this.handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Parses andExpr operands separated by either OR token and gathers them for a left-associative
     * combination. Because OR sits above AND, "a OR b AND c" groups as a OR (b AND c).
     */
    public final GenericQueryExpr orExpr() throws RecognitionException {
        GenericQueryExpr retval = null;


        GenericQueryExpr e1 = null;

        GenericQueryExpr e2 = null;


        // The two lists grow together: the first operand goes in alone, then each loop pass adds
        // one OR and one operand, so opList always has one fewer entry than exprList, e.g. "a OR b
        // OR c" gives [a, b, c] and [OR, OR].
        final List<GenericQueryExpr> exprList = Lists.newArrayList();
        final List<JmxQLOperator> opList = Lists.newArrayList();
        try {
            {
                this.pushFollow(FOLLOW_andExpr_in_orExpr837);
                e1 = this.andExpr();

                this.state._fsp--;

                exprList.add(e1);
                loop12:
                do {
                    int alt12 = 2;
                    switch (this.input.LA(1)) {
                        case L_OR:
                        case U_OR: {
                            alt12 = 1;
                        }
                        break;

                    }

                    switch (alt12) {
                        case 1:
                        {
                            {
                                if (this.input.LA(1) >= L_OR && this.input.LA(1) <= U_OR) {
                                    this.input.consume();
                                    this.state.errorRecovery = false;
                                } else {
                                    final MismatchedSetException mse = new MismatchedSetException(null, this.input);
                                    throw mse;
                                }

                                this.pushFollow(FOLLOW_andExpr_in_orExpr850);
                                e2 = this.andExpr();

                                this.state._fsp--;

                                opList.add(JmxQLOperator.OR);
                                exprList.add(e2);

                            }


                        }
                        break;

                        default:
                            break loop12;
                    }
                }
                while (true);

                // CompareExpr.getLeftAssocBooleanCompare builds the result from the parallel
                // lists; with a single operand, opList is empty.
                retval = CompareExpr.getLeftAssocBooleanCompare(exprList, opList);
            }

        } catch (final RecognitionException re) {
            this.handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Same pattern as orExpr one level down: eqneExpr operands separated by either AND token. An
     * AND that follows a BETWEEN low bound never reaches this rule, because betweenStmt consumes
     * it first.
     */
    public final GenericQueryExpr andExpr() throws RecognitionException {
        GenericQueryExpr retval = null;


        GenericQueryExpr e1 = null;

        GenericQueryExpr e2 = null;


        final List<GenericQueryExpr> exprList = Lists.newArrayList();
        final List<JmxQLOperator> opList = Lists.newArrayList();
        try {
            {
                this.pushFollow(FOLLOW_eqneExpr_in_andExpr884);
                e1 = this.eqneExpr();

                this.state._fsp--;

                exprList.add(e1);
                loop13:
                do {
                    int alt13 = 2;
                    switch (this.input.LA(1)) {
                        case L_AND:
                        case U_AND: {
                            alt13 = 1;
                        }
                        break;

                    }

                    switch (alt13) {
                        case 1:
                        {
                            {
                                if (this.input.LA(1) >= L_AND && this.input.LA(1) <= U_AND) {
                                    this.input.consume();
                                    this.state.errorRecovery = false;
                                } else {
                                    final MismatchedSetException mse = new MismatchedSetException(null, this.input);
                                    throw mse;
                                }

                                this.pushFollow(FOLLOW_eqneExpr_in_andExpr899);
                                e2 = this.eqneExpr();

                                this.state._fsp--;

                                // The operator is always AND, so the list only records where each
                                // join falls, e.g. "a AND b AND c" gives [a, b, c] and [AND, AND].
                                opList.add(JmxQLOperator.AND);
                                exprList.add(e2);

                            }


                        }
                        break;

                        default:
                            break loop13;
                    }
                }
                while (true);

                retval = CompareExpr.getLeftAssocBooleanCompare(exprList, opList);
            }

        } catch (final RecognitionException re) {
            this.handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Parses at most one equality or inequality comparison between two relational-level operands.
     * Because the optional part does not repeat, "a = b = c" leaves the second "=" unconsumed and
     * the parse later fails on it.
     */
    public final GenericQueryExpr eqneExpr() throws RecognitionException {
        GenericQueryExpr retval = null;


        GenericQueryExpr v1 = null;

        JmxQLOperator o = null;

        GenericQueryExpr v2 = null;


        try {
            {
                {
                    this.pushFollow(FOLLOW_ltgtExpr_in_eqneExpr928);
                    v1 = this.ltgtExpr();

                    this.state._fsp--;

                    // LT is accepted here because ltgtExpr deliberately skips LT when the next
                    // token is GT, so an LT reaching this point starts "<>". BANG starts "!=" and
                    // EQ starts "=" or "==".
                    int alt14 = 2;
                    switch (this.input.LA(1)) {
                        case BANG:
                        case EQ:
                        case LT: {
                            alt14 = 1;
                        }
                        break;
                    }

                    switch (alt14) {
                        case 1:
                        {
                            {
                                this.pushFollow(FOLLOW_eqneOp_in_eqneExpr933);
                                o = this.eqneOp();

                                this.state._fsp--;


                            }

                            this.pushFollow(FOLLOW_ltgtExpr_in_eqneExpr937);
                            v2 = this.ltgtExpr();

                            this.state._fsp--;


                        }
                        break;

                    }

                    // o is set only when an operator was parsed. "a < b = TRUE" yields
                    // CompareExpr(CompareExpr(a, LT, b), EQ, TRUE), because relational comparison
                    // binds tighter.
                    retval = o == null ? v1 : new CompareExpr(v1, o, v2);

                }

            }

        } catch (final RecognitionException re) {
            this.handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Parses at most one relational comparison (<, <=, >, >=) between two additive-level operands,
     * returning the left operand unchanged when none follows.
     */
    public final GenericQueryExpr ltgtExpr() throws RecognitionException {
        GenericQueryExpr retval = null;


        GenericQueryExpr v1 = null;

        JmxQLOperator o = null;

        GenericQueryExpr v2 = null;


        try {
            {
                {
                    this.pushFollow(FOLLOW_calcExpr_in_ltgtExpr958);
                    v1 = this.calcExpr();

                    this.state._fsp--;

                    int alt15 = 2;
                    switch (this.input.LA(1)) {
                        case LT: {
                            // LT followed by GT is the not-equal operator, left to eqneExpr
                            switch (this.input.LA(2)) {
                                case EQ:
                                case MINUS:
                                case PLUS:
                                case LPAREN:
                                case L_NOT:
                                case U_NOT:
                                case L_FALSE:
                                case U_FALSE:
                                case L_TRUE:
                                case U_TRUE:
                                case L_NULL:
                                case U_NULL:
                                case QSTRING:
                                case INT:
                                case LONG:
                                case DECIMAL1:
                                case DECIMAL2:
                                case ID: {
                                    alt15 = 1;
                                }
                                break;
                            }

                        }
                        break;
                        // GT always commits, because GT never begins the not-equal operator.
                        // ltgtOp then decides between ">" and ">=" and rejects GT followed by
                        // anything else.
                        case GT: {
                            alt15 = 1;
                        }
                        break;
                    }

                    switch (alt15) {
                        case 1:
                        {
                            {
                                this.pushFollow(FOLLOW_ltgtOp_in_ltgtExpr963);
                                o = this.ltgtOp();

                                this.state._fsp--;

                                this.pushFollow(FOLLOW_calcExpr_in_ltgtExpr967);
                                v2 = this.calcExpr();

                                this.state._fsp--;


                            }


                        }
                        break;

                    }

                    // Example traces: "x < 5" sees LT then INT and builds CompareExpr(x, LT, 5);
                    // "x <= 5" sees LT then EQ and gets LTEQ from ltgtOp; "x <> 5" sees LT then
                    // GT, skips, and returns x for eqneExpr to handle.
                    retval = o == null ? v1 : new CompareExpr(v1, o, v2);

                }

            }

        } catch (final RecognitionException re) {
            this.handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Parses multExpr operands joined by PLUS or MINUS and collects them for a left-associative
     * calculation, so multiplication binds tighter: "1 + 2 * 3" yields operands [1, 2*3] with
     * [PLUS].
     */
    public final GenericQueryExpr calcExpr() throws RecognitionException {
        GenericQueryExpr retval = null;


        GenericQueryExpr e1 = null;

        JmxQLOperator op = null;

        GenericQueryExpr e2 = null;


        // The parallel lists follow the same rule as in orExpr: "1 - 2 + 3" gives [1, 2, 3] and
        // [MINUS, PLUS], with operator i sitting between operand i and operand i+1.
        final List<GenericQueryExpr> exprList = Lists.newArrayList();
        final List<JmxQLOperator> opList = Lists.newArrayList();
        try {
            {
                this.pushFollow(FOLLOW_multExpr_in_calcExpr994);
                e1 = this.multExpr();

                this.state._fsp--;

                exprList.add(e1);
                loop16:
                do {
                    int alt16 = 2;
                    switch (this.input.LA(1)) {
                        case MINUS:
                        case PLUS: {
                            alt16 = 1;
                        }
                        break;

                    }

                    switch (alt16) {
                        case 1:
                        {
                            {
                                this.pushFollow(FOLLOW_plusMinus_in_calcExpr1001);
                                op = this.plusMinus();

                                this.state._fsp--;

                                this.pushFollow(FOLLOW_multExpr_in_calcExpr1005);
                                e2 = this.multExpr();

                                this.state._fsp--;

                                opList.add(op);
                                exprList.add(e2);

                            }


                        }
                        break;

                        default:
                            break loop16;
                    }
                }
                while (true);

                // CalculationExpr.getLeftAssocCalculation combines the lists; with no operator the
                // lists hold only the single multExpr result.
                retval = CalculationExpr.getLeftAssocCalculation(exprList, opList);
            }

        } catch (final RecognitionException re) {
            this.handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Parses signedExpr operands joined by STAR, DIV or MOD. Since each operand is signed, "a *
     * -b" is accepted, the sign belonging to b.
     */
    public final GenericQueryExpr multExpr() throws RecognitionException {
        GenericQueryExpr retval = null;


        GenericQueryExpr e1 = null;

        JmxQLOperator op = null;

        GenericQueryExpr e2 = null;


        final List<GenericQueryExpr> exprList = Lists.newArrayList();
        final List<JmxQLOperator> opList = Lists.newArrayList();
        try {
            {
                this.pushFollow(FOLLOW_signedExpr_in_multExpr1040);
                e1 = this.signedExpr();

                this.state._fsp--;

                exprList.add(e1);
                loop17:
                do {
                    int alt17 = 2;
                    switch (this.input.LA(1)) {
                        case DIV:
                        case MOD:
                        case STAR: {
                            alt17 = 1;
                        }
                        break;

                    }

                    switch (alt17) {
                        case 1:
                        {
                            {
                                this.pushFollow(FOLLOW_multDiv_in_multExpr1047);
                                op = this.multDiv();

                                this.state._fsp--;

                                this.pushFollow(FOLLOW_signedExpr_in_multExpr1051);
                                e2 = this.signedExpr();

                                this.state._fsp--;

                                opList.add(op);
                                exprList.add(e2);

                            }


                        }
                        break;

                        default:
                            break loop17;
                    }
                }
                while (true);

                // Same combination as calcExpr: "8 / 4 % 3" gives [8, 4, 3] and [DIV, MOD].
                retval = CalculationExpr.getLeftAssocCalculation(exprList, opList);
            }

        } catch (final RecognitionException re) {
            this.handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Parses at most one leading PLUS or MINUS and then a notExpr; "--x" fails because notExpr
     * cannot start with MINUS. The sign is read by posNeg, which returns POSITIVE or NEGATIVE
     * rather than the binary PLUS or MINUS.
     */
    public final GenericQueryExpr signedExpr() throws RecognitionException {
        GenericQueryExpr retval = null;


        JmxQLOperator s = null;

        GenericQueryExpr n = null;


        try {
            {
                int alt18 = 2;
                switch (this.input.LA(1)) {
                    case MINUS:
                    case PLUS: {
                        alt18 = 1;
                    }
                    break;
                }

                switch (alt18) {
                    case 1:
                    {
                        this.pushFollow(FOLLOW_posNeg_in_signedExpr1081);
                        s = this.posNeg();

                        this.state._fsp--;


                    }
                    break;

                }

                this.pushFollow(FOLLOW_notExpr_in_signedExpr1087);
                n = this.notExpr();

                this.state._fsp--;

                // A sign becomes a CalculationExpr whose operands are the value and
                // IntegerLiteral(0), with the unary operator between them; "-x" yields
                // CalculationExpr(x, NEGATIVE, 0). With no sign the notExpr result is returned as
                // is, and "-NOT x" wraps NotExpr(x).
                retval = s != null ? new CalculationExpr(n, s, new IntegerLiteral(0)) : n;
            }

        } catch (final RecognitionException re) {
            this.handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Parses at most one NOT and then an atom. "NOT NOT x" fails, since atomExpr does not accept
     * NOT; a double negation needs parentheses, "NOT (NOT x)".
     */
    public final GenericQueryExpr notExpr() throws RecognitionException {
        GenericQueryExpr retval = null;


        JmxQLOperator n = null;

        GenericQueryExpr p = null;


        try {
            {
                int alt19 = 2;
                switch (this.input.LA(1)) {
                    case L_NOT:
                    case U_NOT: {
                        alt19 = 1;
                    }
                    break;
                }

                switch (alt19) {
                    case 1:
                    {
                        this.pushFollow(FOLLOW_notOp_in_notExpr1112);
                        n = this.notOp();

                        this.state._fsp--;


                    }
                    break;

                }

                this.pushFollow(FOLLOW_atomExpr_in_notExpr1118);
                p = this.atomExpr();

                this.state._fsp--;

                // notOp only ever returns NOT, so n is used solely to tell whether a NOT was
                // present.
                retval = n == null ? p : new NotExpr(p);
            }

        } catch (final RecognitionException re) {
            this.handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Parses one atom chosen by its first token alone: a null, boolean, string, int, long or
     * decimal literal, a dotted name, or a parenthesised full expr. Any other first token, such as
     * an operator or RPAREN, throws NoViableAltException.
     */
    public final GenericQueryExpr atomExpr() throws RecognitionException {
        GenericQueryExpr retval = null;


        GenericQueryExpr nl = null;

        GenericQueryExpr bl = null;

        GenericQueryExpr sl = null;

        GenericQueryExpr il = null;

        GenericQueryExpr ll = null;

        GenericQueryExpr dl = null;

        List<String> n = null;

        GenericQueryExpr s = null;


        try {
            // Both L_ and U_ variants of NULL, TRUE and FALSE select their literal rule here; each
            // literal rule checks its token again before consuming it.
            int alt20 = 8;
            switch (this.input.LA(1)) {
                case L_NULL:
                case U_NULL: {
                	alt20 = 1;
                }
                break;
                case L_FALSE:
                case L_TRUE:
                case U_FALSE:
                case U_TRUE: {
                	alt20 = 2;
                }
                break;
                case QSTRING: {
                	alt20 = 3;
                }
                break;
                case INT: {
                	alt20 = 4;
                }
                break;
                case LONG: {
                	alt20 = 5;
                }
                break;
                case DECIMAL1:
                case DECIMAL2: {
                	alt20 = 6;
                }
                break;
                case ID: {
                	alt20 = 7;
                }
                break;
                case LPAREN: {
                	alt20 = 8;
                }
                break;
                default:
                    final NoViableAltException nvae =
                            new NoViableAltException("", 19, 0, this.input);

                    throw nvae;
            }

            switch (alt20) {
                case 1:
                {
                    this.pushFollow(FOLLOW_nullLiteral_in_atomExpr1139);
                    nl = this.nullLiteral();

                    this.state._fsp--;

                    retval = nl;
                }
                break;
                case 2:
                {
                    this.pushFollow(FOLLOW_boolLiteral_in_atomExpr1151);
                    bl = this.boolLiteral();

                    this.state._fsp--;

                    retval = bl;
                }
                break;
                case 3:
                {
                    this.pushFollow(FOLLOW_stringLiteral_in_atomExpr1163);
                    sl = this.stringLiteral();

                    this.state._fsp--;

                    retval = sl;
                }
                break;
                case 4:
                {
                    this.pushFollow(FOLLOW_integerLiteral_in_atomExpr1176);
                    il = this.integerLiteral();

                    this.state._fsp--;

                    retval = il;
                }
                break;
                case 5:
                {
                    this.pushFollow(FOLLOW_longLiteral_in_atomExpr1189);
                    ll = this.longLiteral();

                    this.state._fsp--;

                    retval = ll;
                }
                break;
                case 6:
                {
                    this.pushFollow(FOLLOW_decimalLiteral_in_atomExpr1202);
                    dl = this.decimalLiteral();

                    this.state._fsp--;

                    retval = dl;
                }
                break;
                case 7:
                {
                    this.pushFollow(FOLLOW_idSeq_in_atomExpr1215);
                    n = this.idSeq();

                    this.state._fsp--;

                    // The dotted name parts are passed to NamedReference as a list, e.g. "a.b.c"
                    // becomes ["a", "b", "c"].
                    retval = new NamedReference(n);
                }
                break;
                case 8:
                {
                    // Parentheses restart at expr, the top level, so IN, BETWEEN, match forms and
                    // OR can all appear inside them and then bind as one atom.
                    this.match(this.input, LPAREN, FOLLOW_LPAREN_in_atomExpr1228);
                    this.pushFollow(FOLLOW_expr_in_atomExpr1232);
                    s = this.expr();

                    this.state._fsp--;

                    this.match(this.input, RPAREN, FOLLOW_RPAREN_in_atomExpr1234);

                    // The parenthesised result is wrapped in ParenExpr rather than returned
                    // directly, so the tree keeps the grouping the source wrote.
                    retval = new ParenExpr(s);

                }
                break;

            }
        } catch (final RecognitionException re) {
            this.handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Parses ID tokens separated by DOT and returns their texts in order; a DOT must always be
     * followed by an ID, so "a." fails at the missing ID.
     */
    public final List<String> idSeq() throws RecognitionException {
        List<String> retval = null;


        String e1 = null;

        String e2 = null;


        retval = Lists.newArrayList();
        try {
            {
                this.pushFollow(FOLLOW_id_in_idSeq1261);
                e1 = this.id();

                this.state._fsp--;

                retval.add(e1);
                loop21:
                do {
                    int alt21 = 2;
                    switch (this.input.LA(1)) {
                        case DOT: {
                            alt21 = 1;
                        }
                        break;

                    }

                    switch (alt21) {
                        case 1:
                        {
                            this.match(this.input, DOT, FOLLOW_DOT_in_idSeq1266);
                            this.pushFollow(FOLLOW_id_in_idSeq1270);
                            e2 = this.id();

                            this.state._fsp--;

                            retval.add(e2);
                        }
                        break;

                        default:
                            break loop21;
                    }
                }
                while (true);

            }

        } catch (final RecognitionException re) {
            this.handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Accepts either NULL token type and returns the shared NullLiteral.aNull instance, so no new
     * object is created per occurrence.
     */
    public final GenericQueryExpr nullLiteral() throws RecognitionException {
        GenericQueryExpr retval = null;


        try {
            {
                {
                    if (this.input.LA(1) >= L_NULL && this.input.LA(1) <= U_NULL) {
                        this.input.consume();
                        this.state.errorRecovery = false;
                    } else {
                        final MismatchedSetException mse = new MismatchedSetException(null, this.input);
                        throw mse;
                    }

                    retval = NullLiteral.aNull;

                }

            }

        } catch (final RecognitionException re) {
            this.handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    public final GenericQueryExpr boolLiteral() throws RecognitionException {
        GenericQueryExpr retval = null;


        try {
            // atomExpr has already checked for a boolean token, so the default branch is reached
            // only when this rule is called directly on other input. TRUE maps to alternative 1
            // and FALSE to alternative 2, each returning a shared BooleanLiteral instance.
            int alt22 = 2;
            switch (this.input.LA(1)) {
                case L_FALSE:
                case U_FALSE: {
                	alt22 = 2;
                }
                break;
                case L_TRUE:
                case U_TRUE: {
                	alt22 = 1;
                }
                break;
                default:
                    final NoViableAltException nvae =
                            new NoViableAltException("", 21, 0, this.input);

                    throw nvae;
            }

            switch (alt22) {
                case 1:
                {
                    {
                        if (this.input.LA(1) >= L_TRUE && this.input.LA(1) <= U_TRUE) {
                            this.input.consume();
                            this.state.errorRecovery = false;
                        } else {
                            final MismatchedSetException mse = new MismatchedSetException(null, this.input);
                            throw mse;
                        }

                        retval = BooleanLiteral.aTrue;

                    }


                }
                break;
                case 2:
                {
                    {
                        if (this.input.LA(1) >= L_FALSE && this.input.LA(1) <= U_FALSE) {
                            this.input.consume();
                            this.state.errorRecovery = false;
                        } else {
                            final MismatchedSetException mse = new MismatchedSetException(null, this.input);
                            throw mse;
                        }

                        retval = BooleanLiteral.aFalse;

                    }


                }
                break;

            }
        } catch (final RecognitionException re) {
            this.handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Builds a StringLiteral from the raw text of the QSTRING token; any handling of quotes or
     * escape sequences happens in StringLiteral, not here.
     */
    public final GenericQueryExpr stringLiteral() throws RecognitionException {
        GenericQueryExpr retval = null;


        Token v = null;

        try {
            {
                v = (Token) this.match(this.input, QSTRING, FOLLOW_QSTRING_in_stringLiteral1369);

                // match returns the matched token, or throws through reportError or
                // handleRecognitionException, so v is normally non-null and the null check only
                // guards getText.
                retval = new StringLiteral(v != null ? v.getText() : null);

            }

        } catch (final RecognitionException re) {
            this.handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Passes the INT token's text, not a parsed number, to IntegerLiteral; converting the digits
     * is left to that class.
     */
    public final GenericQueryExpr integerLiteral() throws RecognitionException {
        GenericQueryExpr retval = null;


        Token v = null;

        try {
            {
                v = (Token) this.match(this.input, INT, FOLLOW_INT_in_integerLiteral1393);

                retval = new IntegerLiteral(v != null ? v.getText() : null);

            }

        } catch (final RecognitionException re) {
            this.handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Same as integerLiteral for LONG tokens, passing the text to LongLiteral.
     */
    public final GenericQueryExpr longLiteral() throws RecognitionException {
        GenericQueryExpr retval = null;


        Token v = null;

        try {
            {
                v = (Token) this.match(this.input, LONG, FOLLOW_LONG_in_longLiteral1418);

                retval = new LongLiteral(v != null ? v.getText() : null);

            }

        } catch (final RecognitionException re) {
            this.handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * DECIMAL1 and DECIMAL2 are two separate token types for decimal forms, and both are handed to
     * DoubleLiteral.valueOf in the same way; this switch only matches whichever type is present.
     */
    public final GenericQueryExpr decimalLiteral() throws RecognitionException {
        GenericQueryExpr retval = null;


        Token v1 = null;
        Token v2 = null;

        try {
            int alt23 = 2;
            switch (this.input.LA(1)) {
                case DECIMAL1: {
                	alt23 = 1;
                }
                break;
                case DECIMAL2: {
                	alt23 = 2;
                }
                break;
                default:
                    final NoViableAltException nvae =
                            new NoViableAltException("", 22, 0, this.input);

                    throw nvae;
            }

            switch (alt23) {
                case 1:
                {
                    v1 = (Token) this.match(this.input, DECIMAL1, FOLLOW_DECIMAL1_in_decimalLiteral1440);

                    retval = DoubleLiteral.valueOf(v1 != null ? v1.getText() : null);

                }
                break;
                case 2:
                {
                    v2 = (Token) this.match(this.input, DECIMAL2, FOLLOW_DECIMAL2_in_decimalLiteral1453);

                    retval = DoubleLiteral.valueOf(v2 != null ? v2.getText() : null);

                }
                break;

            }
        } catch (final RecognitionException re) {
            this.handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Matches a single ID and returns its text; idSeq is the only caller.
     */
    public final String id() throws RecognitionException {
        String retval = null;


        Token v = null;

        try {
            {
                v = (Token) this.match(this.input, ID, FOLLOW_ID_in_id1474);

                retval = v != null ? v.getText() : null;

            }

        } catch (final RecognitionException re) {
            this.handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Returns GT, GTEQ, LT or LTEQ, reading two tokens for the two-character forms. The second
     * token also decides the single-character forms: GT or LT alone is accepted only when an
     * operand start follows, so ">" followed by a token such as RPAREN throws
     * NoViableAltException.
     */
    public final JmxQLOperator ltgtOp() throws RecognitionException {
        JmxQLOperator retval = null;


        try {
            // Mapping: GT then operand gives alternative 1 (GT), GT EQ gives 2 (GTEQ), LT then
            // operand gives 3 (LT), LT EQ gives 4 (LTEQ). "x >= 3" picks 2 and consumes two
            // tokens.
            int alt24 = 4;
            switch (this.input.LA(1)) {
                case LT: {
                    switch (this.input.LA(2)) {
                        case MINUS:
                        case PLUS:
                        case DECIMAL1:
                        case DECIMAL2:
                        case INT:
                        case LONG:
                        case QSTRING:
                        case LPAREN:
                        case ID:
                        case L_FALSE:
                        case U_FALSE:
                        case L_TRUE:
                        case U_TRUE:
                        case L_NULL:
                        case U_NULL:
                        case L_NOT:
                        case U_NOT: {
                            alt24 = 3;
                        }
                        break;
                        case EQ: {
                            alt24 = 4;
                        }
                        break;
                        default:
                            final NoViableAltException nvae =
                                    new NoViableAltException("", 23, 2, this.input);

                            throw nvae;
                    }

                }
                break;
                case GT: {
                    switch (this.input.LA(2)) {
                        case MINUS:
                        case PLUS:
                        case DECIMAL1:
                        case DECIMAL2:
                        case INT:
                        case LONG:
                        case QSTRING:
                        case LPAREN:
                        case ID:
                        case L_FALSE:
                        case U_FALSE:
                        case L_TRUE:
                        case U_TRUE:
                        case L_NULL:
                        case U_NULL:
                        case L_NOT:
                        case U_NOT: {
                            alt24 = 1;
                        }
                        break;
                        case EQ: {
                            alt24 = 2;
                        }
                        break;
                        default:
                            final NoViableAltException nvae =
                                    new NoViableAltException("", 23, 1, this.input);

                            throw nvae;
                    }

                }
                break;
                default:
                    final NoViableAltException nvae =
                            new NoViableAltException("", 23, 0, this.input);

                    throw nvae;
            }

            // In the two-token branches the EQ is a separate token, so ">=" is the GT and EQ
            // tokens in sequence, matched one after the other.
            switch (alt24) {
                case 1:
                {
                    {
                        this.match(this.input, GT, FOLLOW_GT_in_ltgtOp1496);

                        retval = JmxQLOperator.GT;

                    }


                }
                break;
                case 2:
                {
                    {
                        this.match(this.input, GT, FOLLOW_GT_in_ltgtOp1509);
                        this.match(this.input, EQ, FOLLOW_EQ_in_ltgtOp1511);

                        retval = JmxQLOperator.GTEQ;

                    }


                }
                break;
                case 3:
                {
                    {
                        this.match(this.input, LT, FOLLOW_LT_in_ltgtOp1523);

                        retval = JmxQLOperator.LT;

                    }


                }
                break;
                case 4:
                {
                    {
                        this.match(this.input, LT, FOLLOW_LT_in_ltgtOp1536);
                        this.match(this.input, EQ, FOLLOW_EQ_in_ltgtOp1538);

                        retval = JmxQLOperator.LTEQ;

                    }


                }
                break;

            }
        } catch (final RecognitionException re) {
            this.handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Returns EQ for "=" or "==" and NOTEQ for "<>" or "!=". Each spelling is a sequence of
     * one-character tokens, matched one at a time.
     */
    public final JmxQLOperator eqneOp() throws RecognitionException {
        JmxQLOperator retval = null;


        try {
            // Alternative 1 covers the EQ forms; LT and BANG both fall into alternative 2, the
            // not-equal forms, which are told apart by the inner switch below.
            int alt26 = 2;
            switch (this.input.LA(1)) {
                case EQ: {
                	alt26 = 1;
                }
                break;
                case BANG:
                case LT: {
                	alt26 = 2;
                }
                break;
                default:
                    final NoViableAltException nvae =
                            new NoViableAltException("", 26, 0, this.input);

                    throw nvae;
            }

            switch (alt26) {
                case 1:
                {
                    {
                        // After the first EQ a second EQ, if present, is consumed and ignored, so
                        // "a == b" and "a = b" give the same result, but "a === b" leaves a third
                        // EQ that nothing will accept.
                        this.match(this.input, EQ, FOLLOW_EQ_in_eqneOp1561);
                        // "=" and "==" both mean equality
                        int alt25 = 2;
                        switch (this.input.LA(1)) {
                            case EQ: {
                                alt25 = 1;
                            }
                            break;
                        }

                        switch (alt25) {
                            case 1:
                            {
                                {
                                    this.match(this.input, EQ, FOLLOW_EQ_in_eqneOp1563);

                                }


                            }
                            break;

                        }

                        retval = JmxQLOperator.EQ;

                    }


                }
                break;
                case 2:
                {
                    // LT must be followed by GT and BANG by EQ; "< =" is not possible here because
                    // ltgtExpr already took LT followed by EQ as LTEQ.
                    int alt27 = 2;
                    switch (this.input.LA(1)) {
                        case LT: {
                            alt27 = 1;
                        }
                        break;
                        case BANG: {
                            alt27 = 2;
                        }
                        break;
                        default:
                            final NoViableAltException nvae =
                                    new NoViableAltException("", 25, 0, this.input);

                            throw nvae;
                    }

                    switch (alt27) {
                        case 1:
                        {
                            this.match(this.input, LT, FOLLOW_LT_in_eqneOp1576);
                            this.match(this.input, GT, FOLLOW_GT_in_eqneOp1578);

                        }
                        break;
                        case 2:
                        {
                            this.match(this.input, BANG, FOLLOW_BANG_in_eqneOp1582);
                            this.match(this.input, EQ, FOLLOW_EQ_in_eqneOp1584);

                        }
                        break;

                    }

                    // Both spellings give the same operator, so the tree does not record which one
                    // appeared in the source.
                    retval = JmxQLOperator.NOTEQ;

                }
                break;

            }
        } catch (final RecognitionException re) {
            this.handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Binary additive operator for calcExpr: PLUS maps to PLUS and MINUS to MINUS. The tokens are
     * the same ones posNeg reads; only the calling rule decides whether a sign is binary or unary.
     */
    public final JmxQLOperator plusMinus() throws RecognitionException {
        JmxQLOperator retval = null;


        try {
            int alt28 = 2;
            switch (this.input.LA(1)) {
                case PLUS: {
                	alt28 = 1;
                }
                break;
                case MINUS: {
                	alt28 = 2;
                }
                break;
                default:
                    final NoViableAltException nvae =
                            new NoViableAltException("", 27, 0, this.input);

                    throw nvae;
            }

            switch (alt28) {
                case 1:
                {
                    this.match(this.input, PLUS, FOLLOW_PLUS_in_plusMinus1607);

                    retval = JmxQLOperator.PLUS;

                }
                break;
                case 2:
                {
                    this.match(this.input, MINUS, FOLLOW_MINUS_in_plusMinus1619);

                    retval = JmxQLOperator.MINUS;

                }
                break;

            }
        } catch (final RecognitionException re) {
            this.handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Unary sign for signedExpr: the same PLUS and MINUS tokens as plusMinus, but mapped to
     * POSITIVE and NEGATIVE so the resulting CalculationExpr carries a different operator from
     * binary addition.
     */
    public final JmxQLOperator posNeg() throws RecognitionException {
        JmxQLOperator retval = null;


        try {
            int alt29 = 2;
            switch (this.input.LA(1)) {
                case PLUS: {
                	alt29 = 1;
                }
                break;
                case MINUS: {
                	alt29 = 2;
                }
                break;
                default:
                    final NoViableAltException nvae =
                            new NoViableAltException("", 28, 0, this.input);

                    throw nvae;
            }

            switch (alt29) {
                case 1:
                {
                    this.match(this.input, PLUS, FOLLOW_PLUS_in_posNeg1640);

                    retval = JmxQLOperator.POSITIVE;

                }
                break;
                case 2:
                {
                    this.match(this.input, MINUS, FOLLOW_MINUS_in_posNeg1652);

                    retval = JmxQLOperator.NEGATIVE;

                }
                break;

            }
        } catch (final RecognitionException re) {
            this.handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Maps STAR, DIV and MOD to MULT, DIV and MOD for multExpr; each operator is a single token.
     */
    public final JmxQLOperator multDiv() throws RecognitionException {
        JmxQLOperator retval = null;


        try {
            int alt30 = 3;
            switch (this.input.LA(1)) {
                case STAR: {
                	alt30 = 1;
                }
                break;
                case DIV: {
                	alt30 = 2;
                }
                break;
                case MOD: {
                	alt30 = 3;
                }
                break;
                default:
                    final NoViableAltException nvae =
                            new NoViableAltException("", 29, 0, this.input);

                    throw nvae;
            }

            switch (alt30) {
                case 1:
                {
                    this.match(this.input, STAR, FOLLOW_STAR_in_multDiv1673);

                    retval = JmxQLOperator.MULT;

                }
                break;
                case 2:
                {
                    this.match(this.input, DIV, FOLLOW_DIV_in_multDiv1685);

                    retval = JmxQLOperator.DIV;

                }
                break;
                case 3:
                {
                    this.match(this.input, MOD, FOLLOW_MOD_in_multDiv1697);

                    retval = JmxQLOperator.MOD;

                }
                break;

            }
        } catch (final RecognitionException re) {
            this.handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Consumes either NOT token type and always returns JmxQLOperator.NOT; callers store the
     * result only to tell whether a NOT was present.
     */
    public final JmxQLOperator notOp() throws RecognitionException {
        JmxQLOperator retval = null;


        try {
            {
                if (this.input.LA(1) >= L_NOT && this.input.LA(1) <= U_NOT) {
                    this.input.consume();
                    this.state.errorRecovery = false;
                } else {
                    final MismatchedSetException mse = new MismatchedSetException(null, this.input);
                    throw mse;
                }

                retval = JmxQLOperator.NOT;

            }

        } catch (final RecognitionException re) {
            this.handleRecognitionException(re);
        } finally {
        }
        return retval;
    }

    /**
     * Returns the StringMatchStatement.Type for LIKE, BEGINS WITH, ENDS WITH or CONTAINS. LIKE and
     * CONTAINS are single tokens; BEGINS and ENDS each need a following WITH.
     */
    public final StringMatchStatement.Type matchOp() throws RecognitionException {
        StringMatchStatement.Type retval = null;


        try {
            int alt32 = 4;
            switch (this.input.LA(1)) {
                case L_LIKE:
                case U_LIKE: {
                	alt32 = 1;
                }
                break;
                case L_BEGINS:
                case U_BEGINS: {
                	alt32 = 2;
                }
                break;
                case L_ENDS:
                case U_ENDS: {
                	alt32 = 3;
                }
                break;
                case L_CONTAINS:
                case U_CONTAINS: {
                	alt32 = 4;
                }
                break;
                default:
                    final NoViableAltException nvae =
                            new NoViableAltException("", 32, 0, this.input);

                    throw nvae;
            }

            switch (alt32) {
                case 1:
                {
                    if (this.input.LA(1) >= L_LIKE && this.input.LA(1) <= U_LIKE) {
                        this.input.consume();
                        this.state.errorRecovery = false;
                    } else {
                        final MismatchedSetException mse = new MismatchedSetException(null, this.input);
                        throw mse;
                    }

                    retval = StringMatchStatement.Type.LIKE;

                }
                break;
                case 2:
                {
                    // The WITH must be of the same variant as BEGINS: L_BEGINS needs L_WITH and
                    // U_BEGINS needs U_WITH, so a mixed pair fails in match. This local alt30 is
                    // independent of the variable of the same name in multDiv.
                    int alt30 = 2;
                    switch (this.input.LA(1)) {
                        case L_BEGINS: {
                            alt30 = 1;
                        }
                        break;
                        case U_BEGINS: {
                            alt30 = 2;
                        }
                        break;
                        default:
                            final NoViableAltException nvae =
                                    new NoViableAltException("", 30, 0, this.input);

                            throw nvae;
                    }

                    switch (alt30) {
                        case 1:
                        {
                            this.match(this.input, L_BEGINS, FOLLOW_L_BEGINS_in_matchOp1758);
                            this.match(this.input, L_WITH, FOLLOW_L_WITH_in_matchOp1760);

                        }
                        break;
                        case 2:
                        {
                            this.match(this.input, U_BEGINS, FOLLOW_U_BEGINS_in_matchOp1764);
                            this.match(this.input, U_WITH, FOLLOW_U_WITH_in_matchOp1766);

                        }
                        break;

                    }

                    // Either variant pair gives the same BEGINS type, so the tree does not record
                    // which spelling was used.
                    retval = StringMatchStatement.Type.BEGINS;

                }
                break;
                case 3:
                {
                    int alt31 = 2;
                    switch (this.input.LA(1)) {
                        case L_ENDS: {
                            alt31 = 1;
                        }
                        break;
                        case U_ENDS: {
                            alt31 = 2;
                        }
                        break;
                        default:
                            final NoViableAltException nvae =
                                    new NoViableAltException("", 31, 0, this.input);

                            throw nvae;
                    }

                    // Same variant-pairing rule as BEGINS: L_ENDS must be followed by L_WITH and
                    // U_ENDS by U_WITH.
                    switch (alt31) {
                        case 1:
                        {
                            this.match(this.input, L_ENDS, FOLLOW_L_ENDS_in_matchOp1776);
                            this.match(this.input, L_WITH, FOLLOW_L_WITH_in_matchOp1778);

                        }
                        break;
                        case 2:
                        {
                            this.match(this.input, U_ENDS, FOLLOW_U_ENDS_in_matchOp1782);
                            this.match(this.input, U_WITH, FOLLOW_U_WITH_in_matchOp1784);

                        }
                        break;

                    }

                    retval = StringMatchStatement.Type.ENDS;

                }
                break;
                case 4:
                {
                    // CONTAINS is a single keyword with no WITH, so either token type of the pair
                    // is accepted by range test, as for LIKE.
                    if (this.input.LA(1) >= L_CONTAINS && this.input.LA(1) <= U_CONTAINS) {
                        this.input.consume();
                        this.state.errorRecovery = false;
                    } else {
                        final MismatchedSetException mse = new MismatchedSetException(null, this.input);
                        throw mse;
                    }

                    retval = StringMatchStatement.Type.CONTAINS;

                }
                break;

            }
        } catch (final RecognitionException re) {
            this.handleRecognitionException(re);
        } finally {
        }
        return retval;
    }


    /**
     * Static follow sets shared by every parser instance, each a bit set over token types. Each is
     * named for the rule or token it follows and the rule it is used in, and is passed to the
     * matching pushFollow or match call, where the runtime pushes it onto state's follow stack or
     * consults it on a mismatch. Changing which tokens may follow a rule at a given call site
     * means this table has to change along with the rule method.
     */
    public static final BitSet FOLLOW_expr_in_jmxQLExpr586 = new BitSet(new long[]{0x0080000000000000L});
    public static final BitSet FOLLOW_EOFTOKEN_in_jmxQLExpr588 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_notOp_in_expr609 = new BitSet(new long[]{0x0001800000000000L});
    public static final BitSet FOLLOW_set_in_expr612 = new BitSet(new long[]{0x3F7E00018020C000L});
    public static final BitSet FOLLOW_calcExpr_in_expr622 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_notOp_in_expr631 = new BitSet(new long[]{0x0000678600000000L});
    public static final BitSet FOLLOW_matchOp_in_expr636 = new BitSet(new long[]{0x3F7E00018020C000L});
    public static final BitSet FOLLOW_calcExpr_in_expr640 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_matchStmt_in_expr651 = new BitSet(new long[]{0x0000001980000002L});
    public static final BitSet FOLLOW_notOp_in_expr656 = new BitSet(new long[]{0x0000001800000000L});
    public static final BitSet FOLLOW_set_in_expr659 = new BitSet(new long[]{0x0000000000200000L});
    public static final BitSet FOLLOW_LPAREN_in_expr667 = new BitSet(new long[]{0x3F7FE7878020C000L});
    public static final BitSet FOLLOW_exprList_in_expr671 = new BitSet(new long[]{0x0000000000400000L});
    public static final BitSet FOLLOW_RPAREN_in_expr673 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_expr_in_exprList704 = new BitSet(new long[]{0x0000000000002002L});
    public static final BitSet FOLLOW_COMMA_in_exprList709 = new BitSet(new long[]{0x3F7FE7878020C000L});
    public static final BitSet FOLLOW_expr_in_exprList713 = new BitSet(new long[]{0x0000000000002002L});
    public static final BitSet FOLLOW_betweenStmt_in_matchStmt734 = new BitSet(new long[]{0x0000678780000002L});
    public static final BitSet FOLLOW_notOp_in_matchStmt739 = new BitSet(new long[]{0x0000678600000000L});
    public static final BitSet FOLLOW_matchOp_in_matchStmt744 = new BitSet(new long[]{0x3F7E00018020C000L});
    public static final BitSet FOLLOW_calcExpr_in_matchStmt748 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_orExpr_in_betweenStmt775 = new BitSet(new long[]{0x0000006180000002L});
    public static final BitSet FOLLOW_notOp_in_betweenStmt780 = new BitSet(new long[]{0x0000006000000000L});
    public static final BitSet FOLLOW_set_in_betweenStmt783 = new BitSet(new long[]{0x3F7E00018020C000L});
    public static final BitSet FOLLOW_calcExpr_in_betweenStmt793 = new BitSet(new long[]{0x0000000018000000L});
    public static final BitSet FOLLOW_set_in_betweenStmt795 = new BitSet(new long[]{0x3F7E00018020C000L});
    public static final BitSet FOLLOW_calcExpr_in_betweenStmt805 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_andExpr_in_orExpr837 = new BitSet(new long[]{0x0000000060000002L});
    public static final BitSet FOLLOW_set_in_orExpr842 = new BitSet(new long[]{0x3F7FE7878020C000L});
    public static final BitSet FOLLOW_andExpr_in_orExpr850 = new BitSet(new long[]{0x0000000060000002L});
    public static final BitSet FOLLOW_eqneExpr_in_andExpr884 = new BitSet(new long[]{0x0000000018000002L});
    public static final BitSet FOLLOW_set_in_andExpr889 = new BitSet(new long[]{0x3F7FE7878020C000L});
    public static final BitSet FOLLOW_eqneExpr_in_andExpr899 = new BitSet(new long[]{0x0000000018000002L});
    public static final BitSet FOLLOW_ltgtExpr_in_eqneExpr928 = new BitSet(new long[]{0x0000000000050082L});
    public static final BitSet FOLLOW_eqneOp_in_eqneExpr933 = new BitSet(new long[]{0x3F7FE7878020C000L});
    public static final BitSet FOLLOW_ltgtExpr_in_eqneExpr937 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_calcExpr_in_ltgtExpr958 = new BitSet(new long[]{0x0000000000030002L});
    public static final BitSet FOLLOW_ltgtOp_in_ltgtExpr963 = new BitSet(new long[]{0x3F7E00018020C000L});
    public static final BitSet FOLLOW_calcExpr_in_ltgtExpr967 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_multExpr_in_calcExpr994 = new BitSet(new long[]{0x000000000000C002L});
    public static final BitSet FOLLOW_plusMinus_in_calcExpr1001 = new BitSet(new long[]{0x3F7E00018020C000L});
    public static final BitSet FOLLOW_multExpr_in_calcExpr1005 = new BitSet(new long[]{0x000000000000C002L});
    public static final BitSet FOLLOW_signedExpr_in_multExpr1040 = new BitSet(new long[]{0x0000000000001C02L});
    public static final BitSet FOLLOW_multDiv_in_multExpr1047 = new BitSet(new long[]{0x3F7E00018020C000L});
    public static final BitSet FOLLOW_signedExpr_in_multExpr1051 = new BitSet(new long[]{0x0000000000001C02L});
    public static final BitSet FOLLOW_posNeg_in_signedExpr1081 = new BitSet(new long[]{0x3F7E00018020C000L});
    public static final BitSet FOLLOW_notExpr_in_signedExpr1087 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_notOp_in_notExpr1112 = new BitSet(new long[]{0x3F7E00018020C000L});
    public static final BitSet FOLLOW_atomExpr_in_notExpr1118 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_nullLiteral_in_atomExpr1139 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_boolLiteral_in_atomExpr1151 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_stringLiteral_in_atomExpr1163 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_integerLiteral_in_atomExpr1176 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_longLiteral_in_atomExpr1189 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_decimalLiteral_in_atomExpr1202 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_idSeq_in_atomExpr1215 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_LPAREN_in_atomExpr1228 = new BitSet(new long[]{0x3F7FE7878020C000L});
    public static final BitSet FOLLOW_expr_in_atomExpr1232 = new BitSet(new long[]{0x0000000000400000L});
    public static final BitSet FOLLOW_RPAREN_in_atomExpr1234 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_id_in_idSeq1261 = new BitSet(new long[]{0x0000000000000022L});
    public static final BitSet FOLLOW_DOT_in_idSeq1266 = new BitSet(new long[]{0x2000000000000000L});
    public static final BitSet FOLLOW_id_in_idSeq1270 = new BitSet(new long[]{0x0000000000000022L});
    public static final BitSet FOLLOW_set_in_nullLiteral1300 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_set_in_boolLiteral1325 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_set_in_boolLiteral1341 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_QSTRING_in_stringLiteral1369 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_INT_in_integerLiteral1393 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_LONG_in_longLiteral1418 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_DECIMAL1_in_decimalLiteral1440 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_DECIMAL2_in_decimalLiteral1453 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_ID_in_id1474 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_GT_in_ltgtOp1496 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_GT_in_ltgtOp1509 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_EQ_in_ltgtOp1511 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_LT_in_ltgtOp1523 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_LT_in_ltgtOp1536 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_EQ_in_ltgtOp1538 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_EQ_in_eqneOp1561 = new BitSet(new long[]{0x0000000000000082L});
    public static final BitSet FOLLOW_EQ_in_eqneOp1563 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_LT_in_eqneOp1576 = new BitSet(new long[]{0x0000000000020000L});
    public static final BitSet FOLLOW_GT_in_eqneOp1578 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_BANG_in_eqneOp1582 = new BitSet(new long[]{0x0000000000000080L});
    public static final BitSet FOLLOW_EQ_in_eqneOp1584 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_PLUS_in_plusMinus1607 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_MINUS_in_plusMinus1619 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_PLUS_in_posNeg1640 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_MINUS_in_posNeg1652 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_STAR_in_multDiv1673 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_DIV_in_multDiv1685 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_MOD_in_multDiv1697 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_set_in_notOp1717 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_set_in_matchOp1741 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_L_BEGINS_in_matchOp1758 = new BitSet(new long[]{0x0000080000000000L});
    public static final BitSet FOLLOW_L_WITH_in_matchOp1760 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_U_BEGINS_in_matchOp1764 = new BitSet(new long[]{0x0000100000000000L});
    public static final BitSet FOLLOW_U_WITH_in_matchOp1766 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_L_ENDS_in_matchOp1776 = new BitSet(new long[]{0x0000080000000000L});
    public static final BitSet FOLLOW_L_WITH_in_matchOp1778 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_U_ENDS_in_matchOp1782 = new BitSet(new long[]{0x0000100000000000L});
    public static final BitSet FOLLOW_U_WITH_in_matchOp1784 = new BitSet(new long[]{0x0000000000000002L});
    public static final BitSet FOLLOW_set_in_matchOp1793 = new BitSet(new long[]{0x0000000000000002L});
}
