package com.galveren.grammar;

import com.melrotia.polydsl.grammar.DslGrammar;

/**
 * Binds the GalveRen lexer and parser to the DSL grammar. Each session context gets its own
 * instance.
 */
public class GalveRenGrammar
	extends DslGrammar
{
	@Override
	protected GalveRenParser newParser(final String input, final boolean appendEOF)
	{
		return new GalveRenParser(getTokens(new GalveRenLexer(), input, appendEOF));
	}
}
