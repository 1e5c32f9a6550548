/*
 * Turns a token stream into a tree of GenericExpr nodes for a small statement-and-expression
 * language, by recursive descent with one method per grammar rule. Control enters at statementEOF,
 * statement or statementList, goes through stmtExpr, stmt and stmtBlock to singleStmt, and then
 * down a precedence ladder: expr, orExpr, andExpr, eqneExpr, instOfExpr, ltgtExpr, calcExpr,
 * multExpr, signedExpr, notExpr, decExpr, incExpr, derefExpr, computedExpr, castExpr and finally
 * atomExpr, each level binding tighter than the one above it. Each rule picks an alternative by
 * peeking with input.LA(n) and consumes tokens with match. It calls sub-rules between pushFollow
 * and state._fsp--, so the follow stack in the shared RecognizerSharedState has to stay balanced.
 * A lookahead that fits no alternative throws NoViableAltException or EarlyExitException, which
 * each rule hands to the inherited handleRecognitionException, while reportError turns every
 * reported error into a DslLexerRecognitionException.
 */
package com.melrotia.dsji.grammar;

import com.google.common.collect.Lists;
import com.melrotia.dsji.grammar.calculation.DelegateCalculation;
import com.melrotia.dsji.grammar.compare.BooleanCompare;
import com.melrotia.dsji.grammar.compare.DelegateCompare;
import com.melrotia.dsji.grammar.expr.ArrayCreateExpr;
import com.melrotia.dsji.grammar.expr.ArrayCreateWithElementsExpr;
import com.melrotia.dsji.grammar.expr.AssignmentExpr;
import com.melrotia.dsji.grammar.expr.ComputedExpr;
import com.melrotia.dsji.grammar.expr.ConstructorExpr;
import com.melrotia.dsji.grammar.expr.DerefExpr;
import com.melrotia.dsji.grammar.expr.ForEachExpr;
import com.melrotia.dsji.grammar.expr.ForExpr;
import com.melrotia.dsji.grammar.expr.GenericExpr;
import com.melrotia.dsji.grammar.expr.IfExpr;
import com.melrotia.dsji.grammar.expr.IncDecExpr;
import com.melrotia.dsji.grammar.expr.InstanceOfExpr;
import com.melrotia.dsji.grammar.expr.LambdaBody;
import com.melrotia.dsji.grammar.expr.LambdaExpr;
import com.melrotia.dsji.grammar.expr.LambdaInvoke;
import com.melrotia.dsji.grammar.expr.MethodPointer;
import com.melrotia.dsji.grammar.expr.NamedReference;
import com.melrotia.dsji.grammar.expr.NotExpr;
import com.melrotia.dsji.grammar.expr.ParenExpr;
import com.melrotia.dsji.grammar.expr.ReturnExpr;
import com.melrotia.dsji.grammar.expr.SingleStatement;
import com.melrotia.dsji.grammar.expr.StatementBlock;
import com.melrotia.dsji.grammar.expr.TernaryExpr;
import com.melrotia.dsji.grammar.literal.BooleanLiteral;
import com.melrotia.dsji.grammar.literal.CharacterLiteral;
import com.melrotia.dsji.grammar.literal.DoubleLiteral;
import com.melrotia.dsji.grammar.literal.IntegerLiteral;
import com.melrotia.dsji.grammar.literal.LongLiteral;
import com.melrotia.dsji.grammar.literal.NullLiteral;
import com.melrotia.dsji.grammar.literal.StringLiteral;
import com.melrotia.dsji.grammar.refs.ArrayIndexReference;
import com.melrotia.dsji.grammar.refs.AttributeReference;
import com.melrotia.dsji.grammar.refs.ComputedReference;
import com.melrotia.dsji.grammar.refs.MethodReference;
import com.melrotia.polydsl.grammar.DslLexerRecognitionException;
import com.melrotia.polydsl.grammar.DslStatement;
import com.melrotia.polydsl.grammar.GenericDslParser;
import com.melrotia.polydsl.stmt.EmptyStatement;

import java.util.List;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;

/**
 * Parser plugged into GenericDslParser through the three overridden entry points statementList,
 * statementEOF and statement. Every other rule method is public and final and can be called on its
 * own to parse a single construct, for example expr for a bare expression. The instance reads from
 * the TokenStream given to its constructor and keeps its position there, so rules called one after
 * another continue from where the previous call stopped.
 */
public class DsjiParser extends GenericDslParser {
    /**
     * Display names indexed by token type: entry n names the token whose constant below equals n,
     * so tokenNames[SEMI] is tokenNames[4], which is "SEMI". The first four entries are the names
     * the ANTLR runtime reserves for its invalid, end-of-rule, down and up types. Adding or
     * reordering a token type means shifting both this array and the constants, or error messages
     * will name the wrong token.
     */
    public static final String[] tokenNames = {"<invalid>", "<EOR>", "<DOWN>", "<UP>", "SEMI", "DOT", "COLON", "EQ", "UL",
                                               "HASH", "QMARK", "MULT", "DIV", "MOD", "COMMA", "AT", "PLUSEQ", "MINUSEQ",
                                               "MULTEQ", "DIVEQ", "PLUS", "MINUS", "INC", "DEC", "LT", "GT", "BANG", "DQUOTE",
                                               "SQUOTE", "LPAREN", "RPAREN", "LBRACE", "RBRACE", "LCURLY", "RCURLY", "AND",
                                               "OR", "ELSE", "FALSE", "FOR", "IF", "INSTANCEOF", "NEW", "NULL", "RETURN",
                                               "TRUE", "EOFTOKEN", "CHARACTER", "QSTRING", "INT", "LONG", "DECIMAL1",
                                               "DECIMAL2", "ID", "DIGIT", "CHAR", "DQCHAR", "SQCHAR", "ESC_SEQ", "OCTAL_ESC",
                                               "UNICODE_ESC", "HEX_DIGIT", "COMMENT", "WS"};
    /**
     * Equals the ANTLR runtime's end-of-input type, which LA returns once the stream is exhausted.
     * It is a different token from EOFTOKEN, and stmtExpr treats either one as the start of an
     * empty statement.
     */
    public static final int EOF = -1;
    /**
     * Token types the parser expects from its TokenStream. Every input.LA result is compared
     * against these numbers, so each value must equal the type the token source assigns and its
     * index in tokenNames. They also serve as case labels in the switch statements below, which
     * requires them to be compile-time constants.
     */
    public static final int SEMI = 4;
    public static final int DOT = 5;
    public static final int COLON = 6;
    public static final int EQ = 7;
    public static final int UL = 8;
    public static final int HASH = 9;
    public static final int QMARK = 10;
    public static final int MULT = 11;
    public static final int DIV = 12;
    public static final int MOD = 13;
    public static final int COMMA = 14;
    public static final int AT = 15;
    public static final int PLUSEQ = 16;
    public static final int MINUSEQ = 17;
    public static final int MULTEQ = 18;
    public static final int DIVEQ = 19;
    public static final int PLUS = 20;
    public static final int MINUS = 21;
    public static final int INC = 22;
    public static final int DEC = 23;
    public static final int LT = 24;
    public static final int GT = 25;
    public static final int BANG = 26;
    public static final int DQUOTE = 27;
    public static final int SQUOTE = 28;
    public static final int LPAREN = 29;
    public static final int RPAREN = 30;
    public static final int LBRACE = 31;
    public static final int RBRACE = 32;
    public static final int LCURLY = 33;
    public static final int RCURLY = 34;
    public static final int AND = 35;
    public static final int OR = 36;
    public static final int ELSE = 37;
    public static final int FALSE = 38;
    public static final int FOR = 39;
    public static final int IF = 40;
    public static final int INSTANCEOF = 41;
    public static final int NEW = 42;
    public static final int NULL = 43;
    public static final int RETURN = 44;
    public static final int TRUE = 45;
    /**
     * Explicit end marker, separate from EOF. statementEOF and statementList match it, while
     * stmtExpr selects the empty statement when it is next without consuming it.
     */
    public static final int EOFTOKEN = 46;
    public static final int CHARACTER = 47;
    public static final int QSTRING = 48;
    public static final int INT = 49;
    public static final int LONG = 50;
    public static final int DECIMAL1 = 51;
    public static final int DECIMAL2 = 52;
    /**
     * Identifier token. Only id() matches it and reads its text, and it serves as variable name,
     * type name in casts, INSTANCEOF and NEW, lambda parameter and for-each variable.
     */
    public static final int ID = 53;
    public static final int DIGIT = 54;
    public static final int CHAR = 55;
    public static final int DQCHAR = 56;
    public static final int SQCHAR = 57;
    public static final int ESC_SEQ = 58;
    public static final int OCTAL_ESC = 59;
    public static final int UNICODE_ESC = 60;
    public static final int HEX_DIGIT = 61;
    public static final int COMMENT = 62;
    public static final int WS = 63;

    /**
     * Starts with a fresh RecognizerSharedState, so the follow stack and the rest of the runtime
     * bookkeeping begin empty for this parser.
     */
    public DsjiParser(final TokenStream input) {
        this(input, new RecognizerSharedState());
    }

    /**
     * Lets a caller supply the RecognizerSharedState. Every rule pushes onto and pops from its
     * follow stack through pushFollow and state._fsp--, so two parsers working at the same time on
     * one state would interleave their pushes and pops.
     */
    public DsjiParser(final TokenStream input, final RecognizerSharedState state) {
        super(input, state);
    }

    /**
     * The ANTLR runtime uses this array to turn token type numbers into names when it builds error
     * messages.
     */
    @Override
    public String[] getTokenNames() {
        return DsjiParser.tokenNames;
    }

    @Override
    public String getGrammarFileName() {
        return "com/melrotia/dsji/grammar/Dsji.g";
    }

    /**
     * Replaces the runtime's default of printing the error and carrying on. Any
     * RecognitionException routed here is rethrown as a DslLexerRecognitionException carrying the
     * original exception and its message; that exception must be unchecked, because this override
     * declares no throws clause. As a result, parsing stops at the first reported error, including
     * a mismatch inside match that the runtime would otherwise repair by deleting or inserting one
     * token.
     */
    @Override
    public void reportError(final RecognitionException e) {
        throw new DslLexerRecognitionException(e, e.getMessage());

    }

    /**
     * Entry point that accepts only an EOFTOKEN and builds no statements. Once the token is
     * matched the result is null. If the next token is anything else, the match fails and the
     * error goes to reportError or handleRecognitionException.
     */
    @Override
    public final List<DslStatement> statementList() throws RecognitionException {
        List<DslStatement> retval = null;

        try {
            try {
                {
                    this.match(this.input, DsjiParser.EOFTOKEN, DsjiParser.FOLLOW_EOFTOKEN_in_statementList530);

                }

                retval = null;
            }
            catch (final RecognitionException re) {
                // The inner catch hands recognition errors to the inherited
                // handleRecognitionException. If that returns normally, the method returns retval
                // as it stood when the error was thrown, which is null if no alternative finished.
                // The outer catch rethrows anything else unchanged. The same pair of catches
                // closes every rule method below.
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Parses exactly one statement, which must be followed by EOFTOKEN, and returns it. Input that
     * is only EOFTOKEN gives an EmptyStatement: stmtExpr stops in front of the marker and the
     * match here then consumes it. A plain EOF with no marker gets an EmptyStatement from stmtExpr
     * but then fails the match. Any leftover token after the statement, such as the start of a
     * second statement, also makes the match fail.
     */
    @Override
    public final DslStatement statementEOF() throws RecognitionException {
        DslStatement retval = null;

        DslStatement s = null;

        try {
            try {
                {
                    // pushFollow records which tokens may come after this call, for the runtime's
                    // error handling, and the state._fsp-- right after the call pops that entry
                    // again. Each sub-rule call in this class follows the same pattern; a call
                    // added without its pop would leave the stack one entry deeper for the rest of
                    // the parse.
                    this.pushFollow(DsjiParser.FOLLOW_stmtExpr_in_statementEOF548);
                    s = this.stmtExpr();

                    this.state._fsp--;

                    this.match(this.input, DsjiParser.EOFTOKEN, DsjiParser.FOLLOW_EOFTOKEN_in_statementEOF550);

                    retval = s;
                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Works like statementEOF without the end check. It parses one statement and leaves whatever
     * follows in the stream, so repeated calls read statements one after another, and each call
     * returns an EmptyStatement once EOF or EOFTOKEN is next, since neither is consumed.
     */
    @Override
    public final DslStatement statement() throws RecognitionException {
        DslStatement retval = null;

        DslStatement s = null;

        try {
            try {
                {
                    this.pushFollow(DsjiParser.FOLLOW_stmtExpr_in_statement571);
                    s = this.stmtExpr();

                    this.state._fsp--;

                    retval = s;
                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Wraps one stmt in a DsjiStatement, or returns an EmptyStatement when the input is already at
     * its end. One token of lookahead decides. EOF or EOFTOKEN selects the empty case and is left
     * unconsumed for the caller; a token that can begin a statement selects stmt; anything else
     * throws NoViableAltException before any token is read.
     */
    public final DslStatement stmtExpr() throws RecognitionException {
        DslStatement retval = null;

        GenericExpr e = null;

        try {
            try {
                int alt1 = 2;
                // This start set is what stmt accepts: expression starts, LCURLY for blocks, IF,
                // FOR and RETURN. A lone SEMI, an RCURLY, ELSE or an operator in first position
                // falls to default, so a bare semicolon is not an empty statement here.
                switch (this.input.LA(1)) {
                    case EOF:
                    case EOFTOKEN:
                        alt1 = 2;
                        break;
                    case HASH:
                    case AT:
                    case PLUS:
                    case MINUS:
                    case INC:
                    case DEC:
                    case BANG:
                    case LPAREN:
                    case LCURLY:
                    case FALSE:
                    case FOR:
                    case IF:
                    case NEW:
                    case NULL:
                    case RETURN:
                    case TRUE:
                    case CHARACTER:
                    case QSTRING:
                    case INT:
                    case LONG:
                    case DECIMAL1:
                    case DECIMAL2:
                    case ID:
                        alt1 = 1;
                        break;
                    default:
                        // The arguments are an empty description, the decision number and the
                        // state number, which the runtime reports together with the offending
                        // token. Every NoViableAltException and EarlyExitException in this class
                        // uses the number of its own decision, the same number as in the matching
                        // altN or cntN variable, for example 3 throughout stmt.
                        final NoViableAltException nvae =
                                new NoViableAltException("", 1, 0, this.input);

                        throw nvae;
                }

                switch (alt1) {
                    case 1:
                    {
                        this.pushFollow(DsjiParser.FOLLOW_stmt_in_stmtExpr593);
                        e = this.stmt();

                        this.state._fsp--;

                        // Only the non-empty path is wrapped; the tree built by stmt becomes the
                        // content of the DsjiStatement.
                        retval = new DsjiStatement(e);
                    }
                    break;
                    case 2:
                    {
                        // Nothing is consumed on this path, which lets statementEOF match the
                        // EOFTOKEN afterwards.
                        retval = new EmptyStatement();
                    }
                    break;

                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e1) {
            throw e1;
        }
        return retval;
    }

    /**
     * Chooses among four statement forms: a simple statement or brace block, if, the three-part
     * for, and for-each, and returns the node built for the chosen one. The two for forms share
     * their first two tokens, so telling them apart needs up to four tokens of lookahead, while
     * the other forms are decided by the first token alone.
     */
    public final GenericExpr stmt() throws RecognitionException {
        GenericExpr retval = null;

        GenericExpr e = null;
        GenericExpr b = null;
        GenericExpr t = null;
        GenericExpr f = null;

        GenericExpr e1 = null;
        GenericExpr e2 = null;
        GenericExpr e3 = null;
        GenericExpr sb = null;
        String i = null;

        try {
            try {
                // alt3 numbers the forms: 1 for a simple statement or block, 2 for if, 3 for
                // classic for, 4 for for-each. Every branch of the switch below either sets one of
                // these or throws, so the initial 4 is always overwritten.
                int alt3 = 4;
                switch (this.input.LA(1)) {
                    case HASH:
                    case AT:
                    case PLUS:
                    case MINUS:
                    case INC:
                    case DEC:
                    case BANG:
                    case LPAREN:
                    case LCURLY:
                    case FALSE:
                    case NEW:
                    case NULL:
                    case RETURN:
                    case TRUE:
                    case CHARACTER:
                    case QSTRING:
                    case INT:
                    case LONG:
                    case DECIMAL1:
                    case DECIMAL2:
                    case ID:
                        alt3 = 1;
                        break;
                    case IF:
                        alt3 = 2;
                        break;
                    case FOR:
                        // "for (id :" selects the for-each form, anything else the classic for
                        switch (this.input.LA(2)) {
                            case LPAREN:
                                // After FOR LPAREN, any token that can begin a singleStmt other
                                // than ID can only start the classic form's initializer, so it
                                // picks alt 3 at once. An ID could start either form and needs the
                                // fourth token.
                                switch (this.input.LA(3)) {
                                    case HASH:
                                    case AT:
                                    case PLUS:
                                    case MINUS:
                                    case INC:
                                    case DEC:
                                    case BANG:
                                    case LPAREN:
                                    case FALSE:
                                    case NEW:
                                    case NULL:
                                    case RETURN:
                                    case TRUE:
                                    case CHARACTER:
                                    case QSTRING:
                                    case INT:
                                    case LONG:
                                    case DECIMAL1:
                                    case DECIMAL2:
                                        alt3 = 3;
                                        break;
                                    case ID:
                                        // Worked case: FOR LPAREN i EQ 0 SEMI ... has ID then EQ
                                        // and picks the classic form. FOR LPAREN x RPAREN has
                                        // RPAREN fourth, which is not listed, and throws
                                        // NoViableAltException with decision 3 and state 6. The
                                        // listed tokens are those that can follow a leading
                                        // identifier inside an expression or assignment.
                                        switch (this.input.LA(4)) {
                                            case SEMI:
                                            case DOT:
                                            case EQ:
                                            case QMARK:
                                            case MULT:
                                            case DIV:
                                            case MOD:
                                            case PLUSEQ:
                                            case MINUSEQ:
                                            case MULTEQ:
                                            case DIVEQ:
                                            case PLUS:
                                            case MINUS:
                                            case INC:
                                            case DEC:
                                            case LT:
                                            case GT:
                                            case BANG:
                                            case LPAREN:
                                            case LBRACE:
                                            case AND:
                                            case OR:
                                            case INSTANCEOF:
                                                alt3 = 3;
                                                break;
                                            case COLON:
                                                alt3 = 4;
                                                break;
                                            default:
                                                final NoViableAltException nvae =
                                                        new NoViableAltException("", 3, 6, this.input);

                                                throw nvae;
                                        }

                                        break;
                                    default:
                                        final NoViableAltException nvae =
                                                new NoViableAltException("", 3, 4, this.input);

                                        throw nvae;
                                }

                                break;
                            default:
                                final NoViableAltException nvae =
                                        new NoViableAltException("", 3, 3, this.input);

                                throw nvae;
                        }

                        break;
                    default:
                        final NoViableAltException nvae =
                                new NoViableAltException("", 3, 0, this.input);

                        throw nvae;
                }

                switch (alt3) {
                    case 1:
                    {
                        // Expression statements and brace blocks share stmtBlock, whose result is
                        // returned as is.
                        this.pushFollow(DsjiParser.FOLLOW_stmtBlock_in_stmt625);
                        e = this.stmtBlock();
                        this.state._fsp--;
                        retval = e;
                    }
                    break;
                    case 2:
                    {
                        // The condition is a full expr, so a ternary is allowed there but an
                        // assignment is not. With x EQ 1 inside the parentheses, expr stops at the
                        // EQ and the RPAREN match fails.
                        this.match(this.input, DsjiParser.IF, DsjiParser.FOLLOW_IF_in_stmt636);
                        this.match(this.input, DsjiParser.LPAREN, DsjiParser.FOLLOW_LPAREN_in_stmt638);
                        this.pushFollow(DsjiParser.FOLLOW_expr_in_stmt642);
                        b = this.expr();

                        this.state._fsp--;

                        this.match(this.input, DsjiParser.RPAREN, DsjiParser.FOLLOW_RPAREN_in_stmt644);
                        // Both branches are a stmtBlock, which cannot start with IF or FOR, so IF
                        // LPAREN a RPAREN IF ... is rejected and a nested if has to sit inside
                        // braces. The same holds for a loop used as a branch.
                        this.pushFollow(DsjiParser.FOLLOW_stmtBlock_in_stmt648);
                        t = this.stmtBlock();

                        this.state._fsp--;

                        int alt2 = 2;
                        final int LA2_0 = this.input.LA(1);

                        // One token decides the optional else. Without ELSE, f stays null and
                        // IfExpr receives null as its false branch. Because the else branch is
                        // also a stmtBlock, an "else if" has to be written as ELSE followed by a
                        // brace block that holds the inner if.
                        if (LA2_0 == DsjiParser.ELSE) {
                            alt2 = 1;
                        }
                        switch (alt2) {
                            case 1:
                            {
                                this.match(this.input, DsjiParser.ELSE, DsjiParser.FOLLOW_ELSE_in_stmt651);
                                this.pushFollow(DsjiParser.FOLLOW_stmtBlock_in_stmt655);
                                f = this.stmtBlock();

                                this.state._fsp--;

                            }
                            break;

                        }

                        retval = new IfExpr(b, t, f);
                    }
                    break;
                    case 3:
                    {
                        // Classic form: FOR LPAREN init SEMI condition SEMI update RPAREN body,
                        // and none of the three header parts may be left out. init is a
                        // singleStmt, so i EQ 0 fits. condition and update are plain expr, so i
                        // INC works as the update, but i PLUSEQ 1 stops at PLUSEQ and the RPAREN
                        // match then fails.
                        this.match(this.input, DsjiParser.FOR, DsjiParser.FOLLOW_FOR_in_stmt673);
                        this.match(this.input, DsjiParser.LPAREN, DsjiParser.FOLLOW_LPAREN_in_stmt675);
                        this.pushFollow(DsjiParser.FOLLOW_singleStmt_in_stmt679);
                        e1 = this.singleStmt();

                        this.state._fsp--;

                        this.match(this.input, DsjiParser.SEMI, DsjiParser.FOLLOW_SEMI_in_stmt681);
                        this.pushFollow(DsjiParser.FOLLOW_expr_in_stmt685);
                        e2 = this.expr();

                        this.state._fsp--;

                        this.match(this.input, DsjiParser.SEMI, DsjiParser.FOLLOW_SEMI_in_stmt687);
                        this.pushFollow(DsjiParser.FOLLOW_expr_in_stmt691);
                        e3 = this.expr();

                        this.state._fsp--;

                        this.match(this.input, DsjiParser.RPAREN, DsjiParser.FOLLOW_RPAREN_in_stmt693);
                        this.pushFollow(DsjiParser.FOLLOW_stmtBlock_in_stmt697);
                        sb = this.stmtBlock();

                        this.state._fsp--;

                        // The three header parts and the body go to ForExpr in source order.
                        retval = new ForExpr(e1, e2, e3, sb);
                    }
                    break;
                    case 4:
                    {
                        // For-each form: FOR LPAREN id COLON expr RPAREN body. The loop variable
                        // is a bare identifier without a type, and the iterated expression reuses
                        // the variable e2.
                        this.match(this.input, DsjiParser.FOR, DsjiParser.FOLLOW_FOR_in_stmt712);
                        this.match(this.input, DsjiParser.LPAREN, DsjiParser.FOLLOW_LPAREN_in_stmt714);
                        this.pushFollow(DsjiParser.FOLLOW_id_in_stmt718);
                        i = this.id();

                        this.state._fsp--;

                        this.match(this.input, DsjiParser.COLON, DsjiParser.FOLLOW_COLON_in_stmt720);
                        this.pushFollow(DsjiParser.FOLLOW_expr_in_stmt724);
                        e2 = this.expr();

                        this.state._fsp--;

                        this.match(this.input, DsjiParser.RPAREN, DsjiParser.FOLLOW_RPAREN_in_stmt726);
                        this.pushFollow(DsjiParser.FOLLOW_stmtBlock_in_stmt730);
                        sb = this.stmtBlock();

                        this.state._fsp--;

                        // ForEachExpr receives the variable name text, the iterated expression and
                        // the body.
                        retval = new ForEachExpr(i, e2, sb);
                    }
                    break;

                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e4) {
            throw e4;
        }
        return retval;
    }

    /**
     * Parses either a simple statement closed by semicolons, giving a SingleStatement, or a brace
     * block holding a stmtList, giving a StatementBlock. One token decides: LCURLY opens a block,
     * an expression start or RETURN opens a simple statement, and IF, FOR or any other token
     * throws NoViableAltException.
     */
    public final GenericExpr stmtBlock() throws RecognitionException {
        GenericExpr retval = null;

        GenericExpr e = null;
        List<GenericExpr> sl = null;

        try {
            try {
                int alt6 = 2;
                final int LA6_0 = this.input.LA(1);

                if (LA6_0 == DsjiParser.HASH || LA6_0 == DsjiParser.AT || LA6_0 == DsjiParser.PLUS
                    || LA6_0 == DsjiParser.MINUS
                    || LA6_0 == DsjiParser.INC
                    || LA6_0 == DsjiParser.DEC
                    || LA6_0 == DsjiParser.BANG
                    || LA6_0 == DsjiParser.LPAREN
                    || LA6_0 == DsjiParser.FALSE
                    || LA6_0 == DsjiParser.NEW
                    || LA6_0 == DsjiParser.NULL
                    || LA6_0 == DsjiParser.RETURN
                    || LA6_0 == DsjiParser.TRUE
                    || LA6_0 == DsjiParser.CHARACTER
                    || LA6_0 == DsjiParser.QSTRING
                    || LA6_0 == DsjiParser.INT
                    || LA6_0 == DsjiParser.LONG
                    || LA6_0 == DsjiParser.DECIMAL1
                    || LA6_0 == DsjiParser.DECIMAL2
                    || LA6_0 == DsjiParser.ID) {
                    alt6 = 1;
                }
                else if (LA6_0 == DsjiParser.LCURLY) {
                    alt6 = 2;
                }
                else {
                    final NoViableAltException nvae =
                            new NoViableAltException("", 6, 0, this.input);

                    throw nvae;
                }
                switch (alt6) {
                    case 1:
                    {
                        this.pushFollow(DsjiParser.FOLLOW_singleStmt_in_stmtBlock758);
                        e = this.singleStmt();

                        this.state._fsp--;

                        // a single statement must be terminated by at least one SEMI
                        int cnt4 = 0;
                        loop4: do {
                            int alt4 = 2;
                            final int LA4_0 = this.input.LA(1);

                            if (LA4_0 == DsjiParser.SEMI) {
                                alt4 = 1;
                            }
                            switch (alt4) {
                                case 1:
                                {
                                    this.match(this.input, DsjiParser.SEMI, DsjiParser.FOLLOW_SEMI_in_stmtBlock760);

                                }
                                break;

                                default:
                                    // The loop counts the SEMIs consumed. When the next token is
                                    // not SEMI, it exits if cnt4 is at least 1 and otherwise
                                    // throws EarlyExitException. For x EQ 1 SEMI SEMI both
                                    // semicolons are consumed and cnt4 reaches 2; for x EQ 1
                                    // followed by RCURLY, cnt4 is still 0 and the exception is
                                    // thrown.
                                    if (cnt4 >= 1) {
                                        break loop4;
                                    }
                                    final EarlyExitException eee =
                                            new EarlyExitException(4, this.input);
                                    throw eee;
                            }
                            cnt4++;
                        } while (true);

                        retval = new SingleStatement(e);
                    }
                    break;
                    case 2:
                    {
                        // Block form: LCURLY, one or more statements, RCURLY. Empty braces are
                        // rejected, because stmtList needs at least one statement.
                        this.match(this.input, DsjiParser.LCURLY, DsjiParser.FOLLOW_LCURLY_in_stmtBlock771);
                        this.pushFollow(DsjiParser.FOLLOW_stmtList_in_stmtBlock775);
                        sl = this.stmtList();

                        this.state._fsp--;

                        this.match(this.input, DsjiParser.RCURLY, DsjiParser.FOLLOW_RCURLY_in_stmtBlock777);
                        // After the closing RCURLY any number of SEMIs, including none, are
                        // consumed, so a block followed by a SEMI and a block without one parse
                        // alike. Unlike the simple form, nothing counts them.
                        loop5: do {
                            int alt5 = 2;
                            final int LA5_0 = this.input.LA(1);

                            if (LA5_0 == DsjiParser.SEMI) {
                                alt5 = 1;
                            }
                            switch (alt5) {
                                case 1:
                                {
                                    this.match(this.input, DsjiParser.SEMI, DsjiParser.FOLLOW_SEMI_in_stmtBlock779);

                                }
                                break;

                                default:
                                    break loop5;
                            }
                        } while (true);

                        retval = new StatementBlock(sl);
                    }
                    break;

                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e1) {
            throw e1;
        }
        return retval;
    }

    /**
     * Collects one or more stmt results into a new list in source order. After the first statement
     * it keeps calling stmt while the next token can begin one, and stops at the first token that
     * cannot, such as RCURLY, which it leaves for the caller to match. The list is created before
     * the try, so if handleRecognitionException returns normally the caller receives the
     * statements parsed before the failure.
     */
    public final List<GenericExpr> stmtList() throws RecognitionException {
        List<GenericExpr> retval = null;

        GenericExpr e1 = null;
        GenericExpr e2 = null;

        retval = Lists.newArrayList();
        try {
            try {
                {
                    this.pushFollow(DsjiParser.FOLLOW_stmt_in_stmtList805);
                    e1 = this.stmt();

                    this.state._fsp--;

                    retval.add(e1);
                    loop7: do {
                        int alt7 = 2;
                        final int LA7_0 = this.input.LA(1);

                        // This start set is the same as the one in stmtExpr and includes IF, FOR
                        // and LCURLY. That is how blocks and lambda bodies can hold if and for
                        // statements and nested blocks, even though stmtBlock itself cannot start
                        // with IF or FOR.
                        if (LA7_0 == DsjiParser.HASH || LA7_0 == DsjiParser.AT || LA7_0 == DsjiParser.PLUS
                            || LA7_0 == DsjiParser.MINUS
                            || LA7_0 == DsjiParser.INC
                            || LA7_0 == DsjiParser.DEC
                            || LA7_0 == DsjiParser.BANG
                            || LA7_0 == DsjiParser.LPAREN
                            || LA7_0 == DsjiParser.LCURLY
                            || LA7_0 == DsjiParser.FALSE
                            || LA7_0 == DsjiParser.FOR
                            || LA7_0 == DsjiParser.IF
                            || LA7_0 == DsjiParser.NEW
                            || LA7_0 == DsjiParser.NULL
                            || LA7_0 == DsjiParser.RETURN
                            || LA7_0 == DsjiParser.TRUE
                            || LA7_0 == DsjiParser.CHARACTER
                            || LA7_0 == DsjiParser.QSTRING
                            || LA7_0 == DsjiParser.INT
                            || LA7_0 == DsjiParser.LONG
                            || LA7_0 == DsjiParser.DECIMAL1
                            || LA7_0 == DsjiParser.DECIMAL2
                            || LA7_0 == DsjiParser.ID) {
                            alt7 = 1;
                        }
                        switch (alt7) {
                            case 1:
                            {
                                this.pushFollow(DsjiParser.FOLLOW_stmt_in_stmtList813);
                                e2 = this.stmt();

                                this.state._fsp--;

                                retval.add(e2);
                            }
                            break;

                            default:
                                break loop7;
                        }
                    } while (true);

                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Parses an expression, an assignment or a return, with no terminator. The callers stmtBlock,
     * the for header and the parenthesised atom supply their own delimiters. A plain expression is
     * returned as is; an assignment operator after it sends the left side, the operator and the
     * right side to AssignmentExpr.create; RETURN gives a ReturnExpr.
     */
    public final GenericExpr singleStmt() throws RecognitionException {
        GenericExpr retval = null;

        GenericExpr lhs = null;
        DsjiOperator o = null;
        GenericExpr e1 = null;
        GenericExpr e = null;

        try {
            try {
                int alt10 = 2;
                final int LA10_0 = this.input.LA(1);

                // RETURN has its own alternative, and LCURLY, IF and FOR are absent, so a brace
                // block or control statement cannot appear where a singleStmt is expected, such as
                // inside a for header or parentheses.
                if (LA10_0 == DsjiParser.HASH || LA10_0 == DsjiParser.AT || LA10_0 == DsjiParser.PLUS
                    || LA10_0 == DsjiParser.MINUS
                    || LA10_0 == DsjiParser.INC
                    || LA10_0 == DsjiParser.DEC
                    || LA10_0 == DsjiParser.BANG
                    || LA10_0 == DsjiParser.LPAREN
                    || LA10_0 == DsjiParser.FALSE
                    || LA10_0 == DsjiParser.NEW
                    || LA10_0 == DsjiParser.NULL
                    || LA10_0 == DsjiParser.TRUE
                    || LA10_0 == DsjiParser.CHARACTER
                    || LA10_0 == DsjiParser.QSTRING
                    || LA10_0 == DsjiParser.INT
                    || LA10_0 == DsjiParser.LONG
                    || LA10_0 == DsjiParser.DECIMAL1
                    || LA10_0 == DsjiParser.DECIMAL2
                    || LA10_0 == DsjiParser.ID) {
                    alt10 = 1;
                }
                else if (LA10_0 == DsjiParser.RETURN) {
                    alt10 = 2;
                }
                else {
                    final NoViableAltException nvae =
                            new NoViableAltException("", 10, 0, this.input);

                    throw nvae;
                }
                switch (alt10) {
                    case 1:
                    {
                        this.pushFollow(DsjiParser.FOLLOW_expr_in_singleStmt834);
                        lhs = this.expr();

                        this.state._fsp--;

                        int alt8 = 2;
                        final int LA8_0 = this.input.LA(1);

                        // One token decides whether an assignment follows. The left side can be
                        // any expr; this method does not check whether it can be assigned to.
                        // Since expr stops in front of an assignment operator, a EQ b EQ c parses
                        // as a EQ b here and leaves the second EQ for the caller.
                        if (LA8_0 == DsjiParser.EQ || LA8_0 == DsjiParser.PLUSEQ
                            || LA8_0 == DsjiParser.MINUSEQ
                            || LA8_0 == DsjiParser.MULTEQ
                            || LA8_0 == DsjiParser.DIVEQ) {
                            alt8 = 1;
                        }
                        switch (alt8) {
                            case 1:
                            {
                                this.pushFollow(DsjiParser.FOLLOW_opEq_in_singleStmt839);
                                o = this.opEq();

                                this.state._fsp--;

                                this.pushFollow(DsjiParser.FOLLOW_expr_in_singleStmt844);
                                e1 = this.expr();

                                this.state._fsp--;

                            }
                            break;

                        }

                        // o doubles as the flag, since it is only set when an operator was
                        // matched. For x PLUSEQ 2 the result is AssignmentExpr.create(x, PLUSEQ,
                        // 2); for a bare x it is the x node itself.
                        retval = o == null ? lhs : AssignmentExpr.create(lhs, o, e1);
                    }
                    break;
                    case 2:
                    {
                        // RETURN takes an optional value. RETURN SEMI leaves e null and builds
                        // ReturnExpr(null), while RETURN a PLUS b passes the parsed sum. The
                        // value's start set leaves out RETURN, LCURLY, IF and FOR, so in RETURN
                        // RETURN the second token is left unconsumed.
                        this.match(this.input, DsjiParser.RETURN, DsjiParser.FOLLOW_RETURN_in_singleStmt856);
                        int alt9 = 2;
                        final int LA9_0 = this.input.LA(1);

                        if (LA9_0 == DsjiParser.HASH || LA9_0 == DsjiParser.AT || LA9_0 == DsjiParser.PLUS
                            || LA9_0 == DsjiParser.MINUS
                            || LA9_0 == DsjiParser.INC
                            || LA9_0 == DsjiParser.DEC
                            || LA9_0 == DsjiParser.BANG
                            || LA9_0 == DsjiParser.LPAREN
                            || LA9_0 == DsjiParser.FALSE
                            || LA9_0 == DsjiParser.NEW
                            || LA9_0 == DsjiParser.NULL
                            || LA9_0 == DsjiParser.TRUE
                            || LA9_0 == DsjiParser.CHARACTER
                            || LA9_0 == DsjiParser.QSTRING
                            || LA9_0 == DsjiParser.INT
                            || LA9_0 == DsjiParser.LONG
                            || LA9_0 == DsjiParser.DECIMAL1
                            || LA9_0 == DsjiParser.DECIMAL2
                            || LA9_0 == DsjiParser.ID) {
                            alt9 = 1;
                        }
                        switch (alt9) {
                            case 1:
                            {
                                this.pushFollow(DsjiParser.FOLLOW_expr_in_singleStmt860);
                                e = this.expr();

                                this.state._fsp--;

                            }
                            break;

                        }

                        retval = new ReturnExpr(e);
                    }
                    break;

                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e2) {
            throw e2;
        }
        return retval;
    }

    /**
     * Comma-separated list of one or more expressions in source order. The callers that allow an
     * empty argument list check the next token themselves and skip this rule, which is why their
     * el can be null. A trailing comma, as in f LPAREN a COMMA RPAREN, makes the second expr call
     * fail on the RPAREN.
     */
    public final List<GenericExpr> exprList() throws RecognitionException {
        List<GenericExpr> retval = null;

        GenericExpr e1 = null;
        GenericExpr e2 = null;

        retval = Lists.newArrayList();
        try {
            try {
                {
                    this.pushFollow(DsjiParser.FOLLOW_expr_in_exprList888);
                    e1 = this.expr();

                    this.state._fsp--;

                    retval.add(e1);
                    loop11: do {
                        int alt11 = 2;
                        final int LA11_0 = this.input.LA(1);

                        if (LA11_0 == DsjiParser.COMMA) {
                            alt11 = 1;
                        }
                        switch (alt11) {
                            case 1:
                            {
                                this.match(this.input, DsjiParser.COMMA, DsjiParser.FOLLOW_COMMA_in_exprList893);
                                this.pushFollow(DsjiParser.FOLLOW_expr_in_exprList897);
                                e2 = this.expr();

                                this.state._fsp--;

                                retval.add(e2);
                            }
                            break;

                            default:
                                break loop11;
                        }
                    } while (true);

                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Top of the expression ladder: an orExpr, optionally followed by QMARK orExpr COLON orExpr,
     * which becomes a TernaryExpr. The branches are orExpr rather than expr, so a QMARK b COLON c
     * QMARK d COLON e stops after c and leaves the second QMARK for the caller; a nested
     * conditional needs parentheses.
     */
    public final GenericExpr expr() throws RecognitionException {
        GenericExpr retval = null;

        GenericExpr b = null;
        GenericExpr t = null;
        GenericExpr f = null;

        try {
            try {
                {
                    this.pushFollow(DsjiParser.FOLLOW_orExpr_in_expr918);
                    b = this.orExpr();

                    this.state._fsp--;

                    int alt12 = 2;
                    final int LA12_0 = this.input.LA(1);

                    if (LA12_0 == DsjiParser.QMARK) {
                        alt12 = 1;
                    }
                    switch (alt12) {
                        case 1:
                        {
                            this.match(this.input, DsjiParser.QMARK, DsjiParser.FOLLOW_QMARK_in_expr921);
                            this.pushFollow(DsjiParser.FOLLOW_orExpr_in_expr925);
                            t = this.orExpr();

                            this.state._fsp--;

                            this.match(this.input, DsjiParser.COLON, DsjiParser.FOLLOW_COLON_in_expr927);
                            this.pushFollow(DsjiParser.FOLLOW_orExpr_in_expr931);
                            f = this.orExpr();

                            this.state._fsp--;

                        }
                        break;

                    }

                    // t is only assigned after the QMARK branch, so it tells the two shapes apart;
                    // without a QMARK the orExpr result is returned unwrapped.
                    retval = t == null ? b : new TernaryExpr(b, t, f);
                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Splits the input into andExpr operands separated by OR tokens, gathered in two parallel
     * lists where exprList is always one longer than opList, and lets
     * BooleanCompare.getLeftAssocBooleanCompare build the node. For operands a, b and c joined by
     * two ORs, the helper receives [a, b, c] and [OR, OR].
     */
    public final GenericExpr orExpr() throws RecognitionException {
        GenericExpr retval = null;

        GenericExpr e1 = null;
        GenericExpr e2 = null;

        List<GenericExpr> exprList = Lists.newArrayList();
        List<DsjiOperator> opList = Lists.newArrayList();
        try {
            try {
                {
                    this.pushFollow(DsjiParser.FOLLOW_andExpr_in_orExpr955);
                    e1 = this.andExpr();

                    this.state._fsp--;

                    exprList.add(e1);
                    loop13: do {
                        int alt13 = 2;
                        final int LA13_0 = this.input.LA(1);

                        if (LA13_0 == DsjiParser.OR) {
                            alt13 = 1;
                        }
                        switch (alt13) {
                            case 1:
                            {
                                this.match(this.input, DsjiParser.OR, DsjiParser.FOLLOW_OR_in_orExpr960);
                                this.pushFollow(DsjiParser.FOLLOW_andExpr_in_orExpr964);
                                e2 = this.andExpr();

                                this.state._fsp--;

                                opList.add(DsjiOperator.OR);
                                exprList.add(e2);
                            }
                            break;

                            default:
                                break loop13;
                        }
                    } while (true);

                    // For a single operand the helper receives [a] and an empty operator list, and
                    // its result for that case is what callers see. Every expr passes through this
                    // call at least once, so a change to the helper affects every expression.
                    retval = BooleanCompare.getLeftAssocBooleanCompare(exprList, opList);
                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Same list scheme as orExpr one level down: eqneExpr operands joined by AND tokens, collected
     * in source order and passed to the same BooleanCompare helper.
     */
    public final GenericExpr andExpr() throws RecognitionException {
        GenericExpr retval = null;

        GenericExpr e1 = null;
        GenericExpr e2 = null;

        List<GenericExpr> exprList = Lists.newArrayList();
        List<DsjiOperator> opList = Lists.newArrayList();
        try {
            try {
                {
                    this.pushFollow(DsjiParser.FOLLOW_eqneExpr_in_andExpr998);
                    e1 = this.eqneExpr();

                    this.state._fsp--;

                    exprList.add(e1);
                    loop14: do {
                        int alt14 = 2;
                        final int LA14_0 = this.input.LA(1);

                        if (LA14_0 == DsjiParser.AND) {
                            alt14 = 1;
                        }
                        switch (alt14) {
                            case 1:
                            {
                                this.match(this.input, DsjiParser.AND, DsjiParser.FOLLOW_AND_in_andExpr1003);
                                this.pushFollow(DsjiParser.FOLLOW_eqneExpr_in_andExpr1007);
                                e2 = this.eqneExpr();

                                this.state._fsp--;

                                opList.add(DsjiOperator.AND);
                                exprList.add(e2);
                            }
                            break;

                            default:
                                break loop14;
                        }
                    } while (true);

                    // Each finished andExpr becomes one element of orExpr's list, so AND binds
                    // tighter than OR: a AND b OR c reaches orExpr as two elements, the AND result
                    // and c.
                    retval = BooleanCompare.getLeftAssocBooleanCompare(exprList, opList);
                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Parses at most one equality test between two instOfExpr operands and wraps it in a
     * DelegateCompare; without an operator the left operand is returned unwrapped. The right side
     * is another instOfExpr rather than a recursive eqneExpr, so a EQ EQ b EQ EQ c stops after b
     * and leaves the rest for the caller.
     */
    public final GenericExpr eqneExpr() throws RecognitionException {
        GenericExpr retval = null;

        GenericExpr v1 = null;

        DsjiOperator o = null;

        GenericExpr v2 = null;

        try {
            try {
                {
                    this.pushFollow(DsjiParser.FOLLOW_instOfExpr_in_eqneExpr1036);
                    v1 = this.instOfExpr();

                    this.state._fsp--;

                    int alt15 = 2;
                    final int LA15_0 = this.input.LA(1);

                    // The condition reads as LT, or BANG, or EQ followed by a second EQ, because
                    // && binds tighter than ||. The second-token check leaves a single EQ, which
                    // is assignment, to singleStmt: x EQ y passes through, while x EQ EQ y enters
                    // eqneOp. An LT still waiting here is taken as the start of LT GT; after a
                    // finished comparison, as in a LT b LT c, it reaches eqneOp as well, whose GT
                    // match then fails on c.
                    if (LA15_0 == DsjiParser.LT || LA15_0 == DsjiParser.BANG || LA15_0 == DsjiParser.EQ
                        && this.input.LA(2) == DsjiParser.EQ) {
                        alt15 = 1;
                    }
                    switch (alt15) {
                        case 1:
                        {
                            this.pushFollow(DsjiParser.FOLLOW_eqneOp_in_eqneExpr1041);
                            o = this.eqneOp();

                            this.state._fsp--;

                            this.pushFollow(DsjiParser.FOLLOW_instOfExpr_in_eqneExpr1045);
                            v2 = this.instOfExpr();

                            this.state._fsp--;

                        }
                        break;

                    }

                    // o is only set after eqneOp ran, so it separates a comparison from a bare
                    // operand. DelegateCompare receives left operand, operator and right operand
                    // in that order.
                    retval = o == null ? v1 : new DelegateCompare(v1, o, v2);
                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Adds an optional INSTANCEOF test after an ltgtExpr: x INSTANCEOF Foo gives InstanceOfExpr(x,
     * "Foo"), and without the keyword the ltgtExpr result passes through. The type is a single
     * identifier, so a dotted type name stops at the DOT.
     */
    public final GenericExpr instOfExpr() throws RecognitionException {
        GenericExpr retval = null;

        GenericExpr v1 = null;
        String i = null;

        try {
            try {
                {
                    this.pushFollow(DsjiParser.FOLLOW_ltgtExpr_in_instOfExpr1065);
                    v1 = this.ltgtExpr();

                    this.state._fsp--;

                    int alt16 = 2;
                    final int LA16_0 = this.input.LA(1);

                    if (LA16_0 == DsjiParser.INSTANCEOF) {
                        alt16 = 1;
                    }
                    switch (alt16) {
                        case 1:
                        {
                            this.match(this.input, DsjiParser.INSTANCEOF, DsjiParser.FOLLOW_INSTANCEOF_in_instOfExpr1068);
                            this.pushFollow(DsjiParser.FOLLOW_id_in_instOfExpr1072);
                            i = this.id();

                            this.state._fsp--;

                        }
                        break;

                    }

                    retval = i == null ? v1 : new InstanceOfExpr(v1, i);
                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Parses at most one relational comparison between two calcExpr operands into a
     * DelegateCompare, using the operator from ltgtOp. GT always enters ltgtOp. LT enters only
     * when the next token is EQ or can start an operand, so a LT b and a LT EQ b are taken here
     * while a LT GT b is left for eqneExpr to read as not-equal.
     */
    public final GenericExpr ltgtExpr() throws RecognitionException {
        GenericExpr retval = null;

        GenericExpr v1 = null;

        DsjiOperator o = null;

        GenericExpr v2 = null;

        try {
            try {
                {
                    this.pushFollow(DsjiParser.FOLLOW_calcExpr_in_ltgtExpr1092);
                    v1 = this.calcExpr();

                    this.state._fsp--;

                    int alt17 = 2;
                    final int LA17_0 = this.input.LA(1);

                    // Worked case for a LT GT b: after calcExpr returns a, LA(1) is LT and LA(2)
                    // is GT, which is neither EQ nor an operand start. alt17 therefore stays 2 and
                    // a is returned, and eqneExpr later matches LT GT as NOTEQ.
                    if (LA17_0 == DsjiParser.GT
                        || LA17_0 == DsjiParser.LT
                        && (this.input.LA(2) == DsjiParser.EQ || this.input.LA(2) == DsjiParser.HASH
                            || this.input.LA(2) == DsjiParser.AT
                            || this.input.LA(2) == DsjiParser.PLUS
                            || this.input.LA(2) == DsjiParser.MINUS
                            || this.input.LA(2) == DsjiParser.INC
                            || this.input.LA(2) == DsjiParser.DEC
                            || this.input.LA(2) == DsjiParser.BANG
                            || this.input.LA(2) == DsjiParser.LPAREN
                            || this.input.LA(2) == DsjiParser.FALSE
                            || this.input.LA(2) == DsjiParser.NEW
                            || this.input.LA(2) == DsjiParser.NULL
                            || this.input.LA(2) == DsjiParser.TRUE
                            || this.input.LA(2) == DsjiParser.CHARACTER
                            || this.input.LA(2) == DsjiParser.QSTRING
                            || this.input.LA(2) == DsjiParser.INT
                            || this.input.LA(2) == DsjiParser.LONG
                            || this.input.LA(2) == DsjiParser.DECIMAL1
                            || this.input.LA(2) == DsjiParser.DECIMAL2
                            || this.input.LA(2) == DsjiParser.ID)) {
                        alt17 = 1;
                    }
                    switch (alt17) {
                        case 1:
                        {
                            this.pushFollow(DsjiParser.FOLLOW_ltgtOp_in_ltgtExpr1097);
                            o = this.ltgtOp();

                            this.state._fsp--;

                            this.pushFollow(DsjiParser.FOLLOW_calcExpr_in_ltgtExpr1101);
                            v2 = this.calcExpr();

                            this.state._fsp--;

                        }
                        break;

                    }

                    // As in eqneExpr, o records whether a comparison was parsed. A second
                    // comparison is not parsed at this level: in a LT b LT c the second LT is left
                    // for eqneExpr.
                    retval = o == null ? v1 : new DelegateCompare(v1, o, v2);
                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Additive level: multExpr operands joined by PLUS or MINUS are collected in source order and
     * handed to DelegateCalculation.getLeftAssocCalculation, which is called even for a single
     * operand. For a MINUS b PLUS c it receives [a, b, c] and [MINUS, PLUS]. Multiplication binds
     * tighter because each element is a whole multExpr.
     */
    public final GenericExpr calcExpr() throws RecognitionException {
        GenericExpr retval = null;

        GenericExpr e1 = null;
        DsjiOperator op = null;
        GenericExpr e2 = null;

        List<GenericExpr> exprList = Lists.newArrayList();
        List<DsjiOperator> opList = Lists.newArrayList();
        try {
            try {
                {
                    this.pushFollow(DsjiParser.FOLLOW_multExpr_in_calcExpr1128);
                    e1 = this.multExpr();

                    this.state._fsp--;

                    exprList.add(e1);
                    loop18: do {
                        int alt18 = 2;
                        final int LA18_0 = this.input.LA(1);

                        // A PLUS or MINUS between operands is always taken here as binary, so
                        // signedExpr only ever sees a sign at the start of an operand. In a MINUS
                        // MINUS b, the first MINUS is consumed by plusMinus and the second by
                        // posNeg inside the next signedExpr.
                        if (LA18_0 == DsjiParser.PLUS || LA18_0 == DsjiParser.MINUS) {
                            alt18 = 1;
                        }
                        switch (alt18) {
                            case 1:
                            {
                                this.pushFollow(DsjiParser.FOLLOW_plusMinus_in_calcExpr1135);
                                op = this.plusMinus();

                                this.state._fsp--;

                                this.pushFollow(DsjiParser.FOLLOW_multExpr_in_calcExpr1139);
                                e2 = this.multExpr();

                                this.state._fsp--;

                                opList.add(op);
                                exprList.add(e2);
                            }
                            break;

                            default:
                                break loop18;
                        }
                    } while (true);

                    retval = DelegateCalculation.getLeftAssocCalculation(exprList, opList);
                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Multiplicative level with the same list scheme: signedExpr operands joined by MULT, DIV or
     * MOD in source order. For a MULT b MOD c, getLeftAssocCalculation receives [a, b, c] and
     * [MULT, MOD].
     */
    public final GenericExpr multExpr() throws RecognitionException {
        GenericExpr retval = null;

        GenericExpr e1 = null;
        DsjiOperator op = null;
        GenericExpr e2 = null;

        List<GenericExpr> exprList = Lists.newArrayList();
        List<DsjiOperator> opList = Lists.newArrayList();
        try {
            try {
                {
                    this.pushFollow(DsjiParser.FOLLOW_signedExpr_in_multExpr1174);
                    e1 = this.signedExpr();

                    this.state._fsp--;

                    exprList.add(e1);
                    loop19: do {
                        int alt19 = 2;
                        final int LA19_0 = this.input.LA(1);

                        if (LA19_0 == DsjiParser.MULT || LA19_0 == DsjiParser.DIV || LA19_0 == DsjiParser.MOD) {
                            alt19 = 1;
                        }
                        switch (alt19) {
                            case 1:
                            {
                                this.pushFollow(DsjiParser.FOLLOW_multDiv_in_multExpr1181);
                                op = this.multDiv();

                                this.state._fsp--;

                                this.pushFollow(DsjiParser.FOLLOW_signedExpr_in_multExpr1185);
                                e2 = this.signedExpr();

                                this.state._fsp--;

                                opList.add(op);
                                exprList.add(e2);
                            }
                            break;

                            default:
                                break loop19;
                        }
                    } while (true);

                    retval = DelegateCalculation.getLeftAssocCalculation(exprList, opList);
                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Allows one optional PLUS or MINUS in front of a notExpr, recorded as POSITIVE or NEGATIVE.
     * notExpr cannot start with PLUS or MINUS, so two signs in a row fail at the inner rule, while
     * MINUS LPAREN MINUS x RPAREN parses because the parentheses start a new statement.
     */
    public final GenericExpr signedExpr() throws RecognitionException {
        GenericExpr retval = null;

        DsjiOperator s = null;

        GenericExpr n = null;

        try {
            try {
                {
                    int alt20 = 2;
                    final int LA20_0 = this.input.LA(1);

                    if (LA20_0 == DsjiParser.PLUS || LA20_0 == DsjiParser.MINUS) {
                        alt20 = 1;
                    }
                    switch (alt20) {
                        case 1:
                        {
                            this.pushFollow(DsjiParser.FOLLOW_posNeg_in_signedExpr1223);
                            s = this.posNeg();

                            this.state._fsp--;

                        }
                        break;

                    }

                    // Worked case: MINUS followed by the integer 5 yields a DelegateCalculation
                    // built from the literal 5, NEGATIVE and an IntegerLiteral(0), in that
                    // argument order. The integer 5 alone returns the literal node itself.
                    this.pushFollow(DsjiParser.FOLLOW_notExpr_in_signedExpr1229);
                    n = this.notExpr();

                    this.state._fsp--;

                    // a leading sign is expressed as a calculation with a zero literal
                    retval = s != null ? new DelegateCalculation(n, s, new IntegerLiteral(0)) : n;
                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Allows a single leading BANG, which wraps the decExpr result in a NotExpr. decExpr cannot
     * start with BANG, so BANG BANG x fails and has to be written with parentheses around the
     * inner negation.
     */
    public final GenericExpr notExpr() throws RecognitionException {
        GenericExpr retval = null;

        DsjiOperator n = null;

        GenericExpr p = null;

        try {
            try {
                {
                    int alt21 = 2;
                    final int LA21_0 = this.input.LA(1);

                    if (LA21_0 == DsjiParser.BANG) {
                        alt21 = 1;
                    }
                    switch (alt21) {
                        case 1:
                        {
                            this.pushFollow(DsjiParser.FOLLOW_notOp_in_notExpr1254);
                            n = this.notOp();

                            this.state._fsp--;

                        }
                        break;

                    }

                    this.pushFollow(DsjiParser.FOLLOW_decExpr_in_notExpr1260);
                    p = this.decExpr();

                    this.state._fsp--;

                    // NotExpr is built from the operand alone; the value returned by notOp only
                    // shows that a BANG was present.
                    retval = n != null ? new NotExpr(p) : p;
                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Handles decrement one level outside increment. A leading DEC wraps an incExpr in
     * IncDecExpr(PREDEC); otherwise an incExpr may be followed by one DEC, giving
     * IncDecExpr(POSTDEC). Two leading DECs fail, because incExpr cannot start with DEC.
     */
    public final GenericExpr decExpr() throws RecognitionException {
        GenericExpr retval = null;

        Token o = null;
        GenericExpr p = null;

        try {
            try {
                int alt23 = 2;
                final int LA23_0 = this.input.LA(1);

                // The second alternative's set is the atom starts plus AT, HASH and INC, since
                // incExpr takes a prefix increment. BANG, PLUS and MINUS are absent because they
                // belong to the notExpr and signedExpr levels above.
                if (LA23_0 == DsjiParser.HASH || LA23_0 == DsjiParser.AT || LA23_0 == DsjiParser.INC
                    || LA23_0 == DsjiParser.LPAREN
                    || LA23_0 == DsjiParser.FALSE
                    || LA23_0 == DsjiParser.NEW
                    || LA23_0 == DsjiParser.NULL
                    || LA23_0 == DsjiParser.TRUE
                    || LA23_0 == DsjiParser.CHARACTER
                    || LA23_0 == DsjiParser.QSTRING
                    || LA23_0 == DsjiParser.INT
                    || LA23_0 == DsjiParser.LONG
                    || LA23_0 == DsjiParser.DECIMAL1
                    || LA23_0 == DsjiParser.DECIMAL2
                    || LA23_0 == DsjiParser.ID) {
                    alt23 = 2;
                }
                else if (LA23_0 == DsjiParser.DEC) {
                    alt23 = 1;
                }
                else {
                    final NoViableAltException nvae =
                            new NoViableAltException("", 23, 0, this.input);

                    throw nvae;
                }
                switch (alt23) {
                    case 1:
                    {
                        this.match(this.input, DsjiParser.DEC, DsjiParser.FOLLOW_DEC_in_decExpr1282);
                        this.pushFollow(DsjiParser.FOLLOW_incExpr_in_decExpr1287);
                        p = this.incExpr();

                        this.state._fsp--;

                        // The prefix operand is an incExpr, so DEC INC x nests the increment
                        // inside: IncDecExpr(PREDEC, IncDecExpr(PREINC, x)).
                        retval = new IncDecExpr(DsjiOperator.PREDEC, p);
                    }
                    break;
                    case 2:
                    {
                        this.pushFollow(DsjiParser.FOLLOW_incExpr_in_decExpr1299);
                        p = this.incExpr();

                        this.state._fsp--;

                        int alt22 = 2;
                        final int LA22_0 = this.input.LA(1);

                        if (LA22_0 == DsjiParser.DEC) {
                            alt22 = 1;
                        }
                        switch (alt22) {
                            case 1:
                            {
                                o = (Token) this.match(this.input, DsjiParser.DEC, DsjiParser.FOLLOW_DEC_in_decExpr1303);

                            }
                            break;

                        }

                        // The matched DEC token is the postfix flag, because o is only assigned
                        // when a DEC followed the operand. x INC DEC therefore gives
                        // IncDecExpr(POSTDEC, IncDecExpr(POSTINC, x)), and without a DEC the
                        // incExpr result is returned unwrapped.
                        retval = (o != null ? o.getText() : null) != null ? new IncDecExpr(DsjiOperator.POSTDEC, p) : p;
                    }
                    break;

                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Mirrors decExpr for increment: a leading INC wraps a derefExpr in IncDecExpr(PREINC), or one
     * trailing INC after a derefExpr gives IncDecExpr(POSTINC). Only one increment per side is
     * accepted, so INC INC x fails at the inner derefExpr, which cannot start with INC.
     */
    public final GenericExpr incExpr() throws RecognitionException {
        GenericExpr retval = null;

        Token o = null;
        GenericExpr p = null;

        try {
            try {
                int alt25 = 2;
                final int LA25_0 = this.input.LA(1);

                if (LA25_0 == DsjiParser.HASH || LA25_0 == DsjiParser.AT || LA25_0 == DsjiParser.LPAREN
                    || LA25_0 == DsjiParser.FALSE
                    || LA25_0 == DsjiParser.NEW
                    || LA25_0 == DsjiParser.NULL
                    || LA25_0 == DsjiParser.TRUE
                    || LA25_0 == DsjiParser.CHARACTER
                    || LA25_0 == DsjiParser.QSTRING
                    || LA25_0 == DsjiParser.INT
                    || LA25_0 == DsjiParser.LONG
                    || LA25_0 == DsjiParser.DECIMAL1
                    || LA25_0 == DsjiParser.DECIMAL2
                    || LA25_0 == DsjiParser.ID) {
                    alt25 = 2;
                }
                else if (LA25_0 == DsjiParser.INC) {
                    alt25 = 1;
                }
                else {
                    final NoViableAltException nvae =
                            new NoViableAltException("", 25, 0, this.input);

                    throw nvae;
                }
                switch (alt25) {
                    case 1:
                    {
                        this.match(this.input, DsjiParser.INC, DsjiParser.FOLLOW_INC_in_incExpr1327);
                        this.pushFollow(DsjiParser.FOLLOW_derefExpr_in_incExpr1332);
                        p = this.derefExpr();

                        this.state._fsp--;

                        // The prefix operand is a derefExpr, so INC AT x gives IncDecExpr(PREINC,
                        // DerefExpr(1, x)).
                        retval = new IncDecExpr(DsjiOperator.PREINC, p);
                    }
                    break;
                    case 2:
                    {
                        this.pushFollow(DsjiParser.FOLLOW_derefExpr_in_incExpr1344);
                        p = this.derefExpr();

                        this.state._fsp--;

                        int alt24 = 2;
                        final int LA24_0 = this.input.LA(1);

                        if (LA24_0 == DsjiParser.INC) {
                            alt24 = 1;
                        }
                        switch (alt24) {
                            case 1:
                            {
                                o = (Token) this.match(this.input, DsjiParser.INC, DsjiParser.FOLLOW_INC_in_incExpr1348);

                            }
                            break;

                        }

                        retval = (o != null ? o.getText() : null) != null ? new IncDecExpr(DsjiOperator.POSTINC, p) : p;
                    }
                    break;

                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Counts one or more leading AT tokens and wraps the computedExpr that follows in a DerefExpr
     * carrying that count, so AT AT x gives DerefExpr(2, x). The count applies to the whole
     * computedExpr, including any reference chain after it.
     */
    public final GenericExpr derefExpr() throws RecognitionException {
        GenericExpr retval = null;

        List<String> at = null;
        GenericExpr p = null;

        try {
            try {
                {
                    int alt26 = 2;
                    final int LA26_0 = this.input.LA(1);

                    if (LA26_0 == DsjiParser.AT) {
                        alt26 = 1;
                    }
                    switch (alt26) {
                        case 1:
                        {
                            this.pushFollow(DsjiParser.FOLLOW_defrefList_in_derefExpr1369);
                            at = this.defrefList();

                            this.state._fsp--;

                        }
                        break;

                    }

                    this.pushFollow(DsjiParser.FOLLOW_computedExpr_in_derefExpr1374);
                    p = this.computedExpr();

                    this.state._fsp--;

                    // at is null when no AT was present, so the null check, not the size, decides
                    // whether to wrap; at.size() then equals the number of AT tokens.
                    retval = at == null ? p : new DerefExpr(at.size(), p);
                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    public final List<String> defrefList() throws RecognitionException {
        List<String> retval = null;

        // one placeholder entry per AT token; only the count is used
        retval = Lists.newArrayList();
        try {
            try {
                {
                    this.match(this.input, DsjiParser.AT, DsjiParser.FOLLOW_AT_in_defrefList1396);
                    retval.add(null);
                    loop27: do {
                        int alt27 = 2;
                        final int LA27_0 = this.input.LA(1);

                        // The loop runs while further AT tokens follow directly, so the list size
                        // is the number of consecutive ATs, at least one because the first is
                        // matched unconditionally.
                        if (LA27_0 == DsjiParser.AT) {
                            alt27 = 1;
                        }
                        switch (alt27) {
                            case 1:
                            {
                                this.match(this.input, DsjiParser.AT, DsjiParser.FOLLOW_AT_in_defrefList1401);
                                retval.add(null);
                            }
                            break;

                            default:
                                break loop27;
                        }
                    } while (true);

                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Builds a value followed by an optional chain of attribute, method and index references. HASH
     * starts a lambda or method pointer. Atom starts go through castExpr, and when a DOT or LBRACE
     * follows, the whole chain from computedReferenceSeq is wrapped together with the base in one
     * ComputedExpr. For x DOT y DOT f LPAREN RPAREN LBRACE 0 RBRACE, the list holds attribute y,
     * method f with null arguments, and index 0.
     */
    public final GenericExpr computedExpr() throws RecognitionException {
        GenericExpr retval = null;

        GenericExpr base = null;
        List<ComputedReference> m = null;

        LambdaExpr le = null;

        try {
            try {
                int alt29 = 2;
                final int LA29_0 = this.input.LA(1);

                if (LA29_0 == DsjiParser.HASH) {
                    alt29 = 2;
                }
                else if (LA29_0 == DsjiParser.LPAREN || LA29_0 == DsjiParser.FALSE
                    || LA29_0 == DsjiParser.NEW
                    || LA29_0 == DsjiParser.NULL
                    || LA29_0 == DsjiParser.TRUE
                    || LA29_0 == DsjiParser.CHARACTER
                    || LA29_0 == DsjiParser.QSTRING
                    || LA29_0 == DsjiParser.INT
                    || LA29_0 == DsjiParser.LONG
                    || LA29_0 == DsjiParser.DECIMAL1
                    || LA29_0 == DsjiParser.DECIMAL2
                    || LA29_0 == DsjiParser.ID) {
                    alt29 = 1;
                }
                else {
                    final NoViableAltException nvae =
                            new NoViableAltException("", 29, 0, this.input);

                    throw nvae;
                }
                switch (alt29) {
                    case 1:
                    {
                        this.pushFollow(DsjiParser.FOLLOW_castExpr_in_computedExpr1424);
                        base = this.castExpr();

                        this.state._fsp--;

                        int alt28 = 2;
                        final int LA28_0 = this.input.LA(1);

                        // A chain can only start with DOT or LBRACE. A call directly after an
                        // identifier is handled inside atomExpr, so LPAREN after any other atom is
                        // left for the caller.
                        if (LA28_0 == DsjiParser.DOT || LA28_0 == DsjiParser.LBRACE) {
                            alt28 = 1;
                        }
                        switch (alt28) {
                            case 1:
                            {
                                this.pushFollow(DsjiParser.FOLLOW_computedReferenceSeq_in_computedExpr1429);
                                m = this.computedReferenceSeq();

                                this.state._fsp--;

                            }
                            break;

                        }

                        retval = m == null ? base : new ComputedExpr(base, m);
                    }
                    break;
                    case 2:
                    {
                        this.pushFollow(DsjiParser.FOLLOW_lambdaExpr_in_computedExpr1442);
                        le = this.lambdaExpr();

                        this.state._fsp--;

                        // A lambda or method pointer is returned with no reference chain and no
                        // cast, since castExpr is never reached on the HASH path.
                        retval = le;
                    }
                    break;

                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Reads an optional cast prefix LPAREN id RPAREN and attaches the type name to the following
     * atom with setCastName, returning that same atom node rather than a new one. The prefix
     * applies to the atom, and the reference chain is added later in computedExpr, so LPAREN Foo
     * RPAREN x DOT y casts x, not x DOT y.
     */
    public final GenericExpr castExpr() throws RecognitionException {
        GenericExpr retval = null;

        String c = null;
        GenericExpr n = null;

        try {
            try {
                {
                    // "(id)" followed by an atom is read as a cast
                    int alt30 = 2;
                    final int LA30_0 = this.input.LA(1);

                    if (LA30_0 == DsjiParser.LPAREN) {
                        final int LA30_1 = this.input.LA(2);

                        if (LA30_1 == DsjiParser.ID) {
                            final int LA30_2 = this.input.LA(3);

                            if (LA30_2 == DsjiParser.RPAREN) {
                                final int LA30_3 = this.input.LA(4);

                                // The fourth token must be able to start an atom. HASH, AT, PLUS,
                                // MINUS, BANG, INC and DEC are not listed, so LPAREN T RPAREN
                                // MINUS 1 is not a cast: alt30 stays 2, the LPAREN is left for
                                // atomExpr's parenthesised form, and the result is T minus 1.
                                if (LA30_3 == DsjiParser.LPAREN
                                    || LA30_3 == DsjiParser.FALSE
                                    || LA30_3 == DsjiParser.NEW
                                    || LA30_3 == DsjiParser.NULL
                                    || LA30_3 == DsjiParser.TRUE
                                    || LA30_3 == DsjiParser.CHARACTER
                                    || LA30_3 == DsjiParser.QSTRING
                                    || LA30_3 == DsjiParser.INT
                                    || LA30_3 == DsjiParser.LONG
                                    || LA30_3 == DsjiParser.DECIMAL1
                                    || LA30_3 == DsjiParser.DECIMAL2
                                    || LA30_3 == DsjiParser.ID) {
                                    alt30 = 1;
                                }
                            }
                        }
                    }
                    switch (alt30) {
                        case 1:
                        {
                            this.match(this.input, DsjiParser.LPAREN, DsjiParser.FOLLOW_LPAREN_in_castExpr1465);
                            this.pushFollow(DsjiParser.FOLLOW_id_in_castExpr1469);
                            c = this.id();

                            this.state._fsp--;

                            this.match(this.input, DsjiParser.RPAREN, DsjiParser.FOLLOW_RPAREN_in_castExpr1471);

                        }
                        break;

                    }

                    this.pushFollow(DsjiParser.FOLLOW_atomExpr_in_castExpr1477);
                    n = this.atomExpr();

                    this.state._fsp--;

                    retval = n;
                    // c is only non-null after the cast prefix matched, so an uncast atom is
                    // returned untouched.
                    if (c != null) {
                        retval.setCastName(c);
                    }
                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Parses the innermost operand by looking at a single token: a literal, an identifier that may
     * be a call, NEW for objects and arrays, or a parenthesised statement. Each literal kind has
     * its own rule; the other cases build their node here.
     */
    public final GenericExpr atomExpr() throws RecognitionException {
        GenericExpr retval = null;

        Token p = null;
        GenericExpr nl = null;
        GenericExpr bl = null;
        GenericExpr cl = null;
        GenericExpr sl = null;
        GenericExpr il = null;
        GenericExpr ll = null;
        GenericExpr dl = null;
        String n = null;
        List<GenericExpr> el = null;
        GenericExpr e = null;
        GenericExpr s = null;

        try {
            try {
                int alt35 = 10;
                // FALSE and TRUE share one alternative, as do DECIMAL1 and DECIMAL2. HASH, AT and
                // operators are rejected here because outer rules handle them before reaching this
                // point.
                switch (this.input.LA(1)) {
                    case NULL: {
                        alt35 = 1;
                    }
                    break;
                    case FALSE:
                    case TRUE: {
                        alt35 = 2;
                    }
                    break;
                    case CHARACTER: {
                        alt35 = 3;
                    }
                    break;
                    case QSTRING: {
                        alt35 = 4;
                    }
                    break;
                    case INT: {
                        alt35 = 5;
                    }
                    break;
                    case LONG: {
                        alt35 = 6;
                    }
                    break;
                    case DECIMAL1:
                    case DECIMAL2: {
                        alt35 = 7;
                    }
                    break;
                    case ID: {
                        alt35 = 8;
                    }
                    break;
                    case NEW: {
                        alt35 = 9;
                    }
                    break;
                    case LPAREN: {
                        alt35 = 10;
                    }
                    break;
                    default:
                        final NoViableAltException nvae =
                                new NoViableAltException("", 35, 0, this.input);

                        throw nvae;
                }

                switch (alt35) {
                    case 1:
                    {
                        this.pushFollow(DsjiParser.FOLLOW_nullLiteral_in_atomExpr1497);
                        nl = this.nullLiteral();

                        this.state._fsp--;

                        retval = nl;
                    }
                    break;
                    case 2:
                    {
                        this.pushFollow(DsjiParser.FOLLOW_boolLiteral_in_atomExpr1509);
                        bl = this.boolLiteral();

                        this.state._fsp--;

                        retval = bl;
                    }
                    break;
                    case 3:
                    {
                        this.pushFollow(DsjiParser.FOLLOW_charLiteral_in_atomExpr1521);
                        cl = this.charLiteral();

                        this.state._fsp--;

                        retval = cl;
                    }
                    break;
                    case 4:
                    {
                        this.pushFollow(DsjiParser.FOLLOW_stringLiteral_in_atomExpr1533);
                        sl = this.stringLiteral();

                        this.state._fsp--;

                        retval = sl;
                    }
                    break;
                    case 5:
                    {
                        this.pushFollow(DsjiParser.FOLLOW_integerLiteral_in_atomExpr1545);
                        il = this.integerLiteral();

                        this.state._fsp--;

                        retval = il;
                    }
                    break;
                    case 6:
                    {
                        this.pushFollow(DsjiParser.FOLLOW_longLiteral_in_atomExpr1558);
                        ll = this.longLiteral();

                        this.state._fsp--;

                        retval = ll;
                    }
                    break;
                    case 7:
                    {
                        this.pushFollow(DsjiParser.FOLLOW_decimalLiteral_in_atomExpr1571);
                        dl = this.decimalLiteral();

                        this.state._fsp--;

                        retval = dl;
                    }
                    break;
                    case 8:
                    {
                        this.pushFollow(DsjiParser.FOLLOW_id_in_atomExpr1584);
                        n = this.id();

                        this.state._fsp--;

                        int alt32 = 2;
                        final int LA32_0 = this.input.LA(1);

                        // An identifier followed by LPAREN is a call. ID LPAREN RPAREN gives a
                        // LambdaInvoke with null arguments, ID LPAREN a COMMA b RPAREN gives it
                        // the list [a, b], and a lone identifier becomes a NamedReference.
                        if (LA32_0 == DsjiParser.LPAREN) {
                            alt32 = 1;
                        }
                        switch (alt32) {
                            case 1:
                            {
                                {
                                    p = (Token) this.match(this.input, DsjiParser.LPAREN, DsjiParser.FOLLOW_LPAREN_in_atomExpr1589);
                                    int alt31 = 2;
                                    final int LA31_0 = this.input.LA(1);

                                    if (LA31_0 == DsjiParser.HASH || LA31_0 == DsjiParser.AT
                                        || LA31_0 == DsjiParser.PLUS
                                        || LA31_0 == DsjiParser.MINUS
                                        || LA31_0 == DsjiParser.INC
                                        || LA31_0 == DsjiParser.DEC
                                        || LA31_0 == DsjiParser.BANG
                                        || LA31_0 == DsjiParser.LPAREN
                                        || LA31_0 == DsjiParser.FALSE
                                        || LA31_0 == DsjiParser.NEW
                                        || LA31_0 == DsjiParser.NULL
                                        || LA31_0 == DsjiParser.TRUE
                                        || LA31_0 == DsjiParser.CHARACTER
                                        || LA31_0 == DsjiParser.QSTRING
                                        || LA31_0 == DsjiParser.INT
                                        || LA31_0 == DsjiParser.LONG
                                        || LA31_0 == DsjiParser.DECIMAL1
                                        || LA31_0 == DsjiParser.DECIMAL2
                                        || LA31_0 == DsjiParser.ID) {
                                        alt31 = 1;
                                    }
                                    switch (alt31) {
                                        case 1:
                                        {
                                            this.pushFollow(DsjiParser.FOLLOW_exprList_in_atomExpr1593);
                                            el = this.exprList();

                                            this.state._fsp--;

                                        }
                                        break;

                                    }

                                    this.match(this.input, DsjiParser.RPAREN, DsjiParser.FOLLOW_RPAREN_in_atomExpr1596);
                                }

                            }
                            break;

                        }

                        // p holds the matched LPAREN and is non-null only on the call path, which
                        // is how LambdaInvoke is chosen over NamedReference.
                        retval = p == null ? new NamedReference(n) : new LambdaInvoke(n, el);
                    }
                    break;
                    case 9:
                    {
                        // After NEW and the type name, LPAREN picks a constructor call. LBRACE
                        // needs a second token: an operand start means a sized array, and RBRACE
                        // means an array with initial elements. Anything else, including a type
                        // name with nothing after it, throws NoViableAltException.
                        this.match(this.input, DsjiParser.NEW, DsjiParser.FOLLOW_NEW_in_atomExpr1607);
                        this.pushFollow(DsjiParser.FOLLOW_id_in_atomExpr1611);
                        n = this.id();

                        this.state._fsp--;

                        int alt34 = 3;
                        switch (this.input.LA(1)) {
                            case LPAREN: {
                                alt34 = 1;
                            }
                            break;
                            case LBRACE: {
                                switch (this.input.LA(2)) {
                                    case HASH:
                                    case AT:
                                    case PLUS:
                                    case MINUS:
                                    case INC:
                                    case DEC:
                                    case BANG:
                                    case LPAREN:
                                    case FALSE:
                                    case NEW:
                                    case NULL:
                                    case TRUE:
                                    case CHARACTER:
                                    case QSTRING:
                                    case INT:
                                    case LONG:
                                    case DECIMAL1:
                                    case DECIMAL2:
                                    case ID: {
                                        alt34 = 2;
                                    }
                                    break;
                                    case RBRACE: {
                                        alt34 = 3;
                                    }
                                    break;
                                    default:
                                        final NoViableAltException nvae =
                                                new NoViableAltException("", 34, 2, this.input);

                                        throw nvae;
                                }

                            }
                            break;
                            default:
                                final NoViableAltException nvae =
                                        new NoViableAltException("", 34, 0, this.input);

                                throw nvae;
                        }

                        switch (alt34) {
                            case 1:
                            {
                                this.match(this.input, DsjiParser.LPAREN, DsjiParser.FOLLOW_LPAREN_in_atomExpr1619);
                                int alt33 = 2;
                                final int LA33_0 = this.input.LA(1);

                                if (LA33_0 == DsjiParser.HASH || LA33_0 == DsjiParser.AT
                                    || LA33_0 == DsjiParser.PLUS
                                    || LA33_0 == DsjiParser.MINUS
                                    || LA33_0 == DsjiParser.INC
                                    || LA33_0 == DsjiParser.DEC
                                    || LA33_0 == DsjiParser.BANG
                                    || LA33_0 == DsjiParser.LPAREN
                                    || LA33_0 == DsjiParser.FALSE
                                    || LA33_0 == DsjiParser.NEW
                                    || LA33_0 == DsjiParser.NULL
                                    || LA33_0 == DsjiParser.TRUE
                                    || LA33_0 == DsjiParser.CHARACTER
                                    || LA33_0 == DsjiParser.QSTRING
                                    || LA33_0 == DsjiParser.INT
                                    || LA33_0 == DsjiParser.LONG
                                    || LA33_0 == DsjiParser.DECIMAL1
                                    || LA33_0 == DsjiParser.DECIMAL2
                                    || LA33_0 == DsjiParser.ID) {
                                    alt33 = 1;
                                }
                                switch (alt33) {
                                    case 1:
                                    {
                                        this.pushFollow(DsjiParser.FOLLOW_exprList_in_atomExpr1623);
                                        el = this.exprList();

                                        this.state._fsp--;

                                    }
                                    break;

                                }

                                this.match(this.input, DsjiParser.RPAREN, DsjiParser.FOLLOW_RPAREN_in_atomExpr1626);
                                // el stays null when the parentheses are empty and holds the
                                // arguments otherwise.
                                retval = new ConstructorExpr(n, el);
                            }

                            break;
                            case 2:
                            {
                                {
                                    this.match(this.input, DsjiParser.LBRACE, DsjiParser.FOLLOW_LBRACE_in_atomExpr1637);
                                    // The size is a calcExpr, the additive level, so arithmetic is
                                    // allowed there but a comparison or ternary needs inner
                                    // parentheses. The third ArrayCreateExpr argument is always
                                    // null on this path.
                                    this.pushFollow(DsjiParser.FOLLOW_calcExpr_in_atomExpr1641);
                                    e = this.calcExpr();

                                    this.state._fsp--;

                                    this.match(this.input, DsjiParser.RBRACE, DsjiParser.FOLLOW_RBRACE_in_atomExpr1643);
                                    retval = new ArrayCreateExpr(n, e, null);
                                }

                            }

                            break;
                            case 3:
                            {
                                {
                                    // Element form: NEW T LBRACE RBRACE LCURLY list RCURLY. The
                                    // list goes through exprList, so it needs at least one
                                    // element, and empty curly braces fail.
                                    this.match(this.input, DsjiParser.LBRACE, DsjiParser.FOLLOW_LBRACE_in_atomExpr1654);
                                    this.match(this.input, DsjiParser.RBRACE, DsjiParser.FOLLOW_RBRACE_in_atomExpr1656);
                                    this.match(this.input, DsjiParser.LCURLY, DsjiParser.FOLLOW_LCURLY_in_atomExpr1658);
                                    this.pushFollow(DsjiParser.FOLLOW_exprList_in_atomExpr1662);
                                    el = this.exprList();

                                    this.state._fsp--;

                                    this.match(this.input, DsjiParser.RCURLY, DsjiParser.FOLLOW_RCURLY_in_atomExpr1664);
                                    retval = new ArrayCreateWithElementsExpr(n, el);
                                }

                            }
                            break;

                        }
                    }
                    break;
                    case 10:
                    {
                        // Parentheses hold a whole singleStmt rather than only an expr, so an
                        // assignment such as LPAREN x EQ 1 RPAREN, or a return, parses inside them
                        // and is wrapped in a ParenExpr. castExpr has already ruled out a cast for
                        // this LPAREN.
                        this.match(this.input, DsjiParser.LPAREN, DsjiParser.FOLLOW_LPAREN_in_atomExpr1676);
                        this.pushFollow(DsjiParser.FOLLOW_singleStmt_in_atomExpr1680);
                        s = this.singleStmt();

                        this.state._fsp--;

                        this.match(this.input, DsjiParser.RPAREN, DsjiParser.FOLLOW_RPAREN_in_atomExpr1682);
                        retval = new ParenExpr(s);
                    }
                    break;

                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e1) {
            throw e1;
        }
        return retval;
    }

    /**
     * Parses the two HASH forms. HASH LCURLY, optional parameters with an arrow, a stmtList and
     * RCURLY build a LambdaBody; HASH id followed by one or more references builds a
     * MethodPointer. The second token decides, and HASH followed by anything else throws.
     */
    public final LambdaExpr lambdaExpr() throws RecognitionException {
        LambdaExpr retval = null;

        List<LambdaBody.LambdaParam> p = null;
        List<GenericExpr> s = null;
        String n = null;
        List<ComputedReference> c = null;

        try {
            try {
                int alt37 = 2;
                final int LA37_0 = this.input.LA(1);

                if (LA37_0 == DsjiParser.HASH) {
                    final int LA37_1 = this.input.LA(2);

                    if (LA37_1 == DsjiParser.LCURLY) {
                        alt37 = 1;
                    }
                    else if (LA37_1 == DsjiParser.ID) {
                        alt37 = 2;
                    }
                    else {
                        final NoViableAltException nvae =
                                new NoViableAltException("", 37, 1, this.input);

                        throw nvae;
                    }
                }
                else {
                    final NoViableAltException nvae =
                            new NoViableAltException("", 37, 0, this.input);

                    throw nvae;
                }
                switch (alt37) {
                    case 1:
                    {
                        this.match(this.input, DsjiParser.HASH, DsjiParser.FOLLOW_HASH_in_lambdaExpr1703);
                        this.match(this.input, DsjiParser.LCURLY, DsjiParser.FOLLOW_LCURLY_in_lambdaExpr1705);
                        int alt36 = 2;
                        final int LA36_0 = this.input.LA(1);

                        // Parameters are only present when the body opens with ID ID (a typed
                        // parameter), ID MINUS GT (one parameter and the arrow) or ID COMMA (a
                        // list). HASH LCURLY a MINUS b SEMI RCURLY therefore has no parameters and
                        // a MINUS b is the body, because the third token is not GT.
                        if (LA36_0 == DsjiParser.ID) {
                            final int LA36_1 = this.input.LA(2);

                            if (LA36_1 == DsjiParser.ID) {
                                alt36 = 1;
                            }
                            else if (LA36_1 == DsjiParser.MINUS) {
                                final int LA36_3 = this.input.LA(3);

                                if (LA36_3 == DsjiParser.GT) {
                                    alt36 = 1;
                                }
                            }
                            else if (LA36_1 == DsjiParser.COMMA) {
                                alt36 = 1;
                            }
                        }
                        switch (alt36) {
                            case 1:
                            {
                                this.pushFollow(DsjiParser.FOLLOW_lambdaParams_in_lambdaExpr1709);
                                p = this.lambdaParams();

                                this.state._fsp--;

                            }
                            break;

                        }

                        // The body is a stmtList, so it needs at least one statement, and each
                        // simple statement is closed by a SEMI; p stays null for a body without
                        // parameters.
                        this.pushFollow(DsjiParser.FOLLOW_stmtList_in_lambdaExpr1714);
                        s = this.stmtList();

                        this.state._fsp--;

                        this.match(this.input, DsjiParser.RCURLY, DsjiParser.FOLLOW_RCURLY_in_lambdaExpr1716);

                        retval = new LambdaBody(p, s);
                    }
                    break;
                    case 2:
                    {
                        // Method pointer form: after the identifier, computedReferenceSeq requires
                        // at least one DOT or LBRACE reference, so HASH foo alone fails.
                        this.match(this.input, DsjiParser.HASH, DsjiParser.FOLLOW_HASH_in_lambdaExpr1723);
                        this.pushFollow(DsjiParser.FOLLOW_id_in_lambdaExpr1727);
                        n = this.id();

                        this.state._fsp--;

                        this.pushFollow(DsjiParser.FOLLOW_computedReferenceSeq_in_lambdaExpr1731);
                        c = this.computedReferenceSeq();

                        this.state._fsp--;

                        retval = new MethodPointer(n, c);
                    }
                    break;

                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Parses the parameter list and the arrow, written as MINUS then GT as two separate tokens,
     * and returns only the list.
     */
    public final List<LambdaBody.LambdaParam> lambdaParams() throws RecognitionException {
        List<LambdaBody.LambdaParam> retval = null;

        List<LambdaBody.LambdaParam> lal = null;

        try {
            try {
                {
                    this.pushFollow(DsjiParser.FOLLOW_lambdaParamList_in_lambdaParams1752);
                    lal = this.lambdaParamList();

                    this.state._fsp--;

                    this.match(this.input, DsjiParser.MINUS, DsjiParser.FOLLOW_MINUS_in_lambdaParams1754);
                    this.match(this.input, DsjiParser.GT, DsjiParser.FOLLOW_GT_in_lambdaParams1756);

                    retval = lal;
                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * One or more lambdaParam entries separated by COMMA, in source order; a COMMA must be
     * followed by another parameter.
     */
    public final List<LambdaBody.LambdaParam> lambdaParamList() throws RecognitionException {
        List<LambdaBody.LambdaParam> retval = null;

        LambdaBody.LambdaParam e1 = null;
        LambdaBody.LambdaParam e2 = null;

        retval = Lists.newArrayList();
        try {
            try {
                {
                    this.pushFollow(DsjiParser.FOLLOW_lambdaParam_in_lambdaParamList1781);
                    e1 = this.lambdaParam();

                    this.state._fsp--;

                    retval.add(e1);
                    loop38: do {
                        int alt38 = 2;
                        final int LA38_0 = this.input.LA(1);

                        if (LA38_0 == DsjiParser.COMMA) {
                            alt38 = 1;
                        }
                        switch (alt38) {
                            case 1:
                            {
                                this.match(this.input, DsjiParser.COMMA, DsjiParser.FOLLOW_COMMA_in_lambdaParamList1786);
                                this.pushFollow(DsjiParser.FOLLOW_lambdaParam_in_lambdaParamList1790);
                                e2 = this.lambdaParam();

                                this.state._fsp--;

                                retval.add(e2);
                            }
                            break;

                            default:
                                break loop38;
                        }
                    } while (true);

                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * A parameter is an optional type followed by a name. Two identifiers in a row are read as
     * type then name, and a single identifier is a name with a null type. For Foo a COMMA b, the
     * list receives (Foo, a) and (null, b).
     */
    public final LambdaBody.LambdaParam lambdaParam() throws RecognitionException {
        LambdaBody.LambdaParam retval = null;

        String t = null;
        String v = null;

        try {
            try {
                {
                    int alt39 = 2;
                    final int LA39_0 = this.input.LA(1);

                    if (LA39_0 == DsjiParser.ID) {
                        final int LA39_1 = this.input.LA(2);

                        if (LA39_1 == DsjiParser.ID) {
                            alt39 = 1;
                        }
                    }
                    switch (alt39) {
                        case 1:
                        {
                            this.pushFollow(DsjiParser.FOLLOW_id_in_lambdaParam1809);
                            t = this.id();

                            this.state._fsp--;

                        }
                        break;

                    }

                    this.pushFollow(DsjiParser.FOLLOW_id_in_lambdaParam1814);
                    v = this.id();

                    this.state._fsp--;

                    retval = new LambdaBody.LambdaParam(t, v);
                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * One or more references, gathered in source order while the next token is DOT or LBRACE. It
     * is used after an atom in computedExpr and after the name in a method pointer.
     */
    public final List<ComputedReference> computedReferenceSeq() throws RecognitionException {
        List<ComputedReference> retval = null;

        ComputedReference a1 = null;
        ComputedReference a2 = null;

        retval = Lists.newArrayList();
        try {
            try {
                {
                    this.pushFollow(DsjiParser.FOLLOW_computedReference_in_computedReferenceSeq1842);
                    a1 = this.computedReference();

                    this.state._fsp--;

                    retval.add(a1);
                    loop40: do {
                        int alt40 = 2;
                        final int LA40_0 = this.input.LA(1);

                        if (LA40_0 == DsjiParser.DOT || LA40_0 == DsjiParser.LBRACE) {
                            alt40 = 1;
                        }
                        switch (alt40) {
                            case 1:
                            {
                                this.pushFollow(DsjiParser.FOLLOW_computedReference_in_computedReferenceSeq1849);
                                a2 = this.computedReference();

                                this.state._fsp--;

                                retval.add(a2);
                            }
                            break;

                            default:
                                break loop40;
                        }
                    } while (true);

                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Parses one link of a reference chain: DOT id gives an AttributeReference, DOT id with a
     * parenthesised argument list gives a MethodReference, and LBRACE calcExpr RBRACE gives an
     * ArrayIndexReference.
     */
    public final ComputedReference computedReference() throws RecognitionException {
        ComputedReference retval = null;

        Token p = null;
        String n = null;
        List<GenericExpr> el = null;
        GenericExpr e = null;

        try {
            try {
                int alt43 = 2;
                final int LA43_0 = this.input.LA(1);

                if (LA43_0 == DsjiParser.DOT) {
                    alt43 = 1;
                }
                else if (LA43_0 == DsjiParser.LBRACE) {
                    alt43 = 2;
                }
                else {
                    final NoViableAltException nvae =
                            new NoViableAltException("", 43, 0, this.input);

                    throw nvae;
                }
                switch (alt43) {
                    case 1:
                    {
                        this.match(this.input, DsjiParser.DOT, DsjiParser.FOLLOW_DOT_in_computedReference1866);
                        this.pushFollow(DsjiParser.FOLLOW_id_in_computedReference1870);
                        n = this.id();

                        this.state._fsp--;

                        int alt42 = 2;
                        final int LA42_0 = this.input.LA(1);

                        if (LA42_0 == DsjiParser.LPAREN) {
                            alt42 = 1;
                        }
                        switch (alt42) {
                            case 1:
                            {
                                {
                                    p = (Token) this.match(this.input, DsjiParser.LPAREN, DsjiParser.FOLLOW_LPAREN_in_computedReference1875);
                                    int alt41 = 2;
                                    final int LA41_0 = this.input.LA(1);

                                    if (LA41_0 == DsjiParser.HASH || LA41_0 == DsjiParser.AT
                                        || LA41_0 == DsjiParser.PLUS
                                        || LA41_0 == DsjiParser.MINUS
                                        || LA41_0 == DsjiParser.INC
                                        || LA41_0 == DsjiParser.DEC
                                        || LA41_0 == DsjiParser.BANG
                                        || LA41_0 == DsjiParser.LPAREN
                                        || LA41_0 == DsjiParser.FALSE
                                        || LA41_0 == DsjiParser.NEW
                                        || LA41_0 == DsjiParser.NULL
                                        || LA41_0 == DsjiParser.TRUE
                                        || LA41_0 == DsjiParser.CHARACTER
                                        || LA41_0 == DsjiParser.QSTRING
                                        || LA41_0 == DsjiParser.INT
                                        || LA41_0 == DsjiParser.LONG
                                        || LA41_0 == DsjiParser.DECIMAL1
                                        || LA41_0 == DsjiParser.DECIMAL2
                                        || LA41_0 == DsjiParser.ID) {
                                        alt41 = 1;
                                    }
                                    switch (alt41) {
                                        case 1:
                                        {
                                            this.pushFollow(DsjiParser.FOLLOW_exprList_in_computedReference1879);
                                            el = this.exprList();

                                            this.state._fsp--;

                                        }
                                        break;

                                    }

                                    this.match(this.input, DsjiParser.RPAREN, DsjiParser.FOLLOW_RPAREN_in_computedReference1882);
                                }

                            }
                            break;

                        }

                        // p holds the LPAREN only on the method path, so DOT f gives an attribute,
                        // while DOT f LPAREN RPAREN gives a method reference with null arguments.
                        retval = p == null ? new AttributeReference(n) : new MethodReference(n, el);
                    }
                    break;
                    case 2:
                    {
                        // The index is a calcExpr, so it may contain arithmetic, but a comparison
                        // inside it needs parentheses.
                        this.match(this.input, DsjiParser.LBRACE, DsjiParser.FOLLOW_LBRACE_in_computedReference1891);
                        this.pushFollow(DsjiParser.FOLLOW_calcExpr_in_computedReference1895);
                        e = this.calcExpr();

                        this.state._fsp--;

                        this.match(this.input, DsjiParser.RBRACE, DsjiParser.FOLLOW_RBRACE_in_computedReference1897);

                        retval = new ArrayIndexReference(e);
                    }
                    break;

                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e1) {
            throw e1;
        }
        return retval;
    }

    /**
     * Returns the shared NullLiteral.aNull instead of a new node, so every null literal in a parse
     * is the same object.
     */
    public final GenericExpr nullLiteral() throws RecognitionException {
        GenericExpr retval = null;

        try {
            try {
                {
                    this.match(this.input, DsjiParser.NULL, DsjiParser.FOLLOW_NULL_in_nullLiteral1928);

                    retval = NullLiteral.aNull;

                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Maps TRUE and FALSE to the shared BooleanLiteral.aTrue and aFalse instances rather than
     * building new nodes.
     */
    public final GenericExpr boolLiteral() throws RecognitionException {
        GenericExpr retval = null;

        Token t = null;
        Token f = null;

        try {
            try {
                int alt44 = 2;
                final int LA44_0 = this.input.LA(1);

                if (LA44_0 == DsjiParser.FALSE) {
                    alt44 = 2;
                }
                else if (LA44_0 == DsjiParser.TRUE) {
                    alt44 = 1;
                }
                else {
                    final NoViableAltException nvae =
                            new NoViableAltException("", 44, 0, this.input);

                    throw nvae;
                }
                switch (alt44) {
                    case 1:
                    {
                        t = (Token) this.match(this.input, DsjiParser.TRUE, DsjiParser.FOLLOW_TRUE_in_boolLiteral1951);

                        retval = BooleanLiteral.aTrue;

                    }
                    break;
                    case 2:
                    {
                        f = (Token) this.match(this.input, DsjiParser.FALSE, DsjiParser.FOLLOW_FALSE_in_boolLiteral1964);

                        retval = BooleanLiteral.aFalse;

                    }
                    break;

                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Builds a CharacterLiteral from the CHARACTER token's text exactly as the stream delivered
     * it; no unquoting or escape handling happens in this method.
     */
    public final GenericExpr charLiteral() throws RecognitionException {
        GenericExpr retval = null;

        Token v = null;

        try {
            try {
                {
                    v = (Token) this.match(this.input, DsjiParser.CHARACTER, DsjiParser.FOLLOW_CHARACTER_in_charLiteral1987);

                    retval = new CharacterLiteral(v != null ? v.getText() : null);

                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Builds a StringLiteral from the QSTRING token's text as delivered; no unquoting or escape
     * handling happens in this method.
     */
    public final GenericExpr stringLiteral() throws RecognitionException {
        GenericExpr retval = null;

        Token v = null;

        try {
            try {
                {
                    v = (Token) this.match(this.input, DsjiParser.QSTRING, DsjiParser.FOLLOW_QSTRING_in_stringLiteral2009);

                    retval = new StringLiteral(v != null ? v.getText() : null);

                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Passes the INT token's text to IntegerLiteral unconverted; no numeric parsing or range check
     * happens in this method.
     */
    public final GenericExpr integerLiteral() throws RecognitionException {
        GenericExpr retval = null;

        Token v = null;

        try {
            try {
                {
                    v = (Token) this.match(this.input, DsjiParser.INT, DsjiParser.FOLLOW_INT_in_integerLiteral2033);

                    retval = new IntegerLiteral(v != null ? v.getText() : null);

                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Passes the LONG token's text to LongLiteral unconverted, like integerLiteral.
     */
    public final GenericExpr longLiteral() throws RecognitionException {
        GenericExpr retval = null;

        Token v = null;

        try {
            try {
                {
                    v = (Token) this.match(this.input, DsjiParser.LONG, DsjiParser.FOLLOW_LONG_in_longLiteral2058);

                    retval = new LongLiteral(v != null ? v.getText() : null);

                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Accepts either decimal token kind and treats both the same way, passing the token text to
     * DoubleLiteral.valueOf.
     */
    public final GenericExpr decimalLiteral() throws RecognitionException {
        GenericExpr retval = null;

        Token v1 = null;
        Token v2 = null;

        try {
            try {
                int alt45 = 2;
                final int LA45_0 = this.input.LA(1);

                if (LA45_0 == DsjiParser.DECIMAL1) {
                    alt45 = 1;
                }
                else if (LA45_0 == DsjiParser.DECIMAL2) {
                    alt45 = 2;
                }
                else {
                    final NoViableAltException nvae =
                            new NoViableAltException("", 45, 0, this.input);

                    throw nvae;
                }
                switch (alt45) {
                    case 1:
                    {
                        v1 = (Token) this.match(this.input, DsjiParser.DECIMAL1, DsjiParser.FOLLOW_DECIMAL1_in_decimalLiteral2080);

                        retval = DoubleLiteral.valueOf(v1 != null ? v1.getText() : null);

                    }
                    break;
                    case 2:
                    {
                        v2 = (Token) this.match(this.input, DsjiParser.DECIMAL2, DsjiParser.FOLLOW_DECIMAL2_in_decimalLiteral2093);

                        retval = DoubleLiteral.valueOf(v2 != null ? v2.getText() : null);

                    }
                    break;

                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Matches one ID token and returns its text. This is the only method that matches ID, so every
     * name in the tree comes from here.
     */
    public final String id() throws RecognitionException {
        String retval = null;

        Token v = null;

        try {
            try {
                {
                    v = (Token) this.match(this.input, DsjiParser.ID, DsjiParser.FOLLOW_ID_in_id2114);

                    retval = v != null ? v.getText() : null;

                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Maps a relational operator to a DsjiOperator; the two-character forms are read as two
     * tokens. The second token decides: EQ gives LTEQ or GTEQ, an operand start gives LT or GT,
     * and anything else throws. For a GT EQ b, LA(1) is GT and LA(2) is EQ, so alt46 becomes 2 and
     * both tokens are matched.
     */
    public final DsjiOperator ltgtOp() throws RecognitionException {
        DsjiOperator retval = null;

        try {
            try {
                int alt46 = 4;
                final int LA46_0 = this.input.LA(1);

                if (LA46_0 == DsjiParser.LT) {
                    final int LA46_1 = this.input.LA(2);

                    if (LA46_1 == DsjiParser.EQ) {
                        alt46 = 4;
                    }
                    else if (LA46_1 == DsjiParser.HASH || LA46_1 == DsjiParser.AT
                        || LA46_1 == DsjiParser.PLUS
                        || LA46_1 == DsjiParser.MINUS
                        || LA46_1 == DsjiParser.INC
                        || LA46_1 == DsjiParser.DEC
                        || LA46_1 == DsjiParser.BANG
                        || LA46_1 == DsjiParser.LPAREN
                        || LA46_1 == DsjiParser.FALSE
                        || LA46_1 == DsjiParser.NEW
                        || LA46_1 == DsjiParser.NULL
                        || LA46_1 == DsjiParser.TRUE
                        || LA46_1 == DsjiParser.CHARACTER
                        || LA46_1 == DsjiParser.QSTRING
                        || LA46_1 == DsjiParser.INT
                        || LA46_1 == DsjiParser.LONG
                        || LA46_1 == DsjiParser.DECIMAL1
                        || LA46_1 == DsjiParser.DECIMAL2
                        || LA46_1 == DsjiParser.ID) {
                        alt46 = 3;
                    }
                    else {
                        final NoViableAltException nvae =
                                new NoViableAltException("", 46, 2, this.input);

                        throw nvae;
                    }
                }
                else if (LA46_0 == DsjiParser.GT) {
                    final int LA46_2 = this.input.LA(2);

                    if (LA46_2 == DsjiParser.EQ) {
                        alt46 = 2;
                    }
                    else if (LA46_2 == DsjiParser.HASH || LA46_2 == DsjiParser.AT
                        || LA46_2 == DsjiParser.PLUS
                        || LA46_2 == DsjiParser.MINUS
                        || LA46_2 == DsjiParser.INC
                        || LA46_2 == DsjiParser.DEC
                        || LA46_2 == DsjiParser.BANG
                        || LA46_2 == DsjiParser.LPAREN
                        || LA46_2 == DsjiParser.FALSE
                        || LA46_2 == DsjiParser.NEW
                        || LA46_2 == DsjiParser.NULL
                        || LA46_2 == DsjiParser.TRUE
                        || LA46_2 == DsjiParser.CHARACTER
                        || LA46_2 == DsjiParser.QSTRING
                        || LA46_2 == DsjiParser.INT
                        || LA46_2 == DsjiParser.LONG
                        || LA46_2 == DsjiParser.DECIMAL1
                        || LA46_2 == DsjiParser.DECIMAL2
                        || LA46_2 == DsjiParser.ID) {
                        alt46 = 1;
                    }
                    else {
                        final NoViableAltException nvae =
                                new NoViableAltException("", 46, 1, this.input);

                        throw nvae;
                    }
                }
                else {
                    final NoViableAltException nvae =
                            new NoViableAltException("", 46, 0, this.input);

                    throw nvae;
                }
                switch (alt46) {
                    case 1:
                    {
                        this.match(this.input, DsjiParser.GT, DsjiParser.FOLLOW_GT_in_ltgtOp2136);
                        retval = DsjiOperator.GT;
                    }
                    break;
                    case 2:
                    {
                        this.match(this.input, DsjiParser.GT, DsjiParser.FOLLOW_GT_in_ltgtOp2149);
                        this.match(this.input, DsjiParser.EQ, DsjiParser.FOLLOW_EQ_in_ltgtOp2151);
                        retval = DsjiOperator.GTEQ;
                    }
                    break;
                    case 3:
                    {
                        this.match(this.input, DsjiParser.LT, DsjiParser.FOLLOW_LT_in_ltgtOp2163);
                        retval = DsjiOperator.LT;
                    }
                    break;
                    case 4:
                    {
                        this.match(this.input, DsjiParser.LT, DsjiParser.FOLLOW_LT_in_ltgtOp2176);
                        this.match(this.input, DsjiParser.EQ, DsjiParser.FOLLOW_EQ_in_ltgtOp2178);
                        retval = DsjiOperator.LTEQ;
                    }
                    break;

                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Maps equality operators: EQ EQ gives EQEQ, and LT GT and BANG EQ both give NOTEQ. The first
     * token decides, and eqneExpr only calls it after seeing LT, BANG, or EQ followed by EQ.
     */
    public final DsjiOperator eqneOp() throws RecognitionException {
        DsjiOperator retval = null;

        try {
            try {
                int alt48 = 2;
                final int LA48_0 = this.input.LA(1);

                if (LA48_0 == DsjiParser.EQ) {
                    alt48 = 1;
                }
                else if (LA48_0 == DsjiParser.LT || LA48_0 == DsjiParser.BANG) {
                    alt48 = 2;
                }
                else {
                    final NoViableAltException nvae =
                            new NoViableAltException("", 48, 0, this.input);

                    throw nvae;
                }
                switch (alt48) {
                    case 1:
                    {
                        this.match(this.input, DsjiParser.EQ, DsjiParser.FOLLOW_EQ_in_eqneOp2201);
                        this.match(this.input, DsjiParser.EQ, DsjiParser.FOLLOW_EQ_in_eqneOp2203);
                        retval = DsjiOperator.EQEQ;
                    }
                    break;
                    case 2:
                    {
                        // both "<>" and "!=" mean not-equal
                        int alt47 = 2;
                        final int LA47_0 = this.input.LA(1);

                        if (LA47_0 == DsjiParser.LT) {
                            alt47 = 1;
                        }
                        else if (LA47_0 == DsjiParser.BANG) {
                            alt47 = 2;
                        }
                        else {
                            final NoViableAltException nvae =
                                    new NoViableAltException("", 47, 0, this.input);

                            throw nvae;
                        }
                        // The spelling that was used is not kept; both branches end at the same
                        // NOTEQ result.
                        switch (alt47) {
                            case 1:
                            {
                                this.match(this.input, DsjiParser.LT, DsjiParser.FOLLOW_LT_in_eqneOp2216);
                                this.match(this.input, DsjiParser.GT, DsjiParser.FOLLOW_GT_in_eqneOp2218);

                            }
                            break;
                            case 2:
                            {
                                this.match(this.input, DsjiParser.BANG, DsjiParser.FOLLOW_BANG_in_eqneOp2222);
                                this.match(this.input, DsjiParser.EQ, DsjiParser.FOLLOW_EQ_in_eqneOp2224);

                            }
                            break;

                        }

                        retval = DsjiOperator.NOTEQ;
                    }
                    break;

                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Binary additive operator: PLUS and MINUS map to the DsjiOperator values PLUS and MINUS;
     * calcExpr calls it only between operands.
     */
    public final DsjiOperator plusMinus() throws RecognitionException {
        DsjiOperator retval = null;

        try {
            try {
                int alt49 = 2;
                final int LA49_0 = this.input.LA(1);

                if (LA49_0 == DsjiParser.PLUS) {
                    alt49 = 1;
                }
                else if (LA49_0 == DsjiParser.MINUS) {
                    alt49 = 2;
                }
                else {
                    final NoViableAltException nvae =
                            new NoViableAltException("", 49, 0, this.input);

                    throw nvae;
                }
                switch (alt49) {
                    case 1:
                    {
                        this.match(this.input, DsjiParser.PLUS, DsjiParser.FOLLOW_PLUS_in_plusMinus2247);
                        retval = DsjiOperator.PLUS;
                    }
                    break;
                    case 2:
                    {
                        this.match(this.input, DsjiParser.MINUS, DsjiParser.FOLLOW_MINUS_in_plusMinus2259);
                        retval = DsjiOperator.MINUS;
                    }
                    break;

                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Unary sign: the same PLUS and MINUS tokens as plusMinus, but mapped to POSITIVE and
     * NEGATIVE, so the tree records a sign rather than a subtraction. signedExpr calls it only at
     * the start of an operand.
     */
    public final DsjiOperator posNeg() throws RecognitionException {
        DsjiOperator retval = null;

        try {
            try {
                int alt50 = 2;
                final int LA50_0 = this.input.LA(1);

                if (LA50_0 == DsjiParser.PLUS) {
                    alt50 = 1;
                }
                else if (LA50_0 == DsjiParser.MINUS) {
                    alt50 = 2;
                }
                else {
                    final NoViableAltException nvae =
                            new NoViableAltException("", 50, 0, this.input);

                    throw nvae;
                }
                switch (alt50) {
                    case 1:
                    {
                        this.match(this.input, DsjiParser.PLUS, DsjiParser.FOLLOW_PLUS_in_posNeg2280);
                        retval = DsjiOperator.POSITIVE;
                    }
                    break;
                    case 2:
                    {
                        this.match(this.input, DsjiParser.MINUS, DsjiParser.FOLLOW_MINUS_in_posNeg2292);
                        retval = DsjiOperator.NEGATIVE;
                    }
                    break;

                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Multiplicative operator: MULT, DIV or MOD, each mapped to the DsjiOperator value of the same
     * name. Any other token throws NoViableAltException, although multExpr only calls it after
     * seeing one of the three.
     */
    public final DsjiOperator multDiv() throws RecognitionException {
        DsjiOperator retval = null;

        try {
            try {
                int alt51 = 3;
                switch (this.input.LA(1)) {
                    case MULT: {
                        alt51 = 1;
                    }
                    break;
                    case DIV: {
                        alt51 = 2;
                    }
                    break;
                    case MOD: {
                        alt51 = 3;
                    }
                    break;
                    default:
                        final NoViableAltException nvae =
                                new NoViableAltException("", 51, 0, this.input);

                        throw nvae;
                }

                switch (alt51) {
                    case 1:
                    {
                        this.match(this.input, DsjiParser.MULT, DsjiParser.FOLLOW_MULT_in_multDiv2313);
                        retval = DsjiOperator.MULT;
                    }
                    break;
                    case 2:
                    {
                        this.match(this.input, DsjiParser.DIV, DsjiParser.FOLLOW_DIV_in_multDiv2325);
                        retval = DsjiOperator.DIV;
                    }
                    break;
                    case 3:
                    {
                        this.match(this.input, DsjiParser.MOD, DsjiParser.FOLLOW_MOD_in_multDiv2337);
                        retval = DsjiOperator.MOD;
                    }
                    break;

                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Assignment operator: EQ and the four compound forms map to DsjiOperator values of the same
     * names. singleStmt checks for one of these five tokens before calling.
     */
    public final DsjiOperator opEq() throws RecognitionException {
        DsjiOperator retval = null;

        try {
            try {
                int alt52 = 5;
                switch (this.input.LA(1)) {
                    case EQ: {
                        alt52 = 1;
                    }
                    break;
                    case PLUSEQ: {
                        alt52 = 2;
                    }
                    break;
                    case MINUSEQ: {
                        alt52 = 3;
                    }
                    break;
                    case MULTEQ: {
                        alt52 = 4;
                    }
                    break;
                    case DIVEQ: {
                        alt52 = 5;
                    }
                    break;
                    default:
                        final NoViableAltException nvae =
                                new NoViableAltException("", 52, 0, this.input);

                        throw nvae;
                }

                switch (alt52) {
                    case 1:
                    {
                        this.match(this.input, DsjiParser.EQ, DsjiParser.FOLLOW_EQ_in_opEq2357);
                        retval = DsjiOperator.EQ;
                    }
                    break;
                    case 2:
                    {
                        this.match(this.input, DsjiParser.PLUSEQ, DsjiParser.FOLLOW_PLUSEQ_in_opEq2369);
                        retval = DsjiOperator.PLUSEQ;
                    }
                    break;
                    case 3:
                    {
                        this.match(this.input, DsjiParser.MINUSEQ, DsjiParser.FOLLOW_MINUSEQ_in_opEq2380);
                        retval = DsjiOperator.MINUSEQ;
                    }
                    break;
                    case 4:
                    {
                        this.match(this.input, DsjiParser.MULTEQ, DsjiParser.FOLLOW_MULTEQ_in_opEq2391);
                        retval = DsjiOperator.MULTEQ;
                    }
                    break;
                    case 5:
                    {
                        this.match(this.input, DsjiParser.DIVEQ, DsjiParser.FOLLOW_DIVEQ_in_opEq2402);
                        retval = DsjiOperator.DIVEQ;
                    }
                    break;

                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Matches one BANG and returns NOT.
     */
    public final DsjiOperator notOp() throws RecognitionException {
        DsjiOperator retval = null;

        try {
            try {
                {
                    this.match(this.input, DsjiParser.BANG, DsjiParser.FOLLOW_BANG_in_notOp2425);
                    retval = DsjiOperator.NOT;
                }
            }
            catch (final RecognitionException re) {
                this.handleRecognitionException(re);
            }
        }
        catch (final Throwable e) {
            throw e;
        }
        return retval;
    }

    /**
     * Follow sets, one for each token match or sub-rule call, each named after the element and the
     * rule it belongs to. match and pushFollow hand them to the ANTLR runtime, which consults them
     * when it reports or recovers from a mismatch; each BitSet marks the token types allowed to
     * come next. A change to a rule that alters what may follow an element needs the matching set
     * changed as well.
     */
    public static final BitSet FOLLOW_EOFTOKEN_in_statementList530 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_stmtExpr_in_statementEOF548 = new BitSet(new long[]{70368744177664L});
    public static final BitSet FOLLOW_EOFTOKEN_in_statementEOF550 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_stmtExpr_in_statement571 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_stmt_in_stmtExpr593 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_stmtBlock_in_stmt625 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_IF_in_stmt636 = new BitSet(new long[]{536870912L});
    public static final BitSet FOLLOW_LPAREN_in_stmt638 = new BitSet(new long[]{17922315030397440L});
    public static final BitSet FOLLOW_expr_in_stmt642 = new BitSet(new long[]{1073741824L});
    public static final BitSet FOLLOW_RPAREN_in_stmt644 = new BitSet(new long[]{17939915806376448L});
    public static final BitSet FOLLOW_stmtBlock_in_stmt648 = new BitSet(new long[]{137438953474L});
    public static final BitSet FOLLOW_ELSE_in_stmt651 = new BitSet(new long[]{17939915806376448L});
    public static final BitSet FOLLOW_stmtBlock_in_stmt655 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_FOR_in_stmt673 = new BitSet(new long[]{536870912L});
    public static final BitSet FOLLOW_LPAREN_in_stmt675 = new BitSet(new long[]{17939907216441856L});
    public static final BitSet FOLLOW_singleStmt_in_stmt679 = new BitSet(new long[]{16L});
    public static final BitSet FOLLOW_SEMI_in_stmt681 = new BitSet(new long[]{17922315030397440L});
    public static final BitSet FOLLOW_expr_in_stmt685 = new BitSet(new long[]{16L});
    public static final BitSet FOLLOW_SEMI_in_stmt687 = new BitSet(new long[]{17922315030397440L});
    public static final BitSet FOLLOW_expr_in_stmt691 = new BitSet(new long[]{1073741824L});
    public static final BitSet FOLLOW_RPAREN_in_stmt693 = new BitSet(new long[]{17939915806376448L});
    public static final BitSet FOLLOW_stmtBlock_in_stmt697 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_FOR_in_stmt712 = new BitSet(new long[]{536870912L});
    public static final BitSet FOLLOW_LPAREN_in_stmt714 = new BitSet(new long[]{9007199254740992L});
    public static final BitSet FOLLOW_id_in_stmt718 = new BitSet(new long[]{64L});
    public static final BitSet FOLLOW_COLON_in_stmt720 = new BitSet(new long[]{17922315030397440L});
    public static final BitSet FOLLOW_expr_in_stmt724 = new BitSet(new long[]{1073741824L});
    public static final BitSet FOLLOW_RPAREN_in_stmt726 = new BitSet(new long[]{17939915806376448L});
    public static final BitSet FOLLOW_stmtBlock_in_stmt730 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_singleStmt_in_stmtBlock758 = new BitSet(new long[]{16L});
    public static final BitSet FOLLOW_SEMI_in_stmtBlock760 = new BitSet(new long[]{18L});
    public static final BitSet FOLLOW_LCURLY_in_stmtBlock771 = new BitSet(new long[]{17941565073818112L});
    public static final BitSet FOLLOW_stmtList_in_stmtBlock775 = new BitSet(new long[]{17179869184L});
    public static final BitSet FOLLOW_RCURLY_in_stmtBlock777 = new BitSet(new long[]{18L});
    public static final BitSet FOLLOW_SEMI_in_stmtBlock779 = new BitSet(new long[]{18L});
    public static final BitSet FOLLOW_stmt_in_stmtList805 = new BitSet(new long[]{17941565073818114L});
    public static final BitSet FOLLOW_stmt_in_stmtList813 = new BitSet(new long[]{17941565073818114L});
    public static final BitSet FOLLOW_expr_in_singleStmt834 = new BitSet(new long[]{983170L});
    public static final BitSet FOLLOW_opEq_in_singleStmt839 = new BitSet(new long[]{17922315030397440L});
    public static final BitSet FOLLOW_expr_in_singleStmt844 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_RETURN_in_singleStmt856 = new BitSet(new long[]{17922315030397442L});
    public static final BitSet FOLLOW_expr_in_singleStmt860 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_expr_in_exprList888 = new BitSet(new long[]{16386L});
    public static final BitSet FOLLOW_COMMA_in_exprList893 = new BitSet(new long[]{17922315030397440L});
    public static final BitSet FOLLOW_expr_in_exprList897 = new BitSet(new long[]{16386L});
    public static final BitSet FOLLOW_orExpr_in_expr918 = new BitSet(new long[]{1026L});
    public static final BitSet FOLLOW_QMARK_in_expr921 = new BitSet(new long[]{17922315030397440L});
    public static final BitSet FOLLOW_orExpr_in_expr925 = new BitSet(new long[]{64L});
    public static final BitSet FOLLOW_COLON_in_expr927 = new BitSet(new long[]{17922315030397440L});
    public static final BitSet FOLLOW_orExpr_in_expr931 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_andExpr_in_orExpr955 = new BitSet(new long[]{68719476738L});
    public static final BitSet FOLLOW_OR_in_orExpr960 = new BitSet(new long[]{17922315030397440L});
    public static final BitSet FOLLOW_andExpr_in_orExpr964 = new BitSet(new long[]{68719476738L});
    public static final BitSet FOLLOW_eqneExpr_in_andExpr998 = new BitSet(new long[]{34359738370L});
    public static final BitSet FOLLOW_AND_in_andExpr1003 = new BitSet(new long[]{17922315030397440L});
    public static final BitSet FOLLOW_eqneExpr_in_andExpr1007 = new BitSet(new long[]{34359738370L});
    public static final BitSet FOLLOW_instOfExpr_in_eqneExpr1036 = new BitSet(new long[]{83886210L});
    public static final BitSet FOLLOW_eqneOp_in_eqneExpr1041 = new BitSet(new long[]{17922315030397440L});
    public static final BitSet FOLLOW_instOfExpr_in_eqneExpr1045 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_ltgtExpr_in_instOfExpr1065 = new BitSet(new long[]{2199023255554L});
    public static final BitSet FOLLOW_INSTANCEOF_in_instOfExpr1068 = new BitSet(new long[]{9007199254740992L});
    public static final BitSet FOLLOW_id_in_instOfExpr1072 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_calcExpr_in_ltgtExpr1092 = new BitSet(new long[]{50331650L});
    public static final BitSet FOLLOW_ltgtOp_in_ltgtExpr1097 = new BitSet(new long[]{17922315030397440L});
    public static final BitSet FOLLOW_calcExpr_in_ltgtExpr1101 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_multExpr_in_calcExpr1128 = new BitSet(new long[]{3145730L});
    public static final BitSet FOLLOW_plusMinus_in_calcExpr1135 = new BitSet(new long[]{17922315030397440L});
    public static final BitSet FOLLOW_multExpr_in_calcExpr1139 = new BitSet(new long[]{3145730L});
    public static final BitSet FOLLOW_signedExpr_in_multExpr1174 = new BitSet(new long[]{14338L});
    public static final BitSet FOLLOW_multDiv_in_multExpr1181 = new BitSet(new long[]{17922315030397440L});
    public static final BitSet FOLLOW_signedExpr_in_multExpr1185 = new BitSet(new long[]{14338L});
    public static final BitSet FOLLOW_posNeg_in_signedExpr1223 = new BitSet(new long[]{17922315030397440L});
    public static final BitSet FOLLOW_notExpr_in_signedExpr1229 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_notOp_in_notExpr1254 = new BitSet(new long[]{17922315030397440L});
    public static final BitSet FOLLOW_decExpr_in_notExpr1260 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_DEC_in_decExpr1282 = new BitSet(new long[]{17922315030397440L});
    public static final BitSet FOLLOW_incExpr_in_decExpr1287 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_incExpr_in_decExpr1299 = new BitSet(new long[]{8388610L});
    public static final BitSet FOLLOW_DEC_in_decExpr1303 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_INC_in_incExpr1327 = new BitSet(new long[]{17922315030397440L});
    public static final BitSet FOLLOW_derefExpr_in_incExpr1332 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_derefExpr_in_incExpr1344 = new BitSet(new long[]{4194306L});
    public static final BitSet FOLLOW_INC_in_incExpr1348 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_defrefList_in_derefExpr1369 = new BitSet(new long[]{17922315030397440L});
    public static final BitSet FOLLOW_computedExpr_in_derefExpr1374 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_AT_in_defrefList1396 = new BitSet(new long[]{32770L});
    public static final BitSet FOLLOW_AT_in_defrefList1401 = new BitSet(new long[]{32770L});
    public static final BitSet FOLLOW_castExpr_in_computedExpr1424 = new BitSet(new long[]{2147483682L});
    public static final BitSet FOLLOW_computedReferenceSeq_in_computedExpr1429 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_lambdaExpr_in_computedExpr1442 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_LPAREN_in_castExpr1465 = new BitSet(new long[]{9007199254740992L});
    public static final BitSet FOLLOW_id_in_castExpr1469 = new BitSet(new long[]{1073741824L});
    public static final BitSet FOLLOW_RPAREN_in_castExpr1471 = new BitSet(new long[]{17922314947526656L});
    public static final BitSet FOLLOW_atomExpr_in_castExpr1477 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_nullLiteral_in_atomExpr1497 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_boolLiteral_in_atomExpr1509 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_charLiteral_in_atomExpr1521 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_stringLiteral_in_atomExpr1533 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_integerLiteral_in_atomExpr1545 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_longLiteral_in_atomExpr1558 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_decimalLiteral_in_atomExpr1571 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_id_in_atomExpr1584 = new BitSet(new long[]{536870914L});
    public static final BitSet FOLLOW_LPAREN_in_atomExpr1589 = new BitSet(new long[]{17922316104139264L});
    public static final BitSet FOLLOW_exprList_in_atomExpr1593 = new BitSet(new long[]{1073741824L});
    public static final BitSet FOLLOW_RPAREN_in_atomExpr1596 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_NEW_in_atomExpr1607 = new BitSet(new long[]{9007199254740992L});
    public static final BitSet FOLLOW_id_in_atomExpr1611 = new BitSet(new long[]{2684354560L});
    public static final BitSet FOLLOW_LPAREN_in_atomExpr1619 = new BitSet(new long[]{17922316104139264L});
    public static final BitSet FOLLOW_exprList_in_atomExpr1623 = new BitSet(new long[]{1073741824L});
    public static final BitSet FOLLOW_RPAREN_in_atomExpr1626 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_LBRACE_in_atomExpr1637 = new BitSet(new long[]{17922315030397440L});
    public static final BitSet FOLLOW_calcExpr_in_atomExpr1641 = new BitSet(new long[]{4294967296L});
    public static final BitSet FOLLOW_RBRACE_in_atomExpr1643 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_LBRACE_in_atomExpr1654 = new BitSet(new long[]{4294967296L});
    public static final BitSet FOLLOW_RBRACE_in_atomExpr1656 = new BitSet(new long[]{8589934592L});
    public static final BitSet FOLLOW_LCURLY_in_atomExpr1658 = new BitSet(new long[]{17922315030397440L});
    public static final BitSet FOLLOW_exprList_in_atomExpr1662 = new BitSet(new long[]{17179869184L});
    public static final BitSet FOLLOW_RCURLY_in_atomExpr1664 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_LPAREN_in_atomExpr1676 = new BitSet(new long[]{17939907216441856L});
    public static final BitSet FOLLOW_singleStmt_in_atomExpr1680 = new BitSet(new long[]{1073741824L});
    public static final BitSet FOLLOW_RPAREN_in_atomExpr1682 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_HASH_in_lambdaExpr1703 = new BitSet(new long[]{8589934592L});
    public static final BitSet FOLLOW_LCURLY_in_lambdaExpr1705 = new BitSet(new long[]{17941565073818112L});
    public static final BitSet FOLLOW_lambdaParams_in_lambdaExpr1709 = new BitSet(new long[]{17941565073818112L});
    public static final BitSet FOLLOW_stmtList_in_lambdaExpr1714 = new BitSet(new long[]{17179869184L});
    public static final BitSet FOLLOW_RCURLY_in_lambdaExpr1716 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_HASH_in_lambdaExpr1723 = new BitSet(new long[]{9007199254740992L});
    public static final BitSet FOLLOW_id_in_lambdaExpr1727 = new BitSet(new long[]{2147483680L});
    public static final BitSet FOLLOW_computedReferenceSeq_in_lambdaExpr1731 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_lambdaParamList_in_lambdaParams1752 = new BitSet(new long[]{2097152L});
    public static final BitSet FOLLOW_MINUS_in_lambdaParams1754 = new BitSet(new long[]{33554432L});
    public static final BitSet FOLLOW_GT_in_lambdaParams1756 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_lambdaParam_in_lambdaParamList1781 = new BitSet(new long[]{16386L});
    public static final BitSet FOLLOW_COMMA_in_lambdaParamList1786 = new BitSet(new long[]{9007199254740992L});
    public static final BitSet FOLLOW_lambdaParam_in_lambdaParamList1790 = new BitSet(new long[]{16386L});
    public static final BitSet FOLLOW_id_in_lambdaParam1809 = new BitSet(new long[]{9007199254740992L});
    public static final BitSet FOLLOW_id_in_lambdaParam1814 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_computedReference_in_computedReferenceSeq1842 = new BitSet(new long[]{2147483682L});
    public static final BitSet FOLLOW_computedReference_in_computedReferenceSeq1849 = new BitSet(new long[]{2147483682L});
    public static final BitSet FOLLOW_DOT_in_computedReference1866 = new BitSet(new long[]{9007199254740992L});
    public static final BitSet FOLLOW_id_in_computedReference1870 = new BitSet(new long[]{536870914L});
    public static final BitSet FOLLOW_LPAREN_in_computedReference1875 = new BitSet(new long[]{17922316104139264L});
    public static final BitSet FOLLOW_exprList_in_computedReference1879 = new BitSet(new long[]{1073741824L});
    public static final BitSet FOLLOW_RPAREN_in_computedReference1882 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_LBRACE_in_computedReference1891 = new BitSet(new long[]{17922315030397440L});
    public static final BitSet FOLLOW_calcExpr_in_computedReference1895 = new BitSet(new long[]{4294967296L});
    public static final BitSet FOLLOW_RBRACE_in_computedReference1897 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_NULL_in_nullLiteral1928 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_TRUE_in_boolLiteral1951 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_FALSE_in_boolLiteral1964 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_CHARACTER_in_charLiteral1987 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_QSTRING_in_stringLiteral2009 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_INT_in_integerLiteral2033 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_LONG_in_longLiteral2058 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_DECIMAL1_in_decimalLiteral2080 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_DECIMAL2_in_decimalLiteral2093 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_ID_in_id2114 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_GT_in_ltgtOp2136 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_GT_in_ltgtOp2149 = new BitSet(new long[]{128L});
    public static final BitSet FOLLOW_EQ_in_ltgtOp2151 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_LT_in_ltgtOp2163 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_LT_in_ltgtOp2176 = new BitSet(new long[]{128L});
    public static final BitSet FOLLOW_EQ_in_ltgtOp2178 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_EQ_in_eqneOp2201 = new BitSet(new long[]{128L});
    public static final BitSet FOLLOW_EQ_in_eqneOp2203 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_LT_in_eqneOp2216 = new BitSet(new long[]{33554432L});
    public static final BitSet FOLLOW_GT_in_eqneOp2218 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_BANG_in_eqneOp2222 = new BitSet(new long[]{128L});
    public static final BitSet FOLLOW_EQ_in_eqneOp2224 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_PLUS_in_plusMinus2247 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_MINUS_in_plusMinus2259 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_PLUS_in_posNeg2280 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_MINUS_in_posNeg2292 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_MULT_in_multDiv2313 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_DIV_in_multDiv2325 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_MOD_in_multDiv2337 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_EQ_in_opEq2357 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_PLUSEQ_in_opEq2369 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_MINUSEQ_in_opEq2380 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_MULTEQ_in_opEq2391 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_DIVEQ_in_opEq2402 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_BANG_in_notOp2425 = new BitSet(new long[]{2L});
}
