package unnamed;

public final class StringUtil {
    private static final char[] DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z'};

    public static final boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static final boolean hasText(String s) {
        return s != null && s.length() > 0;
    }

    public static final String format(String template, String arg) {
        String[] args = new String[1];
        args[0] = arg;
        return format(template, args);
    }

    public static final String format(String template, String[] args) {
        StringBuffer sb = new StringBuffer();
        int ai = 0;
        int seg = 0;
        int idx = 0;
        char[] chars = template.toCharArray();
        while(ai < args.length && (idx = template.indexOf("%s", idx)) >= 0) {
            sb.append(chars, seg, idx - seg);
            sb.append(args[ai]);
            idx += "%s".length();
            seg = idx;
            ai++;
        }
        if (seg < template.length()) {
            sb.append(chars, seg, template.length() - seg);
        }
        return sb.toString();
    }

    public static final String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static final boolean equalsText(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static final boolean equalsIgnoreCaseText(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static final boolean isWhitespace(char c) {
        switch(c) {
            case '\t':
            case '\n':
            case '\u000b':
            case '\f':
            case '\r':
            case '\u001c':
            case '\u001d':
            case '\u001e':
            case '\u001f':
            case ' ':
            case '\u00a0':
            case '\u2007':
            case '\u202f':
                return true;
            default:
                return false;
        }
    }

    // The first strongly directional character decides: -1 right-to-left, 1 left-to-right, 0 neutral.
    public static final boolean containsRtl(String text) {
        if (text == null) {
            return false;
        } else {
            byte currentClass = 0;
            int pos = 0;

            while(currentClass == 0 && pos < text.length()) {
                char c = text.charAt(pos);
                if (c >= '\ufb1d' && c <= '\ufeff' || c >= '\u0591' && c <= '\u08ff') {
                    currentClass = -1;
                } else if (c >= '\u2000' && c <= '\u27ff' || c < 'A' || c > 'Z' && c < 'a' || c > 'z' && c < '\u007f') {
                    currentClass = 0;
                } else {
                    currentClass = 1;
                }

                ++pos;
            }

            if (currentClass == 0) {
                return false;
            } else {
                return currentClass < 0;
            }
        }
    }
}
