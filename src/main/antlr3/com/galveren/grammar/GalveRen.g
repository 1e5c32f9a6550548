/*
 * GalveRen: the word-lookup statements run against the Wordnik API. Keywords match in any case,
 * the ";" ending a statement is optional, and a word that is a keyword or holds a space, "$" or
 * punctuation is given in double quotes. "history", "!" and "quit" are handled outside the parser.
 */
grammar GalveRen;

options {
    language = Java;
    superClass = GenericDslParser;
}

@header {
package com.galveren.grammar;

import com.melrotia.polydsl.grammar.DslLexerRecognitionException;
import com.melrotia.polydsl.grammar.DslStatement;
import com.melrotia.polydsl.grammar.GenericDslParser;
import com.melrotia.polydsl.stmt.EmptyStatement;
import com.galveren.stmt.*;
import com.galveren.stmt.options.OptionType;
import com.galveren.stmt.options.PartOfSpeechOption;
import com.galveren.stmt.options.RelationshipOption;
import com.galveren.stmt.options.StatementOption;
import com.galveren.stmt.options.StatementOption.StatementOptionType;
}

@lexer::header {
package com.galveren.grammar;

import com.melrotia.polydsl.grammar.DslLexerRecognitionException;
}

@members {
    /**
     * Every error the recognizer reports becomes a thrown DslLexerRecognitionException, so parsing
     * stops at the first problem instead of recovering.
     */
    @Override
    public void reportError(final RecognitionException e) {
        throw new DslLexerRecognitionException(e, e.getMessage());
    }

    /**
     * The text between the quotes of a quoted string, or null for none.
     */
    private static String unquote(final String text) {
        return (text == null) ? null : text.substring(1, text.length() - 1);
    }

    /**
     * Builds the option a "name=value" pair names; an unknown name fails the parse.
     */
    private StatementOption newOption(final StatementOptionType type, final String name, final String value)
            throws RecognitionException {
        final OptionType optionType;
        try {
            optionType = OptionType.valueOf(name.toUpperCase());
        } catch (final IllegalArgumentException e) {
            throw new FailedPredicateException(input, "option", name);
        }

        switch (optionType) {
            case PARTOFSPEECH:
                return new PartOfSpeechOption(type, value);
            case RELATIONSHIP:
                return new RelationshipOption(type, value);
            default:
                return new StatementOption(type, optionType, value);
        }
    }
}

@lexer::members {
    @Override
    public void reportError(final RecognitionException e) {
        throw new DslLexerRecognitionException(e, e.getMessage());
    }
}

@rulecatch {
    catch (RecognitionException re) {
        handleRecognitionException(re);
    }
}

statementEOF returns [DslStatement stmt]
    : s=statementExpr EOFTOKEN { $stmt = $s.stmt; }
    ;

statement returns [DslStatement stmt]
    : s=statementExpr { $stmt = $s.stmt; }
    ;

statementList returns [List<DslStatement> stmts]
@init { $stmts = new ArrayList<DslStatement>(); }
    : ( s=galveRenStatement { $stmts.add($s.stmt); } | SEMI )* EOFTOKEN
    ;

statementExpr returns [DslStatement stmt]
    : s=galveRenStatement SEMI? { $stmt = $s.stmt; }
    | SEMI? { $stmt = new EmptyStatement(); }
    ;

galveRenStatement returns [GalveRenStatement stmt]
@init { boolean isPublic = false; }
    : LOOKUP w=word { $stmt = new LookupStatement($w.value); }
    | COMPLETE OPTIONS { $stmt = new CompleteOptionsStatement(); }
    | COMPLETE o=optionList[StatementOptionType.COMPLETE] { $stmt = new CompleteStatement($o.opts); }
    | SEARCH OPTIONS { $stmt = new SearchOptionsStatement(); }
    | SEARCH o=optionList[StatementOptionType.SEARCH] { $stmt = new SearchStatement($o.opts); }
    | RESTART SEARCH { $stmt = new RestartSearchStatement(); }
    | RESTART COMPLETE { $stmt = new RestartCompleteStatement(); }
    | RESET t=resetTypes { $stmt = new ResetStatement($t.types); }
    | i=wordInfo { $stmt = $i.stmt; }
    | LOGIN u=word p=word { $stmt = new LoginStatement($u.value, $p.value); }
    | USER { $stmt = new SimpleStatement(SimpleStatement.SimpleType.USER); }
    | LOGOUT { $stmt = new SimpleStatement(SimpleStatement.SimpleType.LOGOUT); }
    | HELP { $stmt = new SimpleStatement(SimpleStatement.SimpleType.HELP); }
    | VERSION { $stmt = new SimpleStatement(SimpleStatement.SimpleType.VERSION); }
    | STATUS { $stmt = new SimpleStatement(SimpleStatement.SimpleType.STATUS); }
    | LISTS { $stmt = new ListsStatement(); }
    | LIST l=word? { $stmt = new ListStatement($l.value); }
    | CREATE ( PUBLIC { isPublic = true; } | PRIVATE )? LIST l=word d=QSTRING?
        { $stmt = new CreateListStatement(isPublic, $l.value, unquote($d.text)); }
    | DELETE LIST l=word { $stmt = new DeleteListStatement($l.value); }
    | ADD ws=words ( FROM l=word )? { $stmt = new AddWordsStatement($ws.wordList, $l.value); }
    | DELETE ws=words ( FROM LIST? l=word )? { $stmt = new DeleteWordsStatement($ws.wordList, $l.value); }
    | WORDS l=word? { $stmt = new WordsStatement($l.value); }
    | IMPORT f=word { $stmt = new ImportStatement($f.value); }
    ;

wordInfo returns [GalveRenStatement stmt]
@init {
    WordInfoStatement.StatementType type = null;
    StatementOptionType optionType = null;
}
    : ( WORD_KW { type = WordInfoStatement.StatementType.WORD; }
      | URL { type = WordInfoStatement.StatementType.URL; }
      ) w=word? { $stmt = new WordInfoStatement(type, $w.value, new ArrayList<StatementOption>()); }
    | ( DEFINE { type = WordInfoStatement.StatementType.DEFINE; optionType = StatementOptionType.DEFINE; }
      | RELATED { type = WordInfoStatement.StatementType.RELATED; optionType = StatementOptionType.RELATED; }
      | EXAMPLE { type = WordInfoStatement.StatementType.EXAMPLE; optionType = StatementOptionType.EXAMPLE; }
      | PHRASE { type = WordInfoStatement.StatementType.PHRASE; optionType = StatementOptionType.PHRASE; }
      | PRONOUNCE { type = WordInfoStatement.StatementType.PRONOUNCE; optionType = StatementOptionType.PRONOUNCE; }
      | FREQUENCY { type = WordInfoStatement.StatementType.FREQUENCY; optionType = StatementOptionType.FREQUENCY; }
      | PUNCTUATION { type = WordInfoStatement.StatementType.PUNCTUATION; optionType = StatementOptionType.PUNCTUATE; }
      ) w=word? o=optionList[optionType] { $stmt = new WordInfoStatement(type, $w.value, $o.opts); }
    | WOTD { $stmt = new WordInfoStatement(WordInfoStatement.StatementType.WOTD, null, new ArrayList<StatementOption>()); }
    | RANDOM { $stmt = new WordInfoStatement(WordInfoStatement.StatementType.RANDOM, null, new ArrayList<StatementOption>()); }
    ;

optionList[StatementOptionType type] returns [List<StatementOption> opts]
@init { $opts = new ArrayList<StatementOption>(); }
    : ( o=option[type] { $opts.add($o.opt); } ( COMMA o=option[type] { $opts.add($o.opt); } )* )?
    ;

option[StatementOptionType type] returns [StatementOption opt]
    : n=( WORD | WORD_KW ) EQ v=word { $opt = newOption(type, $n.text, $v.value); }
    ;

resetTypes returns [List<StatementOptionType> types]
@init { $types = new ArrayList<StatementOptionType>(); }
    : t=resetType { $types.add($t.type); } ( COMMA t=resetType { $types.add($t.type); } )*
    ;

resetType returns [StatementOptionType type]
    : SEARCH { $type = StatementOptionType.SEARCH; }
    | COMPLETE { $type = StatementOptionType.COMPLETE; }
    | DEFINE { $type = StatementOptionType.DEFINE; }
    | RELATED { $type = StatementOptionType.RELATED; }
    | EXAMPLE { $type = StatementOptionType.EXAMPLE; }
    | PHRASE { $type = StatementOptionType.PHRASE; }
    | PRONOUNCE { $type = StatementOptionType.PRONOUNCE; }
    | FREQUENCY { $type = StatementOptionType.FREQUENCY; }
    ;

words returns [List<String> wordList]
@init { $wordList = new ArrayList<String>(); }
    : w=word { $wordList.add($w.value); } ( COMMA w=word { $wordList.add($w.value); } )*
    ;

word returns [String value]
    : WORD { $value = $WORD.text; }
    | QSTRING { $value = unquote($QSTRING.text); }
    ;

// Keywords, in any case
ADD         : A D D ;
COMPLETE    : C O M P L E T E ;
CREATE      : C R E A T E ;
DEFINE      : D E F I N E ;
DELETE      : D E L E T E ;
EXAMPLE     : E X A M P L E ;
FREQUENCY   : F R E Q U E N C Y ;
FROM        : F R O M ;
HELP        : H E L P ;
IMPORT      : I M P O R T ;
LIST        : L I S T ;
LISTS       : L I S T S ;
LOGIN       : L O G I N ;
LOGOUT      : L O G O U T ;
LOOKUP      : L O O K U P ;
OPTIONS     : O P T I O N S ;
PHRASE      : P H R A S E ;
PRIVATE     : P R I V A T E ;
PRONOUNCE   : P R O N O U N C E ;
PUBLIC      : P U B L I C ;
PUNCTUATION : P U N C T U A T I O N ;
RANDOM      : R A N D O M ;
RELATED     : R E L A T E D ;
RESET       : R E S E T ;
RESTART     : R E S T A R T ;
SEARCH      : S E A R C H ;
STATUS      : S T A T U S ;
URL         : U R L ;
USER        : U S E R ;
VERSION     : V E R S I O N ;
WORD_KW     : W O R D ;
WORDS       : W O R D S ;
WOTD        : W O T D ;

EOFTOKEN    : '$EOF$' ;
SEMI        : ';' ;
COMMA       : ',' ;
EQ          : '=' ;

QSTRING     : '"' ~( '"' | '\r' | '\n' )* '"' ;

// Words, list names, user names and file names, with the search wildcards @ # ? *
WORD        : ~( ' ' | '\t' | '\r' | '\n' | ',' | ';' | '=' | '"' | '$' )+ ;

WS          : ( ' ' | '\t' | '\r' | '\n' )+ { $channel = HIDDEN; } ;

fragment A : 'a' | 'A' ;
fragment B : 'b' | 'B' ;
fragment C : 'c' | 'C' ;
fragment D : 'd' | 'D' ;
fragment E : 'e' | 'E' ;
fragment F : 'f' | 'F' ;
fragment G : 'g' | 'G' ;
fragment H : 'h' | 'H' ;
fragment I : 'i' | 'I' ;
fragment K : 'k' | 'K' ;
fragment L : 'l' | 'L' ;
fragment M : 'm' | 'M' ;
fragment N : 'n' | 'N' ;
fragment O : 'o' | 'O' ;
fragment P : 'p' | 'P' ;
fragment Q : 'q' | 'Q' ;
fragment R : 'r' | 'R' ;
fragment S : 's' | 'S' ;
fragment T : 't' | 'T' ;
fragment U : 'u' | 'U' ;
fragment V : 'v' | 'V' ;
fragment W : 'w' | 'W' ;
fragment X : 'x' | 'X' ;
fragment Y : 'y' | 'Y' ;
