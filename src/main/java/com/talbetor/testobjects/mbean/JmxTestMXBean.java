/*
 * Declares an MXBean interface whose methods mix standard accessors with near-misses, so JMX
 * introspection turns some into attributes and the rest into operations. Under the standard MXBean
 * rules, only a no-argument getX or a boolean isX method reads an attribute, and only a void setX
 * with one parameter writes one.
 */
package com.talbetor.testobjects.mbean;

import javax.management.MXBean;

/**
 * The getter and setter names are meant to be odd: they exercise the shell's attribute and
 * operation name resolution.
 */
@MXBean
public interface JmxTestMXBean
{
    boolean reset();

    String getVal1();

    void setVal1(String val1);

    int getVal2();

    void setVal2(int val2);

    String getSimple();

    void setSimple(String simple);

    void command1();

    boolean command2();

    boolean isBoolean();

    void setBoolean(boolean val);

    String getStringVal();

    void setStringVal(String val);

    /**
     * Returns void, so this is exposed as an operation, not an attribute.
     */
    void isBoola();

    boolean isBoola2();

    boolean setBoola2(String val);

    boolean isBoolb();

    boolean isValue1();

    boolean setValue1(String val);

    boolean isValue2();

    boolean setValue2(String val, String val2);

    boolean isRunning3(String val);

    boolean setRunning3(String val);

    String getFoo();

    void setFoo();

    void setFoo(String val);

    void setFoo(String val, String val2);

    String acquireGoo();

    void setGoo(String val);

    String acquirehoo();

    void sethoo(String val);

    String iacquireioo();

    void isetioo(String val);

    void setMultiValues(String va1, String val2);

    String getMultiValues(String va1, String val2);
}
