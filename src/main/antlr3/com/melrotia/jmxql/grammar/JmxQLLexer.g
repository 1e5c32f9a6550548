/*
 * Lexer for the JMX Query Language. The token types come from imports/JmxQL.tokens, which holds
 * JmxQLParser's constants, so the two always agree.
 */
lexer grammar JmxQLLexer;

options {
    tokenVocab = JmxQL;
}

@header {
package com.melrotia.jmxql.grammar;

import com.melrotia.jmxql.JmxQLGrammar;
import com.melrotia.jmxql.JmxQLLexerRecognitionException;
}

@members {
    /**
     * Throws instead of printing the error and skipping the character, as the parser does.
     */
    @Override
    public void reportError(final RecognitionException e) {
        throw new JmxQLLexerRecognitionException(e, this.getErrorHeader(e) + " " + this.getErrorMessage(e, this.getTokenNames()));
    }
}

DOT         : '.' ;
EQ          : '=' ;
STAR        : '*' ;
DIV         : '/' ;
MOD         : '%' ;
COMMA       : ',' ;
PLUS        : '+' ;
MINUS       : '-' ;
LT          : '<' ;
GT          : '>' ;
BANG        : '!' ;
LPAREN      : '(' ;
RPAREN      : ')' ;

L_AND       : 'and' ;
U_AND       : 'AND' ;
L_OR        : 'or' ;
U_OR        : 'OR' ;
L_NOT       : 'not' ;
U_NOT       : 'NOT' ;
L_LIKE      : 'like' ;
U_LIKE      : 'LIKE' ;
L_IN        : 'in' ;
U_IN        : 'IN' ;
L_BETWEEN   : 'between' ;
U_BETWEEN   : 'BETWEEN' ;
L_BEGINS    : 'begins' ;
U_BEGINS    : 'BEGINS' ;
L_ENDS      : 'ends' ;
U_ENDS      : 'ENDS' ;
L_WITH      : 'with' ;
U_WITH      : 'WITH' ;
L_CONTAINS  : 'contains' ;
U_CONTAINS  : 'CONTAINS' ;
L_INSTOF    : 'instanceof' ;
U_INSTOF    : 'INSTANCEOF' ;
L_FALSE     : 'false' ;
U_FALSE     : 'FALSE' ;
L_TRUE      : 'true' ;
U_TRUE      : 'TRUE' ;
L_NULL      : 'null' ;
U_NULL      : 'NULL' ;

/** The end marker JmxQLGrammar appends to a query. */
EOFTOKEN    : '$EOF$' ;

/** The token text is the string without its quotes, each escape decoded. */
QSTRING
@init { final StringBuilder buf = new StringBuilder(); }
    : '"' ( e=ESC_SEQ { buf.append(JmxQLGrammar.decodeEscapedChar($e.text)); }
          | c=DQCHAR  { buf.append($c.text); }
          )* '"' { this.setText(buf.toString()); }
    | '\'' ( e=ESC_SEQ { buf.append(JmxQLGrammar.decodeEscapedChar($e.text)); }
           | c=SQCHAR  { buf.append($c.text); }
           )* '\'' { this.setText(buf.toString()); }
    ;

INT         : DIGIT+ ;
LONG        : DIGIT+ 'L' ;
DECIMAL1    : DIGIT+ '.' DIGIT* ;
DECIMAL2    : '.' DIGIT+ ;

ID          : (CHAR | '_') (CHAR | DIGIT | '_')* ;

fragment DIGIT       : '0'..'9' ;
fragment CHAR        : 'a'..'z' | 'A'..'Z' ;
fragment DQCHAR      : ~('"' | '\\') ;
fragment SQCHAR      : ~('\'' | '\\') ;

fragment ESC_SEQ
    : '\\' ('b' | 't' | 'n' | 'f' | 'r' | '"' | '\'' | '\\')
    | UNICODE_ESC
    | OCTAL_ESC
    ;

fragment OCTAL_ESC
    : '\\' ('0'..'3') ('0'..'7') ('0'..'7')
    | '\\' ('0'..'7') ('0'..'7')
    | '\\' ('0'..'7')
    ;

fragment UNICODE_ESC : '\\' 'u' HEX_DIGIT HEX_DIGIT HEX_DIGIT HEX_DIGIT ;
fragment HEX_DIGIT   : '0'..'9' | 'a'..'f' | 'A'..'F' ;

COMMENT     : '/*' ( options { greedy = false; } : . )* '*/' { $channel = HIDDEN; } ;

WS          : (' ' | '\t' | '\r' | '\n')+ { $channel = HIDDEN; } ;
