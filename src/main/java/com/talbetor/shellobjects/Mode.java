/*
 * Names the Smack XMPP presence modes as shell values, pairing each constant with its
 * Presence.Mode. getMode converts a name to a constant, and getStringValues lists the names in
 * declaration order.
 */
package com.talbetor.shellobjects;

import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.melrotia.dsji.ReportOutput;
import com.melrotia.util.Hidden;

import java.util.Collection;

import org.jivesoftware.smack.packet.Presence;

public enum Mode
        implements ReportOutput {
    chat(Presence.Mode.chat),
    available(Presence.Mode.available),
    away(Presence.Mode.away),
    dnd(Presence.Mode.dnd),
    xa(Presence.Mode.xa);

    private final Presence.Mode presenceMode;

    Mode(final Presence.Mode presenceMode) {
        this.presenceMode = presenceMode;
    }

    public Presence.Mode getPresenceMode() {
        return this.presenceMode;
    }

    public static Mode getMode(final String modeName) {
        // Enum.valueOf is case-sensitive: "away" matches, "Away" throws IllegalArgumentException,
        // and null throws NullPointerException.
        return Mode.valueOf(modeName);
    }

    public static String[] getStringValues() {
        // Gives the names in declaration order: chat, available, away, dnd, xa.
        final Collection<String> values =
                Collections2.transform(Lists.newArrayList(values()), new Function<Mode, String>() {
                    @Override
                    public String apply(final Mode mode) {
                        return mode.name();
                    }
                });
        return values.toArray(new String[values.size()]);
    }

    @Hidden
    @Override
    public String getReportOutput(final Object val) {
        // Formats the value passed in, not this constant, by calling its toString.
        return val.toString();
    }

    @Override
    public String toString() {
        return this.name();
    }
}
