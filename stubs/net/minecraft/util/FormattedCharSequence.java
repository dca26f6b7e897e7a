// Stand-in for the host (net.minecraft.util.FormattedCharSequence), written for this project; not the real host code.
package net.minecraft.util;

/** One laid-out line of text; in this stand-in just its plain characters. */
@FunctionalInterface
public interface FormattedCharSequence {
    /** EMPTY */
    FormattedCharSequence f_13691_ = () -> "";

    /** Stand-in helper: the plain text of this line. */
    String text();
}
