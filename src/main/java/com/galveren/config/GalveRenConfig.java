/*
 * Gives static access to GalveRen settings: the JMX domain and the platform MBean server as
 * constants, and the Wordnik key, API prefix and admin names, which are read through PropertyUtils
 * on each call.
 */
package com.galveren.config;

import com.melrotia.util.PropertyUtils;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;

public class GalveRenConfig
{
	//@formatter:off

	public static final String DOMAIN = "com.galveren";
	/**
	 * Obtained once, when the class loads; GalveRen's startUp uses this same server for all of its
	 * shells.
	 */
	public static final MBeanServer PLATFORM = ManagementFactory.getPlatformMBeanServer();

	//@formatter:on

	public static String getWordnikApiKey()
	{
		return (String) PropertyUtils.getRequiredProperty("galveren.api.key");
	}

	/**
	 * The Wordnik API address every call starts with; the public service unless set.
	 */
	public static String getWordnikApiPrefix()
	{
		return PropertyUtils.getProperty("galveren.api.prefix", "https://api.wordnik.com/api/");
	}

	public static String[] getGalveRenAdmins()
	{
		return PropertyUtils.getStringListProperty("galveren.admin.names", "");
	}
}
