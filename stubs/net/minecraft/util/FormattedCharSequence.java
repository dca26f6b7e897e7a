// Stand-in for the host (net.minecraft.util.FormattedCharSequence), written for this project; not the real host code.
package net.minecraft.util;

public interface FormattedCharSequence {
    FormattedCharSequence f_13691_ = null;
}
