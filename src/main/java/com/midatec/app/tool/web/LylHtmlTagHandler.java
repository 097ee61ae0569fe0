/*
 * Receives opening and closing tags from HtmlParser while the parser appends text to output, and
 * cuts that text into styled runs. Each tag ends the current LylSeq at the current output length
 * and starts a new one. An opening tag derives a new LylStyle and pushes it, and a closing tag
 * pops back to the enclosing style. Alongside this it writes list prefixes and strikethrough
 * spans, and for iframe, source and audio it writes one object replacement character under a span
 * holding the tag's src. Call getLylSeqs() after parsing ends.
 */
package com.midatec.app.tool.web;

import android.text.Editable;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;

import com.midatec.app.util.CLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

import org.xml.sax.Attributes;

public class LylHtmlTagHandler implements HtmlParser.TagHandler {
    private int mListItemCount = 0;
    /**
     * Parallel stacks with one entry per open ul or ol: the tag name and the number of items
     * written so far. Their size is the list nesting depth.
     */
    private Vector<String>  mListParents   = new Vector<String>();
    private Vector<Integer> mListCounter   = new Vector<Integer>();
    private Stack<LylStyle> styleStack = new Stack<LylStyle>();
    private LylStyle nowLylStyle = new LylStyle();
    private LylSeq nowLylSeq;
    private ArrayList<LylSeq> lylSeqs;
    /**
     * U+FFFC, the object replacement character, stands in the text for each embedded iframe, video
     * or audio.
     */
    public static char im = '\uFFFC';

    /**
     * The base style sits at the bottom of the stack and its run starts at offset 0, so text
     * before the first tag is covered.
     */
    public LylHtmlTagHandler() {
        styleStack.push(nowLylStyle);
        lylSeqs = new ArrayList<LylSeq>();
        nowLylSeq = new LylSeq(nowLylStyle, 0);
        lylSeqs.add(nowLylSeq);
    }

    public LylSeqs getLylSeqs() {
        // The last run, opened at the last tag, holds the rest of the text: like LylSeqs' default run it has no end.
        nowLylSeq.end = Integer.MAX_VALUE;
        Iterator<LylSeq> it = lylSeqs.iterator();
        while (it.hasNext()) {
            LylSeq thisseq = it.next();
            if (!thisseq.useful())
                it.remove();
        }
        return new LylSeqs(lylSeqs);
    }

    /**
     * @param opening    true if opening tag need to be handled and false if closing tag
     * @param tag        tag name
     * @param output     html spanned text
     * @param attributes attributes of the tag
     */
    @Override
    public boolean handleTag(boolean opening, String tag, Editable output, Attributes attributes) {
        CLog.d(opening + " " + tag + " " + output.length());
        if (opening) {
            // The style is copied from the current one and then changed by the tag, so nested tags
            // inherit the outer styling.
            nowLylStyle = new LylStyle(nowLylStyle);
            nowLylStyle.change(tag, attributes);
            nowLylSeq.end = output.length();
            nowLylSeq = new LylSeq(nowLylStyle, output.length());
            lylSeqs.add(nowLylSeq);
            styleStack.push(nowLylStyle);
        } else {
            nowLylSeq.end = output.length();
            styleStack.pop();
            // If an unmatched closing tag popped the base style, the current style is kept
            // unchanged.
            if (!styleStack.empty())
                nowLylStyle = styleStack.peek();
            // Every tag, opening or closing, starts a new run at the current offset, so the runs
            // abut with no gaps.
            nowLylSeq = new LylSeq(nowLylStyle, output.length());
            lylSeqs.add(nowLylSeq);
        }

        if (tag.equals("ul") || tag.equals("ol")) {
            if (opening) {
                mListParents.add(mListParents.size(), tag);
                mListCounter.add(mListCounter.size(), 0);
            } else {
                mListParents.removeElementAt(mListParents.size() - 1);
                mListCounter.removeElementAt(mListCounter.size() - 1);
            }
        } else if (tag.equals("li") && opening) {
            handleListTag(output);
        }

        if (tag.equalsIgnoreCase("strike") || tag.equals("s")) {
            processStrike(opening, output);
        }

        if (!tag.equals("hr")) {
            if (tag.equals("iframe")) {
                processiframe(opening, output, attributes);
            }
            if (tag.equals("source")) {
                processVideo(opening, output, attributes);
            }
            if (tag.equals("audio")) {
                processAudio(opening, output, attributes);
            }
        }
        return false;
    }

    /**
     * An opening tag leaves a zero-length SPAN_MARK_MARK marker at the current end. The closing
     * tag swaps that marker for an exclusive span running from the marker to just past an appended
     * U+FFFC. For example, with the marker at 10 and nothing between the tags, the character lands
     * at 10 and the span covers 10 to 11.
     */
    private void processAudio(boolean opening, Editable output, Attributes attributes) {
        int len = output.length();
        if (opening) {
            output.setSpan(new LylAudio(HtmlParser.getValue(attributes, "src")), len, len, Spannable.SPAN_MARK_MARK);
        } else {
            Object obj = getLast(output, LylAudio.class);
            int where = output.getSpanStart(obj);
            output.removeSpan(obj);
            output.append(im);
            output.setSpan(new LylAudio((LylAudio) obj), where, len+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Uses the same marker pattern as processAudio, keeping a source tag's src in a LylVideo.
     */
    private void processVideo(boolean opening, Editable output, Attributes attributes) {
        int len = output.length();
        if (opening) {
            output.setSpan(new LylVideo(HtmlParser.getValue(attributes, "src")), len, len, Spannable.SPAN_MARK_MARK);
        } else {
            Object obj = getLast(output, LylVideo.class);
            int where = output.getSpanStart(obj);
            output.removeSpan(obj);
            output.append(im);
            output.setSpan(new LylVideo((LylVideo) obj), where, len+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void processStrike(boolean opening, Editable output) {
        int len = output.length();
        if (opening) {
            output.setSpan(new StrikethroughSpan(), len, len, Spannable.SPAN_MARK_MARK);//删除线
        } else {
            Object obj = getLast(output, StrikethroughSpan.class);
            int where = output.getSpanStart(obj);
            output.removeSpan(obj);
            // If the closing tag sits at the marker's offset, nothing was struck, so no span is
            // added.
            if (where != len) {
                output.setSpan(new StrikethroughSpan(), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Scans the array from getSpans backwards and returns the last span of that kind still flagged
     * SPAN_MARK_MARK, which is an opening marker not yet replaced. Returns null if there is none.
     */
    private Object getLast(Editable text, Class kind) {
        Object obj[] = text.getSpans(0, text.length(), kind);
        if (obj.length != 0)
            for (int i = obj.length; i > 0; i--) {
                if (text.getSpanFlags(obj[i-1]) == Spannable.SPAN_MARK_MARK) {
                    return obj[i-1];
                }
            }
        return null;
    }

    private void handleListTag(Editable output) {
        if (mListParents.lastElement().equals("ul")) {
            // A newline separates the item from earlier text, but none is written at the very
            // start.
            if (output.length() != 0) output.append("\n");
            for (int i = 1; i < mListCounter.size(); i++)
                output.append("\t");
            output.append("• ");
        } else if (mListParents.lastElement().equals("ol")) {
            // Numbers the item one past the innermost counter and writes that number back in place
            // of the old counter. For example, the third item of an ol nested in another list gets
            // a newline, one tab, then "3. ".
            mListItemCount = mListCounter.lastElement() + 1;
            if (output.length() != 0) output.append("\n");
            for (int i = 1; i < mListCounter.size(); i++)
                output.append("\t");
            output.append(mListItemCount + ". ");
            mListCounter.removeElementAt(mListCounter.size() - 1);
            mListCounter.add(mListCounter.size(), mListItemCount);
        }
    }

    /**
     * Uses the same marker pattern as processAudio, wrapping the iframe's src in a LylIframe.
     */
    private void processiframe(boolean opening, Editable output, Attributes attributes) {
        int len = output.length();
        if (opening) {
            output.setSpan(new LylIframe(HtmlParser.getValue(attributes, "src")), len, len, Spannable.SPAN_MARK_MARK);
        } else {
            Object obj = getLast(output, LylIframe.class);
            int where = output.getSpanStart(obj);
            output.removeSpan(obj);
            output.append(im);
            output.setSpan(new LylIframe((LylIframe) obj), where, len+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
