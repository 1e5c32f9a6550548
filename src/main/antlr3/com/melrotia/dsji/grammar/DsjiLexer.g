/*
 * Lexer for DsjiParser. The token types come from imports/Dsji.tokens, which holds DsjiParser's
 * constants, so both classes agree on every number.
 */
lexer grammar DsjiLexer;

options {
    tokenVocab = Dsji;
}

@header {
package com.melrotia.dsji.grammar;

import com.melrotia.polydsl.grammar.DslLexerRecognitionException;

import org.apache.commons.text.StringEscapeUtils;
}

@members {
    /**
     * Every error the lexer reports becomes a thrown DslLexerRecognitionException, as in the
     * parser, so a bad character stops the parse instead of being skipped.
     */
    @Override
    public void reportError(final RecognitionException e) {
        throw new DslLexerRecognitionException(e, getErrorMessage(e, getTokenNames()));
    }

    /**
     * Drops the quotes around the matched text and decodes its escapes, so "a\tb" gives a, tab, b.
     */
    private String unquote(final String text) {
        return StringEscapeUtils.unescapeJava(text.substring(1, text.length() - 1));
    }
}

SEMI        : ';' ;
DOT         : '.' ;
COLON       : ':' ;
// "==", "<=", ">=", "!=", "<>" and "->" are built by the parser from these single characters.
EQ          : '=' ;
UL          : '_' ;
HASH        : '#' ;
QMARK       : '?' ;
MULT        : '*' ;
DIV         : '/' ;
MOD         : '%' ;
COMMA       : ',' ;
AT          : '@' ;
PLUSEQ      : '+=' ;
MINUSEQ     : '-=' ;
MULTEQ      : '*=' ;
DIVEQ       : '/=' ;
PLUS        : '+' ;
MINUS       : '-' ;
INC         : '++' ;
DEC         : '--' ;
LT          : '<' ;
GT          : '>' ;
BANG        : '!' ;
DQUOTE      : '"' ;
SQUOTE      : '\'' ;
LPAREN      : '(' ;
RPAREN      : ')' ;
LBRACE      : '[' ;
RBRACE      : ']' ;
LCURLY      : '{' ;
RCURLY      : '}' ;
AND         : '&&' ;
OR          : '||' ;

ELSE        : 'else' ;
FALSE       : 'false' ;
FOR         : 'for' ;
IF          : 'if' ;
INSTANCEOF  : 'instanceof' ;
NEW         : 'new' ;
NULL        : 'null' ;
RETURN      : 'return' ;
TRUE        : 'true' ;

// The end marker DslGrammar.getTokens appends to the input.
EOFTOKEN    : '$EOF$' ;

// Any number of characters is taken, so CharacterLiteral can report '' and 'ab' itself.
CHARACTER   : '\'' ( ESC_SEQ | SQCHAR )* '\'' { setText(unquote(getText())); } ;

QSTRING     : '"' ( ESC_SEQ | DQCHAR )* '"' { setText(unquote(getText())); } ;

INT         : DIGIT+ ;

LONG        : DIGIT+ ( 'L' | 'l' ) ;

DECIMAL1    : DIGIT+ '.' DIGIT* ;

DECIMAL2    : '.' DIGIT+ ;

ID          : ( CHAR | '_' ) ( CHAR | DIGIT | '_' )* ;

fragment
DIGIT       : '0'..'9' ;

fragment
CHAR        : 'a'..'z' | 'A'..'Z' ;

fragment
DQCHAR      : ~( '"' | '\\' ) ;

fragment
SQCHAR      : ~( '\'' | '\\' ) ;

fragment
ESC_SEQ     : '\\' ( 'b' | 't' | 'n' | 'f' | 'r' | '"' | '\'' | '\\' )
            | UNICODE_ESC
            | OCTAL_ESC
            ;

fragment
OCTAL_ESC   : '\\' ( '0'..'3' ) ( '0'..'7' ) ( '0'..'7' )
            | '\\' ( '0'..'7' ) ( '0'..'7' )
            | '\\' ( '0'..'7' )
            ;

fragment
UNICODE_ESC : '\\' 'u' HEX_DIGIT HEX_DIGIT HEX_DIGIT HEX_DIGIT ;

fragment
HEX_DIGIT   : '0'..'9' | 'a'..'f' | 'A'..'F' ;

// Line comments need the closing newline DslGrammar adds when the input holds "//".
COMMENT     : '//' ~( '\n' | '\r' )* '\r'? '\n' { $channel = HIDDEN; }
            | '/*' ( options { greedy = false; } : . )* '*/' { $channel = HIDDEN; }
            ;

WS          : ( ' ' | '\t' | '\r' | '\n' | '\f' )+ { $channel = HIDDEN; } ;
