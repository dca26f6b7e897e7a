// Stand-in for the host (net.minecraft.network.chat.MutableComponent), written for this project; not the real host code.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/**
 * Either a literal text or a translation key with arguments, followed by appended siblings.
 * Styles are recorded but have no effect on the text.
 */
public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final List<ChatFormatting> styles = new ArrayList<>();

    protected MutableComponent() {
        this("", null, null);
    }

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** withStyle(format) */
    public MutableComponent m_130940_(ChatFormatting format) {
        styles.add(format);
        return this;
    }

    /** append(sibling) */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(key == null ? String.valueOf(text) : translate());
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    /**
     * Looks the key up (a missing key gives the key itself) and fills in %s, %N$s and %%.
     * A placeholder without a matching argument is kept as written.
     */
    private String translate() {
        // The key is looked up again on every getString call, unlike the host, which caches the
        // parsed translation for the current language.
        String format = Language.m_128107_().m_6834_(key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        int index = 0;
        while (index < format.length()) {
            char c = format.charAt(index);
            if (c != '%' || index + 1 >= format.length()) {
                out.append(c);
                index++;
                continue;
            }
            if (format.charAt(index + 1) == '%') {
                out.append('%');
                index += 2;
                continue;
            }
            int end = index + 1;
            while (end < format.length() && Character.isDigit(format.charAt(end))) {
                end++;
            }
            int argument;
            if (end < format.length() && format.charAt(end) == 's' && end == index + 1) {
                argument = next++;
            } else if (end > index + 1 && end + 1 < format.length() && format.charAt(end) == '$'
                    && format.charAt(end + 1) == 's') {
                argument = Integer.parseInt(format.substring(index + 1, end)) - 1;
                end++;
            } else {
                out.append(c);
                index++;
                continue;
            }
            if (argument >= 0 && argument < args.length) {
                Object value = args[argument];
                out.append(value instanceof Component component ? component.getString() : String.valueOf(value));
            } else {
                out.append(format, index, end + 1);
            }
            index = end + 1;
        }
        return out.toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent that && Objects.equals(text, that.text) && Objects.equals(key, that.key)
                && Arrays.deepEquals(args, that.args) && siblings.equals(that.siblings) && styles.equals(that.styles);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.deepHashCode(args), siblings, styles);
    }

    @Override
    public String toString() {
        String contents = key == null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
        return siblings.isEmpty() ? contents : contents + "+" + siblings;
    }
}
