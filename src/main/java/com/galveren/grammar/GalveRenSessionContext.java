/*
 * Keeps one session context per user ID in a static concurrent map, each with its own grammar
 * instance and Wordnik connection, and hands them out through getUser.
 */
package com.galveren.grammar;

import com.google.common.collect.Maps;
import com.melrotia.polydsl.shell.DslSessionContext;
import com.galveren.wordnik.WordnikConnection;

import java.util.concurrent.ConcurrentMap;

public final class GalveRenSessionContext
	extends DslSessionContext
{

//@formatter:off

	private final static ConcurrentMap<String, GalveRenSessionContext> userMap = Maps.newConcurrentMap();
	
	private final WordnikConnection connection = new WordnikConnection();
	private final String userId;

	//@formatter:on

	private GalveRenSessionContext(final String userId)
	{
		super(new GalveRenGrammar());
		this.userId = userId;
	}

	public String getUserId()
	{
		return this.userId;
	}

	public WordnikConnection getConnection()
	{
		return this.connection;
	}

	private static ConcurrentMap<String, GalveRenSessionContext> getUserMap()
	{
		return userMap;
	}

	/**
	 * If two callers race, putIfAbsent keeps the first context stored and discards the other, so
	 * both get the same instance from the final get.
	 */
	public static GalveRenSessionContext getUser(final String userId)
	{
		// Add user if not found
		if (!getUserMap().containsKey(userId))
			getUserMap().putIfAbsent(userId, new GalveRenSessionContext(userId));

		return getUserMap().get(userId);
	}
}
