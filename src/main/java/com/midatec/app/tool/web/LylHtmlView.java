/*
 * Turns HTML or plain text into a column of child views inside a LinearLayout. Text runs become
 * AlignTextView instances, image spans become ImageViews that open a PhotoDialog, and iframe,
 * video and audio spans become fixed-size WebViews, each wrapped in its own line. add parses HTML
 * through HtmlParser with a LylHtmlTagHandler and keeps that handler's LylSeqs style runs;
 * addFuTsu finds media by regex and uses a single default style run. Both store the result in
 * spanned and rebuild imageList, which image clicks index into. webList collects each WebView that
 * is created, so stopAll can reach them later.
 */
package com.midatec.app.tool.web;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.midatec.app.R;
import com.midatec.app.activity.MainActivity;
import com.midatec.app.data.DataConest;
import com.midatec.app.tool.image.ImageCacheManager;
import com.midatec.app.ui.dialog.PhotoDialog;
import com.midatec.app.ui.fragment.WebViewFullFragment;
import com.midatec.app.ui.view.AlignTextView;
import com.midatec.app.util.CLog;
import com.midatec.app.util.ScriptUtils;
import com.midatec.app.util.Setting;
import com.midatec.app.util.ViewUtils;
import com.midatec.app.util.WifiUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * html格式内容解析显示view  8 9
 */
public class LylHtmlView {
    public static int zhu30 = 8;
    public static int zhu85 = 9;
    LylSeqs lylSeqs;
    Spanned spanned;

    /**
     * Reloads every WebView in webList, including ones from earlier add or addFuTsu calls, since
     * nothing in this class removes entries from the list.
     */
    public  void stopAll() {
        for (WebView ww : webList) {
            ww.reload();
        }
    }

    /**
     * activity is used for the Wi-Fi check and for full-screen switching; widthParam is handed to
     * the image listener of each loaded image.
     */
    public LylHtmlView(MainActivity activity,int widthParam) {
        this.activity=activity;
        this.widthParam=widthParam;
    }

    ArrayList<WebView> webList=new ArrayList<WebView>();

    private static Drawable mDefaultImageDrawable = new ColorDrawable(
            Color.argb(0xFF, 201, 201, 201));
    private static LinearLayout.LayoutParams fullWidthParams = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    /**
     * Image URLs in the order their ImageViews were built; each ImageView's tag is its index here,
     * and PhotoDialog receives the whole list plus that index.
     */
    ArrayList<String> imageList=new ArrayList<String>();
    MainActivity activity;
    int widthParam;
    /**
     * Builds a short preview from the parsed text: at most its first 100 chars plus "..." when
     * longer, with every LylHtmlTagHandler.im char stripped out. A 150-char text gives 103 chars
     * before stripping; nothing parsed yet gives "".
     */
    public String getSpanned()
    {
       if (spanned==null)
           return "";
        String tmp;
        if (spanned.length()>100)
        {
         tmp=spanned.subSequence(0,100)+"...";
        }
        else
        {
            tmp=spanned.toString();
        }

        return tmp.replace(String.valueOf(LylHtmlTagHandler.im), "");
    }
    public void add(final Context context,String html, LinearLayout lin) {
        LylHtmlTagHandler tagHandler = new LylHtmlTagHandler();
        // Cleared before building so that the image tags of this content start again at index 0.
        imageList.clear();
        spanned = HtmlParser.buildSpannedText(html, tagHandler);
        lylSeqs = tagHandler.getLylSeqs();
        addViewFromSpanned(lin, spanned, context);
    }

    public void addFuTsu(final Context context,String futsu, LinearLayout lin) {
        lin.removeAllViews();
        imageList.clear();
        // Media matches are later cut out of this editable copy in place, so it must be mutable
        // rather than the original string.
        Editable tmp = Editable.Factory.getInstance().newEditable(futsu);
        Pattern p = Pattern.compile(DataConest.IMAGEPATTERN);
        Matcher m = p.matcher(tmp);
        //构造一个优先级队列
        Comparator<LylFutsu> compare = new Comparator<LylFutsu>() {
            @Override
            public int compare(LylFutsu lhs, LylFutsu rhs) {

                return lhs.compareStart(rhs);
            }
        };

        // The three patterns are searched in separate passes, so the queue reorders all matches
        // with LylFutsu.compareStart before the left-to-right replacement below.
        PriorityQueue<LylFutsu> priorityQueue = new PriorityQueue<LylFutsu>(11, compare);
        priorityQueue.clear();
        while (m.find()) {
            priorityQueue.add(new LylFutsu(new ImageSpan(null, m.group(), ImageSpan.ALIGN_BOTTOM),m.start(),m.end()));
        }
        //再分mp3.mp4
        m = Pattern.compile(DataConest.MP3PATTERN).matcher(tmp);
        while (m.find()) {
            priorityQueue.add(new LylFutsu(new LylAudio(m.group()),m.start(),m.end()));
        }
        m = Pattern.compile(DataConest.MP4PATTERN).matcher(tmp);
        while (m.find()) {
            priorityQueue.add(new LylFutsu(new LylVideo(m.group()),m.start(),m.end()));
        }

        // use counts the chars that earlier replacements removed, so original offsets minus use
        // give positions in the shrinking text; last holds the previous match's end, and a match
        // starting before it overlaps and is skipped. Example: a match at 10..25 becomes one char
        // at 10 and use becomes 14; a next match at 30..40 is then replaced at 16..26.
        int use=0;
        int last=-1;
        while (!priorityQueue.isEmpty()) {
            LylFutsu item = priorityQueue.poll();
            if (item.start>=last)
            {
          tmp = tmp.replace(item.start-use, item.end-use, String.valueOf(LylHtmlTagHandler.im));
          tmp.setSpan(item.span,item.start-use, item.start-use+1, Editable.SPAN_INCLUSIVE_EXCLUSIVE);
          use=use +item.end-item.start-1;
            }
            // Moves on for skipped matches too, so the next overlap check uses the skipped match's
            // end.
            last=item.end;
        }
        spanned=tmp;
        // Plain text has no tag styles, so a fresh LylSeqs with one default run covering every
        // position is used.
        lylSeqs=new LylSeqs();
        addViewFromSpanned(lin, spanned, context);
    }

    /**
     * Walks the spans in the order getSpans returns them. Text spans only widen the pending text
     * range startT..endT; each media span first flushes that range as one AlignTextView, minus a
     * single trailing newline, then adds its own view.
     */
    private void addViewFromSpanned(LinearLayout line, Spanned spanneds, Context context) {
        int start = 0;
        int end = spanneds.length();
        int endT = 0;
        int startT = 0;
        Object[] spans = spanneds.getSpans(0, end, Object.class);

        int starti = 0;//找到第starti个span

        //找到第一个span的开始
        int startSpans = starti >= spans.length ? end
                : spanneds.getSpanStart(spans[starti]);

        // Each pass either jumps start to the next span's start across plain text, or consumes one
        // span.
        while (start < end) {
            //start到达第 starti个span的起点
            if (start == startSpans) {
                //那么下一段就是这个span了
                start = spanneds.getSpanEnd(spans[starti]);

                //这一点如果是text，那么不动
                if (isText(spans[starti])) {
                    endT = start;
                } else {

                    //text链上。如果最后一个是\n，那么去掉
                    if (endT - 1 >= 0 && spanneds.charAt(endT - 1) == '\n') {
                        endT--;
                    }
                    //认为text 都带格式了（段落格式）
                    if (endT > startT) {
                        line.addView(createTextView(spanneds.subSequence(startT, endT), context, startT));
                    }

                    // Images are shown only on Wi-Fi or when Setting.allowWifi is set; otherwise
                    // the image is dropped and its URL never reaches imageList.
                    if (spans[starti] instanceof ImageSpan) {
                        //wifi显示
                        if (WifiUtils.isWifi(activity)||Setting.allowWifi)
                             line.addView(createImageView((ImageSpan) spans[starti], imageList, context));
                    } else if (spans[starti] instanceof LylIframe) {
                        line.addView(createWebView((LylIframe) spans[starti], context));
                    }

                    else if (spans[starti] instanceof LylVideo) {
                        line.addView(createWebViewVideo((LylVideo) spans[starti], context));
                    }

                    else if (spans[starti] instanceof LylAudio) {
                        line.addView(createWebViewLylAudio((LylAudio) spans[starti], context));
                    }

                    // Pending text resumes right after the media span.
                    startT = start;
                }
                starti++;
                startSpans = starti >= spans.length ? end
                        : spanneds.getSpanStart(spans[starti]);
            } else {
                //这一点并非span起点。那么是纯文本，加到text中去，不碰start
                //end可能是\n
                endT = startSpans;
                // The gap up to the next span, or to the end once spans run out, is plain text and
                // joins the pending range.
                start = startSpans;
            }
        }
        // Flushes the text left after the last media span, trimmed the same way.
        if (endT - 1 >= 0 && spanneds.charAt(endT - 1) == '\n') {
            endT--;
        }
        if (endT > startT) {
            line.addView(createTextView(spanneds.subSequence(startT, endT), context, startT));
        }
    }
    /**
     * Audio gets a short box, quan*40 high and ViewUtils.width minus quan*30 wide, holding the
     * page from ScriptUtils.audioScript; the empty onShowCustomView ignores requests for a custom
     * full-screen view.
     */
    private View createWebViewLylAudio(final LylAudio span, final Context context)
    {
        LinearLayout  webLine=new LinearLayout(context);
        WebView wb = new WebView(context);
        int tw = ViewUtils.width-ViewUtils.quan*30;
        int th = ViewUtils.quan*40;
        webLine.setLayoutParams(new LayoutParams(tw, th));
        wb.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        WebSettings webViewSettings = wb.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setDefaultTextEncodingName("UTF -8");
        wb.setVerticalScrollBarEnabled(false);
        wb.setHorizontalScrollBarEnabled(false);
        String html=ScriptUtils.audioScript(span.getSrc());
        wb.loadData(html, "text/html; charset=UTF-8", null);
        wb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

            }
        });
        webList.add(wb);
        webLine.addView(wb);
        return webLine;

    }

    /**
     * Same box as audio but quan*164 high, plus the AndroidMain bridge so the video page can ask
     * for full screen.
     */
    private View createWebViewVideo(final LylVideo span, final Context context)
    {
        LinearLayout  webLine=new LinearLayout(context);
        WebView wb = new WebView(context);
        int tw = ViewUtils.width-ViewUtils.quan*30;
        int th = ViewUtils.quan*164;
        webLine.setLayoutParams(new LayoutParams(tw, th));
        wb.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        WebSettings webViewSettings = wb.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setDefaultTextEncodingName("UTF -8");
        wb.setVerticalScrollBarEnabled(false);
        wb.setHorizontalScrollBarEnabled(false);
        String html=ScriptUtils.videoScript(span.getSrc());
        wb.addJavascriptInterface(new LylJavaScript(webLine,wb,activity), "AndroidMain");
        wb.loadData(html, "text/html; charset=UTF-8", null);
        wb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

            }
        });
        webList.add(wb);
        webLine.addView(wb);
        return webLine;

    }
    /**
     * Loads the iframe URL directly; once each page finishes, a script is injected that wires the
     * player's full-screen button to the bridge.
     */
    private View createWebView(final LylIframe span, final Context context) {
        LinearLayout  webLine=new LinearLayout(context);
        WebView wb = new WebView(context);
        int tw = ViewUtils.width-ViewUtils.quan*30;
        int th = ViewUtils.quan*164;
        webLine.setLayoutParams(new LayoutParams(tw, th));
        wb.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        WebSettings webViewSettings = wb.getSettings();
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setDefaultTextEncodingName("UTF -8");
        wb.setVerticalScrollBarEnabled(false);
        wb.setHorizontalScrollBarEnabled(false);
        wb.loadUrl(span.getSrc());
        wb.addJavascriptInterface(new LylJavaScript(webLine,wb,activity), "AndroidMain");

        wb.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //用于插入js脚本
                String wholeJS = "var lylzhuru=self.setInterval(\"addfull()\",500);\n" +
                        "function addfull()\n" +
                        "  {\n" +
                        " var jj=document.getElementsByClassName('x-fullscreen');\n" +
                        " if (jj.length==0) return;\n" +
                        " jj[0].onclick = function showMessage() {\n " +
                        "           window.AndroidMain.isOnline();\n" +
                        "        };\n" +
                        "\t\t window.clearInterval(lylzhuru)\n" +
                        "  }\n ";
                view.loadUrl("javascript:" + wholeJS);
            }
        });
        wb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

            }
        });
        webList.add(wb);

        webLine.addView(wb);
        return webLine;

    }

    /**
     * Per-WebView bridge that remembers whether its view was handed over to the full-screen
     * fragment.
     */
    class LylJavaScript {
        WebView webView;
        boolean fullscreen = false;
        LinearLayout webLine;
        MainActivity activity;
        LylJavaScript(LinearLayout  webLine, WebView wb, MainActivity activity)
        {
            webView=wb;
            fullscreen=false;
            this.webLine=webLine;
            this.activity=activity;
        }
        /**
         * Called from page script. When marked full screen and the WebView is no longer inside
         * webLine, it sends Back to the activity and clears the mark; otherwise it marks full
         * screen and opens WebViewFullFragment with the view and its line. Returns true in both
         * cases.
         */
        @JavascriptInterface
        public boolean isOnline() {
            CLog.d("startfull. "+webView+" "+fullscreen);
            // Back may have closed the full screen already, giving the view back to its line.
            if (fullscreen && webView.getParent() != webLine) {
                activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                fullscreen = false;
            } else {
                fullscreen = true;
                activity.changeto(false, false, WebViewFullFragment.newInstance(webView,webLine),
                        MainActivity.MainWebViewFullFragmentString);
            }
            return true;
        }

    }

    /**
     * Paths starting with /static get DataConest.HOST in front, and scheme-relative paths starting
     * with // get http: in front, before the URL is recorded and loaded.
     */
    private View createImageView(final ImageSpan imageSpan, ArrayList<String> imageUrls, final Context context) {

        String source = imageSpan.getSource();
        //添加可能的img http域名
        if (source.startsWith("/static")) source = DataConest.HOST + source;
        if (source.startsWith("//")) source = "http:" + source;
        imageUrls.add(source);

        ImageView iv = new ImageView(context);
        iv.setMaxHeight(4000);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setAdjustViewBounds(true);
        // The index in imageUrls, read back on click so that PhotoDialog opens at this image.
        iv.setTag(imageUrls.size() - 1);
        ImageCacheManager.loadImage(source,
                ImageCacheManager.getImageListener(iv, mDefaultImageDrawable, mDefaultImageDrawable,widthParam));

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int num = (Integer) v.getTag();
                Dialog dialog = new PhotoDialog(context, R.style.MyDialog, imageUrls, num);
                dialog.show();
            }
        });
        iv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        return iv;
    }

    /**
     * positionNow is the text's offset within spanned, passed along with lylSeqs, whose runs are
     * keyed by those offsets.
     */
    private View createTextView(CharSequence text, Context context, int positionNow) {

        AlignTextView textView = new AlignTextView(context,lylSeqs,positionNow);
        //放到这里有用？
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(0xFF555555);
        textView.setLineSpacing(0, 1.2f);
        textView.setText(text);
        textView.setLayoutParams(fullWidthParams);
        return textView;
    }


    /**
     * Anything other than the four media span types counts as text, including formatting spans
     * from the parser.
     */
    private static boolean isText(Object span) {
        return !((span instanceof ImageSpan)||(span instanceof LylIframe)
                ||(span instanceof LylVideo)||(span instanceof LylAudio));
    }
}
