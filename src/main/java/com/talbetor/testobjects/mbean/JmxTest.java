/*
 * Test MXBean that holds several plain properties and emits JMX notifications from a background
 * thread started in its constructor. Its getters, setters and is-methods include overloaded and
 * irregularly named pairs, giving the MXBean introspection edge cases to resolve. Its stringVal
 * field is static, so every instance shares it and reset restores it to origVal.
 */
package com.talbetor.testobjects.mbean;

import com.melrotia.util.Hidden;
import com.melrotia.util.Utils;

import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;

public class JmxTest
        extends NotificationBroadcasterSupport
        implements JmxTestMXBean
{
    public JmxTest(final String val1, final int val2)
    {
        this.val1 = val1;
        this.val2 = val2;

        // Sends a numbered notification every 8 seconds
        final Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                long i = 0;
                while(true)
                {
                    // The sequence number starts at 0 and goes up by one per notification. Because
                    // getClass() is called inside the anonymous Runnable, the source string is
                    // that Runnable's class name.
                    final Notification n =
                            new Notification("aName", getClass().getName(),
                                             i++, "This is a msg at " + Utils.NOW());

                    n.setTimeStamp(System.currentTimeMillis());
                    sendNotification(n);
                    Utils.secondsOfSleep(true,8);
                }
            }
        });

        // As a daemon thread it does not keep the JVM alive once the other threads finish.
        t.setDaemon(true);
        t.start();
    }

    @Override
    @Hidden
    public MBeanNotificationInfo[] getNotificationInfo()
    {
        final MBeanNotificationInfo info =
                new MBeanNotificationInfo(new String[]{"aName"},
                                          "aName class name",
                                          "aDesc");

        return new MBeanNotificationInfo[]{info};
    }

    boolean booleanVal = false;

    /**
     * Kept separate from stringVal so reset has the starting value to restore.
     */
    static final String origVal = "A String val";

    /**
     * Static and public, so a change through any instance, or by direct assignment, shows in all
     * of them.
     */
    public static String stringVal = origVal;

    private String simple = "A simple val";

    private String val1;

    private int val2;

    @Override
    public boolean reset()
    {
        stringVal = origVal;
        return true;
    }

    @Override
    public String getVal1()
    {
        return this.val1;
    }

    @Override
    public void setVal1(final String val1)
    {
        this.val1 = val1;
    }

    @Override
    public int getVal2()
    {
        return this.val2;
    }

    @Override
    public void setVal2(final int val2)
    {
        this.val2 = val2;
    }

    @Override
    public String getSimple()
    {
        return simple;
    }

    @Override
    public void setSimple(final String simple)
    {
        this.simple = simple;
    }

    @Override
    public void command1()
    {
    }

    /**
     * Returns the current boolean property without changing it, so it reads the same value as
     * isBoolean.
     */
    @Override
    public boolean command2()
    {
        return booleanVal;
    }

    @Override
    public boolean isBoolean()
    {
        return booleanVal;
    }

    @Override
    public void setBoolean(final boolean val)
    {
        booleanVal = val;
    }

    @Override
    public String getStringVal()
    {
        return stringVal;
    }

    @Override
    public void setStringVal(final String val)
    {
        stringVal = val;
    }

    @Override
    public void isBoola()
    {
    }

    @Override
    public boolean isBoola2()
    {
        return booleanVal;
    }

    /**
     * Takes a String and returns a boolean, so it does not pair with isBoola2 as a standard
     * setter. It leaves booleanVal unchanged.
     */
    @Override
    public boolean setBoola2(final String val)
    {
        return booleanVal;
    }

    @Override
    public boolean isBoolb()
    {
        return true;
    }

    // Ambiguous method test cases
    @Override
    public boolean isValue1()
    {
        return false;
    }

    @Override
    public boolean setValue1(final String val)
    {
        return false;
    }

    @Override
    public boolean isValue2()
    {
        return false;
    }

    @Override
    public boolean setValue2(final String val, final String val2)
    {
        return false;
    }

    @Override
    public boolean isRunning3(final String val)
    {
        return false;
    }

    @Override
    public boolean setRunning3(final String val)
    {
        return false;
    }

    /**
     * Backing fields for the foo, goo, hoo and ioo accessors below; hhoo and iioo start with the
     * same text as ggoo.
     */
    public String ffoo = "this is a foo value;";
    public String ggoo = "this is a goo value;";
    public String hhoo = "this is a goo value;";
    public String iioo = "this is a goo value;";

    @Override
    public String getFoo()
    {
        return ffoo;
    }

    @Override
    public void setFoo()
    {
        ffoo = "reset";
    }

    @Override
    public void setFoo(final String val)
    {
        ffoo = val;
    }

    /**
     * Only the first argument is stored.
     */
    @Override
    public void setFoo(final String val, final String val2)
    {
        ffoo = val;
    }

    @Override
    public String acquireGoo()
    {
        return ggoo;
    }

    @Override
    public void setGoo(final String val)
    {
        ggoo = val;
    }

    @Override
    public String acquirehoo()
    {
        return hhoo;
    }

    @Override
    public void sethoo(final String val)
    {
        hhoo = val;
    }

    @Override
    public String iacquireioo()
    {
        return iioo;
    }

    @Override
    public void isetioo(final String val)
    {
        iioo = val;
    }

    @Override
    public void setMultiValues(final String va1, final String val2) {
    }

    @Override
    public String getMultiValues(final String va1, final String val2) {
        // Returns null.
        return null;
    }
}
