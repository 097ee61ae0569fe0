/*
 * Part of the stand-in for the DanmakuFlameMaster comment renderer (not served by any registry):
 * reads the bilibili comment XML, one {@code <d p="seconds,type,size,colour,...">text</d>} per
 * comment.
 */
package master.flame.danmaku.danmaku.parser.android;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public class BiliDanmukuParser extends BaseDanmakuParser {
    @Override
    protected Danmakus parse() {
        Danmakus danmakus = new Danmakus();
        if (mDataSource == null || !(mDataSource.data() instanceof InputStream)) return danmakus;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput((InputStream) mDataSource.data(), "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"d".equals(parser.getName())) continue;
                String[] p = String.valueOf(parser.getAttributeValue(null, "p")).split(",");
                BaseDanmaku item = new BaseDanmaku();
                item.time = (long) (Float.parseFloat(p[0]) * 1000);
                item.type = p.length > 1 ? Integer.parseInt(p[1]) : BaseDanmaku.TYPE_SCROLL_RL;
                // The size is kept exactly as the XML gives it and is scaled only by the context's
                // scaleTextSize, unlike DanmakuFlameMaster's parser, which also scales it by
                // display density.
                item.textSize = p.length > 2 ? Float.parseFloat(p[2]) : 25;
                item.textColor = p.length > 3 ? (int) (0xff000000L | Long.parseLong(p[3])) : 0xffffffff;
                item.text = parser.nextText();
                danmakus.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return danmakus;
    }
}
