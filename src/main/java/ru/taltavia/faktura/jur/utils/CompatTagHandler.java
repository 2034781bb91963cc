package ru.taltavia.faktura.jur.utils;

import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.AlignmentSpan;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.TypefaceSpan;

import java.util.ArrayDeque;

import org.xml.sax.XMLReader;

/**
 * Handles the tags &lt;ul&gt;, &lt;ol&gt;, &lt;li&gt;, &lt;code&gt;, &lt;center&gt;, &lt;s&gt; and &lt;strike&gt;
 * for android.text.Html.
 */
public class CompatTagHandler implements Html.TagHandler {

    /**
     * Lists for tags &lt;ul&gt; and &lt;ol&gt;.
     */
    public ArrayDeque<String> lists = new ArrayDeque<>();

    /**
     * Index for ordered list.
     */
    public ArrayDeque<Integer> olNextIndex = new ArrayDeque<>();

    /**
     * Color passed to BulletSpan for <ul> items.
     */
    public int bulletColor;

    public CompatTagHandler(int bulletColor) {
        this.bulletColor = bulletColor;
    }

    /**
     * handler_tag method is called by Html when the parser encounters an HTML tag
     * that it does not know how to interpret.
     *
     * @param opening whether the tag is opening or closing
     * @param tag     the HTML tag that has been parsed
     * @param output  the Editable text to which the data is to be appended
     * @param xmlReader   the local Reader used by the Html parser
     */
    @Override
    public void handleTag(final boolean opening, final String tag, Editable output, final XMLReader xmlReader) {
        // Opening tags only drop zero-length SPAN_MARK_MARK marks at the current end. The closing
        // tag later finds the latest mark and replaces it with real spans running from the mark to
        // the end.
        if (opening) {
            if (tag.equalsIgnoreCase("ul")) {
                lists.push(tag);
            } else if (tag.equalsIgnoreCase("ol")) {
                lists.push(tag);
                // Each <ol> pushes its own counter, so nested lists number separately. It is
                // popped again on </ol>.
                olNextIndex.push(1);
            } else if (tag.equalsIgnoreCase("li")) {
                // Starts each item on a new line. The extra "\n" leaves a blank line between
                // items, and nothing is added when the text already ends in a newline.
                if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                    output.append("\n\n");
                }
                // An <li> outside any list gets no mark and no styling.
                if (!lists.isEmpty()) {
                    String parentList = lists.peek();
                    if (parentList.equalsIgnoreCase("ol")) {
                        output.setSpan(new Ol(), output.length(), output.length(), Spannable.SPAN_MARK_MARK);
                        output.append(olNextIndex.peek().toString()).append(". ");
                        // The counter starts at 1 and becomes 2 after the first item.
                        olNextIndex.push(olNextIndex.pop() + 1); //next position index gets incremented
                    } else if (parentList.equalsIgnoreCase("ul")) {
                        output.setSpan(new Ul(), output.length(), output.length(), Spannable.SPAN_MARK_MARK);
                    }
                }
            } else if (tag.equalsIgnoreCase("code")) {
                output.setSpan(new Code(), output.length(), output.length(), Spannable.SPAN_MARK_MARK);
            } else if (tag.equalsIgnoreCase("center")) {
                output.setSpan(new Center(), output.length(), output.length(), Spannable.SPAN_MARK_MARK);
            } else if (tag.equalsIgnoreCase("s") || tag.equalsIgnoreCase("strike")) {
                output.setSpan(new Strike(), output.length(), output.length(), Spannable.SPAN_MARK_MARK);
            }
        } else {
            if (tag.equalsIgnoreCase("ul")) {
                // Tags must be balanced. An unmatched closing tag pops an empty deque, and
                // ArrayDeque.pop then throws NoSuchElementException.
                lists.pop();
            } else if (tag.equalsIgnoreCase("ol")) {
                lists.pop();
                // Drops this list's counter, which brings the outer <ol>'s counter back to the
                // top.
                olNextIndex.pop();
            } else if (tag.equalsIgnoreCase("li")) {
                if (!lists.isEmpty()) {
                    if (lists.peek().equalsIgnoreCase("ul")) {
                        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                            output.append("\n\n");
                        }

                        // Indent is 20 px for each nesting level beyond the first: depth 1 gives 0
                        // and depth 3 gives 40. The bullet gap is 10.
                        end(output, Ul.class, false, new LeadingMarginSpan.Standard(20 * (lists.size() - 1)), new BulletSpan(10, bulletColor));

                    } else if (lists.peek().equalsIgnoreCase("ol")) {
                        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                            output.append("\n\n");
                        }
                    }
                }
            } else if (tag.equalsIgnoreCase("code")) {
                end(output, Code.class, false, new TypefaceSpan("monospace"));
            } else if (tag.equalsIgnoreCase("center")) {
                // <center> appends a newline so the alignment covers a whole paragraph.
                end(output, Center.class, true, new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER));
            } else if (tag.equalsIgnoreCase("s") || tag.equalsIgnoreCase("strike")) {
                end(output, Strike.class, false, new StrikethroughSpan());
            }
        }
    }

    /**
     * Replaces the last mark of the given kind with the given spans, from the mark to the end of the text.
     *
     * @param output     the Editable text to which the data is to be appended
     * @param kind       class of the mark
     * @param appendNewLine whether to append a new line before setting the spans
     * @param replaces   spans to set
     */
    public static void end(Editable output, Class<?> kind, boolean appendNewLine, Object... replaces) {
        Object mark = null;
        Object[] objs = output.getSpans(0, output.length(), kind);

        // Scans backwards so the most recent mark of this kind wins, which lets nested tags of the
        // same kind close innermost first.
        for (int i = objs.length; i > 0; i--) {
            if (output.getSpanFlags(objs[i - 1]) == Spannable.SPAN_MARK_MARK) {
                mark = objs[i - 1];
                break;
            }
        }

        int start = output.getSpanStart(mark);
        int end = output.length();
        output.removeSpan(mark);

        // Empty content gets no spans, and for <center> no newline is appended either.
        if (start != end) {
            if (appendNewLine) {
                output.append("\n");
                // Moves the end so the span includes the newline just appended.
                end++;
            }

            for (Object replace : replaces) {
                // Exclusive bounds keep text appended later from inheriting the style.
                output.setSpan(replace, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * List tag &lt;ul&gt;.
     */
    public static class Ul {
    }

    /**
     * List tag &lt;ol&gt;.
     */
    public static class Ol {
    }

    /**
     * Code tag &lt;code&gt;.
     */
    public static class Code {
    }

    /**
     * Center tag &lt;center&gt;.
     */
    public static class Center {
    }

    /**
     * Strike tag &lt;s&gt; or &lt;strike&gt;.
     */
    public static class Strike {
    }
}
