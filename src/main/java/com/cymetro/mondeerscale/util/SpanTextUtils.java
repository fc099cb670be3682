/*
 * Builds styled text for durations and HTML snippets. One generic formatDuration routine appends
 * number and unit pieces to a ChainBuilder, whose subclasses produce a Spanned with color and size
 * spans, an HTML string wrapped in custom sp tags, or an HTML string nested in big/small tags.
 * SpSizeTagHandler, used by fromHtmlFormat, reads the sp tags that wrapWithSpSize writes and turns
 * each pair into an absolute-size span.
 */
package com.cymetro.mondeerscale.util;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.cymetro.mondeerscale.App;
import com.cymetro.mondeerscale.R;

import java.util.regex.Pattern;

import org.xml.sax.XMLReader;

public class SpanTextUtils {

    public static Spanned formatDuration(int second, float numberSize, int numberColor, float unitSize, int unitColor) {
        // SpannedChain returns its result as Object, hence the cast; colors here are color ints.
        return (Spanned) formatDuration(second, numberSize, numberColor, unitSize, unitColor, new SpannedChain());
    }

    public static Spanned fromHtmlFormat(int id, Object... parameters) {
        String format = App.getInstance().getResources().getString(id);
        // The resource string is filled as a format pattern first and parsed as HTML second, so
        // parameters may themselves carry markup such as sp tags.
        String html = String.format(format, parameters);
        return Html.fromHtml(html, null, new SpSizeTagHandler(App.getInstance()));
    }

    private static <PN, PC, Result, SB extends ChainBuilder<Result>> Result formatDuration(
            int second, PN numberSize, PC numberColor, PN unitSize, PC unitColor, SB builder) {
        // Index 0 is paired with the hour label and index 1 with the minute label below.
        int[] durationPair = DateTimeUtils.splitTime(second);
        // For 1 to 59 seconds index 1 is forced to 1, so e.g. 45 seconds shows a minute value of 1
        // instead of 0; 0 seconds is left as is.
        if (second > 0 && second < 60)
            durationPair[1] = 1;

        // Without hours only the minute piece is appended, with R.string.minutes as its unit; with
        // hours the minute unit switches to R.string.fen.
        boolean hasHour = durationPair[0] != 0;

        // 数字使用第一组字号和颜色，单位使用第二组
        if (hasHour)
            builder.append(durationPair[0], numberSize, numberColor)
                    .append(App.getInstance().getResources().getString(R.string.hour), unitSize, unitColor);

        // Each append passes (value, size, color), and the builder subclass decides how size and
        // color are applied.
        builder.append(durationPair[1], numberSize, numberColor)
                .append(hasHour ? App.getInstance().getResources().getString(R.string.fen) : App.getInstance().getResources().getString(R.string.minutes), unitSize, unitColor);

        return builder.build();
    }

    public static String formatDurationSp(int second, float numberSize, String numberColor, float unitSize, String unitColor) {
        SpStringChain builder = new SpStringChain();
        // Colors are strings here because SpStringChain casts them to String for the font tag.
        return (String) formatDuration(second, numberSize, numberColor, unitSize, unitColor, builder);
    }

    public static String formatDurationSize(int second, int numberSize, String numberColor, int unitSize, String unitColor) {
        SizeStringChain builder = new SizeStringChain();
        // Sizes here are integers that SizeStringChain reads as big/small nesting depth, not as sp
        // values.
        return (String) formatDuration(second, numberSize, numberColor, unitSize, unitColor, builder);
    }

    public static String wrapWithSpSize(Object content, float spsize, String color) {
        StringBuilder str = new StringBuilder();
        // A null or empty color skips the font tag and wraps the raw content.
        if (!TextUtils.isEmpty(color))
            str.append("<font color=\"").append(color).append("\">")
                    .append(content)
                    .append("</font>");
        else
            str.append(content);

        // The float prints with its decimal, so 14f gives <sp14.0> and </sp14.0>, which the
        // handler's pattern accepts.
        String sptag = "<sp" + spsize + ">";
        String endspTag = "</sp" + spsize + ">";
        str.insert(0, sptag);
        str.append(endspTag);
        return str.toString();
    }

    public static String wrapWithBigSmall(Object content, int bigger, String color) {
        StringBuilder str = new StringBuilder();
        if (!TextUtils.isEmpty(color))
            str.append("<font color=\"").append(color).append("\">")
                    .append(content)
                    .append("</font>");
        else
            str.append(content);

        // A positive bigger nests that many big tags, a negative one nests small tags and zero
        // adds none; e.g. -2 gives <small><small>text</small></small>.
        String head = bigger > 0 ? "<big>" : "<small>" ;
        String tail = bigger > 0 ? "</big>" : "</small>" ;
        int repeat = Math.abs(bigger);

        while (repeat > 0){
            str.insert(0, head);
            str.append(tail);
            repeat--;
        }

        return str.toString();
    }

    /**
     * Handles custom sp tags during Html.fromHtml; it keeps one start offset and one size, so each
     * closing tag spans from the most recently opened sp tag.
     */
    static class SpSizeTagHandler implements Html.TagHandler {
        private int spSize;
        /**
         * Matches tags such as sp14 or sp14.0, case-insensitively; other tags fall through
         * untouched.
         */
        Pattern p = Pattern.compile("sp(-?\\d+)(\\.\\d+)?", Pattern.CASE_INSENSITIVE);
        private int spStart;
        private Context context;

        SpSizeTagHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            if (p.matcher(tag).matches()) {
                if (opening) {
                    // The start is the output length when the tag opens, so the span covers
                    // exactly the text between opening and closing.
                    spStart = output.length();
                    // substring(2) drops the sp prefix, leaving the number the pattern accepted.
                    float spSize = Float.valueOf(tag.substring(2));

                    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                    // Converts sp to pixels for the current display and truncates to int, the
                    // pixel size that AbsoluteSizeSpan takes here.
                    this.spSize = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_SP,
                            spSize, displayMetrics);
                } else {
                    output.setSpan(new AbsoluteSizeSpan(spSize),
                            spStart, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * Appends text pieces to one SpannableStringBuilder, each with its own color and size; build
     * returns that same builder, so later appends still change it.
     */
    public static class SpannableBuilder {
        private SpannableStringBuilder builder = new SpannableStringBuilder();
        private Context context;

        public SpannableBuilder(Context context){
            this.context = context;
        }

        public SpannableStringBuilder build() {
            return builder;
        }

        public SpannableBuilder appendColored(String text, float spSize, int color){
            int start = builder.length();
            builder.append(text);
            ForegroundColorSpan fcs = new ForegroundColorSpan(color);

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Same sp-to-pixel conversion as the tag handler, truncated to int.
            int sizePx = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    spSize, displayMetrics);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(sizePx);
            // Both spans cover only the just-appended range; EXCLUSIVE_EXCLUSIVE keeps text added
            // later at either edge from inheriting them.
            builder.setSpan(fcs, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(sizeSpan, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }
    }

    /**
     * Contract for formatDuration: append takes (value, size, color) and returns a builder for
     * chaining; build returns the finished result.
     */
    private abstract static class ChainBuilder<Result> {
        abstract ChainBuilder append(Object... params);

        abstract Result build();
    }

    private static class SpannedChain extends ChainBuilder {
        private SpannableBuilder builder = new SpannableBuilder(App.getInstance());
        @Override
        ChainBuilder append(Object[] params) {
            // Size and color must be Numbers; a String color would throw ClassCastException.
            return appendSpanned(
                    params[0],
                    (Number)params[1],
                    (Number)params[2]);
        }

        @Override
        Object build() {
            return getSpanned();
        }

        Spanned getSpanned() {
            return builder.build();
        }

        SpannedChain appendSpanned(Object text, Number spSize, Number color){
            builder.appendColored(text.toString(), spSize.floatValue(), color.intValue());
            return this;
        }
    }

    /**
     * Overrides both entry points so every append goes to appendBigSmall, reusing SpStringChain's
     * StringBuilder and toText.
     */
    private static class SizeStringChain extends SpStringChain{
        @Override
        ChainBuilder append(Object[] params) {
            return appendBigSmall(params);
        }

        @Override
        SpStringChain appendSpSized(Object[] params) {
            return appendBigSmall(params);
        }

        SizeStringChain appendBigSmall(Object... params) {
            // The size is read as an int nesting depth for wrapWithBigSmall.
            builder.append(wrapWithBigSmall(params[0], ((Number)params[1]).intValue(), (String)params[2]));
            return this;
        }
    }

    private static class SpStringChain extends ChainBuilder {
        protected StringBuilder builder = new StringBuilder();
        @Override
        ChainBuilder append(Object[] params) {
            return appendSpSized(params);
        }

        @Override
        Object build() {
            return toText();
        }

        SpStringChain appendSpSized(Object... params) {
            // The color must be a String or null; a null or empty color produces no font tag.
            builder.append(wrapWithSpSize(params[0], ((Number)params[1]).floatValue(), (String)params[2]));
            return this;
        }

        String toText() {
            return builder.toString();
        }
    }
}
